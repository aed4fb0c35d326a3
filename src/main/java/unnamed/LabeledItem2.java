/*
 * Composite item of an optional ChoiceItem title above a body, which is a ChoiceList when dropDown
 * is set and an ItemGroup otherwise. The title's height offsets the body, and update, paint and
 * keys go to the body.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LabeledItem2 extends BaseItem
{
	ChoiceItem title;
	public ItemGroup body;

	public LabeledItem2(String title, int w, int h, boolean dropDown, boolean vertical)
	{
		// Default colours for the title.
		this(title, w, h, dropDown, vertical, new int[]{0xFFFFFF, 0xFF, 0xBBBBFF});
	}



	public LabeledItem2(String title, int w, int h, boolean dropDown,
			boolean vertical, int[] colors)
	{
		this.width = w;
		this.height = h;
		int offset = 0;
		if (title != null)
		{
			this.title = new ChoiceItem(title, null, width, 1, colors);
			// The body gets the height left below the title.
			offset = this.title.getHeight2();
		}
		if (dropDown)
		body = new ChoiceList(width, height - offset);
		else
			body = new ItemGroup(width, height - offset, vertical);
	}



	public void setPosition(int x, int y)
	{
		int offset = 0;
		if (title != null)
		{
			title.setPosition(x, y);
			offset = title.getHeight2();
		}
		body.setPosition(x, y + offset);
	}


	public void setOwner(Screen owner)
	{
		body.setOwner(owner);
	}


	public boolean update()
	{
		if (body == null) return false;
		return body.update();
	}

	public void paint(Graphics g)
	{
		if (title != null) title.paint(g);
		if (body != null)
		{
			body.paint(g);
		}
	}

	public void keyPressed(int key, int action)
	{
		body.keyPressed(key, action);
		// Mirrors the body's selection after each key.
		selected = body.selected;
	}

	public String getTitle()
	{
		if (title == null) return null;
		return title.getText();
	}
}
