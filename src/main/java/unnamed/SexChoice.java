/*
 * Builds an option field labelled "Sex:" with two fixed choices.
 */
package unnamed;

public class SexChoice extends OptionField {

    public SexChoice(int width) {
        super("Sex:", width);
        addItem("Cowo");
        addItem("Cewe");
    }
}
