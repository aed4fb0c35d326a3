/*
 * Draws a scrolling strip of chat tabs, each a ChatEntry in tabs, clipped between two arrow marks.
 * Left and right keys move selectedIndex with wrap-around and clear the reached tab's new-message
 * flag. onShow then shifts scrollTarget so the selected tab fits the visible area. Each update
 * call eases scrollPos toward scrollTarget, and paint draws from scrollPos, so the owner keeps
 * updating and repainting while update returns true.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabBar extends BaseItem {

   ItemList tabs;

   Font font;
   private int selectedIndex, scrollPos;
   int scrollTarget;
   private int scrollInset;
   int tabAreaWidth;

   private int bgColor = 0x318af7;
   private int arrowColor = 0;
   private int highlightColor = 0xffffff;
   private int tabColor = 0xff00ff;
   private Image roomIcon;

   int midY;
   // the owner hides the tabs while another screen covers them
   public boolean tabsVisible = true;

   public TabBar(int width) {
	  this.width = width;
	  tabs = new ItemList();
	  font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	  // Bar height is the small font height plus 10, but never below 25 pixels.
	  height = font.getHeight() + 10;
	  height = (height > 25) ? height : 25;

	  // 8 pixels are kept at each end for the arrows, which is why tabs are clipped from posX + 8.
	  tabAreaWidth = this.width - 16;
	  midY = height / 2;
	  scrollTarget = 8;
	  scrollPos = scrollTarget;
	  dirty = true;

	  try {
		 roomIcon = Image.createImage("/roomAtas.png");
	  } catch (IOException e) {
	  }
   }

   public void paint(Graphics g) {
//background
	  g.setColor(bgColor);
	  g.fillRect(posX, posY, width, height);
//left arrow
	  g.setColor(arrowColor);
	  g.fillTriangle(1, midY, 6, midY - 7, 6, midY + 7);
//right arrow
	  g.fillTriangle(width - 1, midY, width - 6, midY - 7, width - 6, midY + 7);

	  int tab_x = scrollPos;
	  int textOffset = 0;
	  int clipWidth = g.getClipWidth();
	  int clipHeight = g.getClipHeight();
	  int clipX = g.getClipX();
	  int clipY = g.getClipY();
	  g.setClip(posX + 8, posY, tabAreaWidth, height);
	  g.setFont(font);

	  for (int i = 0; i < tabs.size(); i++) {
		 ChatEntry curtab = (ChatEntry) tabs.get(i);
		 if (i == selectedIndex) {
			g.setColor(highlightColor);
		 } else {
			g.setColor(tabColor);
		 }

		 g.fillRoundRect(tab_x, 4, curtab.width, height + 5, 10, 10);
		 if (i == selectedIndex) {
			g.setColor(0x318af7);
		 } else {
			if (curtab.hasNewMessage) {
			   g.setColor(0xffff00);
			} else {
			   g.setColor(0);
			}
		 }

		 textOffset = 2;
		 if (curtab.icon != null) {
			textOffset = curtab.icon.getWidth() + 6;
			g.drawImage(curtab.icon, tab_x + 4, height - 4 - curtab.icon.getHeight(), 0);
		 }
		 if (curtab.isRoom) {
			g.drawImage(roomIcon, tab_x + textOffset, 8, 0);
			textOffset = textOffset + 12;
		 }

		 g.drawString(curtab.name, tab_x + textOffset, 8, 0);
		 tab_x = tab_x + curtab.width + 2;
	  }

	  g.setClip(clipX, clipY, clipWidth, clipHeight);
	  g.setColor(highlightColor);
	  g.fillRect(posX, posY + height - 4, width, 4);

	  if (dirty) dirty = false;
   }

   public boolean addTab(JabberId jid, Image icon, boolean isOwner) {
	  // A tab from index 2 on with the same bare id is not added again. It only gains the owner
	  // flag when isOwner is true, and the method returns false.
	  for (int i = 2; i < tabs.size(); i++) {
		 if (((ChatEntry) tabs.get(i)).jid.equals(jid.getBare())) {
			if (isOwner) {
			   ((ChatEntry) tabs.get(i)).isOwner = isOwner;
			}
			return false;
		 }
	  }

	  // Width is the name plus 2 pixels on each side, plus the icon width and 4, plus 12 for
	  // conference rooms. A 40-pixel name with a 16-pixel icon gives 64, or 76 in a room.
	  int tab_width = 2 + font.stringWidth(jid.user) + 2;
	  if (icon != null) {
		 tab_width = tab_width + icon.getWidth() + 4;
	  }

	  if (jid.isConference) {
		 tab_width = tab_width + 10 + 2;
	  }

	  tabs.add(new ChatEntry(this, jid.user, jid, icon, tab_width, isOwner));

	  dirty = true;
	  repaint();

	  return true;
   }

   public boolean isSelectedOwner() {
	  return ((ChatEntry) tabs.get(selectedIndex)).isOwner;
   }

   public boolean isSelectedRoom() {
	  return ((ChatEntry) tabs.get(selectedIndex)).isRoom;
   }

   public boolean isRoomTab(int index) {
	  return ((ChatEntry) tabs.get(index)).isRoom;
   }

   public String getTabJid(int index) {
	  return ((ChatEntry) tabs.get(index)).jid;
   }

   public String getTabChatType(int index) {
	  return ((ChatEntry) tabs.get(index)).chatType;
   }

   public int getSelectedIndex() {
	  return selectedIndex;
   }

   public void onShow() {
	  int x = scrollTarget;
	  // Sums the widths and 2-pixel gaps of the tabs before the selected one, giving where that
	  // tab lands once scrolling settles.
	  for (int i = 0; i < tabs.size() && i != selectedIndex; i++) {
		 x = x + ((ChatEntry) tabs.get(i)).width + 2;
	  }
	  int w = ((ChatEntry) tabs.get(selectedIndex)).width;
	  int margin = posX + 8;
	  // Shifts the target just enough to bring the tab inside the area. With margin 8 and area
	  // 224, a tab at 220 of width 30 moves the target back by 18.
	  if (x < margin) scrollTarget = scrollTarget + margin - x;
	  else if (x + w > margin + tabAreaWidth) scrollTarget = scrollTarget - (x + w - margin - tabAreaWidth);
	  repaint();
   }

   public void setPosition(int x, int y) {
	  super.setPosition(x, y);
	  scrollTarget = (x + scrollInset);
   }

   public void keyPressed(int key, int action) {
	  switch (action) {

		 case Canvas.RIGHT: {
			// Needs at least one tab, because the modulo by zero would throw.
			selectedIndex = (selectedIndex + 1) % tabs.size();
			dirty = true;
			((ChatEntry) tabs.get(selectedIndex)).hasNewMessage = false;
		 }
		 break;
		 case Canvas.LEFT: {
			selectedIndex = (selectedIndex - 1 + tabs.size()) % tabs.size();
			dirty = true;
			((ChatEntry) tabs.get(selectedIndex)).hasNewMessage = false;
		 }
	  }

	  if (dirty) {
		 onShow();
	  }
   }

   public boolean update() {
	  if (scrollPos == scrollTarget) return false;

	  // Each step moves a third of the remaining distance plus one pixel, clamped so it never
	  // overshoots. Going from 8 to 38, scrollPos takes the values 19, 26, 31, 34, 36, 37, 38.
	  int delta = (scrollTarget - scrollPos) / 3 + (scrollTarget > scrollPos ? 1 : -1);
	  scrollPos = scrollPos + delta;

	  if (((delta > 0) && scrollPos > scrollTarget) ||
			((delta < 0) && scrollPos < scrollTarget)) {
		 scrollPos = scrollTarget;
	  }

	  dirty = true;
	  return true;
   }

   public int indexOfTab(String jid) {
	  for (int i = 0; i < tabs.size(); i++) {
		 if (jid.equals(((ChatEntry) tabs.get(i)).jid)) {
			return i;
		 }
	  }

	  return -1;
   }

   public void removeTab(int index) {
	  // When an earlier tab goes, the selection keeps pointing at the same tab. When the selected
	  // tab goes, the selection moves to its left neighbour, and index 0 stays at 0.
	  if (index <= selectedIndex && selectedIndex > 0) selectedIndex = selectedIndex - 1;
	  JabberId jid = new JabberId(((ChatEntry) tabs.get(index)).jid);
	  if (jid.isConference) {
		 new PresencePacket();
	  }

	  tabs.remove(index);
	  dirty = true;
	  onShow();
   }

   public int getTabCount() {
	  return tabs.size();
   }

   public void setSelectedIndex(int index) {
	  if (index < 0 || index >= tabs.size()) return;
	  selectedIndex = index;
   }

   public String getSelectedTitle() {
	  return ((ChatEntry) tabs.get(selectedIndex)).name;
   }

   public void flagTab(int index) {
	  if (index != selectedIndex) {
		 ((ChatEntry) tabs.get(index)).hasNewMessage = true;
		 dirty = true;
		 repaint();
	  }
   }

   public void setRoomOwner(JabberId jid, boolean isOwner) {
	  for (int i = 2; i < tabs.size(); i++) {
		 if (((ChatEntry) tabs.get(i)).jid.equals(jid.getBare())) {
			((ChatEntry) tabs.get(i)).isOwner = isOwner;

			break;
		 }
	  }
   }
}
