/*
 * A multi-row text box that wraps its text with TextWrapper and scrolls vertically so the caret
 * line stays visible. Keys change cursorPos, with typing left to the base class, then copy it into
 * pendingCursor and call onShow. onShow rewraps the text, finds the line and column of that offset
 * and recomputes caretX, caretY and scrollY. paint draws every wrapped line from scrollY. Up on
 * the first line or down on the last passes focus to the navigator when it has more than one item.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MultiLineTextBox extends MultiTapTextBox {
	int lineHeight;
	String[] lines={""};
	/**
	 * Sentinel for the first setPosition, which starts scrollY at one lineHeight before adding y,
	 * so rows begin below the label.
	 */
	int scrollY=-0xffffff;
	int caretY;
	int caretX;
	int linePadding=2;
	int lineIndex;
	int caretOffset;
	int charInLine;
	int pendingCursor;
	int unusedOffset=0;
	public MultiLineTextBox(String label,int width,int rowCount,int maxChars){
		super(label,width);
		lineHeight=font.getBaselinePosition()+2+(4);
		// The box height covers only the text rows; getHeight2 adds the label line on top.
		height=lineHeight*rowCount;
		dirty=true;
		maxLength=maxChars;
	}
	
	public void setPosition(int x,int y){
		boolean wasSet=true;
		if(this.scrollY==-0xffffff){
			wasSet=false;
			this.scrollY=lineHeight;
		}
		this.scrollY+=y-posY;
		this.caretX+=x-posX;
		this.caretY+=y-posY;
		super.setPosition(x,y);
		if(!wasSet)
			this.onShow();
	}

	public int getHeight2(){
		return height+(font.getBaselinePosition()+2);
	}
	
	public void paint(Graphics g){
		super.paint(g);
		int h=posY+font.getBaselinePosition()+2+2;
		g.setColor(0xffffff);
		int x,y,w,clipH;
		x=g.getClipX();
		y=g.getClipY();
		w=g.getClipWidth();
		clipH=g.getClipHeight();
		if(this.focused)
			g.setColor(0xffffff);
		g.fillRect(posX,h,width,height);
		g.setColor(0);
		if(this.focused)
			g.setColor(0xff);
		g.drawRect(posX,h,width,height);
		g.setColor(0xffffff);
		if(this.focused)
			g.setColor(0xffffff);
		g.drawLine(posX+1,h+1,posX+1,h+height-1);
		g.drawLine(posX+1,h+1,posX+width-1,h+1);
		g.clipRect(posX+padding,h,width-(padding*2),height);
		g.setFont(font);
		// Rows are drawn from scrollY, lineHeight apart, and the clip set above hides those that
		// scroll out of the box.
		h=scrollY+linePadding;
		g.setColor(this.textColor);
		String line;
		int textShift=0;
		for(int i=0;i<lines.length;i++){
			if(i==lineIndex){
				line=lines[i];
				g.drawString(line.substring(0,charInLine ), posX+padding, h, 0);
				if(cursorVisible)
					g.drawChar('|', caretX, caretY, 0);
				if(selected)
					textShift=cursorWidth;
				g.drawString(line.substring(charInLine), caretX+textShift, h, 0);
			}else{
				g.drawString(lines[i], posX+padding, h, 0);
			}
			h+=lineHeight;
		}
		g.setClip(x,y,w,clipH);
		if(this.dirty)
			this.dirty=false;
	}

	public void onShow(){
		lines=TextWrapper.wrapText(text, font, width-(3*padding), width-(3*padding), false);
		int count=0;
		int currentLine;
		int p=pendingCursor;
		for(currentLine=0;currentLine<lines.length;currentLine++){
			count+=lines[currentLine].length();
			if(count>=p)
				break;
		}
		if(p>count){
			p=count;
		}
		// If the offset lies past all wrapped text, the loop ends one past the last line, so the
		// index is clamped to the last line.
		currentLine=currentLine>lines.length-1?lines.length-1:currentLine;
		this.lineIndex=currentLine;
		this.caretY=(scrollY+(lineHeight*lineIndex))+linePadding;
		this.charInLine=(p-count)+lines[lineIndex].length();
		if(charInLine>lines[lineIndex].length())
			charInLine=lines[lineIndex].length();
		this.caretOffset=this.font.stringWidth(lines[lineIndex].substring(0,charInLine));
		this.caretX=posX+padding+caretOffset;
		// The top text row sits one lineHeight below posY. A caret above that row scrolls the text
		// down onto it, and a caret below the box bottom scrolls the text up.
		if(caretY<posY+linePadding+lineHeight)
			scrollY+=posY+linePadding-caretY+lineHeight;
		else if(caretY>posY+height-linePadding)
			scrollY-=caretY-posY-height+linePadding;
		// caretY depends on scrollY, so it is computed again after scrolling.
		this.caretY=(scrollY+(lineHeight*lineIndex))+linePadding;
	}
	
	public void keyPressed(int keyCode,int gameAction){
		boolean releaseToNavigator=false;
		if(gameAction==Canvas.LEFT&&keyCode<0){
			cursorPos=cursorPos>0?cursorPos-1:0;
			dirty=true;
			cursorVisible=true;
		}else if(gameAction==Canvas.RIGHT&&keyCode<0){
			cursorPos=cursorPos<text.length()?cursorPos+1:text.length();
			dirty=true;
			cursorVisible=true;
		}else if(gameAction==Canvas.UP&&keyCode<0){
			if(lineIndex>0){
				// Up keeps the column: stepping back the previous line's length lands on the same
				// column there. If that line is shorter, stepping back charInLine stops at the
				// start of this line, which is the end of the previous one.
				int move=charInLine<=lines[lineIndex-1].length()
				?lines[lineIndex-1].length()
				:charInLine;
				cursorPos-=move;
			}else
				releaseToNavigator=true;
		}else if(gameAction==Canvas.DOWN&&keyCode<0){
			if(lineIndex<lines.length-1){
				// Down keeps the column by stepping forward this line's length. Example: line
				// "hello", column 4, next line "ab": 4>2, so the move is (5-4)+2=3, which ends at
				// the end of the next line.
				int move=charInLine>lines[lineIndex+1].length()
				?(lines[lineIndex].length()-charInLine)+lines[lineIndex+1].length()
				:lines[lineIndex].length();
				cursorPos+=move;
			}else
				releaseToNavigator=true;
		}else{
			super.keyPressed(keyCode, gameAction);
		}
		if(releaseToNavigator&& navigator!=null&&navigator.getItemCount()>1){
			this.selected=false;
			this.focused=false;
			cursorVisible=false;
			navigator.keyPressed(keyCode, gameAction);
		}
		// onShow locates the caret from pendingCursor, so it must be synced before the call.
		pendingCursor=cursorPos;
		onShow();
	}
}
