package unnamed;

import java.util.Hashtable;

/**
 * Receives request, select and cancel events, each with a string argument.
 */
public interface Listener
{
	public void onRequest(String param, Hashtable ht);
	public void onSelect(String href);
	public void onCancel(String carry);
}
