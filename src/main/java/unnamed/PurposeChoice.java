/*
 * An option field offering four fixed purpose choices, with index 0 first.
 */
package unnamed;

public class PurposeChoice extends OptionField{
	public PurposeChoice(int width){
		super("Purpose:",width);

		addItem("Cari temen");
		addItem("Cari pasangan");
		addItem("Just 4 Fun");
		addItem("Lainnya");
	}
}
