/*
 * A group of LabeledItem entries with text lookup by index. The fire key reports the selected
 * entry's text to the listener, while every other key goes to the group's inherited handling.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class ChoiceList extends ItemGroup {

    public ChoiceList(int width, int height) {
        super(width, height);
    }

    public String getSelectedText() {
        return getTextAt(selectedIndex);
    }

    public String getTextAt(int index) {
        // Out-of-range indices, including a negative selectedIndex, give null instead of throwing.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        // Any exception from the cast or getText, such as an entry that is not a LabeledItem, also
        // yields null.
        try {
            return ((LabeledItem) items.get(index)).getText();
        } catch (Exception e) {
            return null;
        }
    }

    public void keyPressed(int key, int action) {
        // Empty lists ignore all keys, which keeps items.get(selectedIndex) below from running on
        // no items.
        if (items.size() == 0) {
            return;
        }
        LabeledItem currentItem = (LabeledItem) items.get(selectedIndex);
        if (action == Canvas.FIRE) {
            if (listener != null) {
                listener.onValueChanged(this, currentItem.getText());
            }
        } else {
            super.keyPressed(key, action);
        }
    }
}
