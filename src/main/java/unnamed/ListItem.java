/*
 * Draws one list row: a main label with an optional image and an optional smaller sub-label
 * indented beneath it. Painting restyles the label from the focused and selected flags. A focused
 * row is also wrapped in the shared frame, which adds 5 px padding on each side. getHeight2
 * applies the same padding and sub-label spacing as paint, so rows stack without overlap.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem extends LabeledItem {

    TextBlock label;
    TextBlock subLabel = null;
    AbstractSlider frame;
    Renderer theme;

    public ListItem(String text, String subText, Image image, AbstractSlider frame, Renderer theme, int width) {
        this.width = width;
        label = new TextBlock(text, image, width, width, null, null, 0);
        this.frame = frame;
        this.theme = theme;
        setSubText(subText);

    }

    /**
     * A null or blank argument returns early and leaves any sub-label already set unchanged.
     */
    public void setSubText(String s) {

        //meaning kosong
        if (s == null || "".equals(s.trim())) {
            return;
        }

        // The sub-label is 10 px narrower because paint draws it at posX + 10.
        subLabel = new TextBlock(s, null, width - 10, width - 10, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, 0);
    }

    public String getSubText() {
        if (subLabel == null) {
            return null;
        } else {
            return subLabel.getText();
        }
    }

    public void paint(Graphics graphics) {
        int y = posY;

        // A row that is neither focused nor selected is drawn in plain monospace, colour 0, with
        // no renderer. Otherwise it is bold and drawn through the theme renderer.
        if (!focused && !selected) {
            label.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            label.setRenderer(null);
            label.setColor(0);
        } else {
            label.setRenderer(theme);
            label.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            label.setColor(0xff00ff);

            if (focused) {
                int subHeight = 0;
                if (subLabel != null) {
                    subHeight = subLabel.getHeight2() + 2;
                }

                // The frame's height equals what getHeight2 returns for a focused row, and the
                // frame starts 5 px left of the row.
                frame.setHeight(label.getHeight2() + 10 + subHeight);
                frame.setPosition(posX - 5, y);
                frame.paint(graphics);
                // Moves the label 5 px down inside the frame.
                y = y + 5;
            }
        }
        label.setPosition(posX + 5, y);
        label.paint(graphics);

        if (subLabel != null) {
            // The sub-label sits 2 px below the label, which matches the + 2 in getHeight2.
            subLabel.setPosition(posX + 10, y + label.getHeight2() + 2);
            subLabel.paint(graphics);
        }
    }

    public String getText() {
        return label.getText();
    }

    /**
     * Example: label height 20 and sub-label height 12 give 20 + 10 + 14 = 44 when focused and 34
     * when not.
     */
    public int getHeight2() {
        int subHeight = 0;
        if (subLabel != null) {
            subHeight = subLabel.getHeight2() + 2;
        }
        if (focused) {
            return label.getHeight2() + 10 + subHeight;
        } else {
            return label.getHeight2() + subHeight;
        }
    }
}
