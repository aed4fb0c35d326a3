/*
 * Dialog screen that draws a title, a scrollable body and an OK label, plus Cancel when mode is
 * not 0, in a box centred on the screen. Up and down move scrollTarget in steps of 20, update
 * eases scrollPos toward it, and paint draws the body at scrollPos, clipped between the title and
 * button bars. Either soft key shows the target screen, if any; OK in mode 1 first starts
 * SmsRegisterThread with this dialog.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageDialog extends Screen
{
	TextBlock titleText;
	TextBlock bodyText;

	private int scrollTarget;
	private int scrollPos;

	private int marginX;
	private int marginY;
	Font font;
	int bodyTop;
	int buttonTop;

	Screen target;
	int mode;


	boolean firstPaint = true;

	public MessageDialog(String title, String body, Screen target, int type)
	{
		this.target = target;
		mode = type;

		// Leaves 15 pixels on each side and uses two thirds of the height, centred: a 240 by 320
		// screen gives width 210, height 213 and marginY 53.
		width -= 30;
		int fullHeight = height;
		height = height * 2 / 3;

		marginX = 15;
		marginY = (fullHeight - height) / 2;

		font = Font.getDefaultFont();


		titleText = new TextBlock(title, null, width - 10, width - 10, null, null, Graphics.HCENTER);
		titleText.setColor(0x00FFFFFF);
		titleText.setPosition(marginX + 10, marginY + 5);

		bodyText = new TextBlock(body, null, width - 10, width - 10, null, null, 0);

		bodyTop = marginY + 10 + titleText.getHeight2();
		buttonTop = marginY + height - (font.getBaselinePosition() + 2) - 10;

		// The starting position is also the top limit that Up stops at.
		scrollTarget = bodyTop + 10;
		scrollPos = scrollTarget;
	}


	public MessageDialog(String title, String body, Screen target)
	{
		this(title, body, target, 0);
	}


	public void paint(Graphics g)
	{
		if (firstPaint)
		{
			firstPaint = false;
		}


		g.setColor(0xFF00FF);
		g.fillRoundRect(marginX - 1, marginY - 1, width + 2, height + 3, 20, 20);

		//title 
		g.setColor(0x0000FF);
		g.fillRoundRect(marginX + 1, marginY + 1, width - 2, titleText.getHeight2() + 20, 16, 16);
		//shine
		g.setColor(0xBBBBFF);
		g.fillRoundRect(marginX + 5, marginY + 3, width - 10, 10, 8, 8);

		//buttons 
		g.setColor(0x0000FF);
		g.fillRoundRect(marginX + 1, buttonTop - 10, width - 2, font.getBaselinePosition() + 2 + 20, 16, 16);

		//shine
		g.setColor(0xBBBBFF);
		g.fillRoundRect(marginX + 3, buttonTop + 3, width - 6, 10, 8, 8);



		g.setColor(0xFFFFFF);
		g.fillRect(marginX + 1, bodyTop, width - 2, buttonTop - bodyTop);

		g.setColor(0xFF00FF);
		g.drawLine(marginX + 1, bodyTop, marginX + width - 1, bodyTop);
		g.drawLine(marginX + 1, buttonTop, marginX + width - 1, buttonTop);


		g.setFont(font);
		g.setColor(0xFFFF00);
		g.drawString("OK", marginX + 10, marginY + height - (font.getBaselinePosition() + 2) - 5, 0);
		if (mode != 0)
		{
			g.drawString("Cancel", marginX + width - font.stringWidth("Cancel") - 10, marginY + height - (font.getBaselinePosition() + 2) - 5, 0);
		}

		titleText.paint(g);

		bodyText.setPosition(marginX + 10, scrollPos);
		// Clips the body to the strip between the separator lines, inset 5 pixels.
		g.clipRect(marginX, bodyTop + 5, width, buttonTop - bodyTop - 10); //limit the height
		bodyText.paint(g);
	}



	public boolean update()
	{
		if (scrollPos != scrollTarget)
		{
			// Moves a third of the gap plus one, so it always makes progress: a gap of 20 closes
			// in steps of 7, 5, 3, 2, 2 and 1.
			int traveled = (scrollTarget - scrollPos) / 3 + (scrollTarget > scrollPos ? 1 : -1); //ease out
			scrollPos += traveled;

			if (traveled > 0)
			{
				if (scrollPos > scrollTarget) scrollPos = scrollTarget;
			}
			else if (traveled < 0)
			{
				if (scrollPos < scrollTarget) scrollPos = scrollTarget;
			}
			// Returns true while still moving.
			return true;
		}
		return false;
	}


	public void clampScroll()
	{
		int bodyBottom = scrollTarget + bodyText.getHeight2();
		// Keeps the body's bottom from rising above bodyTop.
		if (bodyBottom < bodyTop) scrollTarget += bodyTop - bodyBottom;
	}


	public void handleKey(int keyCode, int type)
	{
		if (type == Canvas.DOWN)
		{
			// Scrolls down only while the body still reaches below the button area.
			if (scrollTarget + bodyText.getHeight2() > buttonTop - 10)
			{
				scrollTarget -= 20;
			}
		}
		else if (type == Canvas.UP)
		{
			if (scrollTarget < bodyTop + 10)
			{
				scrollTarget += 20;
			}
		}
		else if (keyCode == -6) // left soft key, "OK"
		{
			if (mode == 1) new SmsRegisterThread(this).start();

			if (target != null) Buzzme.show(target);
		}
		else if (keyCode == -7) // right soft key
		{
			if (target != null) Buzzme.show(target);
		}

		clampScroll();
	}


	public void onKeyRepeat(int key, int type)
	{
		handleKey(key, type);
	}
}
