package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The Font submenu: the styles a chat message can be sent in.
 */
public class FontChoice extends Menu {

    static final int[] styles = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_UNDERLINED};

    public FontChoice(int width) {
        super(width, true);
        setScrollLimit(false, 5);
        addItem("Plain", null);
        addItem("Bold", null);
        addItem("Italic", null);
        addItem("Underline", null);
    }

    public int getStyle() {
        return styles[getSelectedIndex()];
    }
}
