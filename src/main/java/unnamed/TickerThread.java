/*
 * A single background thread, created and started by the first getInstance call. It calls the
 * current tick task's updateScreen about every 50 ms and requests garbage collection once every
 * 100 ticks.
 */
package unnamed;

public class TickerThread extends Thread {

    private boolean running = true;
    private static TickerThread instance = null;
    private MainCanvas tickTask;
    private int tickCount = 0;

    private TickerThread() {
        instance = this;
    }

    public static TickerThread getInstance() {
        if (instance == null) {
            instance = new TickerThread();
            instance.start();
        }
        return instance;
    }

    public void setTickTask(MainCanvas tickTask) {
        this.tickTask = tickTask;
    }

    public void run() {
        while (running) {
            // tickCount cycles through 0 to 99, so gc runs once per 100 loops, roughly every 5
            // seconds plus the update time.
            tickCount = (tickCount + 1) % 100;
            if (tickCount == 0) {
                System.gc();
            }
            // A null task just sleeps. Exceptions from the update or the sleep are printed and the
            // loop continues.
            try {
                if (tickTask != null) {
                    tickTask.updateScreen();
                }
                sleep(50);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
