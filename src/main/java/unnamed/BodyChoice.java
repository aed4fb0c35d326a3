/*
 * Builds an option field labelled "Body:" with five fixed choices, added in the order written.
 */
package unnamed;

public class BodyChoice extends OptionField {

    public BodyChoice(int width) {
        super("Body:", width);
        addItem("Kurus");
        addItem("Proporsional");
        addItem("Langsing");
        addItem("Athletis");
        addItem("Chubby");
    }
}
