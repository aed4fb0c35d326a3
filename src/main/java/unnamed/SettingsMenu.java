/*
 * A menu of the first nine emoticon texts with their images, with a scroll limit of 5.
 */
package unnamed;

public class SettingsMenu extends Menu{

   public SettingsMenu( int width) {
	  super( width, true );
	  this.setScrollLimit( false, 5 );
	  for (int i=0;i<9; i++)
		 this.addItem( Settings.emoticonTexts[i],  Settings.getEmoticon(i) );
   }
}
