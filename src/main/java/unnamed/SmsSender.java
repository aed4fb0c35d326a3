/*
 * The network work runs on the thread the constructor starts, not on the caller's thread, and each
 * dialog that run shows is given a new MainMenuScreen to follow it.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message from its own thread, started by the constructor, then shows the outcome
 * and returns to the main menu.
 */
class SmsSender extends Thread {

    private final String number;
    private final String text;
    private final String successText;

    SmsSender(String number, String text, String successText) {
        this.number = number;
        this.text = text;
        this.successText = successText;
        // start is the constructor's last step, after all three fields that run reads are set.
        start();
    }

    public void run() {
        MessageConnection conn = null;
        try {
            String addr = "sms://" + number;
            conn = (MessageConnection) Connector.open(addr);
            TextMessage txtmsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtmsg.setAddress(addr);
            txtmsg.setPayloadText(text);
            conn.send(txtmsg);
            Buzzme.show(new MessageDialog("Success", successText, new MainMenuScreen()));
        } catch (IOException e) {
            // An IOException from open, newMessage or send lands here, and the dialog repeats the
            // body and number so the message can be sent by hand.
            Buzzme.show(new MessageDialog("Error", "Tidak bisa mengirim sms. Ketik: " + text + ", kirim ke " + number, new MainMenuScreen()));
        } finally {
            // conn is still null when open fails, so there is nothing to close; a failure in close
            // is dropped because the outcome is already shown.
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
