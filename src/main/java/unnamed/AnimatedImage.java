/*
 * Plays a sprite sheet as an animation. The constructor cuts the sheet into equal cells numbered
 * row by row, and setFrames gives the order in which cell indexes are shown. update advances the
 * shared frameIndex and reports whether the visible cell changed, while paint draws the current
 * cell at the point last given to setPosition.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedImage extends BaseItem {
	private Image sheet;
	private int cellWidth;
	private int cellHeight;

	private int [] frameSequence;
	private int drawX, drawY;
	private int xpos[];
	private int ypos[];
	int frameIndex;

	public AnimatedImage(Image srcImage, int cw, int ch)
	{
		sheet = srcImage;
		cellWidth = cw;
		cellHeight = ch;
		width = cw;
		height = ch;

		computeCells();
	}

	/**
	 * A sheet of columns x rows cells played in the given order; an empty sequence plays the cells
	 * in order.
	 */
	public AnimatedImage(Image srcImage, int columns, int rows, int[] seq)
	{
		// Cell size is the sheet size divided by the column and row counts, so a 96x40 sheet with
		// 3 columns and 2 rows gives 32x20 cells.
		this(srcImage, srcImage.getWidth() / columns, srcImage.getHeight() / rows);
		if (seq.length == 0)
		{
			seq = new int[xpos.length];
			for (int i = 0; i < seq.length; i++) seq[i] = i;
		}
		setFrames(seq);
	}

	public int getWidth()
	{
		return cellWidth;
	}

	public int getHeight()
	{
		return cellHeight;
	}

	/**
	 * Must be called before update or paint. Entries are cell indexes.
	 */
	public void setFrames(int[] seq)
	{
		frameSequence = seq;
	}

	public void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		drawX = x;
		drawY = y;
	}

	private void computeCells()
	{
		int imgWidth = sheet.getWidth();
		int imgHeight = sheet.getHeight();
		int index = 0;

		// Integer division drops partial cells at the right and bottom edges; for example, a
		// 100x40 sheet with 32x20 cells gives 3*2 = 6 cells.
		int cellCount = (imgWidth/cellWidth)*(imgHeight/cellHeight);

		xpos = new int[cellCount];
		ypos = new int[cellCount];

		// Rows are the outer loop and columns the inner one, so a cell's index is row * columns +
		// column. This matches the count above.
		for(int y=0; y + cellHeight <= imgHeight; y += cellHeight)
		{
			for(int x=0; x + cellWidth <= imgWidth; x += cellWidth)
			{
				xpos[index] = x;
				ypos[index] = y;

				index++;
			}
		}
	}

	public boolean update()
	{
		int currentFrame = frameSequence[frameIndex];

		frameIndex = (frameIndex + 1) % frameSequence.length;

		// Returns false when the next entry shows the same cell as the current one, so no redraw
		// is needed. With sequence {0,0,1}, moving from index 0 to index 1 gives false, and moving
		// from 1 to 2 gives true.
		if(currentFrame == frameSequence[frameIndex])
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void paint(Graphics g)
	{
		g.drawRegion(sheet,
			xpos[frameSequence[frameIndex]], ypos[frameSequence[frameIndex]],
			cellWidth, cellHeight,
			0, drawX, drawY,
			Graphics.TOP | Graphics.LEFT);
	}
}
