/*
 * Turns one incoming message stanza into a chat line on its own thread. run picks a display
 * nickname from the sender address. It then builds a TextFlow from either a subject change or the
 * body plus any styled span, and hands it to the chat canvas. The line is filed under the sender,
 * or under the recipient when the message is the user's own. buildMessageParts first has
 * replaceSmileys rewrite emoticon texts into '\b' index '\t' markers, then splits the body at
 * those markers into strings and emoticon images.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import javax.microedition.lcdui.Font;

public class IncomingMessageThread extends Thread{
	XmlElement stanza;

	IncomingMessageThread(XmlElement stanza){
		this.stanza = stanza;
	}

	public synchronized void run(){
		int canvasWidth = Buzzme.getScreenManager().getScreenWidth();
		TextFlow textFlow = null;
		Object[] textParts;

		String msgType = stanza.getAttribute("type");
		JabberId from = new JabberId(stanza.getAttribute("from"));
		String nickname;

		// In group chat from a conference address, the nickname is the resource part. When there
		// is no resource, the room's user part is shown in brackets instead.
		if ("groupchat".equals(msgType)) {
			if (from.isConference) {
				nickname = from.resource;
				if (nickname == null)
					nickname = "[" + from.user + "]";
			} else {
				nickname = from.user;
			}
		} else {
			nickname = from.user;
		}

		XmlElement bodyElement = stanza.findChild("body");
		
		if(bodyElement==null){
			XmlElement subjectElement = stanza.findChild("subject");
			
			if(subjectElement!=null){
				String subjectText = subjectElement.getText();
				// A subject change becomes an italic notice. The raw subject text is also appended
				// to the history kept under the room's bare address.
				textFlow = new TextFlow(canvasWidth - 20, '[' + from.user + "]: ", 0xFF, new Object[]{nickname + " topiknya: " + "\"jaga hati jaga sikap dan intropexi diri\"" + " dan," + subjectText},Font.STYLE_ITALIC,Font.SIZE_MEDIUM,0);
				BuzzChatCanvas.getInstance().appendMessage(from.getBare(), subjectText);
			}
		} else if (bodyElement != null) {
			// own conference messages are skipped unless they carry an "x" child
			if (!Settings.username.equals(nickname) || !from.isConference || stanza.findChild("x")!=null) {
				int fontStyle = Font.STYLE_PLAIN;
				int fontSize = Font.SIZE_MEDIUM;
				int colour = 0;
				int searchIndex = 0;
				int semicolonIndex;
				int colonIndex;
				String attr;
				String value;
				String fontSizeString;
				
				String msgBody = bodyElement.getText();
				XmlElement spanElement = bodyElement.findChild("span");
				
				if(spanElement!=null){
					String style = spanElement.getAttribute("style");
					
					// Reads the style as "name: value;" pairs and only reads declarations that end
					// with ';'. For example, "color:#ff0000;font-size:12pt" yields only the
					// colour.
					while((semicolonIndex = style.indexOf(';', searchIndex))!=-1){
						String declaration;
						colonIndex = (declaration = style.substring(searchIndex,semicolonIndex)).indexOf(':');
						
						if(colonIndex!=-1){
							attr = declaration.substring(0, colonIndex).trim();
							value = declaration.substring(colonIndex+1).trim();
							
							if (attr.equals("font-weight")) {
								if (value.equals("bold")) {
									fontStyle = Font.STYLE_BOLD;
								} else if (value.equals("plain")) {
									fontStyle = Font.STYLE_PLAIN;
								} else if (value.equals("italic")) {
									fontStyle = Font.STYLE_ITALIC;
								} else if (value.equals("underline")) {
									fontStyle = Font.STYLE_UNDERLINED;
								}
							} else if (attr.equals("color")) {
								try {
									String digits;
									digits = value.startsWith("#") ? value.substring(1) : value;
									// Parses hex digits with an optional leading '#', so "#00ff00"
									// gives 0x00FF00. Unparsable input keeps the previous colour.
									colour = Integer.parseInt(digits, 16);
								} catch (NumberFormatException nfe) {
									nfe.printStackTrace();
								}
							} else if (attr.equals("font-size")) {
								int pointSize;
								// The 9pt default maps to the small size whenever the value lacks
								// "pt" or fails to parse.
								pointSize = 9;
								
								if(value.indexOf("pt")!=-1){
									try{
										// Strips the last two characters as the unit, so "12pt"
										// becomes 12 and maps to the large size; exactly 10 maps
										// to medium.
										fontSizeString = value.substring(0, value.length() - 2);
										pointSize = Integer.parseInt(fontSizeString);
									}catch(NumberFormatException e){
										e.printStackTrace();
									}
								}
								
								if (pointSize < 10) {
									//int = SMALL
									fontSize=Font.SIZE_SMALL;
								} else if (pointSize == 10) {
									//int = MEDIUM
									fontSize=Font.SIZE_MEDIUM;
								} else {
									//int = LARGE
									fontSize=Font.SIZE_LARGE;
								}
							}
						}
						searchIndex = semicolonIndex + 1;
					}
					// The span's text is shown after the body's own text.
					msgBody += spanElement.getText();
				}

				textParts = buildMessageParts(msgBody);
				textFlow = new TextFlow(canvasWidth - 20, nickname + ": ", 0xFF, textParts,fontStyle,fontSize,colour);

				// For messages from the user's own account, the conversation key becomes the "to"
				// address so the line lands in the peer's tab. The inbox sound plays only for
				// messages from others.
				if(from.user.equals(Settings.username)){
					from = new JabberId(stanza.getAttribute("to"));
				}else if(Settings.soundEnabled && !Settings.username.equals(nickname)){
					Buzzme.midiPlayer.playInbox();
				}
			}
		}

		if (textFlow != null) {
			BuzzChatCanvas.getInstance().showMessage(from, textFlow);
		}
	}
	
	private Object[] buildMessageParts(String msgBody) {
		msgBody = replaceSmileys(msgBody);

		int smileyStart=0;
		char controlCharacter;
		int last = 0;

		// tokenize this message
		ItemList parts;
		parts=new ItemList();

		// A '\b' closes the plain text and marks where the index digits start. A '\t' ends the
		// marker and, if the digits name a valid emoticon, emits it and moves the cut point past
		// the marker.
		for (int i = 0; i < msgBody.length(); i++) {
			controlCharacter = msgBody.charAt(i);
			if (controlCharacter == '\b') {
				if (i != 0) { // not first character?
					// set part text
					parts.add(msgBody.substring(last, i));
				}
				// set mark
				smileyStart = i + 1;
			} else if (controlCharacter == '\t') {
				int index = smileyIndex(msgBody, smileyStart, i);
				if (index != -1) {
					last = i + 1;
					// add the smiley, falling back to its text
					try {
						// If the emoticon image cannot be obtained, its text form is used instead.
						parts.add(Settings.getEmoticon(index));
					} catch (Exception e) {
						parts.add(Settings.emoticonTexts[index]);
					}
				}
			}
		}
		// get rest of string
		String str = msgBody.substring(last);
		// Trailing text that is only whitespace is dropped.
		if (str.trim().length() > 0) {
			parts.add(str);
		}
		return parts.toArray();
	}

	private static int smileyIndex(String msgBody, int start, int end) {
		// An empty digit run returns -1, and so does a number outside the emoticon table.
		if (start >= end) {
			return -1;
		}
		try {
			int index = Integer.parseInt(msgBody.substring(start, end));
			return (index >= 0 && index < Settings.emoticonTexts.length) ? index : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private String replaceSmileys(String msg) {
		int last;
		int index;
		// Replaces each emoticon text in table order. Later entries search the already rewritten
		// string. For example, if entry 3 is ":)", then "hi :)" becomes "hi \b3\t".
		for (int i = 0; i < Settings.emoticonTexts.length; i++) {
			// a blank entry would match everywhere, without end
			if (Settings.emoticonTexts[i].length() == 0) continue;
			StringBuffer ret;
			last = 0;
			ret = new StringBuffer();
			while ((index = msg.indexOf(Settings.emoticonTexts[i], last)) != -1) {
				ret.append(msg.substring(last, index));
				ret.append('\b');
				ret.append(i);
				ret.append('\t');
				last = index + Settings.emoticonTexts[i].length();
			}
			ret.append(msg.substring(last));
			msg = ret.toString();
		}
		return msg;
	}
}
