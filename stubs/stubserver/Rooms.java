// Stand-in for the chat service's server (see stubs/README.md): chat rooms at conference.<domain>.
// Each room keeps its owner, topic, member limit, password, occupants and bans and enforces them;
// joining and leaving are presences to room@conference.<domain>/nick, topics and group messages
// are groupchat messages, and the rest are the tykom:iq:room* queries.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Rooms {

    static final String MUC_USER = "http://jabber.org/protocol/muc#user";

    /** One room; occupants by nickname, in join order. */
    public static class Room {
        public final String name;
        public final String owner;
        public String topic = "";
        /** the member limit (the client's default setting is 30) */
        public int max = 30;
        public boolean usePassword;
        public String password = "";
        public final Map<String, Session> occupants = new LinkedHashMap<String, Session>();
        /** banned nicknames, in ban order */
        public final List<String> bans = new ArrayList<String>();

        Room(String name, String owner) {
            this.name = name;
            this.owner = owner;
        }
    }

    private final ChatServer server;
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();

    Rooms(ChatServer server) {
        this.server = server;
    }

    /** The rooms in the order they were made, each with its owner and topic. */
    public List<Room> list() {
        synchronized (server) {
            return new ArrayList<Room>(rooms.values());
        }
    }

    /** Is this address the room service or one of its rooms? */
    boolean isRoom(String to) {
        return ChatServer.hostOf(to).equals("conference." + server.domain);
    }

    private String jid(Room r) {
        return r.name + "@conference." + server.domain;
    }

    /////////////////////////////////////////////////////
    // Presence and messages
    /////////////////////////////////////////////////////

    void stanza(Session s, Node st) {
        Room r = rooms.get(ChatServer.nickOf(st.attr("to")));
        if ("message".equals(st.name)) {
            message(s, r, st);
        } else if (r != null && "unavailable".equals(st.attr("type"))) {
            leave(r, s.account.nick, null);
        } else if (st.attr("type").length() == 0) {
            join(s, r, st);
        }
    }

    /** Enters the room: bans, password and the member limit decide; the occupants see each other. */
    private void join(Session s, Room r, Node p) {
        String nick = s.account.nick;
        Node x = p.child("x");
        String password = x == null ? "" : x.childText("password");
        if (r == null) {
            s.send(server.error(p, "404", "cancel", "item-not-found", "Room " + ChatServer.nickOf(p.attr("to")) + " ga ada"));
        } else if (r.bans.contains(nick)) {
            s.send(server.error(p, "403", "auth", "forbidden", "Kamu di-ban dari room " + r.name));
        } else if (r.usePassword && !r.password.equals(password)) {
            s.send(server.error(p, "401", "auth", "not-authorized", "Password room " + r.name + " salah"));
        } else if (!r.occupants.containsKey(nick) && r.occupants.size() >= r.max) {
            s.send(server.error(p, "503", "wait", "service-unavailable", "Room " + r.name + " penuh (max " + r.max + ")"));
        } else {
            r.occupants.put(nick, s);
            for (Session o : r.occupants.values()) {
                // the newcomer learns who is in, itself last; the others see the newcomer
                if (o != s) {
                    o.send(presence(r, nick).set("to", o.jid()));
                    s.send(presence(r, o.account.nick).set("to", s.jid()));
                }
            }
            Node self = presence(r, nick).set("to", s.jid());
            self.child("x").add(new Node("status").set("code", "110"));
            s.send(self);
            if (r.topic.length() > 0) {
                s.send(new Node("message").set("type", "groupchat").set("from", jid(r) + "/" + r.owner).set("to", s.jid()).add("subject", r.topic));
            }
        }
    }

    /** An occupant's presence as the room sends it: its affiliation and role. */
    private Node presence(Room r, String nick) {
        Node item = new Node("item").set("affiliation", nick.equals(r.owner) ? "owner" : r.bans.contains(nick) ? "outcast" : "none")
                .set("role", nick.equals(r.owner) ? "moderator" : "participant");
        return new Node("presence").set("from", jid(r) + "/" + nick).add(new Node("x").set("xmlns", MUC_USER).add(item));
    }

    /**
     * The occupant leaves (code null), or is removed with status 307 (kicked) or 301 (banned) and
     * a reason, and is told so too; the others see it go.
     */
    private void leave(Room r, String nick, String code, String... reason) {
        Session gone = r.occupants.remove(nick);
        if (gone == null) {
            return;
        }
        Node p = presence(r, nick).set("type", "unavailable");
        Node item = p.child("x").child("item").set("role", "none");
        List<Session> told = new ArrayList<Session>(r.occupants.values());
        if (code != null) {
            item.add(new Node("actor").set("nick", r.owner)).add("reason", reason[0]);
            p.child("x").add(new Node("status").set("code", code));
            told.add(gone);
        }
        for (Session o : told) {
            o.send(p.set("to", o.jid()));
        }
    }

    /** A group message goes to every occupant, the sender too; a subject (owner only) sets the topic. */
    private void message(Session s, Room r, Node m) {
        String nick = s.account.nick;
        if (r == null || r.occupants.get(nick) != s) {
            s.send(server.error(m, "406", "modify", "not-acceptable", "Kamu ga ada di room " + ChatServer.nickOf(m.attr("to"))));
            return;
        }
        Node out = new Node("message").set("type", "groupchat").set("from", jid(r) + "/" + nick);
        if (m.child("subject") != null) {
            if (!nick.equals(r.owner)) {
                s.send(server.error(m, "403", "auth", "forbidden", "Cuma satpam room yang boleh ganti topik"));
                return;
            }
            r.topic = m.childText("subject");
            out.add("subject", r.topic);
        } else {
            out.children.addAll(m.children);
            // the room's mark on what it relays, which lets the sender's client show its own copy
            out.add(new Node("x").set("xmlns", MUC_USER));
        }
        for (Session o : r.occupants.values()) {
            o.send(out.set("to", o.jid()));
        }
    }

    /** The session ended: it leaves every room it was in. */
    void gone(Session s) {
        for (Room r : rooms.values()) {
            if (s.account != null && r.occupants.get(s.account.nick) == s) {
                leave(r, s.account.nick, null);
            }
        }
    }

    /////////////////////////////////////////////////////
    // tykom:iq:room* queries
    /////////////////////////////////////////////////////

    void iq(Session s, Node iq, String ns) {
        String name = ns.substring("tykom:iq:room".length());
        Node q = iq.child("query");
        if ("list".equals(name)) {
            Node list = new Node("query");
            for (Room r : rooms.values()) {
                list.add(new Node("room").set("jid", jid(r)).set("owner", r.owner).set("topic", r.topic)
                        .set("password", r.usePassword ? "1" : "0").set("member", r.max < 30 ? "1" : "0"));
            }
            s.send(server.resultQuery(iq, list));
            return;
        }
        if ("create".equals(name)) {
            create(s, iq, q.childText("name").toLowerCase());
            return;
        }
        Room r = rooms.get(ChatServer.nickOf(iq.attr("to")));
        if (r == null) {
            s.send(server.error(iq, "404", "cancel", "item-not-found", "Room " + ChatServer.nickOf(iq.attr("to")) + " ga ada"));
        } else if (!s.account.nick.equals(r.owner)) {
            s.send(server.error(iq, "403", "auth", "forbidden", "Cuma satpam room " + r.name + " yang boleh"));
        } else if ("config".equals(name)) {
            config(s, iq, r, q);
        } else if ("kick".equals(name) || "ban".equals(name)) {
            remove(s, iq, r, q.childText("nick").toLowerCase(), q.childText("reason"), "ban".equals(name));
        } else if ("bans".equals(name)) {
            Node list = new Node("query");
            for (String nick : r.bans) {
                list.add("user", nick);
            }
            s.send(server.resultQuery(iq, list));
        } else if ("unban".equals(name)) {
            String nick = q.childText("nick").toLowerCase();
            if (!r.bans.remove(nick)) {
                s.send(server.error(iq, "404", "cancel", "item-not-found", nick + " ga di-ban di room " + r.name));
                return;
            }
            s.send(server.resultQuery(iq, new Node("query").add("nick", nick)));
        } else {
            s.send(server.error(iq, "501", "cancel", "feature-not-implemented", "Belum ada"));
        }
    }

    /** A new room, owned by the asker: a name of letters, digits and _ that no room has yet. */
    private void create(Session s, Node iq, String name) {
        if (name.length() == 0 || !name.matches("[a-z0-9_]+")) {
            s.send(server.error(iq, "400", "modify", "bad-request", "Room name hanya boleh huruf angka dan garis bawah"));
        } else if (rooms.containsKey(name)) {
            s.send(server.error(iq, "409", "cancel", "conflict", "Room " + name + " udah ada"));
        } else {
            rooms.put(name, new Room(name, s.account.nick));
            s.send(server.resultQuery(iq, new Node("query").add("name", name)));
        }
    }

    /** get reads the room's settings, set changes them; both answer with the settings now kept. */
    private void config(Session s, Node iq, Room r, Node q) {
        if ("set".equals(iq.attr("type"))) {
            try {
                r.max = Integer.parseInt(q.childText("max").trim());
            } catch (NumberFormatException e) {
                s.send(server.error(iq, "400", "modify", "bad-request", "Max member harus angka"));
                return;
            }
            Node pw = q.child("password");
            r.usePassword = pw != null && "1".equals(pw.attr("enabled"));
            r.password = pw == null ? "" : pw.text();
        }
        Node answer = new Node("query").add("max", "" + r.max).add("password", r.password);
        answer.child("password").set("enabled", r.usePassword ? "1" : "0");
        s.send(server.resultQuery(iq, answer));
    }

    /** Kick or ban: the user leaves the room and is told why; a ban also keeps it out. */
    private void remove(Session s, Node iq, Room r, String nick, String reason, boolean ban) {
        if (nick.equals(r.owner)) {
            s.send(server.error(iq, "400", "modify", "bad-request", "Satpam ga bisa ngusir diri sendiri"));
            return;
        }
        if (ban ? !server.accounts.containsKey(nick) : !r.occupants.containsKey(nick)) {
            s.send(server.error(iq, "404", "cancel", "item-not-found", nick + " ga ada di room " + r.name));
            return;
        }
        if (ban && !r.bans.contains(nick)) {
            r.bans.add(nick);
        }
        s.send(server.result(iq));
        leave(r, nick, ban ? "301" : "307", reason);
    }
}
