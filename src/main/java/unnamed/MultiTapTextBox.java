/*
 * Multi-tap keypad editing shared by the text boxes. Digit and '*' keys map to character sets: a
 * new key inserts a character, and the same key again within 500 ms replaces that character with
 * the next one in its set. The text, cursorPos and input mode are kept here. '#' cycles the mode
 * through lower case, one capital, upper case and digits. drawIndicator shows the mode together
 * with the number of characters left.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MultiTapTextBox extends BaseItem {
	protected final String zeroKeyChars=" \n0";
	protected final String oneKeyChars="\n.,;:!?1@_-`~^<>[](){}#$%*&|/\\+=1";
	protected final String keyChars2="abc2\u00c4\u00c5\u00c0\u00c1\u00c2\u00c3\u00c6\u00df\u00c7\u00e7\u00e4\u00e5\u00e0\u00e1\u00e2\u00e3\u00e62";
	protected final String keyChars3="def3\u00d0\u00c8\u00c9\u00ca\u00cb\u00e8\u00e9\u00ea\u00eb3";
	protected final String keyChars4="ghi4\u00cc\u00cd\u00ce\u00cf\u00ec\u00ed\u00ee\u00ef4";
	protected final String keyChars5="jkl5\u00a0?\u00b7\u00ad\u00b4\u00b8\u00f7\u00b1\u00b9\u00b2\u00b3\u00b0\u00ba\u00aa\u00a8\u00ac\u00af\u00bd\u00bc\u00be5";
	protected final String keyChars6="mno6\u00d1\u00f1n\u00d2\u00d3\u00d4\u00d5\u00d6\u00d8\u00f6\u00f8\u00f2\u00f3\u00f4\u00f5\u00f06";
	protected final String keyChars7="pqrs7\u00a4\u00a3\u00a2\u00a5\u00a7\u00a9\u00ae\u00bf\u00a1\u00b5\u00fe\u00bb\u00ab\u00a6\u00b67";
	protected final String keyChars8="tuv8\u00d9\u00da\u00db\u00f9\u00fa\u00fb\u00fc8";
	protected final String keyChars9="wxyz9\u00d7\u00dd9";
	protected final String starKeyChars=" \"'0\u00c6\u00b4\u00bf\u00ef\u00c3\u00c5\u00df\u00a3\u00dd\u00d8\u00d5\u00cf\u00cb\u00dc\u00d1\u00d6\u00c7\u00f1\u00a2\n";
	// characters cycled by keys 0-9; index 10 is used for the '*' key
	protected final String[] keyCharSets={zeroKeyChars,oneKeyChars,keyChars2,keyChars3,keyChars4,keyChars5,keyChars6,keyChars7,keyChars8,keyChars9,starKeyChars};
	/**
	 * A key code equal to this value or to its negation deletes the character before the cursor.
	 */
	public int clearKeyCode=-8;
	protected boolean shiftPending=false;
	protected int maxLength=500;
	protected int anchorPosition=0;
	protected int cursorPos=0;
	/**
	 * Starts at -1 so the first press steps it to index 0.
	 */
	protected int charIndex=-1;
	protected long lastKeyTime=0;
	protected int lastKeyIndex;
	protected int inputMode=1;
	public boolean hashPressed=false;
	protected String text="";
	protected int padding;
	int indicatorWidth;
	int indicatorHeight;
	boolean blinkToggled;
	boolean cursorVisible;
	protected int cursorWidth;
	protected Font font;
	protected int textColor=0xFF;
	protected String label;
	boolean numericOnly=false;
	boolean enabled=true;
	private int blinkCounter;
	public Font indicatorFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	public int indicatorColor=0xFF;
	protected ItemGroup navigator;
	
	public MultiTapTextBox(String label,int width){
		this.label=label;
		this.width=width;
		padding=4;
		font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		cursorWidth=font.charWidth('|');
		// One text row tall, doubled when a label is drawn above it.
		height=font.getBaselinePosition()+2+4;
		if(this.label!=null)
			height+=height;
	}
	
	public void lockNumeric(){
		this.numericOnly=true;
		this.inputMode=4;
	}
	
	public void setTextColor(int c){
		textColor=c;
	}
	
	public void keyPressed(int keyCode,int gameAction){
		hashPressed=false;
		if(!enabled)
			return;
		if(keyCode==clearKeyCode||keyCode==-clearKeyCode){
			deleteChar();
			return;
		}
		
		if(keyCode=='#'&&!numericOnly){
			dirty=true;
			hashPressed=true;
			// Modes run 1 to 4 and wrap back to 1; with numericOnly set the mode stays at 4.
			inputMode++;
			if(inputMode>4)
				inputMode=1;
			return;
		}

		int idx;
		if((keyCode>='0'&&keyCode<='9')||keyCode=='*'){
			if(keyCode=='*')
				idx=10;
			else
				idx=keyCode-'0';
			// charIndex advances and wraps at the set length before the timing check; the branches
			// that start a new character reset it to 0.
			charIndex++;
			if(charIndex>=keyCharSets[idx].length()){
				charIndex=0;
			}
			// A press within 500 ms of the last one counts as a repeat.
			if(System.currentTimeMillis()-lastKeyTime<500){
				if(inputMode==4){
					if(idx==10)
						return;
					insertChar(keyCharSets[idx].charAt(keyCharSets[idx].length()-1));
				}else if(lastKeyIndex==idx){
					// Repeating a key cycles the character before the cursor: pressing 2 three
					// times quickly gives 'a', then 'b', then 'c'.
					replaceChar(applyCase(keyCharSets[idx].charAt(charIndex)));
					lastKeyIndex=idx;
				}else{
					charIndex=0;
					lastKeyIndex=idx;
					// In mode 2 the first capital arms shiftPending, so the next character started
					// with a different key drops back to lower case.
					if(shiftPending&&inputMode==2){
						inputMode=1;
						shiftPending=false;
					}
					insertChar(applyCase(keyCharSets[idx].charAt(0)));
				}
			}else{
				if(inputMode==4)
					insertChar(keyCharSets[idx].charAt(keyCharSets[idx].length()-1));
				else{
					charIndex=0;
					if(shiftPending&&inputMode==2){
						inputMode=1;
						shiftPending=false;
					}
					insertChar(applyCase(keyCharSets[idx].charAt(0)));
				}
				lastKeyIndex=idx;
			}
			lastKeyTime=System.currentTimeMillis();
			cursorVisible=true;
			dirty=true;
		}
	}
	
	protected void insertChar(char c){
		// At maxLength the character is dropped without notice.
		if(text.length()<maxLength){
			text=text.substring(0,cursorPos)+c+(text.substring(cursorPos));
			cursorPos++;
		}
	}
	
	protected void replaceChar(char c){
		if(cursorPos>0)
			text=text.substring(0,cursorPos-1)+c+text.substring(cursorPos);
	}
	
	private void deleteChar(){
		if(cursorPos<=0)
			return;
		if(!enabled)
			return;
		// The post-decrement cuts at the old cursor: text "abc" with the cursor at 2 becomes "ac"
		// with the cursor at 1.
		text=text.substring(0,cursorPos-- -1)+text.substring(cursorPos+1);
	}
	
	public void backspace(){
		deleteChar();
		onShow();
	}

	public boolean update(){
		if(!selected)
			return false;
		// While selected, cursorVisible flips on every fifth call, and only that call returns
		// true.
		blinkCounter=(blinkCounter+1)%5;
		if(blinkCounter==0){
			cursorVisible=!cursorVisible;
			blinkToggled=true;
			return true;
		}
		return false;
	}
	
	private char applyCase(char c){
		// Mode 1 forces lower case; modes 2 to 4 force upper case, and mode 2 also arms
		// shiftPending for one capital.
		if(inputMode==1){
			if(c>='A'&&c<='Z')
				return (char) (c+32);
		}else{
			if(c>='a'&&c<='z')
				c=(char) (c-32);
			if(inputMode==2)
				shiftPending=true;
		}
		return c;
	}

	
	public void drawIndicator(int x,int y,Graphics g){
		// The indicator shows the characters left before maxLength, a separator, and the mode
		// label.
		String count=(maxLength-text.length())+"|";
		String status;
		switch(inputMode){
		case 1:
			status=count+"ab";
			break;
		case 2:
			status=count+"Ab";
			break;
		case 3:
			status=count+"AB";
			break;
		default:
			status=count+"12*";
			break;
		};
		g.setFont(indicatorFont);
		int w=indicatorFont.stringWidth(status);
		// This height uses the body font, not indicatorFont.
		indicatorHeight=font.getBaselinePosition()+2+(2);
		g.setColor(0xffffff);
		indicatorWidth=4+w;
		// Subtracting the text width right-aligns the indicator so it ends near the given x.
		x-=w;
		g.setColor(indicatorColor);
		g.drawString(status,x+2,y+1,0);
	}
	
	public int getIndicatorHeight(){
		return indicatorHeight;
	}

	public void toggleSelected(){
		selected=!selected;
		cursorVisible=selected;
		dirty=true;
	}
	
	public void paint(Graphics g){
		if(this.label!=null){
			g.setColor(0xff00ff);
			g.setFont(font);
			g.drawString(this.label,posX,posY,0);
		}
	}
	
	
	public void setText(String s){
		text=s;
		// New text always puts the cursor back at the start before the layout is recomputed.
		cursorPos=0;
		this.dirty=true;
		onShow();
	}
	
	public String getText(){
		return text;
	}

	public void setNavigator(ItemGroup newNavigator){
		navigator=newNavigator;
	}
	
	public void setEnabled(boolean enable){
		enabled=enable;
	}
}
