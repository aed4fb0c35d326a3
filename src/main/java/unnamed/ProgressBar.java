/*
 * Paints a bar in three layers: a background box, a 5-pixel strip in bottomColor along its bottom
 * edge, and a rounded fill of height fillHeight inset 4 pixels from the top and both sides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressBar extends AbstractSlider {

    public ProgressBar(int width, int height, int posX, int posY) {
        super(width, height, posX, posY);
    }

    public void paint(Graphics g) {

        g.setColor(backgroundColor);
        g.fillRect(posX, posY, width, height);
        
        g.setColor(bottomColor);
        g.fillRect(posX, posY+height-5, width, 5);

        g.setColor(fillColor);
        int actualWidth = width - 8;
        g.fillRoundRect(posX+4, posY+4, actualWidth, fillHeight, 10, 10);
    }
}
