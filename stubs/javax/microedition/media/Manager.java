/*
 * Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager (JSR-135), whose
 * createPlayer(String) returns null for every locator, so the phone camera is missing.
 * This class has the same name and comes first on the classpath. createPlayer for
 * "capture://video" gives the stand-in camera (CapturePlayer); everything else behaves
 * as MicroEmulator's Manager does: createPlayer(InputStream, String) hands audio to
 * MicroEmulator's SampledAudioPlayer (audio/x-wav, audio/basic, audio/mpeg) or
 * MidiAudioPlayer (audio/midi), playTone to its PCTone, and other locators and content
 * types give null.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	static final String CAPTURE_VIDEO_LOCATOR = "capture://video";

	private static PCTone pcTone;

	private Manager() {
	}

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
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
		if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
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
