package unnamed;

public class ChoiceList extends ItemGroup {

    public ChoiceList(int width, int numVisibleItems) {
        super(width, numVisibleItems);
    }

    public String getSelectedText() {
        return getTextAt(selectedIndex);
    }

    public String getTextAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        try {
            return ((LabeledItem) items.get(index)).getText();
        } catch (Exception e) {
            return null;
        }
    }

    public void keyPressed(int keyCode, int keyType) {
        if (items.size() == 0) {
            return;
        }
        LabeledItem currentItem = (LabeledItem) items.get(selectedIndex);
        if (keyType == 8) {
            if (listener != null) {
                listener.onValueChanged(this, currentItem.getText());
            }
        } else {
            super.keyPressed(keyCode, keyType);
        }
    }
}
