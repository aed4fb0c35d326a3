/*
 * Takes a JPEG snapshot from the camera screen's video control off the UI thread. It then closes
 * and clears the player and control, and opens a crop screen on the image unless the chat canvas
 * is showing.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import javax.microedition.media.MediaException;

class SnapshotThread extends Thread {

	private final CameraScreen recorder;

	SnapshotThread(CameraScreen recorder) {
		this.recorder = recorder;
	}

	public void run() {
		try {
			byte[] snap = CameraScreen.getVideoControl(recorder).getSnapshot("encoding=jpeg");
			// The player is released only after the snapshot bytes are in hand.
			CameraScreen.getPlayer(recorder).close();
			CameraScreen.setPlayer(recorder, null);
			CameraScreen.setVideoControl(recorder, null);
			
			if(Buzzme.getCurrentScreen()!=BuzzChatCanvas.getInstance())
				Buzzme.show(new CropScreen(snap));
		} catch (MediaException me) {
			me.printStackTrace();
		}
	}
}
