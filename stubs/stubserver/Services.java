// Stand-in for the chat service's server (see stubs/README.md): the service's own queries
// (tykom:iq:*): users online, points, invites and absence.
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Services {

    private final ChatServer server;
    /** every invite sent: "from|to|message" */
    public final List<String> invites = new ArrayList<String>();

    Services(ChatServer server) {
        this.server = server;
    }

    void handle(Session s, Node iq, String name) {
        if ("online".equals(name)) {
            online(s, iq);
        } else if ("point".equals(name)) {
            s.send(server.resultQuery(iq, new Node("query").add("point", "" + s.account.points)));
        } else if ("invite".equals(name)) {
            invite(s, iq);
        } else if ("absence".equals(name)) {
            absence(s, iq);
        } else {
            s.send(server.error(iq, "501", "cancel", "feature-not-implemented", "Belum ada"));
        }
    }

    /** Everyone online but the asker, with gender and status. */
    private void online(Session s, Node iq) {
        Node q = new Node("query");
        for (Session o : server.sessions.values()) {
            if (o != s && o.available) {
                Node user = new Node("user").set("jid", server.bare(o.account.nick)).set("gender", "" + o.account.gender);
                user.text.append(o.status);
                q.add(user);
            }
        }
        s.send(server.resultQuery(iq, q));
    }

    private void invite(Session s, Node iq) {
        Node q = iq.child("query");
        String to = q.childText("to").trim();
        if (to.length() == 0) {
            s.send(server.error(iq, "400", "modify", "bad-request", "Tujuan invite kosong"));
            return;
        }
        invites.add(s.account.nick + "|" + to + "|" + q.childText("message"));
        s.send(server.resultQuery(iq, new Node("query").add("to", to)));
    }

    /** The client has been idle: its contacts see it away until it is active again. */
    private void absence(Session s, Node iq) {
        if (s.show.length() == 0) {
            s.show = "away";
            if (s.available) {
                server.contacts.broadcast(s);
            }
        }
        s.send(server.resultQuery(iq, new Node("query").add("show", s.show)));
    }

    /** A presence or message from the user ends the absence. */
    void active(Session s) {
        if (s.show.length() > 0) {
            s.show = "";
            if (s.available) {
                server.contacts.broadcast(s);
            }
        }
    }
}
