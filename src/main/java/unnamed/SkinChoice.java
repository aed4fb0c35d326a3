package unnamed;

public class SkinChoice extends OptionField
{

    public SkinChoice(int selected)
	{
		// Skins are listed in this order, so selected positions follow it.
		super("Skin:", selected);
		addItem("Putih");
		addItem("Hitam manis");
		addItem("Coklat");
		addItem("Kuning langsat");
	}
}
