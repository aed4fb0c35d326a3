// Stand-in for the chat service's server (see stubs/README.md): rosters, subscriptions and
// presence.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Contacts {

    private final ChatServer server;

    Contacts(ChatServer server) {
        this.server = server;
    }

    /////////////////////////////////////////////////////
    // Roster
    /////////////////////////////////////////////////////

    /** jabber:iq:roster: get lists the roster; set adds an item or, with subscription="remove", ends it on both sides. */
    void roster(Session s, Node iq) {
        Account owner = s.account;
        if ("get".equals(iq.attr("type"))) {
            Node q = new Node("query");
            for (Map.Entry<String, Account.Entry> e : owner.roster.entrySet()) {
                q.add(item(e.getKey(), e.getValue()));
            }
            s.send(server.resultQuery(iq, q));
            return;
        }
        Node item = iq.child("query").child("item");
        String nick = item == null ? "" : ChatServer.nickOf(item.attr("jid"));
        Account contact = server.accounts.get(nick);
        if (contact == null || contact == owner) {
            s.send(server.error(iq, "404", "cancel", "item-not-found", "User " + nick + " ga ada"));
            return;
        }
        s.send(server.result(iq));
        if ("remove".equals(item.attr("subscription"))) {
            remove(owner, nick);
            remove(contact, owner.nick);
        } else if (owner.entry(nick, false) == null) {
            owner.entry(nick, true);
            push(owner, nick);
        }
    }

    /** A roster item as the client reads it. */
    Node item(String nick, Account.Entry e) {
        Node n = new Node("item").set("jid", server.bare(nick)).set("name", nick).set("subscription", e.subscription());
        if (e.ask) {
            n.set("ask", "subscribe");
        }
        Account a = server.accounts.get(nick);
        return n.set("gender", "" + (a == null ? 0 : a.gender));
    }

    /** Tells the owner's session that an item changed. */
    void push(Account owner, String nick) {
        Session s = server.sessions.get(owner.nick);
        if (s == null) {
            return;
        }
        Account.Entry e = owner.entry(nick, false);
        Node item = e == null ? new Node("item").set("jid", server.bare(nick)).set("subscription", "remove") : item(nick, e);
        Node q = new Node("query").set("xmlns", "jabber:iq:roster").add(item);
        s.send(new Node("iq").set("type", "set").set("id", server.newId()).add(q));
    }

    /** Drops the owner's item, and the presence that went with it. */
    private void remove(Account owner, String nick) {
        Account.Entry e = owner.roster.remove(nick);
        if (e == null) {
            return;
        }
        push(owner, nick);
        Session os = server.sessions.get(owner.nick);
        Session cs = server.sessions.get(nick);
        // each stops seeing the other online
        if (e.to && os != null && cs != null && cs.available) {
            os.send(presenceOf(cs, false));
        }
        if (e.from && cs != null && os != null && os.available) {
            cs.send(presenceOf(os, false));
        }
    }

    /////////////////////////////////////////////////////
    // Presence
    /////////////////////////////////////////////////////

    void presence(Session s, Node p) {
        String type = p.attr("type");
        String to = p.attr("to");
        if (to.length() == 0 && (type.length() == 0 || "unavailable".equals(type))) {
            availability(s, p, type.length() == 0);
            return;
        }
        String nick = ChatServer.nickOf(to);
        Account contact = server.accounts.get(nick);
        if (contact == null || contact == s.account) {
            return;
        }
        Account me = s.account;
        if ("subscribe".equals(type)) {
            subscribe(me, contact, p.childText("status"));
        } else if ("subscribed".equals(type)) {
            approve(contact, me);
        } else if ("unsubscribed".equals(type)) {
            refuse(contact, me);
        } else if ("probe".equals(type)) {
            // the service's statuses are public: anyone may ask
            Session cs = server.sessions.get(nick);
            s.send(cs != null && cs.available ? presenceOf(cs, true) : new Node("presence").set("from", server.bare(nick)).set("type", "unavailable"));
        }
    }

    /** Online or offline, with a status: the subscribers see it; the first one brings in what waited. */
    private void availability(Session s, Node p, boolean online) {
        boolean first = online && !s.available;
        s.available = online;
        if (online && p.child("status") != null) {
            s.status = p.childText("status");
        }
        broadcast(s);
        if (!first) {
            return;
        }
        // the contacts this user sees, if online
        for (Map.Entry<String, Account.Entry> e : s.account.roster.entrySet()) {
            Session cs = server.sessions.get(e.getKey());
            if (e.getValue().to && cs != null && cs.available) {
                s.send(presenceOf(cs, true));
            }
        }
        List<Node> waiting = new ArrayList<Node>(s.account.offline);
        s.account.offline.clear();
        for (Node n : waiting) {
            s.send(n);
        }
    }

    /** The session's presence to every online contact that sees it. */
    void broadcast(Session s) {
        for (Map.Entry<String, Account.Entry> e : s.account.roster.entrySet()) {
            Session cs = server.sessions.get(e.getKey());
            if (e.getValue().from && cs != null && cs.available) {
                cs.send(presenceOf(s, s.available));
            }
        }
    }

    Node presenceOf(Session s, boolean online) {
        Node p = new Node("presence").set("from", s.jid());
        if (!online) {
            return p.set("type", "unavailable");
        }
        if (s.show.length() > 0) {
            p.add("show", s.show);
        }
        if (s.status.length() > 0) {
            p.add("status", s.status);
        }
        return p;
    }

    /////////////////////////////////////////////////////
    // Subscriptions
    /////////////////////////////////////////////////////

    /** me asks to see contact. A contact who already sees or asked for me is approved at once. */
    private void subscribe(Account me, Account contact, String message) {
        Account.Entry mine = me.entry(contact.nick, true);
        if (mine.to) {
            return;
        }
        mine.ask = true;
        push(me, contact.nick);
        Account.Entry theirs = contact.entry(me.nick, false);
        if (theirs != null && (theirs.to || theirs.ask)) {
            approve(me, contact);
            return;
        }
        Node p = new Node("presence").set("from", server.bare(me.nick)).set("type", "subscribe");
        if (message != null && message.length() > 0) {
            p.add("status", message);
        }
        server.deliver(contact.nick, p);
    }

    /** approver lets asker see it. */
    private void approve(Account asker, Account approver) {
        Account.Entry theirs = approver.entry(asker.nick, true);
        theirs.from = true;
        push(approver, asker.nick);
        Account.Entry mine = asker.entry(approver.nick, true);
        mine.to = true;
        mine.ask = false;
        push(asker, approver.nick);
        server.deliver(asker.nick, new Node("presence").set("from", server.bare(approver.nick)).set("type", "subscribed"));
        Session as = server.sessions.get(asker.nick);
        Session ps = server.sessions.get(approver.nick);
        if (as != null && ps != null && ps.available) {
            as.send(presenceOf(ps, true));
        }
    }

    /** refuser says no to asker (or takes back what it allowed). */
    private void refuse(Account asker, Account refuser) {
        Account.Entry theirs = refuser.entry(asker.nick, false);
        if (theirs != null) {
            theirs.from = false;
            push(refuser, asker.nick);
        }
        Account.Entry mine = asker.entry(refuser.nick, false);
        if (mine != null) {
            mine.to = false;
            mine.ask = false;
            if (!mine.from) {
                asker.roster.remove(refuser.nick);
            }
            push(asker, refuser.nick);
        }
        server.deliver(asker.nick, new Node("presence").set("from", server.bare(refuser.nick)).set("type", "unsubscribed"));
    }
}
