/*
 * Paints a rounded bubble frame as nested filled rounded rectangles. Each one is drawn over the
 * last and inset further from the slider's inherited position and size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BubbleFrame extends AbstractSlider {

    public BubbleFrame(int width, int height, int offsetX, int offsetY) {
        super(width, height, offsetX, offsetY);
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRoundRect(posX, posY, width, height, 16, 16);
        g.setColor(0xFFFFFF);
        g.fillRoundRect(posX + 1, posY + 1, width - 2, height - 2, 12, 12);
        g.setColor(borderColor);
        g.fillRoundRect(posX + 3, posY + 3, width - 6, height - 6, 8, 8);
        g.setColor(fillColor);
        // The innermost fill does not follow the outer insets: it starts topInset below the top
        // and is innerHeight tall, both inherited fields.
        g.fillRoundRect(posX + 5, posY + topInset, width - 10, innerHeight, 12, 12);
    }
}
