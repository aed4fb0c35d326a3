/*
 * Abstract text drawer: subclasses decide how a string is drawn at x, y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderer
{
	public abstract void drawText(String text, int x, int y, Graphics g);
}
