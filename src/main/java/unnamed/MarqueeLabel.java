/*
 * Scrolls one line of text leftward through a fixed-width box in a loop. setText measures the text
 * and parks it at the left edge, update moves it after a pause and sets dirty, and paint draws it
 * clipped to the box.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MarqueeLabel extends BaseItem {

    String text = "";

    Font font;
    int textWidth;
    /**
     * Left x of the text; the constructor's setText replaces this starting value with posX.
     */
    private int scrollX = 0xff;

    int tick;
    boolean paused;
    private int bgColor;

    public MarqueeLabel(int width, String text, int bgColor) {
        this.width = width;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        height = font.getHeight();
        setText(text);
        this.bgColor = bgColor;
    }

    public MarqueeLabel(int width, String text) {
        this(width, text, 0xffffff);
    }

    public void setPosition(int posX, int posY) {
        super.setPosition(posX, posY);
        this.scrollX = posX;
    }

    public void setText(String text) {
        this.text = text;
        textWidth = font.stringWidth(text);
        scrollX = posX;
        tick = 0;
        paused = true;
    }

    public boolean update() {
        if (paused) {
            // The post-increment compares the old count, so the label stays still for 11 calls
            // after setText before scrolling starts.
            if (tick++ == 10) {
                paused = false;
                tick = 0;
            }
            return false;
        }
        tick = (tick + 1) % 2;
        if (tick == 0) {
            scrollX -= 8;
            // Wraps once the text's right end is left of the box: with posX 0, textWidth 150 and
            // width 100, x goes -144, then -152, then jumps to 100 and restarts from the right
            // edge.
            if (posX > (scrollX + textWidth)) {
                scrollX = posX + width;
            }
            dirty = true;
            if (tick == 100) {
                tick = 0;
            }
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(posX, posY, width, height);
        // The caller's clip is saved and restored so that narrowing it to the label box does not
        // cut off later drawing.
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        g.setClip(posX, posY, width, height);
        g.setColor(0x00000000);
        g.setFont(font);
        g.drawString(text, scrollX, posY, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        dirty = false;
    }
}
