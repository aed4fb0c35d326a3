package unnamed;

/**
 * An item with a text of its own; ChoiceList reads its rows through it.
 */
public abstract class LabeledItem extends BaseItem
{
	public abstract String getText();
}
