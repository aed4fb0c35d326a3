// Stand-in for the chat service's server (see stubs/README.md): profiles, dating profiles and the
// user lists of Dating and New Info (tykom:iq:profile, dating, datingsearch, topuser, newmember,
// popular, events).
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Profiles {

    /** The profile's fields besides sex (Account.gender) and photo (Account.photo); numbers are the form's rows. */
    static final String[] PROFILE = {"realname", "height", "birthday", "location", "body", "age", "job", "purpose", "hair", "skin", "hobby", "about"};
    /** The dating profile's fields, as updateDatingProfile names them. */
    static final String[] DATING = {"age", "smoke", "hair", "body", "drink", "purpose", "location", "job"};
    /** A list holds at most this many users. */
    static final int LIST_SIZE = 20;

    private final ChatServer server;
    /** profile fields by nickname; a user without one has empty texts and zero numbers */
    public final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
    /** saved dating profiles by nickname, values in DATING's order */
    public final Map<String, int[]> dating = new HashMap<String, int[]>();
    /** how many times other users opened each user's profile: the Top User figure */
    public final Map<String, Integer> views = new HashMap<String, Integer>();

    Profiles(ChatServer server) {
        this.server = server;
    }

    static boolean serves(String ns) {
        return ns.equals("tykom:iq:profile") || ns.equals("tykom:iq:dating") || ns.equals("tykom:iq:datingsearch")
                || ns.equals("tykom:iq:topuser") || ns.equals("tykom:iq:newmember") || ns.equals("tykom:iq:popular")
                || ns.equals("tykom:iq:events");
    }

    void handle(Session s, Node iq, String ns) {
        String name = ns.substring("tykom:iq:".length());
        boolean set = "set".equals(iq.attr("type"));
        if ("profile".equals(name)) {
            if (set) {
                saveProfile(s, iq);
            } else {
                profile(s, iq);
            }
        } else if ("dating".equals(name)) {
            if (set) {
                saveDating(s, iq);
            } else {
                Node q = new Node("query");
                int[] d = dating.get(s.account.nick);
                for (int i = 0; i < DATING.length; i++) {
                    q.add(DATING[i], d == null ? "0" : "" + d[i]);
                }
                // the form shows the profile's skin on a row that it does not send back
                s.send(server.resultQuery(iq, q.add("skin", field(s.account.nick, "skin"))));
            }
        } else if ("datingsearch".equals(name)) {
            s.send(server.resultQuery(iq, users(matches(s.account.nick))));
        } else if ("topuser".equals(name)) {
            s.send(server.resultQuery(iq, users(ranked(views, s.account.nick))));
        } else if ("popular".equals(name)) {
            s.send(server.resultQuery(iq, users(ranked(friendCounts(), s.account.nick))));
        } else if ("newmember".equals(name)) {
            s.send(server.resultQuery(iq, users(newest(s.account.nick))));
        } else {
            s.send(server.resultQuery(iq, events()));
        }
    }

    String field(String nick, String key) {
        Map<String, String> p = profiles.get(nick);
        String value = p == null ? null : p.get(key);
        if (value != null) {
            return value;
        }
        return "realname".equals(key) || "hobby".equals(key) || "about".equals(key) ? "" : "0";
    }

    /** The asker's own profile, or the one its nick child names (which counts as a view). */
    private void profile(Session s, Node iq) {
        String nick = iq.child("query").childText("nick").toLowerCase();
        if (nick.length() == 0) {
            nick = s.account.nick;
        }
        Account a = server.accounts.get(nick);
        if (a == null) {
            s.send(server.error(iq, "404", "cancel", "item-not-found", "User " + nick + " ga ada"));
            return;
        }
        if (a != s.account) {
            views.put(nick, viewsOf(nick) + 1);
        }
        Node q = new Node("query").add("nick", nick).add("sex", "" + a.gender);
        for (String key : PROFILE) {
            q.add(key, field(nick, key));
        }
        Session o = server.sessions.get(nick);
        String status = o != null && o.available ? "online" + (o.status.length() > 0 ? " - " + o.status : "") : "offline";
        q.add("status", status).add("views", "" + viewsOf(nick));
        q.add("photo", a.photo == null ? "" : Base64.getEncoder().encodeToString(a.photo));
        s.send(server.resultQuery(iq, q));
    }

    private int viewsOf(String nick) {
        Integer n = views.get(nick);
        return n == null ? 0 : n.intValue();
    }

    private void saveProfile(Session s, Node iq) {
        Node q = iq.child("query");
        if (q.childText("hobby").trim().length() == 0 || q.childText("about").trim().length() == 0) {
            s.send(server.error(iq, "400", "modify", "bad-request", "Hoby dan About tidak boleh kosong"));
            return;
        }
        Map<String, String> p = new HashMap<String, String>();
        for (String key : PROFILE) {
            String value = q.childText(key).trim();
            p.put(key, "realname".equals(key) || "hobby".equals(key) || "about".equals(key) ? value : "" + number(value));
        }
        profiles.put(s.account.nick, p);
        s.account.gender = number(q.childText("sex")) == 1 ? 1 : 0;
        if (q.childText("photo").length() > 0) {
            s.account.photo = Base64.getDecoder().decode(q.childText("photo").trim());
        }
        s.send(server.resultQuery(iq, new Node("query")));
    }

    private void saveDating(Session s, Node iq) {
        Node q = iq.child("query");
        int[] d = new int[DATING.length];
        for (int i = 0; i < DATING.length; i++) {
            d[i] = (int) number(q.childText(DATING[i]));
        }
        dating.put(s.account.nick, d);
        s.send(server.resultQuery(iq, new Node("query")));
    }

    static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Users whose dating profiles match the asker's: both saved, the other sex, and at least half
     * of the dating fields equal; most equal fields first.
     */
    List<String> matches(String nick) {
        final Map<String, Integer> score = new LinkedHashMap<String, Integer>();
        int[] mine = dating.get(nick);
        for (Account a : server.accounts.values()) {
            int[] theirs = dating.get(a.nick);
            if (mine == null || theirs == null || a.gender == server.accounts.get(nick).gender) {
                continue;
            }
            int same = 0;
            for (int i = 0; i < DATING.length; i++) {
                same += mine[i] == theirs[i] ? 1 : 0;
            }
            if (same * 2 >= DATING.length) {
                score.put(a.nick, same);
            }
        }
        return ranked(score, nick);
    }

    /** Each user's count of friends (roster entries seen both ways): the Popular User figure. */
    Map<String, Integer> friendCounts() {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Account a : server.accounts.values()) {
            int n = 0;
            for (Account.Entry e : a.roster.values()) {
                n += e.to && e.from ? 1 : 0;
            }
            counts.put(a.nick, n);
        }
        return counts;
    }

    /** The users with a figure above 0, highest first (ties in account order), but the asker. */
    List<String> ranked(final Map<String, Integer> figure, String asker) {
        List<String> nicks = new ArrayList<String>();
        for (String nick : server.accounts.keySet()) {
            Integer n = figure.get(nick);
            if (n != null && n.intValue() > 0 && !nick.equals(asker)) {
                nicks.add(nick);
            }
        }
        Collections.sort(nicks, (x, y) -> figure.get(y) - figure.get(x));
        return nicks.size() > LIST_SIZE ? nicks.subList(0, LIST_SIZE) : nicks;
    }

    /** Accounts by creation, newest first, but the asker. */
    List<String> newest(String asker) {
        List<Account> all = new ArrayList<Account>(server.accounts.values());
        Collections.reverse(all);
        Collections.sort(all, (x, y) -> Long.compare(y.created, x.created));
        List<String> nicks = new ArrayList<String>();
        for (Account a : all) {
            if (!a.nick.equals(asker) && nicks.size() < LIST_SIZE) {
                nicks.add(a.nick);
            }
        }
        return nicks;
    }

    /** A user list: jid, gender and whether online. */
    private Node users(List<String> nicks) {
        Node q = new Node("query");
        for (String nick : nicks) {
            Session o = server.sessions.get(nick);
            q.add(new Node("user").set("jid", server.bare(nick)).set("gender", "" + server.accounts.get(nick).gender)
                    .set("status", o != null && o.available ? "online" : "offline"));
        }
        return q;
    }

    /** The rooms that users made (Rooms' store), newest first, with owner, occupant count and topic. */
    private Node events() {
        Node q = new Node("query");
        List<Rooms.Room> rooms = server.rooms.list();
        Collections.reverse(rooms);
        for (Rooms.Room r : rooms) {
            Node room = new Node("room").set("name", r.name).set("owner", r.owner).set("users", "" + r.occupants.size());
            room.text.append(r.topic);
            q.add(room);
        }
        return q;
    }
}
