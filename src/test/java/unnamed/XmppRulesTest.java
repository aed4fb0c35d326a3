/*
 * Checks the chat layer without a real server. JabberId parsing is tested directly; XmppConnection
 * reads a stream from a local socket that sends it in small pieces; ChatController.onStanza gets
 * hand-built roster and presence stanzas whose effects show up in a BuzzChatCanvas.
 * IncomingMessageThread is run on the test thread to check message styles. The setup starts the
 * host and points ChatController at localhost before each test, and clears the canvas instance
 * afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the chat jobs rest on: jids, the XML stream read in pieces, roster and presence
 * handling in ChatController, message styles and smileys in IncomingMessageThread.
 */
public class XmppRulesTest {

	@Before
	public void startHost() throws Exception {
		Midlet.start();
		// localhost is the domain of every jid used in these tests.
		ChatController.server = "localhost";
	}

	/** The canvases built here are dropped, so that a later sign-in builds a fresh one. */
	@After
	public void dropCanvas() {
		BuzzChatCanvas.instance = null;
	}

	@Test
	public void jabberIdsSplitIntoUserDomainAndResource() {
		// All three parts are lower-cased. getBare gives user@domain without the resource.
		JabberId full = new JabberId("Budi@LocalHost/Phone");
		assertEquals("budi@localhost", full.getBare());
		assertEquals("budi", full.user);
		assertEquals("localhost", full.domain);
		assertEquals("phone", full.resource);
		assertFalse(full.isConference);
		// A jid on the conference.localhost domain counts as a room, and its resource is the
		// nickname.
		JabberId room = new JabberId("kopi@conference.localhost/ani");
		assertTrue(room.isConference);
		assertEquals("ani", room.resource);
		// With no '@', the jid is host-only: user is the text before the first dot and getBare
		// returns the whole host.
		JabberId host = new JabberId("help.localhost");
		assertTrue(host.isHostOnly);
		assertEquals("help", host.user);
		assertEquals("help.localhost", host.getBare());
	}

	/** A server that writes its stream in pieces of three bytes, then ends it. */
	@Test
	public void streamReadInPiecesBuildsEscapedStanzasAndReportsTheEnd() throws Exception {
		// Port 0 takes any free port. The socket is bound to loopback only, with a backlog of one.
		final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The stream mixes named entities, a numeric one (&#65;), a two-byte UTF-8 é and nested
		// markup. Sending it in three-byte pieces splits tags, entities and that character across
		// reads.
		final String stream = "<?xml version='1.0'?><stream:stream from=\"localhost\" xmlns:stream=\"s\">"
				+ "<message from=\"budi@localhost/hp\" type=\"chat\"><body>don't caf\u00e9 1 &lt; 2 &amp; &quot;ok&quot; &apos;ya&apos; &#65;"
				+ "<span style=\"color:#ff0000; font-size:12pt;\">merah</span></body></message>"
				+ "<iq type=\"result\" id=\"q1\"><query xmlns=\"jabber:iq:roster\"><item jid=\"a@localhost\" name=\"a b\"/>"
				+ "<item jid=\"c@localhost\" subscription=\"both\"></item></query></iq>";
		Thread writer = new Thread() {
			public void run() {
				try {
					Socket s = listener.accept();
					OutputStream out = s.getOutputStream();
					byte[] b = stream.getBytes("UTF-8");
					for (int i = 0; i < b.length; i += 3) {
						out.write(b, i, Math.min(3, b.length - i));
						out.flush();
						Thread.sleep(1);
					}
					// the dispatcher stops at the end, so the stanzas go first
					Thread.sleep(500);
					out.write("</stream:stream>".getBytes());
					out.flush();
					s.close();
				} catch (Exception e) {
				}
			}
		};
		writer.start();
		final Vector got = new Vector();
		final int[] starts = new int[1];
		final Exception[] end = new Exception[1];
		// The connection reads the stream on its own dispatcher thread and reports through these
		// callbacks, so the test polls below instead of waiting on a call.
		XmppConnection conn = new XmppConnection(new SocketTransport("localhost", listener.getLocalPort()), new IqCallback() {
			public void onStreamStart() {
				starts[0]++;
			}
			public void onStanza(XmlElement reply) {
				got.addElement(reply);
			}
			public void onError(Exception e) {
				end[0] = e;
			}
		});
		// Waits at most 100 × 50 ms = 5 s for the stream end to arrive through onError.
		for (int i = 0; i < 100 && end[0] == null; i++) Thread.sleep(50);
		listener.close();
		// The header counts as one stream start. The <?xml?> declaration is neither a start nor a
		// stanza.
		assertEquals(1, starts[0]);
		assertNotNull(end[0]);
		// the end stops the dispatcher's thread
		Thread dispatcher = (Thread) ChatJobsTest.field(conn, "dispatcher");
		dispatcher.join(1000);
		assertFalse(dispatcher.isAlive());
		// Exactly two stanzas: the message and the iq.
		assertEquals(2, got.size());

		Message message = (Message) got.elementAt(0);
		XmlElement body = message.findChild("body");
		// Entities are decoded and é is rebuilt from bytes split between pieces. The body's text
		// leaves out "merah", which belongs to the span child.
		assertEquals("don't caf\u00e9 1 < 2 & \"ok\" 'ya' A", body.getText());
		// Attribute values keep their ':', ';' and '#' unchanged.
		assertEquals("color:#ff0000; font-size:12pt;", body.findChild("span").getAttribute("style"));
		assertEquals("merah", body.findChild("span").getText());

		IqStanza iq = (IqStanza) got.elementAt(1);
		assertEquals("jabber:iq:roster", iq.getQueryNamespace());
		Vector items = iq.queryElement.getChildren();
		// The self-closed and the open-and-closed item each give one child.
		assertEquals(2, items.size());
		assertEquals("a b", ((XmlElement) items.elementAt(0)).getAttribute("name"));
		assertEquals("both", ((XmlElement) items.elementAt(1)).getAttribute("subscription"));
	}

	static XmlElement item(String jid, String subscription, String gender, String ask) {
		XmlElement item = new XmlElement("item", null, null);
		item.setAttribute("jid", jid);
		item.setAttribute("subscription", subscription);
		item.setAttribute("gender", gender);
		item.setAttribute("ask", ask);
		return item;
	}

	/**
	 * Builds a roster iq of the given type, carrying the items under its query element.
	 */
	static IqStanza roster(String type, XmlElement[] items) {
		IqStanza iq = new IqStanza("r", type, "jabber:iq:roster");
		for (int i = 0; i < items.length; i++) iq.queryElement.addChild(items[i]);
		return iq;
	}

	static PresencePacket presence(String from, String type, String show, String status) {
		PresencePacket p = new PresencePacket();
		p.setFrom(from);
		p.setType(type);
		if (show != null) p.setShow(show);
		// show and status are set only when given.
		if (status != null) p.setStatus(status);
		return p;
	}

	static ListItem row(BuzzChatCanvas c, int i) {
		// Contact i sits at body item i + 1. Index 0 holds one non-contact item, which is why one
		// contact leaves two items.
		return (ListItem) c.myFriendsPage.body.getItem(i + 1);
	}

	@Test
	public void rosterAndPresenceKeepTheContactRows() {
		ChatController controller = new ChatController();
		BuzzChatCanvas c = controller.canvas = new BuzzChatCanvas();
		// A result roster makes a row per item. Gender "0" or "1" picks the male or female offline
		// icon, and ask="subscribe" shows "(nunggu jawaban)" under the row.
		controller.onStanza(roster("result", new XmlElement[] {
				item("budi@localhost", "both", "0", null), item("sari@localhost", "none", "1", "subscribe")}));
		assertEquals(2, c.contactJids.size());
		assertNull(row(c, 0).getSubText());
		assertSame(c.maleOfflineIcon, row(c, 0).label.getImage());
		assertEquals("(nunggu jawaban)", row(c, 1).getSubText());
		assertSame(c.femaleOfflineIcon, row(c, 1).label.getImage());

		// online with a status, then away, then offline
		controller.onStanza(presence("budi@localhost/hp", null, null, "lagi makan"));
		assertEquals("lagi makan", row(c, 0).getSubText());
		assertSame(c.maleOnlineIcon, row(c, 0).label.getImage());
		controller.onStanza(presence("budi@localhost/hp", null, "away", "lagi makan"));
		// A show value is put in front of the status as "away: ".
		assertEquals("away: lagi makan", row(c, 0).getSubText());
		controller.onStanza(presence("budi@localhost/hp", "unavailable", null, null));
		assertEquals(0, c.contactOnline.get(0));

		// a push keeps the online state; a stranger's presence adds no row; remove drops the row
		controller.onStanza(presence("sari@localhost/hp", null, null, null));
		// A roster push for a contact who is already online keeps the online flag, so the icon
		// becomes the female online one.
		controller.onStanza(roster("set", new XmlElement[] {item("sari@localhost", "both", "1", null)}));
		assertEquals(1, c.contactOnline.get(1));
		assertSame(c.femaleOnlineIcon, row(c, 1).label.getImage());
		// A presence from joko, who is not on the roster, must add no row; the item count check
		// below proves it.
		controller.onStanza(presence("joko@localhost/hp", null, null, null));
		// Subscription "remove" drops budi's row, so sari moves up to row 0.
		controller.onStanza(roster("set", new XmlElement[] {item("budi@localhost", "remove", null, null)}));
		assertEquals(1, c.contactJids.size());
		assertEquals("sari", row(c, 0).getText());
		assertEquals(2, c.myFriendsPage.body.getItemCount());

		// a request is queued as the Subscription dialog, with its message
		controller.onStanza(presence("joko@localhost", "subscribe", null, "kenalan yuk"));
		// The dialog added last is the one on top of the stack. Its body starts with the sender's
		// user part.
		PopupDialog dialog = (PopupDialog) c.dialogStack.get(c.dialogStack.size() - 1);
		assertEquals("Subscription", dialog.getText());
		assertTrue(((TextBlock) dialog.body.getItem(0)).getText().startsWith("joko "));
	}

	/** The last message shown in the chat with budi. */
	static TextFlow shown(String style, String text) {
		// Gives the message handler a fresh canvas; the @After step clears it again.
		BuzzChatCanvas c = new BuzzChatCanvas();
		XmlElement span = ChatController.textElement("span", text);
		span.setAttribute("style", style);
		Message m = new Message("ani@localhost", span);
		m.setAttribute("from", "budi@localhost/hp");
		m.setAttribute("type", "chat");
		// Sound is turned off before the handler runs.
		Settings.soundEnabled = false;
		// Calling run rather than start handles the message on the test thread, so the chat window
		// exists as soon as it returns.
		new IncomingMessageThread(m).run();
		// The chat opened for budi is the first window of the new canvas.
		ChatWindow w = (ChatWindow) c.windows.get(0);
		return (TextFlow) w.body.getItem(w.body.getItemCount() - 1);
	}

	@Test
	public void messageStylesAndSmileys() {
		// "font-weight:italic" gives italic, a colour without '#' is still read as hex 0x00ff00,
		// and 9pt maps to the small font. The label is the sender's user part followed by ": ".
		TextFlow flow = shown("font-weight:italic;color:00ff00;font-size:9pt;", "hai :(( ya");
		assertEquals("budi: ", flow.label);
		assertEquals(0x00ff00, flow.textColor);
		assertEquals(Font.STYLE_ITALIC, flow.font.getStyle());
		assertEquals(Font.SIZE_SMALL, flow.font.getSize());
		// Each row is an array of pieces: the text before ":((" and then the AnimatedImage that
		// stands for it.
		Object[] parts = (Object[]) flow.rows.get(0);
		assertEquals("hai ", parts[0]);
		assertTrue(parts[1] instanceof AnimatedImage);

		// a last declaration without ';' is ignored; 10pt is medium
		flow = shown("font-size:10pt;color:#0000ff", "biasa");
		// The colour, being the unterminated declaration, stays 0. With no font-weight the style
		// stays plain.
		assertEquals(0, flow.textColor);
		assertEquals(Font.SIZE_MEDIUM, flow.font.getSize());
		assertEquals(Font.STYLE_PLAIN, flow.font.getStyle());
	}
}
