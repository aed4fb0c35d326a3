/*
 * A single shared loading dialog. show creates it on first use, replaces its scrolling message,
 * records the show time and asks for the backdrop to be redrawn. The constructor sizes a box 30
 * pixels narrower than the screen, loads the animation and backdrop images, and works out the
 * white band between header and footer. paint draws the backdrop once per show, then the box,
 * title, message and animation; update reports whether an animation changed, and keys are ignored.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingPopup extends Screen {

    MarqueeLabel message;
    AnimatedImage bee;
    private int boxX, boxY;
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    int innerTop, innerBottom, titleX;
    private Image background;
    private static LoadingPopup instance = null;
    private static long displayTimeout = 60L * 1000000L * 1000000L * 1000L;
    private static long lastShownTime = 0L;
    /**
     * Set by show and cleared after the first paint, so the full-screen backdrop is drawn once and
     * later frames repaint only the box over it.
     */
    static boolean needsBackground = true;

    public static LoadingPopup show(String message) {
        if (instance == null) {
            instance = new LoadingPopup();
        }
        instance.setMessage(message);
        lastShownTime = System.currentTimeMillis();
        needsBackground = true;
        return instance;
    }

    private LoadingPopup() {
        instance = this;

        // The inherited width and height still hold the screen size here; they are saved before
        // being reused as the box size.
        int screenHeight = height;
        int screenWidth = width;
        width -= 30;
        // The box holds a 50-pixel content band plus a header row and a footer row; with a
        // baseline of 14 this gives 50 + 26 * 2 = 102.
        height = 50 + (font.getBaselinePosition() + 12) * 2;
        boxX = 15;
        // The box is centred vertically. Horizontally, the 15-pixel left edge together with the 30
        // pixels taken off the width leaves 15 pixels on each side.
        boxY = (screenHeight - height) / 2;

        // If an image fails to load, the exception is ignored and that field stays null.
        try {
            bee = new AnimatedImage(Image.createImage("/bee.png"), 2, 1, new int[]{0, 0, 1, 1});
            background = Image.createImage("/fade.png");
        } catch (IOException ex) {
        }
        // The band runs from 10 pixels plus one text row below the box top to the same distance
        // above its bottom. This makes it exactly 50 pixels: baseline 14 and box top 100 give 126
        // to 176.
        innerTop = boxY + 10 + (font.getBaselinePosition() + 2);
        innerBottom = boxY + height - (font.getBaselinePosition() + 2) - 10;

        // The title is centred across the whole screen width, not within the box.
        titleX = (screenWidth - font.stringWidth("~Hc~extreme~")) / 2;
    }

    public void setMessage(String message) {
        // The message width leaves room for the animation and a 15-pixel gap, and it is centred
        // vertically in the 50-pixel band. This needs bee to be loaded.
        this.message = new MarqueeLabel(width - bee.getWidth2() - 15, message);
        this.message.setPosition(boxX + bee.getWidth2() + 10, innerTop + (50 - this.message.getHeight2()) / 2);
    }

    public void paint(Graphics g) {
        if (needsBackground) {
            g.drawImage(background, 0, 0, 0);
            needsBackground = false;
        }
        g.setColor(0x1A1FF2);
        g.fillRoundRect(boxX - 1, boxY - 1, width + 2, height + 3, 20, 20);
        g.setColor(0x0000FF);
        g.fillRoundRect(boxX + 1, boxY + 1, width - 2, 20 + font.getBaselinePosition() + 2, 16, 16);
        g.setColor(0xBBBBFF);
        g.fillRoundRect(boxX + 5, boxY + 3, width - 10, 10, 8, 8);
        g.setColor(0x0000FF);
        g.fillRoundRect(boxX + 1, innerBottom - 10, width - 2, 20 + font.getBaselinePosition() + 2, 16, 16);
        g.setColor(0xBBBBFF);
        g.fillRoundRect(boxX + 3, innerBottom + 3, width - 6, 10, 8, 8);
        g.setColor(0xFFFFFF);
        g.fillRect(boxX + 1, innerTop, width - 2, innerBottom - innerTop);
        g.setColor(0x1A1FF2);
        g.drawLine(boxX + 1, innerTop, boxX + width - 1, innerTop);
        g.drawLine(boxX + 1, innerBottom, boxX + width - 1, innerBottom);
        g.setColor(0x1A1FF2);
        g.drawString("~Hc~extreme~", titleX, boxY + 5, 0);

        if (message != null) {
            message.paint(g);
        }
        // The animation is repositioned on every paint, centred in the 50-pixel band to the left
        // of the message.
        bee.setPosition(boxX + 5, innerTop + (50 - bee.getHeight2()) / 2);
        bee.paint(g);
    }

    public boolean update() {
        // With no message, nothing is polled. When the message reports a change, the animation's
        // update is skipped for that tick.
        if (message != null && (message.update() || bee.update())) {
            return true;
        }
        return false;
    }

    public void handleKey(int keyCode, int type) {
    }

    public void onKeyRepeat(int keyCode, int type) {
    }
}
