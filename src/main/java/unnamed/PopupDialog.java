/*
 * Draws a rounded dialog inset from the screen, with a heading TextBlock on top, a body list in
 * the middle and a CommandPanel at the bottom. The constructor shrinks the inherited width and
 * height by 30 and lays out the three parts from them. Keys go to the body unless the buttons are
 * confirming, and then always to the buttons.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PopupDialog extends Screen
{
	TextBlock text;
	private int dialogX;
	private int dialogY;
	Font titleFont;
	
	int listTop;
	int buttonTop;
	public CommandPanel buttons;
	
	public ItemGroup body;
	
	boolean firstShow = true;
	
	public PopupDialog(String heading, boolean choice, boolean preferenceList)
	{
		int initialHeight = height;
		width -= 30;
		height -= 30;
		dialogX = 15;
		// Centres vertically: the inset is (height - (height - 30)) / 2 = 15, the same as dialogX.
		dialogY = (initialHeight - height) / 2;
		titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		text = new TextBlock(heading, null, width - 10, width - 10, null, null, 1);
		text.setColor(0xff40);
		text.setPosition(dialogX + 5, dialogY + 5);
		
		buttons = new CommandPanel(width);
		buttons.setBackground(new BlankRenderer(), 0xffffff);
		buttons.setOwner(this);
		buttons.setPosition(dialogX, dialogY + height - buttons.getHeight2());
		listTop = dialogY + 10 + text.getHeight2();
		buttonTop = dialogY + height - buttons.getHeight2();
		
		if(choice) {
			// The body fills the space between the heading and the buttons less 10 pixels; for a
			// plain group, preferenceList sets its vertical scrolling mode.
			body = new ChoiceList(width - 2, height - text.getHeight2() - buttons.getHeight2() - 10);
		} else {
			body = new ItemGroup(width - 2, height - text.getHeight2() - buttons.getHeight2() - 10, preferenceList);
		}
		body.setListener(this);
		body.setPosition(dialogX + 1, listTop);
	}
	
	public String getText()
	{
		return text.getText();
	}
	
	public void paint(Graphics g)
	{
		if(firstShow)
		{
			firstShow = false;
		}
		// Layers are painted back to front: frame, heading band, footer band, white body area,
		// then body, heading, divider lines and the buttons last.
		g.setColor(0xff00ff);
		g.fillRoundRect(dialogX - 1, dialogY - 1, width + 2, height + 3, 20, 20);
		g.setColor(0xff);
		g.fillRoundRect(dialogX + 1, dialogY + 1, width - 2, text.getHeight2() + 20, 16, 16);
		g.setColor(0xbbbbff);
		g.fillRoundRect(dialogX + 5, dialogY + 3, width - 10, 10, 8, 8);
		g.setColor(0xff);
		g.fillRoundRect(dialogX + 1, buttonTop - 10, width - 2, buttons.getHeight2() + 10, 16, 16);
		g.setColor(0xbbbbff);
		g.fillRoundRect(dialogX + 3, buttonTop + 2 + 1, width - 6, 10, 8, 8);
		g.setColor(0xffffff);
		g.fillRect(dialogX + 1, listTop, width - 2, buttonTop - listTop);
		body.paint(g);
		text.paint(g);
		g.setColor(0xff00ff);
		g.drawLine(dialogX + 1, listTop, dialogX + width - 1, listTop);
		g.drawLine(dialogX + 1, buttonTop, dialogX + width - 1, buttonTop);
		buttons.paint(g);
	}
	
	public boolean update() 
	{
		if(body == null) return false;
		return body.update(); 
	}
		
	public void handleKey(int keyCode, int action) 
	{ 
		if(!buttons.isConfirming()  && body != null) body.keyPressed(keyCode, action);
		buttons.keyPressed(keyCode, action);
	}	
	
	public void onKeyRepeat(int keyCode, int action)
	{
		handleKey(keyCode, action);
	}
}
