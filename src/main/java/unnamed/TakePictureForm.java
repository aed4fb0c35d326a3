/*
 * A form that sets the shared takingPicture flag when created. Its instruction text depends on
 * whether the platform reports snapshot encodings. When snapshots are supported, a Next command
 * leads to the camera screen; otherwise the right command is blank. Back clears the flag and
 * returns to the chat canvas.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

public class TakePictureForm extends FormItem implements ValueListener
{
	public TakePictureForm()
	{
		super("Take Picture", false, false);
        Settings.takingPicture = true;
		
        // A null video.snapshot.encodings property is taken to mean the platform offers no
        // snapshot capture.
        snapshotSupported =
        		System.getProperty("video.snapshot.encodings") != null;
		 
        String message;
		if (snapshotSupported)
		{
			message = "Silahkan buka tutup kamera anda. dan pencet Next";
		}
		else
		{
			message = "Silahkan mengunjungi web http://203.0.113.10:81 untuk mengupload foto kamu.";
		}
		/*
		 * text wrapping
		 */
        TextBlock block = new TextBlock(message, null, input.getWidth2()-20,
                                        input.getWidth2()-20, null, null, 0);
        input.addItem(block);

		commands.setLeftCommand("Back");
		if (snapshotSupported)
			commands.setRightCommand("Next");
		else
			commands.setRightCommand("");
		commands.setListener(this);
	}
	/**
	 * Flag that keeps track whether snapshots are supported
	 * by the underlying platform.
	 */
	private boolean snapshotSupported;

	public void onValueChanged(BaseItem item, String value)
	{
		// Any value other than "Back" opens the camera screen and leaves takingPicture set.
		if ("Back".equals(value))
		{
            Settings.takingPicture = false;
			Buzzme.show(BuzzChatCanvas.getInstance());
		}
		else
		{
            Buzzme.show(new CameraScreen());
		}
	}
}
