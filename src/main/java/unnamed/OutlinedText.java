/*
 * Renders a string in one colour over an outline in another. The colours and a border width are
 * fixed at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class OutlinedText extends Renderer {

    int textColor;
    int outlineWidth;
    int outlineColor;

    public OutlinedText(int textColor, int borderWidth, int borderColor) {
        this.textColor = textColor;
        this.outlineWidth = borderWidth;
        this.outlineColor = borderColor;
    }

    public void drawText(String text, int x, int y, Graphics g) {
        // outline: the text drawn at offsets around the position, then the text on top
        g.setColor(outlineColor);
        // The offsets are fixed: 2 pixels out along each axis and 1 pixel out on each diagonal, so
        // the outline is about two pixels thick.
        g.drawString(text, x + 2, y, 0);
        g.drawString(text, x - 2, y, 0);
        g.drawString(text, x, y - 2, 0);
        g.drawString(text, x, y + 2, 0);
        g.drawString(text, x + 1, y - 1, 0);
        g.drawString(text, x - 1, y - 1, 0);
        g.drawString(text, x - 1, y + 1, 0);
        g.drawString(text, x + 1, y + 1, 0);
        // The text colour is drawn last, so it covers the centre of the outline stamps.
        g.setColor(textColor);
        g.drawString(text, x, y, 0);
    }
}
