/*
 * Builds an option field labelled "Location:" holding 33 fixed region names. They are added one
 * per call in the order written, so reordering or inserting a name changes the order the field
 * receives them in.
 */
package unnamed;

public class LocationChoice extends OptionField {

    public LocationChoice(int width) {
        super("Location:", width);
        addItem("Bali");
        addItem("Banten");
        addItem("Bengkulu");
        addItem("DIY");
        addItem("DKI Jakarta");
        addItem("Gorontalo");
        addItem("Jambi");
        addItem("Jabar");
        addItem("Jateng");
        addItem("Jatim");
        addItem("Kalbar");
        addItem("Kalsel");
        addItem("Kalteng");
        addItem("Kaltim");
        addItem("Bangk.&Bel.");
        addItem("Kep.Riau");
        addItem("Lampung");
        addItem("Maluku");
        addItem("Maluku Utr.");
        addItem("NAD");
        addItem("NTB");
        addItem("NTT");
        addItem("Papua");
        addItem("PapuaBarat");
        addItem("Riau");
        addItem("Sulbar");
        addItem("Sulsel");
        addItem("Sulteng");
        addItem("Sultenggr");
        addItem("Sulut");
        addItem("Sumbar");
        addItem("Sumsel");
        addItem("Sumut");
    }
}
