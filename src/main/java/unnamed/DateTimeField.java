/*
 * Editable date and time field kept as fixed 19-character text, day-month-year then
 * hours:minutes:seconds, backed by a Calendar. A digit key overwrites the character under the
 * cursor. normalizeDate then parses and clamps the fields and writes them into the calendar, and
 * setDate rebuilds the text from the calendar. The cursor steps over separators, and onShow shifts
 * the text to keep it inside the box. When withTime is 0, only the ten-character date is drawn.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class DateTimeField extends BaseItem
{
	private int withTime;
	private Calendar calendar;
	/**
	 * February allows 29 here; normalizeDate falls back to the 28th if getTime throws
	 * IllegalArgumentException.
	 */
	private final static int[] daysInMonth = new int[] {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	String text = "00-00-0000 00:00:00";

	int cursor;

	/**
	 * Start index of the day, month, year, hour, minute and second in text.
	 */
	int fieldOffsets[] = new int[]{0, 3, 6, 11, 14, 17};
	int skipPositions[] = new int[]{2, 5, 10, 13, 16};
	int textX;


	protected int labelColor = 0x000000;
	protected int backgroundColor = 0xFFFFFF;
	protected int borderColor = 0x21D0;
	protected int focusBackgroundColor = 0xFFFF00;
	protected int textColor = 0xCC0000;
	protected int cursorTextColor = 0xFFFFFF;
	protected int cursorBackgroundColor = 0xCC0000;

	int charWidth;
	int cursorX;

	private String label;
	private Font font;


	public DateTimeField(String label, int w, int df)
	{
		this.label = label;
		width = w;
		withTime = df;
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		height = 2 * (font.getBaselinePosition() + 2 + 4);

		setDate(null);
	}


	public void setPosition(int x, int y)
	{
		// Moves textX with the item so any scroll offset stays relative to posX.
		textX += x - posX;
		super.setPosition(x, y);
	}

	public void onShow()
	{
		char current = text.charAt(cursor);
		charWidth = font.charWidth(current);
		cursorX = textX + 2;
		// cursorX is the pixel width of the text before the cursor; a cell past an inner edge
		// shifts the text by the overshoot, e.g. an edge at 98 and a cell ending at 110 shift it
		// left by 12.
		if (cursor > 0) cursorX += font.stringWidth(text.substring(0, cursor));

		if (cursorX + charWidth > posX + width - 2)
		{
			int farOut = (cursorX + charWidth) - (posX + width - 2);
			textX -= farOut;
			cursorX -= farOut;
		}
		else if (cursorX < posX + 2)
		{
			int farOut = posX + 2 - cursorX;
			textX += farOut;
			cursorX += farOut;
		}
	}


	public void normalizeDate()
	{
		int[] nums = new int[6];
		int len = 2;

		for (int i = 0; i < fieldOffsets.length - 1; i++)
		{
			// Year is the only four-digit field; seconds are read from the last two characters
			// after the loop.
			len = i == 2 ? 4 : 2;
			int index = fieldOffsets[i];
			nums[i] = Integer.parseInt(text.substring(index, index + len));
		}

		nums[nums.length - 1] = Integer.parseInt(text.substring(text.length() - 2));

		// Clamps, for example, month 13 to 12 and day 31 in April to 30; hour 24 wraps to 0.
		if (nums[1] > 12) nums[1] = 12;
		else if (nums[1] < 1) nums[1] = 1;

		if (nums[0] < 1) nums[0] = 1;
		else if (nums[0] > daysInMonth[nums[1] - 1]) nums[0] = daysInMonth[nums[1] - 1];

		if (nums[2] < 0) nums[2] = 1;

		if (nums[3] == 24) nums[3] = 0;
		else if (nums[3] > 24) nums[3] = 23;

		if (nums[4] > 59) nums[4] = 59;
		if (nums[5] > 59) nums[5] = 59;

		// Exceptions from setting fields are ignored, leaving the calendar with whatever was set.
		try
		{
			calendar.set(Calendar.DAY_OF_MONTH, nums[0]);
			calendar.set(Calendar.MONTH, nums[1] - 1);
			calendar.set(Calendar.YEAR, nums[2]);
			
			calendar.set(Calendar.HOUR_OF_DAY, nums[3]);
			calendar.set(Calendar.MINUTE, nums[4]);
			calendar.set(Calendar.SECOND, nums[5]);
		}
		catch (Exception ex)
		{
		}

		try
		{
			setDate(calendar.getTime());
		}
		catch (IllegalArgumentException ex)
		{
			if (nums[1] == 2) calendar.set(Calendar.DAY_OF_MONTH, 28); //take 29 feb to 28 feb
			setDate(calendar.getTime());
		}
	}


	public void setDate(Date date)
	{
		if (calendar == null)
		{
			calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getDefault());
		}

		if (date == null) date = new Date(System.currentTimeMillis());
		calendar.setTime(date);

		// Zero padding keeps the fixed layout that fieldOffsets and the cursor rely on; for
		// example, year 987 becomes 0987.
		StringBuffer sb = new StringBuffer(19);

		//sync to gui
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		//day
		if (day < 10)
		{
			sb.append('0');
		}
		sb.append(day);
		sb.append('-');

		//month
		if (month < 10)
		{
			sb.append('0');
		}
		sb.append(month);
		sb.append('-');


		//year
		if (year < 10)
		{
			sb.append("000");
		}
		else if (year < 100)
		{
			sb.append("00");
		}
		else if (year < 1000)
		{
			sb.append('0');
		}
		sb.append(year);


		sb.append(' ');

		//hours
		if (hour < 10)
		{
			sb.append('0');
		}
		sb.append(hour);
		sb.append(':');

		//minutes
		if (minute < 10)
		{
			sb.append('0');
		}
		sb.append(minute);
		sb.append(':');

		//seconds
		if (second < 10)
		{
			sb.append('0');
		}
		sb.append(second);

		text = sb.toString();
	}


	public long getTimeMillis()
	{
		return calendar.getTime().getTime();
	}



	public void paint (Graphics g)
	{
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int cx = g.getClipX();
		int cy = g.getClipY();


		g.setFont(font);

		g.setColor(0x318AF7);
		g.drawString(label, posX, posY, 0);




		int ly = posY + font.getBaselinePosition() + 2 + 4;
		int lh = height - (font.getBaselinePosition() + 2) - 4;

		//background
		g.setColor(0xFFFFFF);
		if (focused) g.setColor(0xFFFF00);
		g.fillRect(posX, ly, width, lh);

		//border
		g.setColor(0x000000);
		if (focused) g.setColor(0x0000FF);
		g.drawRect(posX, ly, width, lh);


		//3d effect
		g.setColor(0xFFFFFF);
		if (focused) g.setColor(0x0000FF);

		g.drawLine(posX + 1, ly + 1, posX + 1, ly + lh - 1);
		g.drawLine(posX + 1, ly + 1, posX + width - 1, ly + 1);

		//end "3d" effect


		g.clipRect(posX + 2, ly, width - 4, lh + 2);


		// The clip set just above keeps scrolled text inside the border; the caller's clip is
		// restored at the end.
		g.setColor(textColor);

		if (withTime == 0)
		{
			g.drawString(text.substring(0, 10), textX + 5, ly + 2, 0);
		}
		else
		{
			g.drawString(text, textX + 5, ly + 2, 0);
		}

		if (selected)
		{
			g.setColor(cursorBackgroundColor);
			// Text is drawn at textX + 5 and cursorX starts at textX + 2, so + 3 puts the
			// highlight over the cursor character.
			g.fillRect(cursorX + 3, ly + 2, charWidth, lh - 4);
			g.setColor(cursorTextColor);
			g.drawChar(text.charAt(cursor), cursorX + 3, ly + 2, 0);
		}

		g.setClip(cx, cy, cw, ch);
	}



	public void keyPressed(int key, int action)
	{
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)
		{
			// The digit replaces the character under the cursor; for example, 3 at cursor 0 of
			// 15-04 gives 35-04, which normalizeDate clamps to 30-04.
			int i = key - Canvas.KEY_NUM0;
			if (cursor == 0)
			{
				text = i + text.substring(1);
			}
			else if (cursor == text.length() - 1)
			{
				text = text.substring(0, text.length() - 1) + i;
			}
			else
			{
				text = text.substring(0, cursor) + i + text.substring(cursor + 1);
			}
			dirty = true;
			normalizeDate();
			advanceCursor();
		}
		else if (action == Canvas.LEFT)
		{
			// Moving left from 3 lands on separator 2 and steps on to 1.
			cursor = (cursor == 0) ? 0 : cursor - 1;
			if (isSkipPosition(cursor)) cursor--;
			dirty = true;
			onShow();
		}
		else if (action == Canvas.RIGHT)
		{
			dirty = true;
			advanceCursor();
		}
	}


	private void advanceCursor()
	{
		if (withTime == 0)
		{
			// Stops at the last character, 9 for date only and 18 otherwise; moving right from 1
			// skips separator 2 and lands on 3.
			cursor = (cursor == 9) ? 9 : cursor + 1;
		}
		else
		{
			cursor = (cursor == 18) ? 18 : cursor + 1;
		}
		if (isSkipPosition(cursor)) cursor++;

		onShow();
	}


	private boolean isSkipPosition(int position)
	{
		for (int i = 0; i < skipPositions.length; i++)
		{
			if (position == skipPositions[i]) return true;
		}
		return false;
	}


	public void toggleSelected()
	{
		selected = !selected;
		// Entering edit mode recomputes the cursor position and scroll.
		if (selected) onShow();
		dirty = true;
	}
}
