/*
 * A full-screen canvas that forwards painting, keys, pointer events and visibility changes to one
 * current Screen. setScreen calls onExit on the old screen and onEnter on the new one, then
 * repaints. updateScreen repaints only when the screen's update reports a change. showNotify
 * registers the canvas as the ticker's task each time it becomes visible.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas {
    Screen currentScreen;
    private int screenWidth;
    private int screenHeight;

    public MainCanvas() {
        setFullScreenMode(true);
        // These fixed values are what getScreenWidth and getScreenHeight return, whatever the
        // canvas's real size.
        screenWidth = 176;
        screenHeight = 220;
    }

    protected void paint(Graphics g) {
        if (currentScreen != null) {
            currentScreen.paint(g);
        } else {
            // With no screen set, a placeholder string is drawn in white.
            g.setColor(0xFFFFFF);
            g.drawString("user_name", 20, 20, 0);
        }
    }

    protected void showNotify() {
        TickerThread.getInstance().setTickTask(this);

        if (currentScreen != null) {
            currentScreen.onEnter();
        }
    }

    protected void hideNotify() {
        if (currentScreen != null) {
            currentScreen.onExit();
        }
    }

    protected void keyPressed(int keyCode) {
        if (currentScreen != null) {
            // The screen receives both the raw key code and its game action.
            currentScreen.handleKey(keyCode, getGameAction(keyCode));
        }
    }

    protected void keyRepeated(int keyCode) {
        if (currentScreen != null) {
            currentScreen.onKeyRepeat(keyCode, getGameAction(keyCode));
        }
    }

    /**
     * Pointer coordinates are passed to the screen through onPointerPressed and onPointerDragged.
     */
    protected void pointerPressed(int x, int y) {
        if (currentScreen != null) {
            currentScreen.onPointerPressed(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        if (currentScreen != null) {
            currentScreen.onPointerDragged(x, y);
        }
    }

    public void updateScreen() {
        if (currentScreen != null && currentScreen.update()) {
            repaint();
        }
    }

    public void setScreen(Screen s) {
        if (currentScreen != null) {
            currentScreen.onExit();
        }

        currentScreen = s;
        // s must be non-null, since onEnter is called on it at once.
        currentScreen.onEnter();
        repaint();
    }

    public Screen getScreen() {
        return currentScreen;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Repaints only if the given screen is still the one shown, so work for a replaced screen
     * causes no redraw.
     */
    public void repaintIfCurrent(Screen activeView) {
        if (activeView == currentScreen) {
            repaint();
        }
    }
}
