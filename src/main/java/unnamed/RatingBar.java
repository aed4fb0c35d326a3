/*
 * Draws a rating as a border image with the fill image clipped to a proportional width, plus a
 * text label below the border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RatingBar extends BaseItem {
    TextBlock ratingLabel;
    private int barWidth;

    public RatingBar(int rating,int maximum){
        width = Settings.getRatingBorder().getWidth();
        ratingLabel = new TextBlock("Rating: "+rating,null,128,128,null,null,0);
        ratingLabel.setColor(0xFFFFFF);
        height = Settings.getRatingFill().getHeight() + ratingLabel.getHeight2() + 5;

        computeBarWidth(rating,maximum);
    }

    public void computeBarWidth(int rating,int maximum){
        // Fill width is rating*width/(maximum*5). For example, with width 100, maximum 10 and
        // rating 25, the fill is 2500/50 = 50 pixels.
        barWidth = rating*width/(maximum*5);
    }

    public void setPosition(int x,int y){
        super.setPosition(x,y);

        ratingLabel.setPosition(x+5,y+5+Settings.getRatingBorder().getHeight());
    }

    public void paint(Graphics g){
        g.drawImage(Settings.getRatingBorder(),posX,posY,0);

        // The clip is saved so it can be restored after narrowing it for the fill.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        ratingLabel.paint(g);

        g.clipRect(posX,posY,barWidth,Settings.getRatingBorder().getHeight());
        g.drawImage(Settings.getRatingFill(),posX,posY,0);
        g.setClip(clipX,clipY,clipWidth,clipHeight);
    }

}
