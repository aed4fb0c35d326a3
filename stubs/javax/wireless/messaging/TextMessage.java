/*
 * Stand-in for the phone's SMS sender (JSR-120 Wireless Messaging API), which no registry
 * serves: a text message. Only the members the MIDlet calls, plus getPayloadText for the
 * stand-in connection org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String data);
}
