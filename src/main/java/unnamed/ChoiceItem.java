/*
 * A labelled entry that pairs a TextBlock with a frame decoration and switches shape and layout on
 * style. Style 1 uses an arrow frame, an outlined label and a 28-pixel indent; other styles use a
 * bubble frame, and style 2 adds a 5-pixel margin above and below. The constructor sizes the item
 * from the label's measured height. setPosition places the frame and label relative to the item,
 * and paint swaps the label font on focus.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceItem extends LabeledItem {

    int style;
    String label;
    TextBlock labelItem;
    AbstractSlider decoration;
    int offsetY;

    public ChoiceItem(String label, Image iconImage, int width, int style, int[] colors) {
        this.width = width;
        this.style = style;
        this.label = label;
        OutlinedText outline = null;
        // The default label width leaves 4 pixels on each side; style 1 narrows it to width - 28
        // so the text clears the arrow area.
        int textWidth = width - 8;
        if (style == 1) {
            outline = new OutlinedText(0xFF0000, colors[1], colors[0]);
            // Height here is still the inherited value; the frame's height is replaced below once
            // the label has been measured.
            decoration = new ArrowFrame(this.width, height, 4, 4);
            textWidth = width - 28;
        } else {
            decoration = new BubbleFrame(this.width, height, 4, 4);
            if (style == 2) {
                offsetY = 5;
            }
        }
        labelItem = new TextBlock(label, iconImage, textWidth, textWidth, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM), outline, 0);
        // Item height is the frame height plus offsetY above and below. For example, a 20-pixel
        // label in style 2 gives 10 + 20 + 2 * 5 = 40, inside which sits a 30-pixel frame.
        height = 10 + labelItem.getHeight2() + 2 * offsetY;
        decoration.setHeight(10 + labelItem.getHeight2());
        // The colors array must hold at least three entries; style 1 also reads colors[0] and
        // colors[1] for the outline above.
        decoration.setColors(colors[0], colors[1], colors[2]);
        if (style == 0) {
            labelItem.setColor(0);
        } else {
            labelItem.setColor(0xFF0000);
        }
    }

    public void setPosition(int posX, int posY) {
        super.setPosition(posX, posY);
        // The frame sits offsetY below the item top, so the style 2 margin appears above it; the
        // label goes a further 3 pixels down.
        decoration.setPosition(posX, posY + offsetY);
        if (style == 1) {
            labelItem.setPosition(posX + 28, posY + offsetY + 3);
        } else {
            labelItem.setPosition(posX + 4, posY + offsetY + 3);
        }
    }

    public void paint(Graphics g) {
        // Focused items get the large font. For any nonzero style they also get a double rounded
        // outline reaching 5 pixels left and 4 pixels right of the item.
        if (focused) {
            labelItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
            if (style != 0) {
                g.setColor(Settings.paletteMagenta[1]);
                g.drawRoundRect(posX - 5, posY, width + 9, height, 20, 20);
                g.drawRoundRect(posX - 4, posY + 1, width + 7, height - 2, 20, 20);
            }
        } else {
            labelItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        }
        // Style 0 shows its frame only while focused, so an unfocused style 0 item is drawn as its
        // bare label.
        if (style != 0 || focused) {
            decoration.paint(g);
        }
        labelItem.paint(g);
    }

    public String getText() {
        return labelItem.getText();
    }

    public int getHeight2() {
        // This matches paint: while the frame is hidden, the item reports only the label's height
        // rather than the full framed height.
        if (style != 0 || focused) {
            return height;
        }
        return labelItem.getHeight2();
    }
}
