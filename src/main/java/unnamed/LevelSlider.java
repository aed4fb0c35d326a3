/*
 * Draws a level label above a bar filled in proportion to a value clamped to 0..100, which the
 * left and right keys change in steps of 10.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A gauge from 0 to 100; left and right change it by a tenth while it is selected.
 */
public class LevelSlider extends BaseItem {

    int value;
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public LevelSlider(int width) {
        this.width = width;
        // The 14 covers a 2 px gap, the 10 px bar and 2 px below it.
        height = font.getHeight() + 14;
    }

    public void setValue(int value) {
        // Clamps, so 95 plus a step of 10 stores 100 rather than 105.
        this.value = value < 0 ? 0 : (value > 100 ? 100 : value);
        dirty = true;
    }

    public int getValue() {
        return value;
    }

    public void keyPressed(int key, int action) {
        if (action == Canvas.LEFT) {
            setValue(value - 10);
        } else if (action == Canvas.RIGHT) {
            setValue(value + 10);
        }
    }

    public void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0x0000ff);
        g.drawString("Level: " + value, posX, posY, 0);
        int y = posY + font.getHeight() + 2;
        g.setColor(focused ? 0xffff00 : 0xffffff);
        g.fillRect(posX, y, width, 10);
        g.setColor(selected ? 0xff00ff : 0x1a1ff2);
        // The fill width multiplies before dividing, so a 200 px bar at 35 fills 200*35/100 = 70
        // px.
        g.fillRect(posX, y, width * value / 100, 10);
        g.setColor(0x0000ff);
        g.drawRect(posX, y, width, 10);
    }
}
