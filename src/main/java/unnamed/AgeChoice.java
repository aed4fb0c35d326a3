/*
 * An OptionField labelled "Age:" with six age ranges, from under 17 to over 40.
 */
package unnamed;

public class AgeChoice extends OptionField {

    public AgeChoice(int width) {
        super("Age:", width);
        addItem("< 17");
        addItem("17-20");
        addItem("21-25");
        addItem("26-30");
        addItem("31-40");
        addItem("> 40");
    }
}
