package unnamed;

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

    public void keyPressed(int keyCode, int keyType) {
        if (keyType == 2) {
            if (rating > 0) {
                rating--;
                ratingLabel.setText("Rating: " + rating);
                dirty = true;
                computeBarWidth(rating, 1);
            }
        } else if (keyType == 5) {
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

    public void deselect() {
        selected = !selected;

    }

    public int getHeight2() {
        return Settings.getRatingFill().getHeight() + ratingLabel.getHeight2() + 5;

    }
}
