package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing callback given a Graphics and four ints.
 */
public abstract class Background
{
    public abstract void draw(final Graphics p0, final int p1, final int p2, final int p3, final int p4);
}
