/*
 * Paints a pager marker as one solid rectangle in fillColor, which setColor replaces; a
 * highlighted marker is drawn 20 pixels wider on each side than its box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PagerItem extends AbstractSlider {

    boolean highlighted;

    public PagerItem(int width, int height, boolean highlighted) {
        super(width, height, 0, 0);
        this.highlighted = highlighted;
    }

    public void paint(Graphics g) {

        g.setColor(fillColor);

        if (highlighted) {
            g.fillRect(posX - 20, posY, width + 40, height);
        } else {
            g.fillRect(posX, posY, width, height);
        }
    }

    public void setColor(int color) {
        fillColor = color;
    }
}
