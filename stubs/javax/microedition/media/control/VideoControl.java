/*
 * Stand-in for the phone camera's video control (JSR-135 MMAPI), which MicroEmulator 2.0.4
 * does not serve. Only the members the MIDlet calls (CameraScreen, SnapshotThread); the
 * stand-in camera in javax.microedition.media.Manager implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
