/*
 * Stacks several text blocks vertically into one item. Each text gets its own proportional font,
 * colour and style. The item's height is the sum of the block heights, and positioning places each
 * block directly below the one before it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CommentBlock extends BaseItem {

    TextBlock[] labels;

    public CommentBlock(int width, String[] texts, int[] colors, int[] styles, int[] sizes) {
        this.width = width;
        labels = new TextBlock[texts.length];
        height = 0;

        // The colors, styles and sizes arrays are read at the same index as texts, so each must
        // hold at least texts.length entries.
        for (int i = 0; i < texts.length; i++) {
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, styles[i], sizes[i]);
            labels[i] = new TextBlock(texts[i], null, this.width, this.width,
                    font, null, 0);
            labels[i].setColor(colors[i]);
            height += labels[i].getHeight2();
        }
    }

    public void setPosition(int x, int y) {
        int ofs = y;
        for (int i = 0; i < labels.length; i++) {
            labels[i].setPosition(x, ofs);
            ofs += labels[i].getHeight2();
        }
    }

    public void paint(Graphics graphics) {
        for (int i = 0; i < labels.length; i++) {
            labels[i].paint(graphics);
        }
    }
}
