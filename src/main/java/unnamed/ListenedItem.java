package unnamed;

/**
 * An item that reports its values to one listener.
 */
public abstract class ListenedItem extends BaseItem
{
	protected ValueListener listener;

	public void setListener(ValueListener listener)
	{
		this.listener = listener;
	}
}
