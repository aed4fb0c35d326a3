/*
 * Word-wraps a string into lines and paints them with an optional image, in one of three layouts.
 * Alignment 0 puts the image left of the text, 1 centres every line, and 2 stacks the image above
 * the text. setImage, setFont and setText each recompute the widths and the line height and then
 * re-run layout, so wrapping always matches the current text and font. Paint reads the lines and
 * offsets from layout together with the position from setPosition. setPosition must therefore run
 * before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextBlock extends LabeledItem
{
    private Font font;
    private String text;
    private int color = 0;
    private String[] lines;
    /**
     * Font baseline plus 6 px of spacing per line.
     */
    private int lineHeight;
    /**
     * Wrapping width of the first line, which can differ from later lines. Both widths already
     * exclude the image space.
     */
    private int firstTextWidth;
    private int nextLineX;
    private int alignment = 0;
    private int contentWidth;
    private int textWidth;
    private int imageSpace = 0;
    private int textStartY;
    private Renderer renderer;
    private Image image;
    int[] lineWidths;
    private int firstLineWidth;
    
    public TextBlock(final String text, final Image image, final int width, final int firstLineWidth, final Font font, final Renderer renderer, final int alignment) {
        this.text = text;
        this.image = image;
        this.font = font;
        // A null font falls back to monospace, plain and medium.
        if (this.font == null) {
            this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
        this.firstLineWidth = firstLineWidth;
        this.width = width;
        this.renderer = renderer;
        this.alignment = alignment;
        // setImage computes the widths and, through setFont, performs the first layout. Text,
        // font, both widths and alignment must therefore be set before it.
        this.setImage(image);
    }
    
    public void setImage(final Image image) {
        this.image = image;
        // Horizontal space is reserved only when the image sits beside the text. With alignment 2
        // the image is above, so no space is reserved. Example: a 16 px wide image reserves 21 px.
        if (this.image != null && this.alignment != 2) {
            this.imageSpace = this.image.getWidth() + 5;
        }
        else {
            this.imageSpace = 0;
        }
        this.firstTextWidth = this.firstLineWidth - this.imageSpace;
        this.textWidth = this.width - this.imageSpace;
        this.setFont(this.font);
    }
    
    public void setPosition(final int x, final int y) {
        super.setPosition(x, y);
        // This is the x of every line after the first. With firstLineWidth == width, width 100 and
        // imageSpace 21: x - 79 + 79 + 21 = x + 21, so later lines line up with the first.
        this.nextLineX = x - this.textWidth + this.firstTextWidth + this.imageSpace;
    }
    
    public void layout() {
        // Wraps the first line to firstTextWidth and every later line to textWidth.
        this.lines = TextWrapper.wrapText(this.text, this.font, this.firstTextWidth, this.textWidth);
        int imageHeight = 0;
        if (this.alignment == 1) {
            // Per-line pixel widths are measured only for centred text, the only case where paint
            // reads them.
            this.lineWidths = new int[this.lines.length];
            for (int i = 0; i < this.lines.length; ++i) {
                this.lineWidths[i] = this.font.stringWidth(this.lines[i]);
            }
        }
        // Example: baseline 14 gives lineHeight 20, and 3 lines give height 58.
        this.height = this.lineHeight * this.lines.length - 2;
        this.textStartY = this.height;
        if (this.image != null) {
            imageHeight = this.image.getHeight() + 4;
        }
        // With alignment 2 the image's height plus 4 is added on top, and the text starts below
        // the image.
        if (this.alignment == 2) {
            this.height += imageHeight;
            this.textStartY = imageHeight;
        }
        else {
            // Otherwise the block is as tall as the taller of text and image, and the text is
            // centred vertically. Example: text 38 and an image 44 tall (48 with padding) give
            // height 48 and textStartY (48 - 38) / 2 = 5.
            this.height = ((this.height < imageHeight) ? imageHeight : this.height);
            this.textStartY = (this.height - this.textStartY) / 2;
        }
    }
    
    public void setFont(final Font font) {
        this.font = font;
        // Unwrapped width of the whole text plus the image space. getWidth2 and paint cap it at
        // width.
        this.contentWidth = this.font.stringWidth(this.text) + this.imageSpace;
        this.lineHeight = this.font.getBaselinePosition() + 6;
        this.layout();
    }
    
    public void setColor(final int color) {
        this.color = color;
    }
    
    public String getText() {
        return this.text;
    }
    
    public int getWidth2() {
        return (this.contentWidth < this.width) ? this.contentWidth : this.width;
    }
    
    public void paint(final Graphics graphics) {
        if (this.image != null) {
            final int shownWidth = (this.contentWidth < this.width) ? this.contentWidth : this.width;
            // For centred text the image is offset by half the unused width. Otherwise it sits at
            // posX.
            final int imageX = (this.alignment == 1) ? (this.posX + (this.width - shownWidth) / 2) : this.posX;
            // The image is centred vertically in the block, or placed at the top for alignment 2.
            int imageY = (this.height - this.image.getHeight()) / 2;
            if (this.alignment == 2) {
                imageY = 0;
            }
            graphics.drawImage(this.image, imageX, this.posY + imageY, 0);
        }
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        int y = this.posY + this.textStartY;
        int lineX = this.posX + this.imageSpace;
        for (int i = 0; i < this.lines.length; ++i) {
            if (this.alignment == 1) {
                // Centred lines recompute x from their own measured width on every line. This
                // overrides nextLineX.
                lineX = this.posX + (this.width - this.lineWidths[i]) / 2 + this.imageSpace;
            }
            if (this.renderer == null) {
                graphics.drawString(this.lines[i], lineX, y, 0);
            }
            else {
                this.renderer.drawText(this.lines[i], lineX, y, graphics);
            }
            y += this.lineHeight;
            // Every line after the first starts at nextLineX, which was computed in setPosition.
            lineX = this.nextLineX;
        }
    }
    
    public void setRenderer(final Renderer renderer) {
        this.renderer = renderer;
    }
    
    public Image getImage() {
        return this.image;
    }
    
    public void setText(final String text) {
        this.text = text;
        this.setFont(this.font);
    }
}
