/*
 * A display item that shows an 80x80 placeholder box with a six-frame spinner until setImage is
 * called. After that it draws either the image at the image's own size or a wrapped "Image not
 * Found" message inside the box. update drives the spinner and, after 30 calls with no image,
 * loads a bundled fallback image itself. The dirty flag is set by setImage and cleared by paint,
 * and update returns it so the caller knows when to repaint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImagePreview extends BaseItem
{
	AnimatedImage animation;
	String[] messageLines;
	int lineX[];
	int lineY;
	Font font;
	Image image;
	boolean loaded = false;
	int frames = 0;

	public ImagePreview()
	{
		try {
			animation = new AnimatedImage(Image.createImage("/muter.png"), 6, 1, new int[] {0,1,2,3,4,5});
		} catch (IOException e) {
			e.printStackTrace();
		}

		width = 80;
		height = 80;

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}
	
	public void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		if (!loaded)
		{
			// Centres the spinner in the box. For example, a 20-pixel-wide frame with x=10 is
			// placed at 10+(80-20)/2=40.
			animation.setPosition(x + (width - animation.getWidth()) / 2, y + (height - animation.getHeight()) / 2);
		}
	}

	public void setImage(Image image)
	{
		loaded = true;
		this.image = image;

		if (image == null)
		{
			// Wraps to width-10 so the text stays clear of the rounded border.
			messageLines = TextWrapper.wrapText("Image not Found", font, width-10, width-10);
			lineX = new int[messageLines.length];

			for (int i=0; i<messageLines.length; i++)
			{
				// Centres each line horizontally. A 50-pixel line in the 80-pixel box starts at
				// offset 15.
				lineX[i] = (width - font.stringWidth(messageLines[i]))/2;
			}

			// Centres the block vertically, each line taking baseline+2 pixels. With a baseline of
			// 14 and two lines, lineY=(80-32)/2=24.
			lineY = (height - (font.getBaselinePosition()+2)*messageLines.length)/2;

		}
		else
		{
			// From here the item takes the image's size, so any layout done after this no longer
			// assumes 80x80.
			width = image.getWidth();
			height = image.getHeight();
		}
		
		// The spinner is dropped. paint and update stop reading it once loaded is true.
		animation = null;
		
		dirty = true;
	}

	public boolean update()
	{
		if (!loaded)
		{
			frames++;
			if (frames == 30)
			{
				try {
					setImage(Image.createImage("/miss2.jpg"));
					return false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The non-short-circuit | makes animation.update() run even when dirty is already
			// true, so the spinner keeps advancing.
			return animation.update() | dirty;
		}
		return dirty;
	}

	public void paint(Graphics g)
	{
		// The condition is equivalent to !loaded || image == null.
		if (!loaded || (loaded && image == null))
		{
			g.setColor(0xffffff);
			g.fillRoundRect(posX, posY, width, height, 10, 10);

			if (focused)
			{
				g.setColor(0xffffff);
			}
			else
			{
				g.setColor(0x000000);
			}
			g.drawRoundRect(posX, posY, width, height, 10, 10);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRoundRect(posX+2, posY+2, width-4, height-4, 10, 10);
			g.setStrokeStyle(Graphics.SOLID);
			
			if (!loaded)
			{
				animation.paint(g);
			}
			else
			{
				int y = lineY;
				g.setFont(font);
				g.setColor(0xffff00);

				for (int i=0; i<messageLines.length; i++)
				{
					g.drawString(messageLines[i], posX + lineX[i], posY + y, 0);
					y += font.getBaselinePosition()+2;
				}
			}
		}
		else
		{
			g.drawImage(image, posX, posY, 0);
			if (focused)
			{
				g.setColor(0xffffff);
				g.drawRect(posX, posY, width, height);
			}
		}

		// Clearing the flag after painting means update reports no change until setImage or the
		// spinner marks one.
		if (dirty)dirty=false;
	}
}
