package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A chat tab's window: the scrolling messages above, the input field below. Up and down scroll the
 * messages, every other key goes to the input.
 */
public class ChatWindow extends BaseItem {

    public ItemGroup body;
    public MaskableTextField input;
    int textStyle = Font.STYLE_PLAIN;

    public ChatWindow(int width, int height) {
        this.width = width;
        this.height = height;
        input = new MaskableTextField(null, width - 4, true, 500);
        input.selected = true;
        input.focused = true;
        body = new ItemGroup(width, height - input.getHeight2() - 4, true);
    }

    public void setOwner(Screen owner) {
        super.setOwner(owner);
        body.setOwner(owner);
        input.setOwner(owner);
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        body.setPosition(x, y);
        input.setPosition(x + 2, y + body.getHeight2() + 2);
    }

    /**
     * Adds a message; only the last 20 are kept.
     */
    public void addMessage(TextFlow message) {
        body.addItem(message);
        body.removeFirst(20);
    }

    public void appendText(String text) {
        addMessage(new TextFlow(width - 20, null, 0, new Object[]{text}, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xff0000));
        body.clampScroll();
    }

    public void setTextStyle(int style) {
        textStyle = style;
    }

    /**
     * The span style a sent message carries: the input's colour, the chosen style and the size.
     */
    public String getSpanStyle() {
        String hex = Integer.toHexString(0x1000000 | input.indicatorColor).substring(1);
        String weight = textStyle == Font.STYLE_BOLD ? "bold" : textStyle == Font.STYLE_ITALIC ? "italic"
                : textStyle == Font.STYLE_UNDERLINED ? "underline" : "plain";
        return "color:#" + hex + ";font-weight:" + weight + ";font-size:10pt;";
    }

    public boolean update() {
        boolean updated = body.update();
        return input.update() | updated;
    }

    public void keyPressed(int key, int action) {
        if ((action == Canvas.UP || action == Canvas.DOWN) && key < 0) {
            body.keyPressed(key, action);
        } else {
            input.keyPressed(key, action);
        }
        dirty = true;
    }

    public void paint(Graphics g) {
        body.paint(g);
        g.setColor(0x318af7);
        g.fillRect(posX, posY + body.getHeight2(), width, height - body.getHeight2());
        input.paint(g);
    }
}
