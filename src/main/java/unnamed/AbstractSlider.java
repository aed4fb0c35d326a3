package unnamed;

/**
 * The frame drawn behind an item. Subclasses paint it from the colours and insets kept here.
 */
public abstract class AbstractSlider extends BaseItem {

    int backgroundColor = 0xFFFFFF;
    int borderColor = 0x0000FF;
    int fillColor = 0xBBBBFF;
    int bottomColor = 0x0000FF;
    // the inner band starts topInset below the top and is innerHeight high
    int topInset = 5;
    int innerHeight;
    int fillHeight;

    public AbstractSlider(int width, int height, int x, int y) {
        this.width = width;
        setPosition(x, y);
        setHeight(height);
    }

    /**
     * The frame height; the inner bands follow it.
     */
    public void setHeight(int height) {
        this.height = height;
        innerHeight = height - 2 * topInset;
        fillHeight = height - 13;
    }

    public void setColors(int background, int border, int fill) {
        backgroundColor = background;
        borderColor = border;
        bottomColor = border;
        fillColor = fill;
    }

    public void setColors(int[] colors) {
        setColors(colors[0], colors[1], colors[2]);
    }
}
