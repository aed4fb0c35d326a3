package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The frame of a title (a style-1 ChoiceItem): a band with an arrow in the 28 px before the text.
 */
public class ArrowFrame extends AbstractSlider {

    public ArrowFrame(int width, int height, int x, int y) {
        super(width, height, x, y);
    }

    public void paint(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(posX, posY, width, height);
        g.setColor(borderColor);
        g.fillRoundRect(posX + 2, posY + 2, width - 4, height - 4, 12, 12);
        g.setColor(fillColor);
        g.fillRoundRect(posX + 5, posY + 3, width - 10, innerHeight / 2, 8, 8);
        int midY = posY + height / 2;
        g.setColor(backgroundColor);
        g.fillTriangle(posX + 20, midY, posX + 10, midY - 6, posX + 10, midY + 6);
    }
}
