/*
 * Abstract fill painted into a rectangle given by position and size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Background
{
    public abstract void draw(final Graphics g, final int x, final int y, final int width, final int height);
}
