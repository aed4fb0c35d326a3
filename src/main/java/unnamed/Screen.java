/*
 * Base for full screens: it takes the screen size from the screen manager, and show makes it
 * current through the manager. Subclasses supply update, paint and handleKey, and the other hooks
 * do nothing unless overridden.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import javax.microedition.lcdui.Graphics;

public abstract class Screen implements ValueListener
{
	/**
	 * Read at construction; subclasses may resize, as MessageDialog does.
	 */
	protected int width = Buzzme.getScreenManager().getScreenWidth();
	protected int height = Buzzme.getScreenManager().getScreenHeight();

	protected void onEnter()
	{
	}


	protected void onExit()
	{
	}

	public void show()
	{
		Buzzme.getScreenManager().setScreen(this);
	}


	/**
	 * Repaints this screen if it is the current one.
	 */
	public void refresh()
	{
		Buzzme.getScreenManager().repaintIfCurrent(this);
	}


	public abstract boolean update();


	public abstract void paint(Graphics g);


	public abstract void handleKey(int keyCode, int gameAction);


	/**
	 * Values from items are ignored unless a subclass listens.
	 */
	public void onValueChanged(BaseItem sender, String value)
	{
	}


	public void onKeyRepeat(int keyCode, int gameAction)
	{
	}


	public void onPointerPressed(int x, int y)
	{
	}


	public void onPointerDragged(int x, int y)
	{
	}
}
