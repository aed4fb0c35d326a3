/*
 * Drives the MIDlet's opening screens through the key-press helpers of Midlet and checks which
 * Screen is current or what a field holds afterwards. The MIDlet is started only once per JVM, so
 * all tests share its state. For that reason most tests build a fresh main menu through mainMenu
 * or open instead of relying on the screen an earlier test left behind.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import com.dream.buzzme2.Buzzme;

import org.junit.Test;

/**
 * The jobs of the program's start: splash, main menu, help, the forms, invite and exit.
 */
public class MainMenuTest {

	@Test
	public void splashClosesByItselfAndOnAnyKey() throws Exception {
		// start() returns at once when the MIDlet already runs, so here it mostly waits for the
		// main menu before the splash is shown by hand.
		start();
		await(MainMenuScreen.class);
		Buzzme.show(new SplashScreen());
		// Any key, here '5', must leave the splash for the main menu without waiting for its own
		// timer.
		key('5');
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void menuListsEntriesWithIconsAndWraps() throws Exception {
		MainMenuScreen menu = mainMenu();
		ChoiceList list = (ChoiceList) menu.input;
		assertEquals(7, list.getItemCount());
		assertNotNull(((ChoiceItem) list.getItem(0)).labelItem.getImage());
		// From row 0, UP wraps to the last of the 7 rows, Help (row 6). The two DOWNs then wrap
		// back to row 0 and move on to row 1, Register.
		key(UP);
		assertEquals("Help", list.getSelectedText());
		key(DOWN);
		key(DOWN);
		assertEquals("Register", list.getSelectedText());
		key(LEFT_SOFT);
		assertTrue(screen() instanceof RegisterScreen);
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		FormItem help = (FormItem) open(6);
		TextBlock text = (TextBlock) help.input.getItem(0);
		assertTrue(text.getText().startsWith("Pengumuman"));
		// The test expects scrollPos to fall, not rise, when DOWN moves the text.
		int top = help.input.scrollPos;
		key(DOWN);
		assertTrue(help.input.scrollPos < top);
		key(RIGHT_SOFT);
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void loginFormTakesTextDeletesAndGoesBack() throws Exception {
		LoginForm form = (LoginForm) open(0);
		assertEquals(0, form.mode);
		form.nicknameField.setText("");
		// Midlet.type presses 4 twice, pauses, presses 4 three times, pauses, then presses 3
		// twice. That gives the three letters "hie" that the assertion expects.
		type("44 444 33");
		assertEquals("hie", form.nicknameField.getText());
		// On this form RIGHT_SOFT deletes the last character rather than going back. The way back
		// is LEFT_SOFT, DOWN, LEFT_SOFT.
		key(RIGHT_SOFT);
		assertEquals("hi", form.nicknameField.getText());
		key(LEFT_SOFT);
		key(DOWN);
		key(LEFT_SOFT);
		assertTrue(screen() instanceof MainMenuScreen);
	}

	@Test
	public void emptyLoginShowsErrorAndOkReturns() throws Exception {
		LoginForm form = (LoginForm) open(0);
		form.nicknameField.setText("");
		// Submitting takes two LEFT_SOFT presses. With the nickname cleared, it must end in the
		// Login Error dialog, and OK must return to the same form object.
		key(LEFT_SOFT);
		key(LEFT_SOFT);
		MessageDialog dialog = (MessageDialog) screen();
		assertEquals("Login Error", dialog.titleText.getText());
		key(LEFT_SOFT);
		assertSame(form, screen());
	}

	@Test
	public void inviteIsPrefilledFromTheSavedAccount() throws Exception {
		// The account is saved, the static field is cleared and the account is loaded again. So
		// the prefilled text can only come from the stored record.
		Settings.username = "budi";
		Settings.saveAccount();
		Settings.username = "";
		Settings.loadAccount();
		FormItem invite = (FormItem) open(4);
		assertEquals("budi", ((MaskableTextField) invite.input.getItem(0)).getText());
		key(DOWN);
		// "2" is pressed once, then after a pause "3" is pressed once, typing two letters.
		// RIGHT_SOFT then deletes the second one, leaving "a".
		type("2 3");
		key(RIGHT_SOFT);
		assertEquals("a", ((MaskableTextField) invite.input.getItem(1)).getText());
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		mainMenu();
		key(RIGHT_SOFT);
		// Exit must destroy the MIDlet, so MicroEmulator's current MIDlet is no longer this Buzzme
		// instance.
		assertNotSame(Buzzme.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
