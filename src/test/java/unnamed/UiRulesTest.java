/*
 * Exercises the screen widgets one at a time: each test builds a widget, drives it with keyPressed
 * and the key constants from Midlet (or with paint or a static helper), then checks its getters
 * and package fields. Midlet.start runs before every test, so each widget is built after the host
 * is up.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the screens rest on: groups, tabs, menus, the date field, multi-tap entry, wrapping,
 * the soft-key panel, XML.
 */
public class UiRulesTest {

	@Before
	public void startHost() throws Exception {
		start();
	}

	@Test
	public void itemGroupMovesFocusWrapsAndScrollsToTheSelection() {
		ItemGroup group = new ItemGroup(150, 60);
		group.setPosition(0, 0);
		for (int i = 0; i < 5; i++) group.addItem(new TextBlock("row " + i, null, 130, 130, null, null, 0));
		// UP on the first row wraps to the last one (index 4), and the focus flag moves with the
		// selection, so row 0 loses it.
		group.keyPressed(UP, Canvas.UP);
		assertEquals(4, group.getSelectedIndex());
		assertTrue(((BaseItem) group.getItem(4)).focused);
		assertFalse(((BaseItem) group.getItem(0)).focused);
		assertTrue("the last row is scrolled into view", group.scrollPos < group.minScroll);
		// DOWN on the last row wraps back to index 0.
		group.keyPressed(DOWN, Canvas.DOWN);
		assertEquals(0, group.getSelectedIndex());
		// Removing the selected first row must pass focus to the row that takes its place.
		group.removeItem(0);
		assertEquals(4, group.getItemCount());
		assertTrue(((BaseItem) group.getItem(0)).focused);
		// UP wraps to index 3 of the four rows left. removeFirst(1) then drops a row in front of
		// it, so the selected index has to drop by one to keep pointing at the same object.
		group.keyPressed(UP, Canvas.UP);
		Object last = group.getItem(3);
		group.removeFirst(1);
		assertSame("the selection stays on the last row", last, group.getItem(group.getSelectedIndex()));
		while (group.getItemCount() > 0) group.removeItem(0);
	}

	@Test
	public void tabBarKeepsTheSelectedTabWhenAnotherCloses() {
		TabBar bar = new TabBar(176);
		// Four tabs whose titles are the user parts u0 to u3 of the jids, as the "u1" checks show.
		for (int i = 0; i < 4; i++) bar.addTab(new JabberId("u" + i + "@localhost"), null, false);
		bar.setSelectedIndex(1);
		// Closing a tab after the selected one, then one before it, must both leave u1 selected.
		// The second case shifts the selected index from 1 to 0.
		bar.removeTab(3);
		assertEquals("u1", bar.getSelectedTitle());
		bar.setSelectedIndex(0);
		bar.removeTab(0);
		assertEquals("u1", bar.getSelectedTitle());
	}

	@Test
	public void menuDrawsAnIconOnItsOwnRow() throws Exception {
		Menu menu = new Menu(100, false);
		AnimatedImage icon = new AnimatedImage(Image.createImage(16, 16), 1, 1, new int[0]);
		menu.addItem("plain", null);
		menu.addItem("icon", icon);
		menu.paint(Image.createImage(100, 100).getGraphics());
		// posY is only set by paint. Being below half the menu height puts the icon on the second
		// of the two rows.
		assertTrue("the icon sits on the second row", icon.posY > menu.getHeight() / 2);
	}

	@Test
	public void dateFieldScrollsTheCursorToTheBoxEdge() {
		DateTimeField field = new DateTimeField("Tanggal:", 100, 1);
		field.setPosition(20, 0);
		field.toggleSelected();
		// Eighteen RIGHT presses push the cursor past the box, so the field scrolls. The cursor's
		// right edge ends at 20 + 100 - 2 = 118, two pixels inside the box's right side.
		for (int i = 0; i < 18; i++) field.keyPressed(RIGHT, Canvas.RIGHT);
		assertEquals(20 + 100 - 2, field.cursorX + field.charWidth);
	}

	@Test
	public void multiTapCyclesKeysAndSwitchesCase() throws Exception {
		MaskableTextField field = new MaskableTextField(null, 100, true, 5);
		field.keyPressed('2', 0);
		// A second quick press of the same key cycles the same character, a to b, instead of
		// adding one.
		field.keyPressed('2', 0);
		assertEquals("b", field.getText());
		// The 520 ms pause is long enough that the next press starts a new character rather than
		// continuing the cycle.
		Thread.sleep(520);
		field.keyPressed('#', 0);
		field.keyPressed('3', 0);
		Thread.sleep(520);
		field.keyPressed('3', 0);
		// '#' gives the upper-case D. The lower-case d after the pause shows the switch covered
		// only the next letter.
		assertEquals("bDd", field.getText());
		field.keyPressed(CLEAR, 0);
		assertEquals("bD", field.getText());
		field.insertText("xyz");
		// The 2 existing characters plus 3 inserted ones would reach the limit, so none of "xyz"
		// is added, not even a part.
		assertEquals("the insert would reach the limit", "bD", field.getText());
	}

	@Test
	public void textWrapsAtSpacesWithinTheWidths() {
		Font font = Font.getDefaultFont();
		String[] lines = TextWrapper.wrapText("satu dua tiga empat lima enam", font, 60, 80);
		assertTrue(lines.length > 1);
		// Only the first line is held to 60 pixels and the later ones to 80. trim() drops spaces a
		// line may keep at the break.
		assertTrue(font.stringWidth(lines[0].trim()) <= 60);
		for (int i = 1; i < lines.length; i++) assertTrue(font.stringWidth(lines[i].trim()) <= 80);
		assertEquals(1, TextWrapper.wrapText("satu", font, 60, 80).length);
	}

	@Test
	public void commandPanelOptionMenuForwardsTheChosenLabel() {
		// A one-element array, so the anonymous listener can hand the label back to the test.
		final String[] got = new String[1];
		CommandPanel panel = new CommandPanel(170);
		panel.setListener(new FormItem("t", false) {
			public void onValueChanged(BaseItem item, String value) {
				got[0] = value;
			}
		});
		panel.setRightCommand("Delete");
		panel.addOption("Login", null);
		panel.addOption("Back", null);
		panel.addSubmenu("Back", new FontChoice(100));
		// The right soft key sends the right command's label straight to the listener.
		panel.keyPressed(RIGHT_SOFT, 0);
		assertEquals("Delete", got[0]);
		panel.keyPressed(LEFT_SOFT, 0);
		assertTrue(panel.isConfirming());
		// With the option menu open, the right soft key acts as Cancel: the menu closes and no
		// label is sent, so got still holds "Delete".
		panel.keyPressed(RIGHT_SOFT, 0);
		assertFalse("Cancel closes the menu", panel.isConfirming());
		assertEquals("Delete", got[0]);
		panel.keyPressed(LEFT_SOFT, 0);
		panel.keyPressed(DOWN, Canvas.DOWN);
		// The second option, "Back", has a submenu, so selecting it opens the submenu instead of
		// sending "Back".
		panel.keyPressed(LEFT_SOFT, 0);
		assertNotNull("a label with a submenu opens it", panel.activeSubmenu);
		panel.optionMenu.keyPressed(DOWN, Canvas.DOWN);
		assertEquals("the frozen option menu keeps its row", 1, panel.optionMenu.getSelectedIndex());
		// With the submenu open, the panel routes keys to it. One DOWN and a select send "Bold"
		// and close every menu.
		panel.keyPressed(DOWN, Canvas.DOWN);
		panel.keyPressed(LEFT_SOFT, 0);
		assertEquals("Bold", got[0]);
		assertFalse(panel.isConfirming());
	}

	@Test
	public void xmlIsWrittenEscaped() {
		XmlElement message = new XmlElement("message", null, null);
		message.setAttribute("to", "a&b");
		XmlElement body = new XmlElement("body", null, null);
		body.appendText("1 < 2 & \"ok\" 'ya' >");
		message.addChild(body);
		// &, <, >, " and ' become entities both in attribute values and in text.
		assertEquals("<message to=\"a&amp;b\"><body>1 &lt; 2 &amp; &quot;ok&quot; &apos;ya&apos; &gt;</body></message>", message.toString());
	}
}
