package unnamed;

import com.dream.buzzme2.Buzzme;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every item drawn on a screen: position, size, and the focus, selection and repaint flags.
 */
public abstract class BaseItem
{
	public int posX;
	public int posY;
	protected int width;
	protected int height;
	public boolean focused = false;
	public boolean selected = false;
	public boolean dirty = false;
	Screen owner;

	public void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}

	public int getWidth2()
	{
		return width;
	}

	public int getHeight2()
	{
		return height;
	}

	/**
	 * Called on every tick; true asks for a repaint.
	 */
	public boolean update()
	{
		return false;
	}

	public abstract void paint(Graphics g);

	public void keyPressed(int key, int action)
	{
	}

	public void toggleSelected()
	{
		selected = !selected;
		dirty = true;
	}

	protected void onShow()
	{
	}

	public void setOwner(Screen owner)
	{
		this.owner = owner;
	}

	/**
	 * Repaints the owner screen if it is current; an item without owner repaints the current one.
	 */
	public void repaint()
	{
		dirty = true;
		Buzzme.getScreenManager().repaintIfCurrent(owner == null ? Buzzme.getCurrentScreen() : owner);
	}
}
