/*
 * Carries one player event from the media listener to the display thread. It captures the owner,
 * player, event type and data when queued and, when run, passes them to MidiPlayer's static
 * dispatcher.
 */
package unnamed;

import javax.microedition.media.Player;

class PlayerEventTask implements Runnable {

    private final Player player;
    private final String eventType;
    private final Object eventData;
    private final MidiPlayer owner;

    PlayerEventTask(MidiPlayer owner, Player player, String eventType, Object eventData) {
        this.owner = owner;
        this.player = player;
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public void run() {
        MidiPlayer.dispatchPlayerEvent(owner, player, eventType, eventData);
    }
}
