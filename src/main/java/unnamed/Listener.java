package unnamed;

import java.util.Hashtable;

/**
 * Receives the XML parser's events: a start tag with its attributes, a run of text, and an end tag.
 */
public interface Listener
{
	public void onStartElement(String tagName, Hashtable attributes);
	public void onText(String text);
	public void onEndElement(String tagName);
}
