/*
 * Exercises the own-profile, other-profile, dating and New Info pages of BuzzChatCanvas against a
 * test chat server. Each test seeds accounts through serve, sometimes lets a Peer send queries
 * first so the server already holds data, then logs ani in. It then picks menu entries by calling
 * onValueChanged directly and reads back pages, fields and server records. Each reply builds a new
 * page object, so the helpers wait for a page that differs from the old one and carries the wanted
 * title. The budi field is set only by tests that create a Peer; stopServer passes it on even when
 * null, and stopServing skips null peers.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChatJobsTest.*;
import static unnamed.Midlet.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.Account;
import stubserver.ChatServer;

/**
 * The jobs of the own profile, another user's profile, dating and New Info, run through the
 * MIDlet against the chat server stand-in; the other sides are Peers of ChatJobsTest.
 */
public class ProfileJobsTest {

	ChatServer server;
	Peer budi;

	@Before
	public void startServer() throws Exception {
		// A new server is started for every test, so view counts, rooms and profiles from one test
		// cannot leak into the next.
		server = serve("ani:rahasia:50:f", "budi:kunci", "cici:pw", "dewi:pw:10:f");
	}

	@After
	public void stopServer() throws Exception {
		stopServing(budi);
	}

	/** Sends a query of the program's own stanza classes from a peer and waits for its answer. */
	static XmlElement ask(Peer peer, String type, String ns, String... tagsAndTexts) throws Exception {
		// System.nanoTime gives each query its own id. The answer is not matched by id: it is
		// taken as the next iq result that reaches this peer.
		IqStanza iq = new IqStanza("p" + System.nanoTime(), type, ns);
		// tagsAndTexts is read in pairs, tag first and then its text. An odd count fails with
		// ArrayIndexOutOfBoundsException on the last tag.
		for (int i = 0; i < tagsAndTexts.length; i += 2) iq.queryElement.addChild(ChatController.textElement(tagsAndTexts[i], tagsAndTexts[i + 1]));
		peer.conn.send(iq);
		return peer.next("iq", "result");
	}

	/** Makes two accounts contacts of each other on the server, as Terima would. */
	void friends(String a, String b) {
		// to and from are both set on each side, so each account holds the other as a contact in
		// both directions.
		server.accounts.get(a).entry(b, true).to = server.accounts.get(a).entry(b, true).from = true;
		server.accounts.get(b).entry(a, true).to = server.accounts.get(b).entry(a, true).from = true;
	}

	static void saveDating(Peer peer, String values) throws Exception {
		// values is a single comma-separated list of eight numbers, mapped in order to age, smoke,
		// hair, body, drink, purpose, location and job. For "2,1,3,1,0,1,0,4", age is 2 and job is
		// 4.
		String[] v = values.split(",");
		ask(peer, "set", "tykom:iq:dating", "age", v[0], "smoke", v[1], "hair", v[2], "body", v[3], "drink", v[4], "purpose", v[5], "location", v[6], "job", v[7]);
	}

	/** Waits for a page of that title on the tab shown; each reply builds a new page. */
	static LabeledItem2 page(BuzzChatCanvas c, String title, LabeledItem2 old) throws Exception {
		// old is the page shown before the request. Requiring a different object stops an earlier
		// page with the same title from ending the wait. The reply may land in currentPage or in
		// contactsPage, depending on the tab that asked.
		until(() -> (c.currentPage != old && title.equals(c.currentPage.getTitle())) || (c.contactsPage != old && title.equals(c.contactsPage.getTitle())));
		// When both pages carry the title, currentPage is returned.
		return title.equals(c.currentPage.getTitle()) ? c.currentPage : c.contactsPage;
	}

	static OptionField choice(LabeledItem2 page, int row) {
		return (OptionField) page.body.getItem(row);
	}

	static String rows(LabeledItem2 page) {
		StringBuffer sb = new StringBuffer();
		// Every row must be a LabeledItem. Each text is followed by ';', so one row gives "budi;"
		// and no rows give "".
		for (int i = 0; i < page.body.getItemCount(); i++) sb.append(((LabeledItem) page.body.getItem(i)).getText()).append(';');
		return sb.toString();
	}

	static String pair(LabeledItem2 page, int row) {
		LabelPair p = (LabelPair) page.body.getItem(row);
		// Label and value are joined with no separator, so "Nickname:" and "budi" give
		// "Nickname:budi".
		return p.leftField.getText() + p.rightField.getText();
	}

	void dismissInfo(BuzzChatCanvas c, String title) throws Exception {
		until(() -> screen() instanceof PopupDialog && title.equals(((PopupDialog) screen()).getText()));
		c.onValueChanged(((PopupDialog) screen()).buttons, "OK");
	}

	@Test
	public void ownProfileSavesWhatReopeningShows() throws Exception {
		BuzzChatCanvas c = login("ani", "rahasia");
		c.onValueChanged(c.logoutMenu, "Profile");
		LabeledItem2 form = page(c, "Profile", null);
		assertNotNull(((ImagePreview) form.body.getItem(0)).image);
		assertEquals("Cewe", choice(form, 4).selectedItem);
		c.statusInput.setText("Ani Wijaya");
		c.passwordInput.setText("160");
		// picks is indexed by row number. Only rows 4 to 11 are read, so the four leading zeros
		// just pad the index.
		int[] picks = { 0, 0, 0, 0, 1, 4, 2, 1, 3, 1, 2, 3 };
		for (int row = 4; row < 12; row++) choice(form, row).setSelectedIndex(picks[row]);
		c.aboutInput.setText("suka jalan");
		// Hobby is still empty at this point. This OK must be refused with Field Error and keep
		// the same form, while the second OK, after hobby is set, goes through.
		c.onValueChanged(c.logoutMenu, "OK");
		MessageDialog error = (MessageDialog) await(MessageDialog.class);
		assertEquals("Field Error", error.titleText.getText());
		key(LEFT_SOFT);
		assertSame(form, c.currentPage);
		c.hobbyInput.setText("baca");
		// The birth date is never set, only read, so its default must survive the save and the
		// reload unchanged.
		long birthday = c.birthDateInput.getTimeMillis();
		c.onValueChanged(c.logoutMenu, "OK");
		dismissInfo(c, "Profile");
		c.onValueChanged(c.logoutMenu, "Back");
		assertSame(c.homePage, c.currentPage);

		c.onValueChanged(c.logoutMenu, "Profile");
		// Passing the first form as old forces a wait for the page rebuilt from the server's
		// reply.
		form = page(c, "Profile", form);
		assertEquals("Ani Wijaya", c.statusInput.getText());
		assertEquals("160", c.passwordInput.getText());
		assertEquals(birthday, c.birthDateInput.getTimeMillis());
		for (int row = 4; row < 12; row++) assertEquals("row " + row, picks[row], choice(form, row).getSelectedIndex());
		assertEquals("baca", c.hobbyInput.getText());
		assertEquals("suka jalan", c.aboutInput.getText());

		// On this page passwordInput holds the height. The text "tinggi" is not a number and must
		// reach the server as "0".
		c.passwordInput.setText("tinggi");
		c.onValueChanged(c.logoutMenu, "OK");
		dismissInfo(c, "Profile");
		assertEquals("0", server.profiles.profiles.get("ani").get("height"));
	}

	@Test
	public void anotherUsersProfileFromContactsAndRandomOnline() throws Exception {
		friends("ani", "budi");
		budi = new Peer("budi", "kunci");
		// budi's profile is stored as index numbers and must be shown as words, as the shown array
		// checks: sex 0 becomes "Cowo", age 2 becomes "21-25", location 4 becomes "DKI Jakarta".
		ask(budi, "set", "tykom:iq:profile", "realname", "Budi S", "height", "170", "sex", "0", "age", "2", "location", "4", "body", "3", "job", "1", "purpose", "1", "hair", "0", "skin", "2", "hobby", "bola", "about", "anak baik");
		BuzzChatCanvas c = login("ani", "rahasia");
		// RIGHT moves to the contacts tab and DOWN selects the row that contactsMenu acts on,
		// which must be budi.
		key(RIGHT);
		key(DOWN);
		c.onValueChanged(c.contactsMenu, "Profile");
		LabeledItem2 p = page(c, "budi's Profile", null);
		// Row 0 is the view counter. This is the first view of budi, and the second open below
		// shows 2, so each profile fetch is counted.
		assertEquals("Dilihat 1 kali", ((TextBlock) p.body.getItem(0)).getText());
		String[] shown = { "Nickname:budi", "Realname:Budi S", "Height:170 cm", "Sex:Cowo", "Age:21-25", "Body:Athletis", "Job:Mahasiswa",
				"Location:DKI Jakarta", "Status:online", "Hair:Lurus", "Skin:Coklat", "Purpose:Cari pasangan", "Hobby:bola", "About:anak baik" };
		// The index is offset by one because row 0 is the counter.
		for (int i = 0; i < shown.length; i++) assertEquals(shown[i], pair(p, i + 1));

		c.onValueChanged(c.contactsMenu, "Jadi in Temen");
		assertEquals("budi", ((MaskableTextField) c.dialog.body.getItem(0)).getText());
		c.onValueChanged(c.dialog.buttons, "Back");
		c.onValueChanged(c.contactsMenu, "Chat");
		// Chat opens budi's conversation as the tab at index 3.
		assertEquals("budi@localhost", ((TabBar) field(c, "tabBar")).getTabJid(3));
		c.onValueChanged(c.contactsMenu, "Back");
		assertSame(c.myFriendsPage, c.contactsPage);

		key(RIGHT);
		c.onValueChanged(c.friendsMenu, "Refresh");
		// Refresh must fill newsPage with two rows before DOWN picks the row whose profile is
		// budi's.
		until(() -> c.newsPage.body.getItemCount() == 2);
		key(DOWN);
		c.onValueChanged(c.friendsMenu, "Profile");
		// The profile replaces friendsPage, so the wait ends when it is no longer newsPage.
		until(() -> c.friendsPage != c.newsPage);
		assertEquals("budi's Profile", c.friendsPage.getTitle());
		assertEquals("Dilihat 2 kali", ((TextBlock) c.friendsPage.body.getItem(0)).getText());
	}

	@Test
	public void datingProfileRecommendedAndTopUser() throws Exception {
		budi = new Peer("budi", "kunci");
		saveDating(budi, "2,1,3,1,0,1,0,4");
		// cici is viewed twice and dewi once, and Top User is expected to list cici before dewi.
		ask(budi, "get", "tykom:iq:profile", "nick", "cici");
		ask(budi, "get", "tykom:iq:profile", "nick", "cici");
		ask(budi, "get", "tykom:iq:profile", "nick", "dewi");
		BuzzChatCanvas c = login("ani", "rahasia");
		c.onValueChanged(c.logoutMenu, "Dating");
		c.onValueChanged(c.logoutMenu, "Dating Profile");
		LabeledItem2 form = page(c, "Dating Profile", null);
		int[] picks = { 1, 2, 4, 1, 1, 0, 3, 3, 0 };
		for (int row = 0; row < 9; row++) choice(form, row).setSelectedIndex(picks[row]);
		c.onValueChanged(c.logoutMenu, "OK");
		assertSame(c.datingPage, c.currentPage);
		dismissInfo(c, "Dating");
		c.onValueChanged(c.logoutMenu, "Dating Profile");
		form = page(c, "Dating Profile", form);
		// Row 5 is left out of the comparison, so its value may differ after the reload.
		for (int row = 0; row < 9; row++) if (row != 5) assertEquals("row " + row, picks[row], choice(form, row).getSelectedIndex());
		c.onValueChanged(c.logoutMenu, "Back");

		c.onValueChanged(c.logoutMenu, "Recommended");
		// old is null because no Dating Search page existed before this request.
		assertEquals("budi;", rows(page(c, "Dating Search", null)));
		c.onValueChanged(c.logoutMenu, "Back");
		assertSame(c.datingPage, c.currentPage);
		c.onValueChanged(c.logoutMenu, "Top User");
		assertEquals("cici;dewi;", rows(page(c, "Top User", null)));
		c.onValueChanged(c.logoutMenu, "Back");
		assertSame(c.datingPage, c.currentPage);
	}

	@Test
	public void newInfoRoomsNewMembersAndPopularUsers() throws Exception {
		budi = new Peer("budi", "kunci");
		ask(budi, "set", "tykom:iq:roomcreate", "name", "kopi");
		ask(budi, "set", "tykom:iq:roomcreate", "name", "teh");
		// The pause keeps eko's creation time apart from the earlier steps. The newest-first New
		// Member list must then begin with eko.
		Thread.sleep(5);
		server.addAccount(Account.parse("eko:pw"));
		friends("ani", "budi");
		// budi ends up with two contacts, and ani and cici with one each. Popular User is expected
		// to list budi and then cici.
		friends("budi", "cici");
		BuzzChatCanvas c = login("ani", "rahasia");
		c.onValueChanged(c.logoutMenu, "New Info");
		LabeledItem2 newInfo = c.currentPage;

		c.onValueChanged(c.logoutMenu, "Creat Room");
		LabeledItem2 rooms = page(c, "Creat Room", null);
		CommentBlock first = (CommentBlock) rooms.body.getItem(0);
		// teh was created after kopi yet comes first, and it shows "0 orang" because no one joined
		// it.
		assertEquals("teh", first.labels[0].getText());
		assertEquals("Satpam: budi, 0 orang", first.labels[1].getText());
		assertEquals(2, rooms.body.getItemCount());
		c.onValueChanged(c.logoutMenu, "Back");
		assertSame(newInfo, c.currentPage);

		c.onValueChanged(c.logoutMenu, "New Member");
		LabeledItem2 members = page(c, "New Member", null);
		assertEquals("eko;dewi;cici;budi;", rows(members));
		// DOWN moves from eko to dewi, and Select opens dewi's chat at tab 3.
		key(DOWN);
		c.onValueChanged(c.logoutMenu, "Select");
		assertEquals("dewi@localhost", ((TabBar) field(c, "tabBar")).getTabJid(3));
		c.onValueChanged(c.logoutMenu, "Back");
		assertSame(newInfo, c.currentPage);

		c.onValueChanged(c.logoutMenu, "Popular User");
		assertEquals("budi;cici;", rows(page(c, "Popular User", null)));
		c.onValueChanged(c.logoutMenu, "Back");
		assertSame(newInfo, c.currentPage);
	}

	@Test
	public void profilePhotoTravelsAsBase64BothWays() throws Exception {
		// The raw resource bytes are placed on the account, so the client has to decode what it
		// receives. The width is compared with the same resource decoded directly.
		byte[] png = read("/profile.png");
		server.accounts.get("ani").photo = png;
		BuzzChatCanvas c = login("ani", "rahasia");
		c.onValueChanged(c.logoutMenu, "Profile");
		Image shown = ((ImagePreview) page(c, "Profile", null).body.getItem(0)).image;
		assertEquals(Image.createImage("/profile.png").getWidth(), shown.getWidth());

		// The bytes include 0, -1, 127 and -128, so zero and sign-bit bytes must survive the
		// Base64 trip unchanged.
		byte[] odd = { 0, -1, 7, 0x7f, -128 };
		// uploadProfile is called directly with these photo bytes instead of going through the
		// form; the other arguments are fixed profile values.
		ChatController.getInstance().uploadProfile("baca", "Ani", "hai", "0", 0, 0, 0, 0, 0, 0, 0, 1, 0, odd);
		dismissInfo(c, "Profile");
		assertArrayEquals(odd, server.accounts.get("ani").photo);
	}

	static byte[] read(String resource) throws Exception {
		java.io.InputStream in = ProfileJobsTest.class.getResourceAsStream(resource);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Bytes are copied one at a time until read returns -1. A missing resource makes
		// getResourceAsStream return null, and the read then throws.
		for (int b; (b = in.read()) != -1;) out.write(b);
		return out.toByteArray();
	}
}
