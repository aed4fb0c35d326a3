package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation {
	private Image sheet;
	private int cellWidth;
	private int cellHeight;

	private int [] frameSequence;
	private int drawX, drawY;
	private int xpos[];
	private int ypos[];
	int frameIndex;

	public SpriteAnimation(Image srcImage, int cw, int ch)
	{
		sheet = srcImage;
		cellWidth = cw;
		cellHeight = ch;

		computeCells();
	}

	/**
	 * Must be called before advanceFrame or draw. Entries are cell indexes.
	 */
	public void setFrames(int[] seq)
	{
		frameSequence = seq;
	}

	public void setPosition(int x, int y)
	{
		drawX = x;
		drawY = y;
	}

	private void computeCells()
	{
		int imgWidth = sheet.getWidth();
		int imgHeight = sheet.getHeight();
		int index = 0;

		// Cells are numbered row by row. A 96x40 sheet with 32x20 cells gives 3 columns and 6
		// cells, and cell 4 sits at (32,20).
		int cellCount = (imgWidth/cellWidth)*(imgHeight/cellHeight);

		xpos = new int[cellCount];
		ypos = new int[cellCount];

		for(int y=0; y<imgHeight; y += cellHeight)
		{
			for(int x=0; x<imgWidth; x += cellWidth)
			{
				xpos[index] = x;
				ypos[index] = y;

				index++;
			}
		}
	}

	/**
	 * Wraps to the start. Returns true only if the new entry names a different cell, so a repeated
	 * entry needs no repaint.
	 */
	public boolean advanceFrame()
	{
		int currentFrame = frameSequence[frameIndex];

		frameIndex = (frameIndex + 1) % frameSequence.length;

		if(currentFrame == frameSequence[frameIndex])
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void draw(Graphics g)
	{
		g.drawRegion(sheet,
			xpos[frameSequence[frameIndex]], ypos[frameSequence[frameIndex]],
			cellWidth, cellHeight,
			0, drawX, drawY,
			Graphics.TOP | Graphics.LEFT);
	}
}
