/*
 * An option field labelled "Skin:" with four fixed choices, in this order.
 */
package unnamed;

public class SkinChoice extends OptionField
{

    public SkinChoice(int width)
	{
		super("Skin:", width);
		addItem("Putih");
		addItem("Hitam manis");
		addItem("Coklat");
		addItem("Kuning langsat");
	}
}
