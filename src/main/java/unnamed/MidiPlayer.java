/*
 * Plays a bundled MIDI resource through the media API and handles player events on the display
 * thread. play stops any current player, then creates and starts a new one, registers itself as
 * its listener and sets the volume. playerUpdate wraps each event in a PlayerEventTask on the
 * display's serial queue, which calls back into handlePlayerEvent. Both play and handlePlayerEvent
 * synchronize on this object, and the looping flag decides whether end of media restarts or stops
 * playback.
 */
package unnamed;

import com.dream.buzzme2.Buzzme;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements PlayerListener {

    private Player player = null;
    private VolumeControl volumeControl = null;
    private boolean looping = false;

    public void playInbox() {
        play(getClass().getResourceAsStream("/inbox.mid"), false);
    }

    private synchronized void play(InputStream input, boolean loop) {
        // The looping flag is set before the old player is stopped. Any failure while creating,
        // starting or setting the volume is ignored.
        looping = loop;
        stopPlayer();
        try {
            player = Manager.createPlayer(input, "audio/midi");
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            player.start();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // The volume comes from the shared setting and is applied after playback has started.
            volumeControl.setLevel(Settings.volume);
        } catch (Exception e) {
        }
    }

    public void stopPlayer() {
        try {
            if (player != null) {
                // The listener is removed first, so stopping and closing this player send no
                // further events here.
                player.removePlayerListener(this);
                player.stop();
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Events arrive on the media thread; callSerially moves the handling onto the display's
        // event thread.
        Display.getDisplay(Buzzme.instance).callSerially(new PlayerEventTask(this, player, event, eventData));
    }

    private synchronized void handlePlayerEvent(Player player, String event, Object eventData) {
        System.out.println("Event: " + event);
        // An event queued by an earlier player must not stop the one playing now.
        if (player != this.player) return;
        if (event == PlayerListener.END_OF_MEDIA) {
            // When looping, the same player is realized, prefetched and started again, and
            // failures are ignored.
            if (looping) {
                try {
                    player.realize();
                    player.prefetch();
                    player.start();
                } catch (Exception ex) {
                }
            } else {
                stopPlayer();
            }
        } else if (event == PlayerListener.CLOSED) {
            // A CLOSED event for the current player clears both references, so later calls see no
            // player.
            volumeControl = null;
            this.player = null;
        }
    }

    /**
     * Static entry point that PlayerEventTask uses to reach the private handler.
     */
    static void dispatchPlayerEvent(MidiPlayer owner, Player player, String event, Object eventData) {
        owner.handlePlayerEvent(player, event, eventData);
    }
}
