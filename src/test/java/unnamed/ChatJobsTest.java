package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.ChatServer;

/**
 * The jobs of sign-in, contacts, chat, random online, home, log out, idle and server loss,
 * run through the MIDlet against the chat server stand-in. The other side of a job is a Peer: an
 * XmppConnection of the program's own, signed in as a second account.
 */
public class ChatJobsTest {

	ChatServer server;
	/**
	 * Only tests that need a second signed-in account set this, so it is null in the others and is
	 * still passed to stopServing.
	 */
	Peer budi;

	@Before
	public void startServer() throws Exception {
		// Each argument starts with a nickname and a password that the tests sign in with; ani's
		// 50 is the number the help reply in homeStatusSoundHelpAndPoints reports.
		server = serve("ani:rahasia:50:f", "budi:kunci:70", "cici:pw");
	}

	@After
	public void stopServer() throws Exception {
		stopServing(budi);
	}

	/** Masuk → Login, with the nickname and password typed in. */
	static void submitLogin(String nick, String password) throws Exception {
		// open(0) is cast to LoginForm, so a different first screen fails here with a
		// ClassCastException.
		LoginForm form = (LoginForm) open(0);
		form.nicknameField.setText(nick);
		form.passwordField.setText(password);
		// Index 0 keeps the password in the account record, as loginShowsTheCanvasAndRemembers
		// checks; index 1 keeps none.
		form.rememberChoice.setSelectedIndex(0);
		// The command label is passed as the value, with null as the source item.
		form.onValueChanged(null, "Login");
	}

	static BuzzChatCanvas login(String nick, String password) throws Exception {
		submitLogin(nick, password);
		BuzzChatCanvas canvas = (BuzzChatCanvas) await(BuzzChatCanvas.class);
		// the roster and initial presences arrive after the canvas shows
		Thread.sleep(300);
		return canvas;
	}

	static void until(Callable<Boolean> condition) throws Exception {
		// Checks up to 100 times, 50 ms apart, which is about five seconds, then checks once more
		// so that a condition met at the very end still passes.
		for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(50);
		assertTrue("condition not met in time", condition.call());
	}

	/** The contact rows' titles and sub-texts. */
	static String contactRows(BuzzChatCanvas c) {
		StringBuffer sb = new StringBuffer();
		// Item 0 of the page body is skipped and each later row adds 'title/sub;', so a lone
		// pending contact reads 'budi/(nunggu jawaban);' and no rows read ''.
		for (int i = 1; i < c.myFriendsPage.body.getItemCount(); i++) {
			ListItem row = (ListItem) c.myFriendsPage.body.getItem(i);
			sb.append(row.getText()).append('/').append(row.getSubText()).append(';');
		}
		return sb.toString();
	}

	/** The text of a chat window's messages, without spaces (wrapping drops them). */
	static String windowText(ChatWindow w) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < w.body.getItemCount(); i++) {
			TextFlow flow = (TextFlow) w.body.getItem(i);
			// A null label adds nothing, and from each row only the String cells are kept.
			sb.append(flow.label == null ? "" : flow.label);
			for (int r = 0; r < flow.rows.size(); r++) {
				Object[] row = (Object[]) flow.rows.get(r);
				for (int k = 0; k < row.length; k++) if (row[k] instanceof String) sb.append(row[k]);
			}
			sb.append('\n');
		}
		// A line checked as 'budi:halojuga' can show on screen as 'budi: halo juga'.
		return sb.toString().replace(" ", "");
	}

	/** Makes ani and budi contacts of each other on the server, as Terima would. */
	void befriend() throws Exception {
		// Tests call this before login, so the roster ani gets at sign-in already holds budi.
		server.accounts.get("ani").entry("budi", true).to = true;
		server.accounts.get("ani").entry("budi", true).from = true;
		server.accounts.get("budi").entry("ani", true).to = true;
		server.accounts.get("budi").entry("ani", true).from = true;
	}

	@Test
	public void loginShowsTheCanvasAndRemembers() throws Exception {
		BuzzChatCanvas canvas = login("Ani", "rahasia");
		// There are three tabs before any chat window is open; a chat window adds a fourth, which
		// the chat test reads as tabs.get(3).
		assertEquals(3, ((TabBar) field(canvas, "tabBar")).getTabCount());
		assertEquals("ani", Settings.username);
		// Blanking both fields before loadAccount proves that the values come back from the record
		// store.
		Settings.username = "";
		Settings.password = "";
		Settings.loadAccount();
		assertEquals("ani", Settings.username);
		assertEquals("rahasia", Settings.password);

		// without Ingetin the login still works, and the record keeps no password
		ChatController.instance.logout();
		LoginForm form = (LoginForm) open(0);
		form.rememberChoice.setSelectedIndex(1);
		form.onValueChanged(null, "Login");
		// A different canvas instance shows that the second login built its own screen.
		assertNotSame(canvas, await(BuzzChatCanvas.class));
		RecordStore rs = RecordStore.openRecordStore("account", false);
		// After a login without the remember choice, record 2 is empty, but loadAccount still
		// restores the nickname.
		assertEquals(0, rs.getRecordSize(2));
		rs.closeRecordStore();
		Settings.loadAccount();
		assertEquals("ani", Settings.username);
	}

	@Test
	public void wrongPasswordAndNoServerShowLoginErrors() throws Exception {
		submitLogin("ani", "salah");
		MessageDialog dialog = (MessageDialog) await(MessageDialog.class);
		assertEquals("Login Error", dialog.titleText.getText());
		assertEquals("Nickname atau password salah", dialog.bodyText.getText());
		// LEFT_SOFT dismisses the error dialog, and the main menu follows.
		key(LEFT_SOFT);
		assertTrue(screen() instanceof MainMenuScreen);

		// With the server stopped, the same login fails to connect, and the dialog text only has
		// to start with 'Could not connect'.
		ChatServer.stop();
		submitLogin("ani", "rahasia");
		dialog = (MessageDialog) await(MessageDialog.class);
		assertTrue(dialog.bodyText.getText().startsWith("Could not connect"));
	}

	@Test
	public void addFriendIsAcceptedBothWaysThenDeleted() throws Exception {
		// budi signs in before ani, so he is online to receive her request.
		budi = new Peer("budi", "kunci");
		BuzzChatCanvas canvas = login("ani", "rahasia");
		key(RIGHT);
		canvas.onValueChanged(canvas.contactsMenu, "Tambah Temen");
		((MaskableTextField) canvas.dialog.body.getItem(0)).setText("Budi");
		((MultiLineTextBox) canvas.dialog.body.getItem(1)).setText("Halo");
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		// next skips other stanzas, so presences and roster pushes that arrive before the request
		// don't matter.
		XmlElement ask = budi.next("presence", "subscribe");
		assertEquals("ani@localhost", ask.getAttribute("from"));
		// The nickname typed as 'Budi' and the message 'Halo' both arrive in lower case: the
		// request reaches budi and the status reads 'halo'.
		assertEquals("halo", ((PresencePacket) ask).getStatus());
		until(() -> contactRows(canvas).equals("budi/(nunggu jawaban);"));

		// budi, with a status, accepts: subscribed, then asks back, which the server approves at
		// once; the roster push after his presence keeps his status on the row
		PresencePacket status = new PresencePacket();
		status.setStatus("lagi santai");
		budi.conn.send(status);
		budi.conn.send(presence("ani@localhost", "subscribed"));
		budi.conn.send(presence("ani@localhost", "subscribe"));
		// This waits on the server's view first, and the sleep after it lets the roster push reach
		// the canvas.
		until(() -> "both".equals(server.accounts.get("ani").entry("budi", false).subscription()));
		Thread.sleep(300);
		assertEquals("budi/lagi santai;", contactRows(canvas));
		// contactOnline.get(0) counts 1 once budi's presence has arrived.
		assertEquals(1, canvas.contactOnline.get(0));
		ListItem row = (ListItem) canvas.myFriendsPage.body.getItem(1);
		assertSame(canvas.maleOnlineIcon, row.label.getImage());

		// Delete Contact on the selected row removes it on both sides
		key(DOWN);
		canvas.onValueChanged(canvas.contactsMenu, "Delete Contact");
		assertEquals("", contactRows(canvas));
		// budi's roster is told; earlier pushes are skipped
		XmlElement item;
		// Each roster push budi gets is an iq of type set; the loop skips them until one removes
		// an item, and next fails the test if none comes within five seconds.
		do item = budi.next("iq", "set").findChild("query").findChild("item");
		while (!"remove".equals(item.getAttribute("subscription")));
		assertEquals("ani@localhost", item.getAttribute("jid"));
		until(() -> server.accounts.get("budi").roster.isEmpty() && server.accounts.get("ani").roster.isEmpty());
	}

	@Test
	public void subscriptionDialogTerimaAndTolak() throws Exception {
		budi = new Peer("budi", "kunci");
		BuzzChatCanvas canvas = login("ani", "rahasia");
		// A subscribe from budi while ani is signed in opens the Subscription popup.
		budi.conn.send(presence("ani@localhost", "subscribe"));
		PopupDialog dialog = (PopupDialog) await(PopupDialog.class);
		assertEquals("Subscription", dialog.getText());
		canvas.onValueChanged(dialog.buttons, "Terima");
		until(() -> "both".equals(server.accounts.get("ani").entry("budi", true).subscription()));
		until(() -> contactRows(canvas).startsWith("budi/"));

		// cici is refused: her pending item goes away and she is told
		Peer cici = new Peer("cici", "pw");
		try {
			cici.conn.send(presence("ani@localhost", "subscribe"));
			dialog = (PopupDialog) await(PopupDialog.class);
			canvas.onValueChanged(dialog.buttons, "Tolak");
			// Refusing sends cici an unsubscribed presence from ani, and her roster on the server
			// ends up empty.
			assertEquals("ani@localhost", cici.next("presence", "unsubscribed").getAttribute("from"));
			assertTrue(server.accounts.get("cici").roster.isEmpty());
		} finally {
			cici.conn.disconnect();
		}
	}

	@Test
	public void badNicknameIsRefusedAndInviteIsSent() throws Exception {
		BuzzChatCanvas canvas = login("ani", "rahasia");
		key(RIGHT);
		// The '!' makes the nickname unacceptable, so OK shows the 'Tambah Temen' info instead of
		// sending a request.
		canvas.showAddFriend("budi!");
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		PopupDialog info = (PopupDialog) await(PopupDialog.class);
		assertEquals("Tambah Temen", info.getText());
		// OK on the info brings back the form, Back closes it
		canvas.onValueChanged(info.buttons, "OK");
		assertSame(canvas.dialog, screen());
		canvas.onValueChanged(canvas.dialog.buttons, "Back");
		assertSame(canvas, screen());

		canvas.onValueChanged(canvas.contactsMenu, "Invite");
		((MaskableTextField) canvas.dialog.body.getItem(0)).setText("08123");
		((MultiLineTextBox) canvas.dialog.body.getItem(1)).setText("ayo gabung");
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		// The server records an invite as sender, number and message joined by '|'.
		until(() -> server.services.invites.contains("ani|08123|ayo gabung"));
		info = (PopupDialog) await(PopupDialog.class);
		assertEquals("Invite", info.getText());
	}

	@Test
	public void chatSendsStyledTextAndReceivesReplies() throws Exception {
		befriend();
		budi = new Peer("budi", "kunci");
		BuzzChatCanvas canvas = login("ani", "rahasia");
		// RIGHT and DOWN select budi's contact row, Chat opens a window for him, and two more
		// RIGHTs bring that window's tab into view.
		key(RIGHT);
		key(DOWN);
		canvas.onValueChanged(canvas.contactsMenu, "Chat");
		key(RIGHT);
		key(RIGHT);
		ChatWindow window = (ChatWindow) canvas.windows.get(0);
		// A ColorChoice labelled 'Merah' sets the text color that appears below as color:#ff0000.
		canvas.onValueChanged(new ColorChoice(100), "Merah");
		window.setTextStyle(Font.STYLE_BOLD);
		// Input of only spaces sends nothing: the first chat message budi reads must be the 'hai'
		// one, so a blank message would fail the check on its text.
		window.input.setText("   ");
		canvas.onValueChanged(canvas.roomMenu, "Send");
		window.input.setText("hai :* <3 caf\u00e9");
		canvas.onValueChanged(canvas.roomMenu, "Send");
		// The input is emptied after a send.
		assertEquals("", window.input.getText());

		XmlElement got = budi.next("message", "chat");
		XmlElement span = got.findChild("body").findChild("span");
		assertEquals("hai :* <3 caf\u00e9", span.getText());
		// The style lists color, then weight, then size, and the default size is written as 10pt.
		assertEquals("color:#ff0000;font-weight:bold;font-size:10pt;", span.getAttribute("style"));
		// our own line, and budi's state from the probe that opening the chat sent
		assertTrue(windowText(window).contains("ani:hai"));
		until(() -> windowText(window).contains("budionline"));

		// Sound is switched on so that the incoming message also goes through the sound path.
		Settings.soundEnabled = true;
		XmlElement span2 = ChatController.textElement("span", "halo juga");
		span2.setAttribute("style", "color:#0000ff;font-size:12pt;");
		Message reply = new Message("ani@localhost", span2);
		reply.setAttribute("type", "chat");
		budi.conn.send(reply);
		until(() -> windowText(window).contains("budi:halojuga"));
		TextFlow last = (TextFlow) window.body.getItem(window.body.getItemCount() - 1);
		assertEquals(0x0000ff, last.textColor);
		// A 12pt size in an incoming style maps to Font.SIZE_LARGE, and the color maps to
		// 0x0000ff.
		assertEquals(Font.SIZE_LARGE, last.font.getSize());

		// a message for a tab that is not shown flags that tab and leaves the shown one
		TabBar tabs = (TabBar) field(canvas, "tabBar");
		// LEFT moves to tab 2, so the second reply arrives for a tab that is not shown.
		key(LEFT);
		budi.conn.send(reply);
		until(() -> ((ChatEntry) tabs.tabs.get(3)).hasNewMessage);
		assertEquals(2, tabs.getSelectedIndex());
		key(RIGHT);
		// Close removes the only window.
		canvas.onValueChanged(canvas.roomMenu, "Close");
		assertEquals(0, canvas.windows.size());
	}

	@Test
	public void randomOnlineListsTheUsersOnline() throws Exception {
		budi = new Peer("budi", "kunci");
		BuzzChatCanvas canvas = login("ani", "rahasia");
		key(RIGHT);
		key(RIGHT);
		// Refresh on this tab lists who is online: one header item plus budi, the only other
		// account signed in.
		canvas.onValueChanged(canvas.friendsMenu, "Refresh");
		until(() -> canvas.newsPage.body.getItemCount() == 2);
		assertEquals("budi", ((ListItem) canvas.newsPage.body.getItem(1)).getText());
		// Each listed nickname is mapped to its full address, which is used to open chats.
		assertEquals("budi@localhost", canvas.nickToJid.get("budi"));
		key(DOWN);
		// DOWN selects budi's row, and Chat from this list opens a window just as Chat does from
		// the contacts.
		canvas.onValueChanged(canvas.friendsMenu, "Chat");
		assertEquals(1, canvas.windows.size());
	}

	@Test
	public void homeStatusSoundHelpAndPoints() throws Exception {
		befriend();
		budi = new Peer("budi", "kunci");
		BuzzChatCanvas canvas = login("ani", "rahasia");
		// This reads past the presence ani sends at sign-in, so the next presence budi reads is
		// the status change.
		budi.next("presence", "");
		canvas.onValueChanged(canvas.logoutMenu, "Status");
		canvas.statusInput.setText("lagi makan");
		canvas.onValueChanged(canvas.logoutMenu, "OK");
		assertEquals("lagi makan", budi.next("presence", "").findChild("status").getText());

		canvas.onValueChanged(canvas.logoutMenu, "Suara");
		// Index 1 turns sound off; setting soundEnabled to true before loadSettings proves that
		// the false comes from the saved settings.
		canvas.soundChoice.setSelectedIndex(1);
		canvas.onValueChanged(canvas.logoutMenu, "OK");
		Settings.soundEnabled = true;
		Settings.loadSettings();
		assertFalse(Settings.soundEnabled);
		// reopened, the page shows sound off, and OK keeps it off
		canvas.onValueChanged(canvas.logoutMenu, "Suara");
		assertEquals(1, canvas.soundChoice.getSelectedIndex());
		canvas.onValueChanged(canvas.logoutMenu, "OK");
		Settings.loadSettings();
		assertFalse(Settings.soundEnabled);
		// Saves sound on again with the current volume.
		Settings.saveSettings(true, Settings.volume);

		canvas.onValueChanged(canvas.logoutMenu, "Bantuan");
		ChatWindow help = (ChatWindow) canvas.windows.get(0);
		help.input.setText("berapa saldo aku?");
		canvas.onValueChanged(canvas.roomMenu, "Send");
		// Asking about the balance in the help window brings a reply that holds ani's 50 from
		// serve.
		until(() -> windowText(help).contains("help:Pointkamusekarang50."));

		// Three LEFTs go back from the help tab before 'Cek saldo' is chosen.
		key(LEFT);
		key(LEFT);
		key(LEFT);
		canvas.onValueChanged(canvas.logoutMenu, "Cek saldo");
		until(() -> screen() instanceof PopupDialog);
		assertEquals("Cek saldo", ((PopupDialog) screen()).getText());
	}

	@Test
	public void logoutClosesAndTheNextLoginIsFresh() throws Exception {
		befriend();
		budi = new Peer("budi", "kunci");
		BuzzChatCanvas canvas = login("ani", "rahasia");
		budi.next("presence", "");
		// The connection's private dispatcher thread is read before log out so that its end can be
		// checked afterwards.
		Thread dispatcher = (Thread) field(ChatController.instance.connection, "dispatcher");
		canvas.onValueChanged(canvas.logoutMenu, "Log out");
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		// join waits at most one second, and a dispatcher still alive after that fails the test.
		dispatcher.join(1000);
		assertFalse(dispatcher.isAlive());
		assertTrue(screen() instanceof MainMenuScreen);
		assertEquals("unavailable", budi.next("presence", "unavailable").getAttribute("type"));
		// The server drops ani's session, and signing in again builds a new canvas.
		until(() -> !server.sessions.containsKey("ani"));
		assertNotSame(canvas, login("ani", "rahasia"));
	}

	@Test
	public void idleSendsAbsenceAndContactsSeeAway() throws Exception {
		befriend();
		budi = new Peer("budi", "kunci");
		login("ani", "rahasia");
		budi.next("presence", "");
		// the notifier that sign-in started sends the absence on its next poll, within 10 s
		ChatController.getInstance().lastActivity = System.currentTimeMillis() - 121000;
		XmlElement away = null;
		// Up to three waits of five seconds each, about 15 s in all, cover a poll of up to 10 s; a
		// wait that times out throws AssertionError, which is caught so the loop can try again.
		for (int i = 0; i < 3 && away == null; i++) {
			try {
				away = budi.next("presence", "");
			} catch (AssertionError e) {
			}
		}
		assertEquals("away", away.findChild("show").getText());
	}

	@Test
	public void serverGoingAwayShowsAnErrorAndTheMainMenu() throws Exception {
		login("ani", "rahasia");
		// Stopping the server under a signed-in session shows a Connection Error; dismissing it
		// leads to the main menu and leaves ChatController.instance null.
		ChatServer.stop();
		MessageDialog dialog = (MessageDialog) await(MessageDialog.class);
		assertEquals("Connection Error", dialog.titleText.getText());
		key(LEFT_SOFT);
		assertTrue(screen() instanceof MainMenuScreen);
		assertNull(ChatController.instance);
	}

	/////////////////////////////////////////////////////

	static PresencePacket presence(String to, String type) {
		// A presence with only to and type set, as a peer sends it.
		PresencePacket p = new PresencePacket();
		p.setTo(to);
		p.setType(type);
		return p;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared by the object's own class, not inherited
		// ones, and setAccessible lets private fields be read.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The other side: a second account on its own XmppConnection, recording what it gets. */
	static class Peer implements IqCallback {
		/**
		 * onStanza fills this as stanzas arrive and next drains it; stanzas that next skips are
		 * removed for good.
		 */
		final LinkedBlockingQueue<XmlElement> got = new LinkedBlockingQueue<XmlElement>();
		final XmppConnection conn;
		/**
		 * This is volatile because onStreamStart sets it from the connection's callback while the
		 * constructor polls it with until.
		 */
		volatile boolean started;

		Peer(String nick, String password) throws Exception {
			// The stream must have started before authenticating; the constructor then waits for
			// the auth result and sends a plain presence so the peer shows online.
			conn = new XmppConnection(new SocketTransport("localhost", ChatController.port), this);
			until(() -> started);
			conn.send(new AuthIq(nick, password, "peer", "a1"));
			assertEquals("result", next("iq", "result").getAttribute("type"));
			conn.send(new PresencePacket());
		}

		public void onStreamStart() {
			started = true;
		}

		public void onStanza(XmlElement reply) {
			got.add(reply);
		}

		public void onError(Exception e) {
		}

		/** The next stanza of this tag and type, skipping others; fails after five seconds. */
		XmlElement next(String tag, String type) throws Exception {
			// Polls in 100 ms slices until a 5 s deadline, and a stanza with the wrong tag or type
			// is dropped, not put back.
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				XmlElement e = got.poll(100, TimeUnit.MILLISECONDS);
				if (e != null && e.getTagName().equals(tag) && e.getAttribute("type").equals(type)) return e;
			}
			// Thrown as AssertionError so that a missing stanza fails the test like a failed
			// assert.
			throw new AssertionError("no " + tag + " of type '" + type + "'");
		}
	}
}
