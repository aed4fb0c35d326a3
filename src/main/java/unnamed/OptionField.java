/*
 * Draws a labelled drop-down box whose choices live in a Menu created by the first addItem call.
 * Toggling selection opens the list below the box. While it is open, key presses go to the menu
 * and the chosen text is copied into selectedItem, which the box displays. Height grows by the
 * menu's height while open, so layout code must read getHeight2 again after each toggle.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class OptionField extends BaseItem {

   private Menu menu;
   String selectedItem;
   private int buttonSize;
   private Font font;
   String label;

   public OptionField(String label, int width) {
this.label=label;
	  this.width = width;
	  font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	  // The button side is the font baseline plus 6: the text line height (baseline plus 2) plus
	  // 4.
	  buttonSize = font.getBaselinePosition() + 2 + 4;
   }

public void keyPressed( int key, int action)
{
	if (this.selected)
{
	menu.keyPressed( key, action );
selectedItem = this.menu.getItem( this.menu.getSelectedIndex() );

	dirty=true;
}
}


public void toggleSelected()
{
	this.selected = !this.selected;
	dirty=true;
}

   public void paint(Graphics g) {
	  g.setFont(font);
	  g.setColor(0x0000ff);
	  g.drawString(label, posX, posY, 0);

	  // The box starts below the label line, which is baseline plus 2, with a further 2-pixel gap.
	  int y = posY + (font.getBaselinePosition() + 2) +
		 2;
	  if (focused&&!selected)
	  {
		  g.setColor(0xffff00);
	  }
	  else
	  {
		  g.setColor(0xffffff);
	  }
	  g.fillRect( posX, y, width, buttonSize);

	  g.setColor(0x1a1ff2);
	  g.fillRect(posX + width - buttonSize, y,
		  buttonSize, buttonSize);

	  g.setColor( 0xffffff );
	  // The arrow points down while the list is closed and up while it is open.
	  if (!selected)
	  {
		  g.fillTriangle( posX+width- buttonSize+
			  4, y+4,
			  posX+width- 4,
			  y+4, posX+width-
			  (buttonSize/2), y + buttonSize-
			  4 );
	  }
	  else
	  {
		  g.fillTriangle( posX+width- buttonSize+
			  4, y+buttonSize- 4,
			  posX+width- 4,
			  y+buttonSize- 4, posX+width-
			  (buttonSize/2), y + 4 );
	  }

	  g.setColor(0);
	  if (focused)
	  {
		  g.setColor(0x0000ff);
	  }

	  g.drawRect(posX, y, width, buttonSize);

	  g.setColor( 0xffffff );
	  if (focused)
	  {
		  g.setColor(0xffff00);
	  }
	  g.drawLine( posX + 1, y+1, posX + 1, y +
				 buttonSize-1);

	  g.drawLine( posX + 1, y + 1, posX + width -
				 buttonSize-1, y+1 );
	  //text box contents
	  g.setColor( 0x0000ff );
	  g.drawString( this.selectedItem, posX+ 5, y+ 2, 0 );

	  if (this.selected)
	  {
		  this.menu.setPosition( posX, y+ buttonSize+1 );
		  this.menu.paint(g);
	  }

   }

   public int getHeight2() {
	  if( this.selected )
	  {
		  return buttonSize + this.menu.getHeight()+
			  (font.getBaselinePosition() + 2) +
			  4;
	  }
	  else
	  {
		  return buttonSize + (font.getBaselinePosition() + 2) +
			  4;
	  }

   }

   public void addItem( String item)
   {
	  // A field with no items has no menu, so paint, keyPressed and the index methods need at
	  // least one addItem call first.
	  if (this.menu==null)
	  {
		 this.menu = new Menu( this.width, false );
		 this.menu.setScrollLimit( false, 3 );
		 this.selectedItem=item;
	  }

	   this.menu.addItem( item, null );


   }

   public void setSelectedIndex( int index )
   {
	   // Out-of-range indexes fall back to 0. With 5 items, both 7 and -1 select the first item.
	   if (index<0||index>menu.getItemCount()-1)
		   index=0;

	 this.menu.setSelectedIndex( index );
	   selectedItem = this.menu.getItem( index );
}

public int getSelectedIndex()
{
	return menu.getSelectedIndex();
}

}
