package unnamed;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
	public static String[] wrapText(String text, Font font,
		 int firstWidth, int restWidth) {
		return wrapText(text, font, firstWidth, restWidth, true);
	}


	/**
	 * Returns lines where the first fits firstWidth and the rest fit restWidth.
	 */
	public static String[] wrapText(String text, Font font,
		 int firstWidth,
		 int restWidth,
		 boolean wrapAtSpaces) {
		// might be a single line text
		if (firstWidth <= 0) {
			return new String[] { text };
		}
		
		boolean hasNewLines = text.indexOf('\n') != -1;
		
		// should we wrap at all?

		int fullWidth = font.stringWidth(text);
		// Text that fits and has no newline, or has at most one character, stays a single line.
		if ((fullWidth <= firstWidth && !hasNewLines)
			 		|| text.length() <= 1)
		{
			return new String[] { text };
		}
		
		// there's more than one line
		ItemList arrLines;
		arrLines = new ItemList();

		// should we also wrap at hard linebreaks?
		if (!hasNewLines) {
			wrapLine(text, font, fullWidth,
				firstWidth, restWidth, arrLines, wrapAtSpaces);
		} else {
			// split the string to process single lines (according to the linebreaks)
			char[] chars;
			String str;
			int width;
			int startPos;
			chars = text.toCharArray();

			startPos = 0;
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == '\n' || i == chars.length - 1) {
					str = null;
					/**
					 * We need to differ between the last line and the
					 * hard linebreaks
					 * because in hard linebreaks, the linebreak has to be
					 * removed from
					 * the text
					 */
					if (i == chars.length - 1 && chars[i] != '\n') {
						// The last piece keeps its final character unless it is a newline. Pieces
						// ending at '\n' drop the newline.
						str = new String(chars, startPos, i + 1 - startPos);
					} else {
						str = new String(chars, startPos, i - startPos);
					}

					width = font.stringWidth(str);
					// The first hard line is checked against firstWidth, the later ones against
					// restWidth.
					int lineWidth = arrLines.size() == 0 ? firstWidth : restWidth;
					if (width <= lineWidth) {
						arrLines.add(str);
					} else {
						wrapLine(str, font, width, lineWidth, restWidth,
							arrLines, wrapAtSpaces);
					}
					startPos = i + 1;
				}
			}
		}

		String[] wrappedText;
		wrappedText = new String[arrLines.size()];
		wrappedText = (String[]) arrLines.toArray(wrappedText);

		return wrappedText;
	}

	/**
	 * Greedy wrap that breaks at the last space or tab seen in the line, or mid-word if there is
	 * none.
	 */
	public static void wrapLine(String text, Font font, int fullWidth,
		 int firstWidth, int restWidth, ItemList arrLines,boolean wrapAtSpaces) 
	{
    	int offset = 0;

    	//store first space position and corresponding width to 
    	//cutoff at this position, if word wrapping is desired
    	int tempSpace = -1;
    	int tempWidthSpace = 0;

    	int totalW = 0;
    	int maxW = firstWidth;

    	char[] chars = text.toCharArray();
	    String currentLine;
    	
    	for (int j = 0; j < chars.length; j++) {
    		char c = chars[j];
    		totalW += font.charWidth(c);
    
    		if (c == '\n') {
    			//if the character is a linebreak cut off the current line.
    			currentLine = new String(chars, offset, j - offset);
    			arrLines.add(currentLine);
    			tempSpace = -1;
    			/**
    			 * also treat results after the linebreak as being in the middle of
    			 * a line. results from outside this method should not be handled
    			 * differentlywhether they are caused by a linebreak or not
    			 */
    			offset = j + 1;
    			totalW = 0;
    			maxW = restWidth;
    			j = offset;
							
    			continue;
    		}
				
    		// A line must stay strictly narrower than maxW.
    		if (totalW >= maxW) {
    			if (tempSpace == -1) {	//cut off bevor the character (character does not fit)
    				j--;
    				currentLine = new String(chars, offset, j + 1 - offset);
    				arrLines.add(currentLine);
    				offset = j + 1;
    				totalW = 0;
    			} else {	//cut off at the end of the last word (word wrapping)
    				// The width up to the space is removed, leaving the carried word's width. With
    				// a space at 30 and overflow at 52, the next line starts at 22.
    				totalW -= tempWidthSpace;
    				currentLine = new String(chars, offset, tempSpace - offset);
    				arrLines.add(currentLine);
    				offset = tempSpace + 1;
    				tempSpace = -1;
    			}
			    // Every line after the first is limited to restWidth.
			    maxW = restWidth;
    		} else if ((c == ' ' || c == '\t') && wrapAtSpaces) {
    			
    			//set word wrapping position
    			tempSpace = j;
    			tempWidthSpace = totalW;
    		}
    	}
    
    	//copy rest of string in buffer to array
    	currentLine = new String(chars, offset, chars.length - offset);
    	arrLines.add(currentLine);
	}
}
