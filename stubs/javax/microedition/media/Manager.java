/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager (JSR-135), whose
 * createPlayer(String) returns null for every locator, so the phone camera is missing.
 * This class has the same name and comes first on the classpath. createPlayer for
 * "capture://video" gives the stand-in camera (CapturePlayer); createPlayer(InputStream,
 * "audio/midi") hands the sound to MicroEmulator's MidiAudioPlayer, and playTone (which
 * MicroEmulator's PCTonePlayer calls) to its PCTone. Other locators and content types give null.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

	static final String CAPTURE_VIDEO_LOCATOR = "capture://video";

	private static PCTone pcTone;

	private Manager() {
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		if (locator.startsWith(CAPTURE_VIDEO_LOCATOR)) {
			return new CapturePlayer();
		}
		return null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if ("audio/midi".equals(type)) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		if (pcTone == null) {
			pcTone = new PCTone();
		}
		pcTone.play(note, duration, volume);
	}
}
