/*
 * A single-line text field that scrolls its text sideways to keep the caret inside the box, and
 * can show the text as asterisks. Every key, selection toggle and insert ends in onShow, which
 * rebuilds displayText and recomputes scrollX and caretScreenX. paint then draws the text split at
 * the cursor on each side of the caret. Up and down hand focus to the navigator when it holds more
 * than one item.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MaskableTextField extends MultiTapTextBox {
	boolean editable=true;
	/**
	 * -0xffffff means no position has been set yet; the first setPosition turns it into 0 and then
	 * runs onShow.
	 */
	int scrollX=-0xffffff;
	int caretScreenX=padding;
	boolean masked=false;
	private String displayText="";
	public MaskableTextField(String label,int width,boolean editable, int maxChars){
		super(label,width);
		this.editable=editable;
		maxLength=maxChars;
		dirty=true;
	}
	public void setPosition(int x,int y){
		boolean wasSet=true;
		if(this.scrollX==-0xffffff){
			wasSet=false;
			this.scrollX=0;
		}
		// Moving the field shifts the scroll origin and the caret by the same offset, so both keep
		// their place relative to the box.
		this.scrollX+=x-posX;
		this.caretScreenX+=x-posX;
		super.setPosition(x,y);
		if(!wasSet)
			this.onShow();
	}
	public void enableMasking(){
		masked=true;
	}
	
	protected void onShow(){
		if(masked){
			// only the character just typed stays visible while the field is selected
			StringBuffer sb=new StringBuffer(text.length());
			for(int i=0;i<text.length();i++){
				if(i==cursorPos-1&&selected){
					sb.append(text.charAt(i));
				}else{
					sb.append('*');
				}
			}
			displayText=sb.toString();
		}else{
			displayText=text;
		}
		// The caret x is the scroll origin plus the pixel width of the displayed text before the
		// cursor.
		caretScreenX=scrollX+padding+font.stringWidth(displayText.substring(0,cursorPos));
		// If the caret falls left of the inner left edge, the text is scrolled right by the gap
		// and the caret is placed on that edge.
		if(caretScreenX<posX+padding){
			scrollX+=posX+padding-caretScreenX;
			caretScreenX+=posX+padding-caretScreenX;
		}else if(caretScreenX>posX+width-padding){
			scrollX-=caretScreenX-posX-width+padding;
			caretScreenX-=caretScreenX-posX-width+padding;
		}else if(scrollX<posX){
			int r=posX+width-padding;
			int amt=(posX-scrollX)-(r-caretScreenX);
			if(amt>0){
				scrollX+=r-caretScreenX;
				caretScreenX=r;
			}
		}
	}
	
	public void keyPressed(int keyCode,int gameAction){
		if((gameAction==Canvas.UP&&keyCode<0)
				||(gameAction==Canvas.DOWN&&keyCode<0)){
			if(navigator!=null&&navigator.getItemCount()>1){
				this.selected=false;
				this.focused=false;
				cursorVisible=false;
				navigator.keyPressed(keyCode, gameAction);
			}
		}else if(gameAction==Canvas.RIGHT&&keyCode<0&&editable){
			cursorPos=cursorPos<text.length()?cursorPos+1:text.length();
			dirty=true;
		}else if(gameAction==Canvas.LEFT&&keyCode<0&&editable){
			cursorPos=cursorPos>0?cursorPos-1:0;
			dirty=true;
		}else
			super.keyPressed(keyCode, gameAction);
		onShow();
	}
	
	public void paint(Graphics g){
		super.paint(g);
		int h=posY;
		int heightOfItem=height;
		if(label!=null){
			h=posY+font.getBaselinePosition()+2+(4);
			heightOfItem=height-(font.getBaselinePosition()+2)-4;
		}
		String toDraw=text;
		int textShift=0;
		if(masked){
			toDraw=displayText;
		}
		int x,y,w,clipH;
		x=g.getClipX();
		y=g.getClipY();
		w=g.getClipWidth();
		clipH=g.getClipHeight();
		g.setColor(0xffffff);
		if(this.focused)
			g.setColor(0xffffff);
		g.fillRect(posX,h,width,heightOfItem);
		g.setColor(0);
		if(this.focused)
			g.setColor(0xff);
		g.drawRect(posX,h,width,heightOfItem);
		g.setColor(0xffffff);
		if(this.focused)
			g.setColor(0xffffff);
		g.drawLine(posX+1,h+1,posX+1,h+heightOfItem-1);
		g.drawLine(posX+1,h+1,posX+width-1,h+1);
		g.clipRect(posX,h,width,heightOfItem);
		g.setFont(font);
		g.setColor(this.textColor);
		g.drawString(toDraw.substring(0, cursorPos), scrollX+padding, h+1, 0);
		if(cursorVisible)
			g.drawChar('|', caretScreenX, h+1, 0);
		// The text after the cursor is pushed right by the caret width while selected, so the
		// caret does not overlap it.
		if(selected)
			textShift=cursorWidth;
		if(cursorPos<toDraw.length()){
			g.drawString(toDraw.substring(cursorPos), caretScreenX+textShift, h+1, 0);
		}
		g.setClip(x,y,w,clipH);
		if(this.dirty)
			this.dirty=false;
	}
	
	public void toggleSelected(){
		super.toggleSelected();
		onShow();
	}
	
	public void insertText(String s){
		// The whole string is rejected unless the result stays below maxLength: with maxLength 10,
		// 8 characters plus 2 more are refused.
		if(text.length()+s.length()<maxLength){
			text=text.substring(0,cursorPos)+s+(text.substring(cursorPos));
			cursorPos+=s.length();
		}
		onShow();		
	}
}
