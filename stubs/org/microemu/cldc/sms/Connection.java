/*
 * Stand-in for the phone's SMS sender (JSR-120), which no registry serves: MicroEmulator's
 * plug-in for the "sms" scheme. MicroEmulator's Connector (ConnectorImpl) turns
 * "sms://..." into the class org.microemu.cldc.sms.Connection, creates it with its
 * no-argument constructor and, as it is a ConnectionImplementation, calls
 * openConnection(name, mode, timeouts).
 *
 * Nothing leaves the machine: each message sent is appended as one line
 * "<address>\t<text>" (UTF-8; backslash, tab and line breaks escaped as \\, \t, \n, \r)
 * to the file named by the system property buzzme.sms.log (default sms-sent.txt in the
 * working directory). When the system property buzzme.sms.fail is "true", send throws an
 * IOException and records nothing.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	public static final String LOG_PROPERTY = "buzzme.sms.log";
	public static final String FAIL_PROPERTY = "buzzme.sms.fail";
	public static final String DEFAULT_LOG = "sms-sent.txt";

	private String address;
	private boolean closed;

	public Connection() {
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		Connection conn = new Connection();
		conn.address = name;
		return conn;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		SmsText msg = new SmsText();
		msg.setAddress(address);
		return msg;
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("not a text message");
		}
		String to = msg.getAddress();
		if (to == null) {
			throw new IllegalArgumentException("no address");
		}
		if ("true".equals(System.getProperty(FAIL_PROPERTY))) {
			throw new IOException("SMS send failed (" + FAIL_PROPERTY + "=true)");
		}
		String text = ((TextMessage) msg).getPayloadText();
		String line = escape(to) + "\t" + escape(text == null ? "" : text) + "\n";
		synchronized (Connection.class) {
			Writer out = new OutputStreamWriter(
					new FileOutputStream(System.getProperty(LOG_PROPERTY, DEFAULT_LOG), true), "UTF-8");
			try {
				out.write(line);
			} finally {
				out.close();
			}
		}
	}

	public void close() throws IOException {
		closed = true;
	}

	private static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static class SmsText implements TextMessage {

		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String addr) {
			address = addr;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
