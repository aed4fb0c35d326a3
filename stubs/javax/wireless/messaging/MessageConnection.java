/*
 * Stand-in for the phone's SMS sender (JSR-120 Wireless Messaging API), which no registry
 * serves: the connection Connector.open("sms://...") hands back. Only the members the
 * MIDlet calls. MicroEmulator's implementation is org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;
}
