/*
 * Builds the Color submenu from Settings.colorNames and maps a name back to its colour by
 * position, so colors[i] is the colour of colorNames[i].
 */
package unnamed;

/**
 * The Color submenu: lists Settings.colorNames; colorForName gives the colour of a name.
 */
public class ColorChoice extends Menu {

    static final int[] colors = {0x000000, 0xff0000, 0x990000, 0x000000, 0x0000ff, 0x000000, 0xffff00, 0x00aaaa, 0xff66cc, 0xffffff};

    public ColorChoice(int width) {
        super(width, true);
        setScrollLimit(false, 5);
        for (int i = 0; i < Settings.colorNames.length; i++) {
            addItem(Settings.colorNames[i], null);
        }
    }

    public static int colorForName(String name) {
        for (int i = 0; i < Settings.colorNames.length; i++) {
            if (Settings.colorNames[i].equals(name)) return colors[i];
        }
        // An unknown name gives 0, the same value as the first entry.
        return 0;
    }
}
