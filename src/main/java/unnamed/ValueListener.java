/*
 * Callback through which an item reports a new string value.
 */
package unnamed;

public interface ValueListener {
	public abstract void onValueChanged(BaseItem sender,String value);
}
