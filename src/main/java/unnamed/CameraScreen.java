/*
 * Shows a live camera viewfinder between a title bar and a Capture/Exit command panel. The
 * constructor marks the screen busy and starts a CaptureThread, which calls back through
 * runCapture into startCapture to create, start and place the video player. Exit closes the player
 * and returns to the chat canvas. Capture, from the soft key or fire, sets the busy flag again and
 * starts a SnapshotThread, which reaches the player and video control through the static
 * accessors. The busy flag both draws the wait message and blocks a second capture while one is
 * running.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class CameraScreen extends Screen implements ValueListener {
   ChoiceItem titleBar = new ChoiceItem("Take Picture", null, width,
		 1, new int[] {0xffffff, 0x1a1ff2, 0x0000ff});

   private Player player;
   private VideoControl videoControl;
   CommandPanel commands;
   private boolean processing;
   private boolean exited;

   public CameraScreen() {
	  titleBar.setPosition(0, 0);
	  commands = new CommandPanel(width);
	  commands.setPosition(0, height - commands.getHeight2());
	  commands.setOwner(this);
	  commands.setListener(this);
	  commands.setRightCommand("Exit");
	  commands.setLeftCommand("Capture");
	  // Set before the thread starts, so the first paint shows the wait message while the camera
	  // opens.
	  processing = true;
	  Thread captureThread = new CaptureThread(this);
	  captureThread.start();
   }

   // Synchronized with Exit, which either closes the started player or comes first and stops the
   // camera from starting.
   private synchronized void startCapture() {
	  if (exited)
		 return;
	  try {
		 player = Manager.createPlayer("capture://video");

		 player.realize();

		 videoControl = (VideoControl) player.getControl("VideoControl");
		 player.start();

		 videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
			   Buzzme.getScreenManager() );

		 try {

			videoControl.setDisplayLocation(5,
			   titleBar.getHeight2() + 5);

			// The preview sits 5 pixels inside the area between the two bars. For example, a 240
			// by 320 screen with bars of 20 and 30 gives a 230 by 260 view.
			videoControl
			   .setDisplaySize(width - 10, height - titleBar.getHeight2()
							   - commands.getHeight2() - 10);

		 }
		 catch (MediaException me) {
			// When the device rejects the custom location or size, the preview falls back to full
			// screen, and a failure there is ignored.
			try {
			   videoControl.setDisplayFullScreen(true);
			}
			catch (MediaException mediaexception) {
			   ;
			}
		 }
		 videoControl.setVisible(true);

	  }
	  catch (IOException ioe) {
		 ioe.printStackTrace();
	  }
	  catch (MediaException e) {
		 e.printStackTrace();
	  }
	  // Cleared even after an open failure caught above, so the wait message goes away and Capture
	  // works again.
	  processing = false;
	  show();
   }

   public boolean update() {
	  return false;
   }

   public void paint(Graphics g) {
	  g.setColor(0xffffff);
	  g.fillRect(0, 0, width, height);
	  titleBar.paint(g);
	  if (processing) {
		 g.setColor(0xffffff);
		 String message = "Process Image";
		 final Font font = Font.getFont(Font.FACE_MONOSPACE,
			   Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		 int sw = font.stringWidth(message);
		 int x = (width - sw) / 2;
		 int y = titleBar.getHeight2() + (height - titleBar.getHeight2()
			 - commands.getHeight2() - font.getHeight()
			 - 10) / 2;
		 g.fillRect(x - 5, y, sw + 10, font.getHeight() + 10);
		 g.setColor(0x0000ff);
		 g.setFont(font);
		 g.drawString(message, x, y + 5, 0);
	  }
	  commands.paint(g);
   }

   public void handleKey(int keyCode, int type) {
	  commands.keyPressed(keyCode, type);
	  // Fire counts as Capture only when the command panel did not consume the key.
	  if (!commands.handled && type == Canvas.FIRE) {
		 onValueChanged(commands, "Capture");
	  }
   }

   public synchronized void onValueChanged(BaseItem item, String value) {
	  if ("Exit".equals(value)) {
		 exited = true;
		 if (player != null) {
			player.close();
		 }
		 player = null;
		 videoControl = null;
		 Buzzme.show(BuzzChatCanvas.getInstance());
		 Settings.takingPicture = false;
	  } else {
		 // Requests are dropped while a camera start or capture is still in progress.
		 if (processing)
			return;

		 processing = true;
		 show();
		 new SnapshotThread(this).start();

	  }
   }

   // Static accessors for the helper threads
   static void runCapture(CameraScreen screen) {
	  screen.startCapture();
   }

   static VideoControl getVideoControl(CameraScreen screen) {
	  return screen.videoControl;
   }

   static Player getPlayer(CameraScreen screen) {
	  return screen.player;
   }

   static Player setPlayer(CameraScreen screen, Player player) {
	  screen.player = player;
	  return player;
   }

   static VideoControl setVideoControl(CameraScreen screen, VideoControl videoControl) {
	  screen.videoControl = videoControl;
	  return videoControl;
   }
}
