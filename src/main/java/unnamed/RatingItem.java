/*
 * A rating control that starts at 1 and steps by left and right keys between 0 and 5. Each change
 * rewrites the label, marks the item dirty and recomputes the bar width; paint clears the dirty
 * flag after drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class RatingItem extends RatingBar {

    int rating = 1;

    public RatingItem() {
        super(1, 1);
        selected = true;
    }

    public void paint(Graphics g) {
        super.paint(g);
        dirty = false;
    }

    public void keyPressed(int key, int action) {
        if (action == Canvas.LEFT) {
            // At 0 a left press changes nothing, and at 5 a right press changes nothing, so no
            // repaint is requested at either end.
            if (rating > 0) {
                rating--;
                ratingLabel.setText("Rating: " + rating);
                dirty = true;
                computeBarWidth(rating, 1);
            }
        } else if (action == Canvas.RIGHT) {
            if (rating < 5) {
                rating++;
                ratingLabel.setText("Rating: " + rating);
                dirty = true;
                computeBarWidth(rating, 1);
            }
        }
    }

    public int getRating() {
        return rating;
    }

    public void toggleSelected() {
        selected = !selected;

    }

    public int getHeight2() {
        // The height is the rating fill image plus the label plus 5 pixels of spacing.
        return Settings.getRatingFill().getHeight() + ratingLabel.getHeight2() + 5;

    }
}
