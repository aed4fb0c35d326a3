package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A background that draws nothing, for panels whose owner draws the band itself.
 */
public class BlankRenderer extends Background {

    public void draw(Graphics g, int x, int y, int width, int height) {
    }
}
