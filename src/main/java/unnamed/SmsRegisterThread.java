/*
 * Sends a registration text message from a background thread, then shows a result dialog that
 * leads to a new main menu. The message text is a command word followed by the stored username and
 * password, separated by spaces. Success and failure each show their own dialog.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsRegisterThread extends Thread {

    private final MessageDialog alert;

    SmsRegisterThread(MessageDialog alert) {
        this.alert = alert;
    }

    public void run() {
        MessageConnection conn = null;
        try {
            // The same sms URL both opens the connection and serves as the message address.
            String addr = "sms://838";
            conn = (MessageConnection) Connector.open(addr);
            TextMessage txtmsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            txtmsg.setAddress(addr);
            txtmsg.setPayloadText("hotchatreg " + Settings.username + " " + Settings.password);
            conn.send(txtmsg);
            Buzzme.show(new MessageDialog("Success", "Registrasi berhasil. Silahkan menunggu sms balasan.", new MainMenuScreen()));
        } catch (IOException e) {
            Buzzme.show(new MessageDialog("Error", "Tidak bisa mengirim sms. Untuk melengkapi data registrasi kamu. Ketik: hotchatreg [spasi] nickname [spasi] password, kirim ke 838", new MainMenuScreen()));
        } finally {
            // The connection is closed whether or not sending succeeded, and close errors are
            // ignored.
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
