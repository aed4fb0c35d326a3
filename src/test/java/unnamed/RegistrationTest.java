/*
 * Runs the registration and SMS screens against a test chat server and its web registration
 * endpoint, which the MIDlet finds through the buzzme.web property. SMS sends are read back from
 * the file named by buzzme.sms.log. The server and the properties are set once for the whole class
 * before start(), because start() launches the MIDlet only once per JVM. Only the last line of the
 * log is read, so each send is checked right after it happens.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.ChatServer;
import stubserver.WebRegistration;

/**
 * Registration over the web and the SMS commands, against the stand-in server and SMS sender.
 */
public class RegistrationTest {

	static ChatServer server;
	static WebRegistration web;
	static File sms;

	@BeforeClass
	public static void startServer() throws Exception {
		// The account "taken" exists from the start, for the duplicate-nickname case.
		server = ChatServer.start(0, "taken:pw");
		web = new WebRegistration(server, 0);
		System.setProperty("buzzme.web", "http://localhost:" + web.getPort() + "/register");
		sms = File.createTempFile("sms", ".txt");
		System.setProperty("buzzme.sms.log", sms.getPath());
		start();
	}

	@AfterClass
	public static void stopServer() {
		web.stop();
		ChatServer.stop();
		System.clearProperty("buzzme.sms.fail");
	}

	static String lastSms() throws Exception {
		List<String> lines = Files.readAllLines(sms.toPath());
		// Returns null when the log is empty, so a comparison with an expected command fails
		// instead of throwing.
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	static MessageDialog dialog() throws Exception {
		return (MessageDialog) await(MessageDialog.class);
	}

	static RegisterScreen register(String nick) throws Exception {
		RegisterScreen form = (RegisterScreen) open(1);
		form.nicknameField.setText(nick);
		key(DOWN);
		// DOWN moves to the password field. Then 7 is pressed once, a pause follows, and 2 is
		// pressed once, which the server records as "pa".
		type("7 2");
		key(LEFT_SOFT);
		key(LEFT_SOFT);
		return form;
	}

	@Test
	public void newNicknameRegistersSendsTheSmsAndSignsUpTheAccount() throws Exception {
		// "Baru" is stored as "baru", and the SMS carries "baru" too, so the nickname is
		// lowercased.
		register("Baru");
		MessageDialog done = dialog();
		assertEquals("Registration", done.titleText.getText());
		assertTrue(server.accounts.containsKey("baru"));
		assertEquals("pa", server.accounts.get("baru").password);
		key(LEFT_SOFT);
		// The loop waits until a different MessageDialog replaces done. Checking only the type
		// would pass while done is still on screen.
		for (int i = 0; i < 100 && (screen() == done || !(screen() instanceof MessageDialog)); i++) Thread.sleep(50);
		assertEquals("Success", ((MessageDialog) screen()).titleText.getText());
		assertEquals("sms://838\thotchatreg baru pa", lastSms());
		key(LEFT_SOFT);
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void takenNicknameShowsTheErrorAndReturnsToTheForm() throws Exception {
		RegisterScreen form = register("taken");
		// The body text must quote the rejected nickname.
		assertTrue(dialog().bodyText.getText().indexOf("taken") >= 0);
		key(LEFT_SOFT);
		assertSame(form, screen());
	}

	@Test
	public void serverDownShowsTheConnectionError() throws Exception {
		String address = System.getProperty("buzzme.web");
		// Nothing is expected to listen on port 1. The finally block restores the address for the
		// later tests.
		System.setProperty("buzzme.web", "http://localhost:1/register");
		try {
			register("other");
			assertEquals("Error connection. Please activate your gprs", dialog().bodyText.getText());
		} finally {
			System.setProperty("buzzme.web", address);
		}
	}

	@Test
	public void smsFormsAndInviteSendTheirCommands() throws Exception {
		// Rows 2, 3 and 5 of the main menu each open a LoginForm. Each form sends its own command
		// to 838, followed by the lowercased nickname and the password.
		int[] rows = {2, 3, 5};
		String[] commands = {"HOTCHATACTIVATION", "HOTCHATADDPOINT", "UNSUB"};
		for (int i = 0; i < rows.length; i++) {
			LoginForm form = (LoginForm) open(rows[i]);
			form.nicknameField.setText("Budi");
			form.passwordField.setText("rahasia");
			key(LEFT_SOFT);
			key(LEFT_SOFT);
			assertEquals("SMS Terkirim", dialog().bodyText.getText());
			assertEquals("sms://838\t" + commands[i] + " budi rahasia", lastSms());
		}
		FormItem invite = (FormItem) open(4);
		((MaskableTextField) invite.input.getItem(1)).setText("0812");
		key(LEFT_SOFT);
		key(LEFT_SOFT);
		assertEquals("Invite berhasil", dialog().bodyText.getText());
		assertEquals("sms://838\tHOTCHATINVITE 0812", lastSms());
	}

	@Test
	public void failedSendsShowTheirErrorDialogs() throws Exception {
		System.setProperty("buzzme.sms.fail", "true");
		try {
			LoginForm form = (LoginForm) open(2);
			key(LEFT_SOFT);
			key(LEFT_SOFT);
			assertEquals("Error", dialog().titleText.getText());
			// The thread is run on the test thread with a null argument, so it reaches the failure
			// dialog while buzzme.sms.fail is set.
			new SmsRegisterThread(null).run();
			assertTrue(dialog().bodyText.getText().startsWith("Tidak bisa mengirim sms"));
		} finally {
			System.clearProperty("buzzme.sms.fail");
		}
	}

	@Test
	public void urlEncoderKeepsSafeCharactersAndEscapesTheRest() {
		// Letters, digits and - _ . * are kept. A space becomes + and other characters become %XX,
		// with é sent as its two UTF-8 bytes.
		assertEquals("a-Z_0.*", UrlEncoder.encode("a-Z_0.*"));
		assertEquals("a+b%26c%3D%25", UrlEncoder.encode("a b&c=%"));
		assertEquals("%C3%A9", UrlEncoder.encode("\u00e9"));
	}
}
