/*
 * Lays out a mix of strings and AnimatedImage items as flowing rows after an optional bold label,
 * once, in the constructor. Each row is stored as an Object array in rows, and layout holds one x
 * offset per item in the same order. paint walks both together with a single counter k. update
 * forwards to every image and reports whether any changed.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextFlow extends BaseItem{

   ItemList rows;
   Font font;
   int textColor, labelColor;
   IntList layout;
   int rowIndent=5;
   String label;
   Font labelFont;
   int rowHeight;

   public TextFlow(int width, String label, int labelColor, Object[] items,
				   int fontStyle, int fontSize,
				   int textColor)
   {


	  this.width = width;

	  this.textColor = textColor;
	  this.labelColor = labelColor;
	  this.label = label;
	  try {
		 font = Font.getFont( Font.FACE_MONOSPACE, fontStyle, fontSize  );
	  }
	  catch (IllegalArgumentException iae)
	  {
		 font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	  }
	  // Row height is the baseline plus 4; the comparison with 0 keeps it from going negative.
	  rowHeight = ((font.getBaselinePosition() + 2 + 2) >
				   0 ? (font.getBaselinePosition() + 2 + 2) :
				   0);


	  labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	  ItemList currentRow = new ItemList();
	  rows = new ItemList();
	  int currentX = 0;
	  if (label != null) {
		 currentX = labelFont.stringWidth(label);

	  }
	  layout = new IntList(10, 100);
	  // The first entry is the label width, the x at which the first item goes.
	  layout.add(currentX);

	  for (int i = 0; i < items.length; i++) {
		 if (items[i] instanceof String) {
			// With under 30 pixels left, the text starts a new row. The last stored x is rewritten
			// to the indent because that entry belongs to the item about to be placed.
			if (this.width - currentX < 30) {
			   layout.set(layout.size() - 1, rowIndent);
			   rows.add(currentRow.toArray());
			   currentRow = new ItemList();
			   currentX = rowIndent;
			}

			String[] lines = TextWrapper.wrapText( (String) items[i], font,
			   this.width - currentX, this.width);
			currentRow.add(lines[0]);
			int w = font.stringWidth(lines[0]);

			if ( (currentX + w) >= this.width) {
			   currentX = rowIndent;
			} else {
			   currentX += w;
			}
			layout.add(currentX);

			// Each extra wrapped line starts its own row at the indent, and the x after the last
			// line is where the next item goes. Three lines leave two indent entries, then the
			// indent plus the width of the last line.
			if (lines.length > 1) {
			   layout.set(layout.size() - 1, rowIndent);
			   currentX = rowIndent;
			   for (int j = 1; j < lines.length; j++) {
				  rows.add(currentRow.toArray());
				  currentRow = new ItemList();
				  currentRow.add(lines[j]);
				  if (j == (lines.length - 1)) {
					 currentX = rowIndent + font.stringWidth(lines[lines.length - 1]);
					 layout.add(currentX);
				  }
				  else {
					 layout.add(rowIndent);
					 currentX = rowIndent;
				  }
			   }
			}
		 }  else if (items[i] instanceof AnimatedImage) {
			int imageWidth = ( (AnimatedImage) items[i]).getWidth2();

			// An image that would reach the right edge moves to a new row at the indent.
			if ( (currentX + imageWidth) >= this.width) {
			   layout.set(layout.size() - 1, rowIndent);
			   rows.add(currentRow.toArray());
			   currentRow = new ItemList();
			   currentX = rowIndent;
			}


		   currentX += imageWidth;
		   currentRow.add(items[i]);
		   layout.add(currentX);
		}
	 }


	  rows.add(currentRow.toArray());
	  rows.compact();
	  layout.trimToSize();
	  // Height is the row count times the row height; the label takes no row of its own.
	  this.height = rows.size() * rowHeight;
   }

   public void paint(Graphics g) {
	  int y = posY;
	  g.setFont(labelFont);
	  if (label != null) {
		 g.setColor(labelColor);
		 g.drawString( label, posX, posY,
		   0);
	  }
	  g.setColor(textColor);
	  g.setFont(font);
	  int k=0;
	  for (int i=0; i<rows.size(); i++)
	  {
		 Object[] row = (Object[]) rows.get(i);
		 for (int j=0;j<row.length; j++)
		 {
			int x = layout.get(k++);
			x += posX;
			if (row[j] instanceof String) {
			   g.drawString( (String) row[j], x, y,
				  0);
			} else if (row[j] instanceof AnimatedImage) {
			   ((AnimatedImage) row[j]).setPosition(x,
				  y + labelFont.getBaselinePosition());

			   ((AnimatedImage) row[j]).paint(g);
			}
		 }
		 y += rowHeight;
	  }
   }


   public boolean update() {
	  boolean updated = false;
	  for (int i=0; i<rows.size();i++)
	  {
		 Object[] row = (Object[]) rows.get(i);
		 for (int j=0;j<row.length;j++)
		 {
			if (row[j] instanceof AnimatedImage)
			{
			   updated |= ((AnimatedImage) row[j]).update();
			}
		 }
	  }

	  return updated;
   }
}
