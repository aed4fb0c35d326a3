package unnamed;

public class SettingsMenu extends Menu{

   public SettingsMenu( int width) {
	  super( width, true );
	  this.configure( false, 5 );
	  for (int i=0;i<9; i++)
		 this.add( Settings.labels[i],  Settings.getValue(i) );
   }
}
