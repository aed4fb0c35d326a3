/*
 * A background thread, started by its own constructor, that takes queued stanzas in arrival order
 * and passes each to the listener. enqueue, halt, onError and fireStreamStart are called from
 * other threads.
 */
package unnamed;

import java.util.Vector;

public class StanzaDispatcher extends Thread{
	private IqCallback listener = null;
	private Vector queue;
	private boolean running;
	
	public StanzaDispatcher() {
        queue = new Vector();
        this.start();
    }
	
	public void setListener(IqCallback callback) {
        this.listener = callback;
    }
	
	public void enqueue(XmlElement stanza) {
        queue.addElement(stanza);
    }

	public void run() {
        running = true;

        // After halt, the loop exits once the stanza in hand is delivered, leaving any others in
        // the queue.
        while( running ) {
            // Polls every 200 ms; once halted, an empty queue ends the thread.
            while( queue.size() == 0 ) {
                if( !running ) return;
                try {
                    sleep(200);
                } catch (InterruptedException _ignore) {}
            }
            // Takes the oldest stanza first. With no listener set, the stanza is dropped.
            XmlElement stanza = (XmlElement) queue.elementAt(0);
            queue.removeElementAt(0);

            if(listener != null) {
                listener.onStanza(stanza);
            }
        }
    }
	
	public void halt() {
        running = false;
    }
	
	public void onError(Exception e) {
        // Stops dispatching before reporting the error.
        halt();

        if(listener != null) {
            listener.onError(e);
        }
    }
	
	public void fireStreamStart() {
        if(listener != null) {
            listener.onStreamStart();
        }
    }
}
