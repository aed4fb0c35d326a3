// Stand-in for the chat service's server (see stubs/README.md): one account and what the server
// keeps for it.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Account {

    /** One roster entry: does the owner see the contact (to), does the contact see the owner (from). */
    public static class Entry {
        public boolean to;
        public boolean from;
        /** the owner asked to see the contact and has no answer yet */
        public boolean ask;

        public String subscription() {
            return to && from ? "both" : to ? "to" : from ? "from" : "none";
        }
    }

    public final String nick;
    public String password;
    /** 0 male, 1 female */
    public int gender;
    public int points;
    /** roster entries by the contact's nickname, in the order added */
    public final Map<String, Entry> roster = new LinkedHashMap<String, Entry>();
    /** stanzas that arrived while offline, delivered after the next initial presence */
    public final List<Node> offline = new ArrayList<Node>();
    /** the profile photo's bytes, null until one is set */
    public byte[] photo;
    /** when the account was made (New Member lists the newest first) */
    public final long created = System.currentTimeMillis();

    public Account(String nick, String password, int gender, int points) {
        this.nick = nick;
        this.password = password;
        this.gender = gender;
        this.points = points;
    }

    /** Parses "nick:password[:points[:m|f]]". */
    public static Account parse(String spec) {
        String[] p = spec.split(":");
        int points = p.length > 2 ? Integer.parseInt(p[2]) : 100;
        int gender = p.length > 3 && p[3].startsWith("f") ? 1 : 0;
        return new Account(p[0].toLowerCase(), p[1], gender, points);
    }

    public Entry entry(String contact, boolean create) {
        Entry e = roster.get(contact);
        if (e == null && create) {
            e = new Entry();
            roster.put(contact, e);
        }
        return e;
    }
}
