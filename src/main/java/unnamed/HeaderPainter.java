/*
 * Paints a header bar in three layers. First comes a solid bar fill, then a 5-pixel white strip
 * along the top edge, then a rounded accent band 12 pixels tall, inset 4 pixels from each side and
 * from the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HeaderPainter extends Background {

    int whiteColor = 0xFFFFFF;
    int barColor = 0x1A1FF2;
    int accentColor = 0x318AF7;

    public void draw(Graphics g, int x, int y, int width, int height) {
        g.setColor(barColor);
        g.fillRect(x, y, width, height);
        g.setColor(whiteColor);
        g.fillRect(x, y, width, 5);
        g.setColor(accentColor);
        g.fillRoundRect(x + 4, y + 4, width - 8, 12, 10, 10);
    }
}
