/*
 * Stand-in for the phone camera (JSR-135 "capture://video"), which MicroEmulator 2.0.4 does
 * not serve: the Player that the stand-in Manager gives for capture://video. It is also
 * its own VideoControl. It shows no viewfinder (the direct video draws nothing on the
 * Canvas), and getSnapshot returns the bytes of the image file named by the system
 * property buzzme.camera.image, whatever encoding is asked for.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

class CapturePlayer implements Player, VideoControl {

	static final String IMAGE_PROPERTY = "buzzme.camera.image";

	private int state = UNREALIZED;
	private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();

	public void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException {
		prefetch();
		if (state != STARTED) {
			state = STARTED;
			notifyListeners(PlayerListener.STARTED, Long.valueOf(0));
		}
	}

	public void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			state = PREFETCHED;
			notifyListeners(PlayerListener.STOPPED, Long.valueOf(0));
		}
	}

	public void deallocate() {
		checkOpen();
		if (state == STARTED || state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		if (state != CLOSED) {
			state = CLOSED;
			notifyListeners(PlayerListener.CLOSED, null);
		}
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("live capture has no media time");
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/raw";
	}

	/**
	 * The count is ignored with no checks here. In MMAPI a count of 0 throws
	 * IllegalArgumentException, and a started or closed player throws IllegalStateException.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener playerListener) {
		if (playerListener != null) {
			listeners.addElement(playerListener);
		}
	}

	public void removePlayerListener(PlayerListener playerListener) {
		listeners.removeElement(playerListener);
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String controlType) {
		if ("VideoControl".equals(controlType)
				|| "javax.microedition.media.control.VideoControl".equals(controlType)) {
			return this;
		}
		return null;
	}

	// VideoControl

	public Object initDisplayMode(int mode, Object arg) {
		if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
			throw new IllegalArgumentException("stand-in camera: only USE_DIRECT_VIDEO on a Canvas");
		}
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) throws MediaException {
	}

	public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
	}

	public void setVisible(boolean visible) {
	}

	/**
	 * imageType is ignored and the file comes back byte for byte. A real MMAPI camera returns the
	 * snapshot encoded in the requested format.
	 */
	public byte[] getSnapshot(String imageType) throws MediaException {
		checkOpen();
		String name = System.getProperty(IMAGE_PROPERTY);
		if (name == null) {
			throw new MediaException("no camera image: system property " + IMAGE_PROPERTY + " is not set");
		}
		try {
			InputStream in = new FileInputStream(name);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new MediaException("cannot read camera image " + name + ": " + e.getMessage());
		}
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("player closed");
		}
	}

	private void notifyListeners(String event, Object data) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.elementAt(i).playerUpdate(this, event, data);
		}
	}
}
