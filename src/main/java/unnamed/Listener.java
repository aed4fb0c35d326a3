package unnamed;

import java.util.Hashtable;

/**
 * Receives the XML parser's events: a start tag with its attributes, a run of text, and an end tag.
 */
public interface Listener
{
	public void onRequest(String tagName, Hashtable attributes);
	public void onSelect(String text);
	public void onCancel(String tagName);
}
