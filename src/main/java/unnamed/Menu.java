/*
 * Vertical text menu with optional per-row icons, drawn either as a plain box growing down from
 * its position or as a rounded box growing up from it. addItem grows the height row by row.
 * keyPressed moves the selection and the window of visible rows starting at topIndex, and FIRE
 * hands the selected text to the listener. paint draws that window with the selected row
 * highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu extends ListenedItem {

    private int backgroundColor = 0xffffff;
    private int borderColor = 0xffffff;

    protected ItemList items = new ItemList();
    /**
     * Created on the first icon; from then on it holds one entry per item, null for rows without
     * an icon, so paint can index it like items.
     */
    protected ItemList icons = null;

    protected int selectedIndex = 0;

    private int textPadding = 4;
    private boolean rounded = false;

    protected boolean showAll = true;

    /**
     * First row shown; it only moves while showAll is false, so with showAll set paint starts at
     * row 0 and draws every item.
     */
    protected int topIndex = 0;

    private int rowHeight;

    int selectedTextColor = 0x00ffffff;
    int textColor = 0x000000ff;
    int selectionColor = 0x000000ff;

    Font font;

    private int maxVisibleRows = 5;

    String currentText;
    AnimatedImage currentIcon = null;

    boolean iconsEnabled = true;
    boolean active = true;

    public Menu(int width, boolean rounded) {
        this.width = width;
        this.rounded = rounded;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Font baseline plus 8 pixels; addItem raises it to 26 once an item has an icon.
        rowHeight = font.getBaselinePosition() + 4 + 4;
    }

    /**
     * Call before addItem: each added row only grows height while the menu is under maxVisibleRows
     * rows or showAll is set.
     */
    public void setScrollLimit(boolean showAll, int maxVisibleRows) {
        this.showAll = showAll;
        this.maxVisibleRows = maxVisibleRows;
    }

    public void addItem(String text, AnimatedImage icon) {
        items.add(text);
        int iconHeight = 0;
        // A missing icon keeps its slot, so icons stay aligned with the items.
        if (icon != null || icons != null) {
            if (icons == null) {
                icons = new ItemList();
                // the rows added before it have no icon
                while (icons.size() < items.size() - 1) icons.add(null);
            }
            icons.add(icon);
        }
        if (icon != null) {
            iconHeight = icon.getHeight() + 4;
            // Switching to 26-pixel rows rescales the height already built: with a 20-pixel row
            // and 3 rows, 60 / 20 * 26 gives 78.
            if (rowHeight < 26) {
                height = height / rowHeight * 26;
                rowHeight = 26;
            }
        }
        // With the scroll limit on, height stops growing at maxVisibleRows rows and the remaining
        // items are reached by scrolling.
        if (height < rowHeight * maxVisibleRows || showAll) {
            height += rowHeight;
        }
    }

    /**
     * Adds the same margins paint draws around the rows, 7 pixels for the rounded style and 3 for
     * the plain one.
     */
    public int getHeight() {
        if (rounded) {
            return height + 7;
        }
        return height + 3;
    }

    public void setIconsEnabled(boolean e) {
        iconsEnabled = e;
    }

    public void paint(Graphics g) {

        int x = posX;
        int y = posY;

        // The rounded menu treats posY as its bottom edge and extends upward by height; the plain
        // one starts just below posY.
        if (rounded) {
            y -= height;
            y += 4;
        } else {
            y += 2;
        }

        g.setColor(backgroundColor);

        if (rounded) {
            g.fillRoundRect(x, y - 4, width, height + 7, 10, 10);
        } else {
            g.fillRect(x, y - 2, width, height + 3);
        }

        int itemsToDraw = 0;

        if (!(showAll || items.size() <= maxVisibleRows)) {
            itemsToDraw = maxVisibleRows;
        } else {
            itemsToDraw = items.size();
        }

        int iteratorIndex = topIndex;
        int iconX = 0;

        for (int i = 0; i < itemsToDraw; i++) {

            if (icons != null) {
                // A row with no icon starts its text at the left padding; otherwise the text
                // shifts right by the icon width plus 4.
                currentIcon = (AnimatedImage) icons.get(iteratorIndex);
                iconX = currentIcon == null ? 0 : currentIcon.getWidth() + 4;
            }

            currentText = (String) items.get(iteratorIndex);

            g.setFont(font);

            if ((selectedIndex - topIndex) == i) {

                g.setColor(selectionColor);
                g.fillRect(x + 2, y + rowHeight * i, width - 3, rowHeight);
                g.setColor(selectedTextColor);
                // Text is centred in the row: with the constructor's row height, (rowHeight -
                // (baseline + 4)) / 2 gives a 2-pixel offset.
                g.drawString(currentText, iconX + x + textPadding, y + rowHeight * i + (rowHeight - (font.getBaselinePosition() + 4)) / 2, 0);
            } else {
                g.setColor(textColor);
                g.drawString(currentText, iconX + x + 3, y + rowHeight * i + (rowHeight - (font.getBaselinePosition() + 4)) / 2, 0);
            }

            if (currentIcon != null) {
                currentIcon.setPosition(x + textPadding, y + rowHeight * i + (rowHeight - (currentIcon.getHeight() + 2)) / 2);
                currentIcon.paint(g);
            }

            iteratorIndex++;
        }
        // The rounded border is drawn as two nested outlines one pixel apart, around the rounded
        // fill from the start of paint.
        g.setColor(borderColor);

        if (rounded == false) {
            g.drawRect(x, y - 2, width, height + 3);
        } else {
            g.drawRoundRect(x, y - 3, width, height + 5, 10, 10);
            g.drawRoundRect(x - 1, y - 4, width + 2, height + 7, 10, 10);
        }
    }

    /**
     * An inactive menu ignores keys, as the option menu does under an open submenu.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void keyPressed(int key, int action) {
        if (!active) return;
        switch (action) {
            case Canvas.UP:
                selectedIndex--;
                // Moving up from the first item wraps to the last; with the scroll limit on, the
                // window is set so the last item is its bottom row, so 8 items and 5 visible rows
                // give topIndex 3.
                if (selectedIndex < 0) {
                    selectedIndex = items.size() - 1;
                    if (!showAll && maxVisibleRows <= selectedIndex) {
                        topIndex = selectedIndex - maxVisibleRows + 1;
                    }
                }
                if (selectedIndex < topIndex && !showAll) {
                    topIndex = selectedIndex;
                }
                break;
            case Canvas.DOWN:
                selectedIndex++;
                if (selectedIndex > (items.size() - 1)) {
                    selectedIndex = 0;
                    topIndex = 0;
                } else {
                    // Past the first window, topIndex is set so the selected item is the bottom
                    // visible row; wrapping past the end returns both indexes to 0.
                    if (selectedIndex >= maxVisibleRows) {
                        if (!showAll) {
                            topIndex = selectedIndex - maxVisibleRows + 1;
                        }
                    }
                }
                break;
            case Canvas.FIRE:
                if (listener != null) {
                    // Reports the selected item's text, not its index.
                    listener.onValueChanged(this, (String) items.get(selectedIndex));
                }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getItem(int i) {
        return (String) items.get(i);
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean update() {
        boolean updated = false;
        if (icons != null) {
            for (int i = 0; i < icons.size(); i++) {
                // The |= operator does not short-circuit, so every non-null icon advances on each
                // call, and the result is true if any of them changed.
                updated |= icons.get(i) != null && ((AnimatedImage) icons.get(i)).update();
            }
        }
        return updated;
    }

}
