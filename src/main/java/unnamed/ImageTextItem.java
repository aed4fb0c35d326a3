package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A photo row in a list: its title and preview, with the two numbers as the sub-text.
 */
public class ImageTextItem extends ListItem {

    public ImageTextItem(String title, Image preview, int first, int second, int width, AbstractSlider frame) {
        super(title, first + "/" + second, preview, frame, null, width);
    }
}
