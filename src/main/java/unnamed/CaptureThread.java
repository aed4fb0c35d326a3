/*
 * Runs the camera start-up off the calling thread through CameraScreen.runCapture.
 */
package unnamed;

class CaptureThread extends Thread {

  private final CameraScreen screen;

  CaptureThread(CameraScreen screen) {
	 this.screen = screen;
  }

  public void run() {
	 CameraScreen.runCapture(screen);
  }
}
