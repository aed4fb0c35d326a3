/*
 * A plain record of one contact: address, nickname, subscription flag, online flag and status
 * text.
 */
package unnamed;

public class RosterItem {
    String jid;
    String nickname;
    boolean subscribed;
    boolean online;
    String status;
}
