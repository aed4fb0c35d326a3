/*
 * Drives the room features of BuzzChatCanvas as ani, while budi and cici act as Peers that create,
 * configure, join and leave rooms with iq and presence stanzas. Occupancy is read from roomStore,
 * keyed by the room's bare conference address, and the nicks are held in the order they arrived.
 * Tests wait on that occupancy string rather than sleeping. Room windows sit in the tab bar from
 * index 3 on, and the active menu follows the selected tab, so tests move between tabs with keys
 * before picking entries.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChatJobsTest.*;
import static unnamed.Midlet.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.ChatServer;
import unnamed.ChatJobsTest.Peer;

/**
 * The jobs of the room list, group chat and the owner's menu, run through the MIDlet against
 * the chat server stand-in, with the other occupants as Peers; then the rules they rest on.
 */
public class RoomJobsTest {

	ChatServer server;
	Peer budi, cici;

	@Before
	public void startServer() throws Exception {
		// A new server is started per test, so rooms and bans never carry over from one test to
		// the next.
		server = serve("ani:rahasia", "budi:kunci", "cici:pw");
	}

	@After
	public void stopServer() throws Exception {
		stopServing(budi, cici);
	}

	static IqStanza roomIq(String type, String ns, String to, String tag, String text) {
		// System.nanoTime gives each request its own id. to is the room or the conference service
		// that the query is addressed to.
		IqStanza iq = new IqStanza("r" + System.nanoTime(), type, ns);
		iq.setTo(to);
		iq.queryElement.addChild(ChatController.textElement(tag, text));
		return iq;
	}

	/** A peer's join presence, with a password if given. */
	static void join(Peer p, String room, String nick, String password) {
		PresencePacket join = presence(room + "@conference.localhost/" + nick, null);
		XmlElement x = new XmlElement("x", null, null);
		// The x child is added even when there is no password.
		if (password != null) x.addChild(ChatController.textElement("password", password));
		join.addChild(x);
		p.conn.send(join);
	}

	static String occupants(BuzzChatCanvas c, String room) {
		String key = room + "@conference.localhost";
		// null means roomStore has no entry for the room at all. That differs from "", an entry
		// with no occupants, as after a kick.
		if (!c.roomStore.entries.containsKey(key)) return null;
		StringBuffer sb = new StringBuffer();
		// The values are joined with commas in stored order, so budi followed by ani gives
		// "budi,ani".
		Object[] v = c.roomStore.getValues(key);
		for (int i = 0; i < v.length; i++) sb.append(i > 0 ? "," : "").append(v[i]);
		return sb.toString();
	}

	/** Home → Room, then Buat Room with the name: ani owns and is in the room. */
	static void createRoom(BuzzChatCanvas canvas, String name) throws Exception {
		canvas.onValueChanged(canvas.logoutMenu, "Room");
		until(() -> canvas.roomListPage != null);
		canvas.onValueChanged(canvas.logoutMenu, "Buat Room");
		canvas.statusInput.setText(name);
		canvas.onValueChanged(canvas.logoutMenu, "OK");
		// The room is keyed by its lowercased name, so "Kopi_1" is looked up as "kopi_1".
		until(() -> occupants(canvas, name.toLowerCase()) != null);
		// The new room's window is tab 3, and there the owner's menu must be the active one.
		tab(3);
		assertSame(canvas.roomOwnerMenu, field(canvas, "activeMenu"));
	}

	static PopupDialog closeInfo(BuzzChatCanvas canvas, String title) throws Exception {
		until(() -> screen() instanceof PopupDialog && title.equals(((PopupDialog) screen()).getText()));
		PopupDialog info = (PopupDialog) screen();
		canvas.onValueChanged(info.buttons, "OK");
		return info;
	}

	/** Skips to the unavailable presence of this occupant. */
	static XmlElement left(Peer p, String nick) throws Exception {
		XmlElement gone;
		// Unavailable presences from other nicks are skipped until one comes from this nick.
		do gone = p.next("presence", "unavailable");
		while (!gone.getAttribute("from").endsWith("/" + nick));
		return gone;
	}

	/** Moves to the tab, as the user does with the arrow keys. */
	static void tab(int index) throws Exception {
		TabBar bar = (TabBar) field(BuzzChatCanvas.getInstance(), "tabBar");
		while (bar.getSelectedIndex() > index) key(LEFT);
		while (bar.getSelectedIndex() < index) key(RIGHT);
	}

	@Test
	public void roomListCreateAndJoinWithPassword() throws Exception {
		budi = new Peer("budi", "kunci");
		// budi creates "rahasia", sets a limit of 30 and an enabled password pw1, then joins with
		// that password. The room must therefore appear with the password icon.
		budi.conn.send(roomIq("set", "tykom:iq:roomcreate", "conference.localhost", "name", "rahasia"));
		budi.next("iq", "result");
		IqStanza config = roomIq("set", "tykom:iq:roomconfig", "rahasia@conference.localhost", "max", "30");
		XmlElement secret = ChatController.textElement("password", "pw1");
		secret.setAttribute("enabled", "1");
		config.queryElement.addChild(secret);
		budi.conn.send(config);
		budi.next("iq", "result");
		join(budi, "rahasia", "budi", "pw1");

		BuzzChatCanvas canvas = login("ani", "rahasia");
		// a name with other characters gets the info dialog and the form stays
		canvas.onValueChanged(canvas.logoutMenu, "Room");
		until(() -> canvas.roomListPage != null);
		canvas.onValueChanged(canvas.logoutMenu, "Buat Room");
		// "!" is outside the accepted name characters, so OK only shows the info popup and keeps
		// the Buat Room form.
		canvas.statusInput.setText("Kopi!");
		canvas.onValueChanged(canvas.logoutMenu, "OK");
		closeInfo(canvas, "Buat Room");
		assertEquals("Buat Room", canvas.currentPage.getTitle());
		createRoom(canvas, "Kopi_1");

		tab(0);
		until(() -> canvas.roomListPage.body.getItemCount() == 2);
		ListItem row = (ListItem) canvas.roomListPage.body.getItem(0);
		assertEquals("rahasia", row.getText());
		assertEquals("Satpam:budi", row.getSubText());
		// The password room shows roomPasswordIcon and the open room shows roomIcon. The owner
		// appears as "Satpam:" followed by the nick.
		assertSame(field(canvas, "roomPasswordIcon"), row.label.getImage());
		assertEquals("kopi_1", ((ListItem) canvas.roomListPage.body.getItem(1)).getText());
		assertSame(field(canvas, "roomIcon"), ((ListItem) canvas.roomListPage.body.getItem(1)).label.getImage());

		// Join Room on the password room asks for it; a wrong one is refused
		canvas.onValueChanged(canvas.logoutMenu, "Join Room");
		// For a password room the join page has two body rows, one of them the password input.
		assertEquals(2, canvas.currentPage.body.getItemCount());
		canvas.passwordInput.setText("salah");
		canvas.onValueChanged(canvas.logoutMenu, "Join");
		closeInfo(canvas, "Join Room");
		// The wrong password opens no window, so only the kopi_1 window remains.
		assertEquals(1, canvas.windows.size());
		canvas.onValueChanged(canvas.logoutMenu, "Join Room");
		canvas.passwordInput.setText("pw1");
		canvas.onValueChanged(canvas.logoutMenu, "Join");
		// ani joins after budi, so the stored order is "budi,ani". Tab 4 holds this window, and
		// because ani does not own the room it shows roomListMenu, not roomOwnerMenu.
		until(() -> "budi,ani".equals(occupants(canvas, "rahasia")));
		tab(4);
		assertSame(canvas.roomListMenu, field(canvas, "activeMenu"));

		tab(0);
		// Back on tab 0 leaves the room list for the home page.
		canvas.onValueChanged(canvas.logoutMenu, "Back");
		assertSame(canvas.homePage, canvas.currentPage);
	}

	/** ani signed in, owning the room kopi, with budi and cici in it. */
	BuzzChatCanvas roomOfThree() throws Exception {
		budi = new Peer("budi", "kunci");
		cici = new Peer("cici", "pw");
		BuzzChatCanvas canvas = login("ani", "rahasia");
		// Each join is awaited before the next one starts, which fixes the stored order at ani,
		// budi, cici.
		createRoom(canvas, "kopi");
		join(budi, "kopi", "budi", null);
		until(() -> "ani,budi".equals(occupants(canvas, "kopi")));
		join(cici, "kopi", "cici", null);
		until(() -> "ani,budi,cici".equals(occupants(canvas, "kopi")));
		return canvas;
	}

	@Test
	public void groupChatReachesEveryoneListUserAndClose() throws Exception {
		BuzzChatCanvas canvas = roomOfThree();

		ChatWindow window = (ChatWindow) canvas.windows.get(0);
		window.input.setText("halo semua");
		canvas.onValueChanged(canvas.roomOwnerMenu, "Send");
		// Both other occupants get the message from ani's room nick, with the text in a span
		// inside body.
		for (Peer p : new Peer[] { budi, cici }) {
			XmlElement got = p.next("message", "groupchat");
			assertEquals("kopi@conference.localhost/ani", got.getAttribute("from"));
			assertEquals("halo semua", got.findChild("body").findChild("span").getText());
		}
		Message reply = new Message("kopi@conference.localhost", ChatController.textElement("span", "hai ani"));
		reply.setAttribute("type", "groupchat");
		budi.conn.send(reply);
		// The texts are checked with their spaces removed, e.g. "halo semua" as "halosemua".
		until(() -> windowText(window).contains("ani:halosemua") && windowText(window).contains("budi:haiani"));
		// cici also receives budi's reply, addressed from budi's room nick.
		assertEquals("kopi@conference.localhost/budi", cici.next("message", "groupchat").getAttribute("from"));

		canvas.onValueChanged(canvas.roomOwnerMenu, "List User");
		assertEquals("Room List", canvas.dialog.getText());
		// Row 2 is cici, who comes after ani and budi in arrival order.
		assertEquals("cici", ((ChoiceList) canvas.dialog.body).getTextAt(2));
		canvas.onValueChanged(canvas.dialog.buttons, "Back");

		cici.conn.send(presence("kopi@conference.localhost", "unavailable"));
		// cici's leave must both drop cici from roomStore and add a leave line to the window.
		until(() -> "ani,budi".equals(occupants(canvas, "kopi")) && windowText(window).contains("cicikeluar"));
		canvas.onValueChanged(canvas.roomOwnerMenu, "Close");
		// Close removes the window and must send ani's own leave, which budi then sees.
		assertEquals(0, canvas.windows.size());
		left(budi, "ani");
	}

	@Test
	public void ownerSetsTopicConfigurationKicksBansAndReleases() throws Exception {
		BuzzChatCanvas canvas = roomOfThree();

		canvas.onValueChanged(canvas.roomOwnerMenu, "Room Topik");
		canvas.statusInput.setText("ngopi pagi");
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		assertEquals("ngopi pagi", budi.next("message", "groupchat").findChild("subject").getText());

		canvas.onValueChanged(canvas.roomOwnerMenu, "Room Configuration");
		// Index 1 in both choices and the password pw2 must reappear when the dialog is opened
		// again.
		canvas.soundChoice.setSelectedIndex(1);
		canvas.passwordChoice.setSelectedIndex(1);
		canvas.passwordInput.setText("pw2");
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		canvas.onValueChanged(canvas.roomOwnerMenu, "Room Configuration");
		assertEquals(1, canvas.soundChoice.getSelectedIndex());
		assertEquals(1, canvas.passwordChoice.getSelectedIndex());
		assertEquals("pw2", canvas.passwordInput.getText());
		// the last row sends and keeps 99, and shows again
		canvas.soundChoice.setSelectedIndex(5);
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		// The 99 is read as an int from roomStore under the same room key that holds the
		// occupants.
		assertEquals(99, canvas.roomStore.getInt("kopi@conference.localhost"));
		canvas.onValueChanged(canvas.roomOwnerMenu, "Room Configuration");
		assertEquals(5, canvas.soundChoice.getSelectedIndex());
		canvas.onValueChanged(canvas.dialog.buttons, "Back");

		// Kick: not yourself; the kicked user is told the reason
		canvas.onValueChanged(canvas.roomOwnerMenu, "Kick");
		// Row 0, ani herself, is still selected here, so Kick must keep the Room List dialog
		// instead of moving on.
		canvas.onValueChanged(canvas.dialog.buttons, "Kick");
		assertEquals("Room List", canvas.dialog.getText());
		// Row 1 is budi. After Kick, the dialog must become Kick User, with the reason field at
		// body row 2.
		canvas.dialog.body.selectedIndex = 1;
		canvas.onValueChanged(canvas.dialog.buttons, "Kick");
		assertEquals("Kick User", canvas.dialog.getText());
		((MaskableTextField) canvas.dialog.body.getItem(2)).setText("ribut");
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		XmlElement told = left(budi, "budi");
		XmlElement x = told.findChild("x");
		// In multi-user chat presences, status 307 marks a kick and 301 marks a ban.
		assertEquals("307", x.findChild("status").getAttribute("code"));
		assertEquals("ribut", x.findChild("item").findChild("reason").getText());
		until(() -> "ani,cici".equals(occupants(canvas, "kopi")));

		// Ban: cici is out
		canvas.onValueChanged(canvas.roomOwnerMenu, "Ban");
		// budi was kicked, so the list is now ani, cici and row 1 is cici.
		canvas.dialog.body.selectedIndex = 1;
		canvas.onValueChanged(canvas.dialog.buttons, "Ban");
		((MaskableTextField) canvas.dialog.body.getItem(2)).setText("spam");
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		assertEquals("301", left(cici, "cici").findChild("x").findChild("status").getAttribute("code"));

		// Ban Release lists the banned; OK lets cici back
		canvas.onValueChanged(canvas.roomOwnerMenu, "Ban Release");
		// The wait covers the time the banned list takes to arrive from the server before the
		// dialog shows.
		until(() -> canvas.dialog != null && "Ban Release".equals(canvas.dialog.getText()));
		assertEquals("cici", ((ChoiceList) canvas.dialog.body).getTextAt(0));
		canvas.onValueChanged(canvas.dialog.buttons, "OK");
		closeInfo(canvas, "Ban Release");
		// The password pw2 set earlier is still in force, so cici must give it to rejoin.
		join(cici, "kopi", "cici", "pw2");
		until(() -> "ani,cici".equals(occupants(canvas, "kopi")));

		canvas.onValueChanged(canvas.roomOwnerMenu, "Help");
		closeInfo(canvas, "Room Help");
	}

	/** Occupants in roomStore; a kicked or banned MIDlet user is told, and a ban keeps it out. */
	@Test
	public void removedUserIsToldAndBansHold() throws Exception {
		budi = new Peer("budi", "kunci");
		// In this test budi owns warung and ani joins it only as an occupant.
		budi.conn.send(roomIq("set", "tykom:iq:roomcreate", "conference.localhost", "name", "warung"));
		budi.next("iq", "result");
		join(budi, "warung", "budi", null);
		BuzzChatCanvas canvas = login("ani", "rahasia");
		canvas.onValueChanged(canvas.logoutMenu, "Room");
		// Join Room acts on the selected row, so the test waits until the single room is listed.
		until(() -> canvas.roomListPage != null && canvas.roomListPage.body.getItemCount() == 1);
		canvas.onValueChanged(canvas.logoutMenu, "Join Room");
		canvas.onValueChanged(canvas.logoutMenu, "Join");
		until(() -> "budi,ani".equals(occupants(canvas, "warung")));

		// budi kicks ani by nick. ani's client must show a Kick popup and clear the room's
		// occupants to "" while keeping its window open.
		budi.conn.send(roomIq("set", "tykom:iq:roomkick", "warung@conference.localhost", "nick", "ani"));
		closeInfo(canvas, "Kick");
		assertEquals("", occupants(canvas, "warung"));
		assertEquals(1, canvas.windows.size());

		tab(0);
		canvas.onValueChanged(canvas.logoutMenu, "Join Room");
		canvas.onValueChanged(canvas.logoutMenu, "Join");
		until(() -> "budi,ani".equals(occupants(canvas, "warung")));
		budi.conn.send(roomIq("set", "tykom:iq:roomban", "warung@conference.localhost", "nick", "ani"));
		closeInfo(canvas, "Ban");
		// After a kick, rejoining from tab 0 works; after this ban the same steps end in a Join
		// Room popup and an empty occupant list.
		tab(0);
		canvas.onValueChanged(canvas.logoutMenu, "Join Room");
		canvas.onValueChanged(canvas.logoutMenu, "Join");
		closeInfo(canvas, "Join Room");
		assertEquals("", occupants(canvas, "warung"));
	}
}
