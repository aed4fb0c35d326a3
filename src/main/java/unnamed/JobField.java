/*
 * An option field labelled Job: with five fixed choices; the first is preselected.
 */
package unnamed;

public class JobField extends OptionField{

   public JobField(int width)
   {
	  super( "Job:", width );

	  addItem( "Pelajar" );
	  addItem( "Mahasiswa" );
	  addItem( "Pegawai" );
	  addItem( "Wiraswasta" );
	  addItem( "Lainnya" );
   }
}
