/*
 * An option field labelled Hair: with six fixed choices; the first one added becomes the initial
 * selection.
 */
package unnamed;

public class HairField extends OptionField{

   public HairField(int width)
   {
	  super( "Hair:", width );

	  addItem( "Lurus" );
	  addItem( "Ikal" );
	  addItem( "Keriting" );
	  addItem( "Kribo" );
	  addItem( "Botak" );
	  addItem( "Lainnya" );
   }
}
