/*
 * Stand-in for the phone's SMS sender (JSR-120 Wireless Messaging API), which no registry
 * serves. Only the members the MIDlet calls, plus getAddress for the stand-in connection
 * org.microemu.cldc.sms.Connection, which records each message sent.
 */
package javax.wireless.messaging;

public interface Message {

	String getAddress();

	void setAddress(String addr);
}
