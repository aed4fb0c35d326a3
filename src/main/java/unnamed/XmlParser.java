/*
 * Parses a character stream into callbacks on a Listener: text between tags goes to onText, and
 * tags go to onStartElement and onEndElement with a Hashtable of attributes. parse alternates
 * parseText and parseTag until an AppException is thrown. That exception also signals the end:
 * closing the first tag seen throws one, as does running out of input, and parse catches it.
 * Element names are lowercased, and tags starting with ? are skipped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

public class XmlParser {

   private Reader reader;
   private Listener handler;
   private String rootTag = null;
   private StringBuffer textBuffer = new StringBuffer(16);

   private final HostHolder tagScanner = new HostHolder(this);
   private final HostHolder textScanner = new HostHolder(this);

   public XmlParser(Listener handler) {
	  this.handler = handler;
   }

   /**
    * Reads up to the delimiter, decoding the five named entities and decimal &#n; forms. For tags
    * the delimiter is >, and an unquoted space also ends the read, so parseTag gets one name or
    * attribute per call.
    */
   private String readUntil(int delimiter) throws IOException, AppException {
	  textBuffer.setLength(0);
	  int ch;
	  boolean entity = false;
	  boolean inString = false;
	  StringBuffer entityStr = null;
	  ch = readChar();
	  if (ch == -1) throw new AppException("End of input");
	  for (; ch != -1; ch = readChar()) {
		 if (((ch == delimiter) && !inString) || ((ch == ' ') && !inString && delimiter == '>')) {
			break;
		 }
		 switch (ch) {
			case '\'':
			case '"': {
			   // quotes delimit attribute values; in text they are plain characters
			   if (delimiter != '>') break;
			   inString = !inString;
			}
			continue;
			case '&': {
			   entity = true;
			   entityStr = new StringBuffer(6);
			}
			continue;
			case ';': {
			   if (entity) {
				  entity = false;
				  String name = entityStr.toString();
				  if (name.equals("amp")) {
					 ch = '&';
				  } else if (name.equals("apos")) {
					 ch = '\'';
				  } else if (name.equals("quot")) {
					 ch = '"';
				  } else if (name.equals("gt")) {
					 ch = '>';
				  } else if (name.equals("lt")) {
					 ch = '<';
				  } else if (entityStr.charAt(0) == '#') {
					 try {
						entityStr.deleteCharAt(0);
						ch = Integer.parseInt(entityStr.toString());
					 }
					 catch (Exception e) {
						ch = ' ';

					 }
				  }
			   }
			}
			break;
		 }
		 if (!entity) {
			textBuffer.append((char) ch);
		 }
		 else {
			entityStr.append((char) ch);
		 }
	  }
	  // The stopping character is kept unless it is a bracket or the end of input. A space that
	  // ends a tag piece therefore stays and tells parseTag that more pieces follow.
	  if (ch != '<' && ch != '>' && ch != -1) textBuffer.append((char) ch);
	  return textBuffer.toString();
   }

   private int readChar() throws IOException {
	  return reader.read();
   }

   private void parseTag() throws IOException, AppException {
	  boolean isStart = true;
	  boolean isEndTag = false;
	  boolean isNext;
	  String elm = null, key, value;
	  Hashtable attr = null;
	  do {
		 int start = 0;
		 int end;
		 String tagContent = readUntil('>');
		 end = tagContent.length();
		 if (tagContent.startsWith("/")) {
			isEndTag = true;
			start++;
		 }
		 // A trailing slash marks an empty element, which gets both start and end callbacks.
		 if (tagContent.endsWith("/")) {
			isStart = false;
			end--;
		 }
		 isNext = tagContent.endsWith(" ");
		 if (isNext) end--;
		 tagContent = tagContent.substring(start, end);

		 if (elm == null) {
			elm = tagContent.toLowerCase();
		 }
		 else {
			if (attr == null) attr = new Hashtable();
			int tl = tagContent.length();
			int eq = tagContent.indexOf('=');
			// A piece without = is skipped when more pieces follow; otherwise it ends the tag.
			if (eq == -1) {
			   if (isNext) continue;
			   else break;
			}
			key = tagContent.substring(0, eq);
			int b = ++eq;
			int e = tl;
			if (b < tagContent.length()) {
			   char ch = tagContent.charAt(b);
			   if ((ch == '"') || (ch == '\'')) b++;
			   ch = tagContent.charAt(e - 1);
			   if (((e > b) && (ch == '"')) || (ch == '\'')) e--;
			   value = tagContent.substring(b, e);
			   attr.put(key, value);
			}
			else {
			   attr.put(key, "");
			}
		 }
	  }
	  while (isNext);

	  if (elm.startsWith("?")) return;
	  String tagName = elm.toLowerCase();
	  if (!isEndTag) {
		 // The first start tag becomes the root, and closing it ends parsing.
		 if (rootTag == null) {
			rootTag = tagName;
		 }
		 handler.onStartElement(tagName, attr);
	  }
	  if (!isStart || isEndTag) {
		 handler.onEndElement(tagName);
		 boolean done = (((rootTag != null) && tagName.equals(rootTag)));
		 if (done) throw new AppException("End of stream");
	  }
   }

   private void parseText() throws IOException, AppException {
	  String text = readUntil('<');
	  handler.onText(text);

   }

   public void parse(InputStream stream) throws IOException {
	  parse(new InputStreamReader(stream, "UTF-8"));
   }

   public void parse(Reader reader) throws IOException {
	  this.reader = reader;
	  try {
		 while (true) {
			parseText();
			parseTag();
		 }
	  }
	  catch (AppException pe) {
		 pe.printStackTrace();
	  }
   }
}
