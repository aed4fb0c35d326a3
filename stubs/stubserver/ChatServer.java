// Stand-in for the chat service's server (see stubs/README.md): XMPP on a loopback port, in
// memory. This class holds the accounts and sessions, signs clients in and hands each stanza to
// the feature that serves it (Contacts, Chat, Services).
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServer implements Runnable {

    /** The service's domain, as the client's buzzme.server names it. */
    public final String domain;
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** signed-in sessions by nickname, in sign-in order */
    public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();

    public final Contacts contacts = new Contacts(this);
    public final Chat chat = new Chat(this);
    public final Services services = new Services(this);
    public final Rooms rooms = new Rooms(this);
    public final Profiles profiles = new Profiles(this);
    public final Blogs blogs = new Blogs(this);
    public final Photos photos = new Photos(this);

    private final ServerSocket listener;
    private int nextId;

    private static ChatServer running;

    /**
     * Usage: ChatServer port [nick:password[:points[:m|f]] ...]; -Dbuzzme.server sets the domain
     * (localhost), -Dbuzzme.web.port the web registration's port (8080).
     */
    public static void main(String[] args) throws IOException {
        String[] specs = new String[args.length - 1];
        System.arraycopy(args, 1, specs, 0, specs.length);
        ChatServer s = start(Integer.parseInt(args[0]), specs);
        WebRegistration web = new WebRegistration(s, Integer.getInteger("buzzme.web.port", 8080).intValue());
        System.out.println("Chat server stand-in on " + s.getPort() + ", domain " + s.domain
                + ", registration on http://localhost:" + web.getPort() + "/register");
        try {
            Thread.currentThread().join(); // serves until the process is stopped
        } catch (InterruptedException e) {
        }
    }

    /** Starts the server on a loopback port (0 picks a free one). */
    public static synchronized ChatServer start(int port, String... accounts) throws IOException {
        running = new ChatServer(port, System.getProperty("buzzme.server", "localhost"));
        for (String spec : accounts) {
            running.addAccount(Account.parse(spec));
        }
        Thread t = new Thread(running, "chat-server");
        t.setDaemon(true);
        t.start();
        return running;
    }

    /** Stops the server started last and closes its sessions. */
    public static synchronized void stop() {
        if (running != null) {
            running.shutdown();
            running = null;
        }
    }

    public ChatServer(int port, String domain) throws IOException {
        this.domain = domain;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public synchronized void addAccount(Account a) {
        accounts.put(a.nick, a);
    }

    public void run() {
        try {
            while (true) {
                Socket s = listener.accept();
                Thread t = new Thread(new Session(this, s), "chat-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed by shutdown
        }
    }

    public void shutdown() {
        try {
            listener.close();
        } catch (IOException e) {
        }
        List<Session> open;
        synchronized (this) {
            open = new ArrayList<Session>(sessions.values());
        }
        for (Session s : open) {
            s.close();
        }
    }

    /////////////////////////////////////////////////////
    // Routing
    /////////////////////////////////////////////////////

    /** One stanza from a session, under the server's lock. */
    void handle(Session from, Node stanza) {
        if (from.account == null) {
            if ("iq".equals(stanza.name) && "jabber:iq:auth".equals(namespace(stanza))) {
                auth(from, stanza);
            } else if ("iq".equals(stanza.name)) {
                from.send(error(stanza, "401", "auth", "not-authorized", "Login dulu"));
            }
            return;
        }
        if ("iq".equals(stanza.name)) {
            String ns = namespace(stanza);
            String type = stanza.attr("type");
            if (!"get".equals(type) && !"set".equals(type)) {
                return; // answers to our pushes
            }
            if ("jabber:iq:roster".equals(ns)) {
                contacts.roster(from, stanza);
            } else if (Profiles.serves(ns)) {
                profiles.handle(from, stanza, ns);
            } else if (ns.startsWith("tykom:iq:blog")) {
                blogs.handle(from, stanza, ns);
            } else if (ns.startsWith("tykom:iq:photo")) {
                photos.handle(from, stanza, ns);
            } else if (ns.startsWith("tykom:iq:room")) {
                rooms.iq(from, stanza, ns);
            } else if (ns.startsWith("tykom:iq:")) {
                services.handle(from, stanza, ns.substring("tykom:iq:".length()));
            } else {
                from.send(error(stanza, "501", "cancel", "feature-not-implemented", "Belum ada"));
            }
        } else if (rooms.isRoom(stanza.attr("to"))) {
            services.active(from);
            rooms.stanza(from, stanza);
        } else if ("presence".equals(stanza.name)) {
            services.active(from);
            contacts.presence(from, stanza);
        } else if ("message".equals(stanza.name)) {
            services.active(from);
            chat.message(from, stanza);
        }
    }

    private void auth(Session s, Node iq) {
        Node q = iq.child("query");
        Account a = accounts.get(q.childText("username").toLowerCase());
        if (!"set".equals(iq.attr("type")) || a == null || !a.password.equals(q.childText("password"))) {
            s.send(error(iq, "401", "auth", "not-authorized", "Nickname atau password salah"));
            return;
        }
        Session old = sessions.get(a.nick);
        if (old != null) {
            old.close(); // signed in again elsewhere
        }
        s.account = a;
        s.resource = q.childText("resource");
        sessions.put(a.nick, s);
        s.send(result(iq));
    }

    /** The session ended: its contacts see it go offline. */
    void gone(Session s) {
        rooms.gone(s);
        if (s.account == null || sessions.get(s.account.nick) != s) {
            return;
        }
        sessions.remove(s.account.nick);
        if (s.available) {
            s.available = false;
            contacts.broadcast(s);
        }
    }

    /////////////////////////////////////////////////////
    // Helpers for the features
    /////////////////////////////////////////////////////

    /** The nickname in a jid ("bob@host/res" gives bob). */
    public static String nickOf(String jid) {
        int at = jid.indexOf('@');
        String nick = at == -1 ? jid : jid.substring(0, at);
        int slash = nick.indexOf('/');
        return (slash == -1 ? nick : nick.substring(0, slash)).toLowerCase();
    }

    /** The host part of a jid ("help.localhost" for the help bot). */
    public static String hostOf(String jid) {
        int at = jid.indexOf('@');
        String host = at == -1 ? jid : jid.substring(at + 1);
        int slash = host.indexOf('/');
        return slash == -1 ? host : host.substring(0, slash);
    }

    public String bare(String nick) {
        return nick + "@" + domain;
    }

    public static String namespace(Node stanza) {
        Node q = stanza.child("query");
        return q == null ? "" : q.attr("xmlns");
    }

    /** Sends to the user's session, or keeps it for the next sign-in when offline. */
    public void deliver(String nick, Node stanza) {
        Session s = sessions.get(nick);
        if (s != null && s.available) {
            s.send(stanza);
        } else {
            accounts.get(nick).offline.add(stanza);
        }
    }

    public String newId() {
        return "s" + (++nextId);
    }

    public Node result(Node iq) {
        return new Node("iq").set("type", "result").set("id", iq.attr("id")).set("from", iq.attr("to").length() > 0 ? iq.attr("to") : domain);
    }

    /** A result carrying a query element of the request's namespace. */
    public Node resultQuery(Node iq, Node query) {
        return result(iq).add(query.set("xmlns", namespace(iq)));
    }

    /** An error answer to a stanza: the stanza's name, id and addresses swapped, an error child with text. */
    public Node error(Node stanza, String code, String type, String condition, String text) {
        Node e = new Node(stanza.name).set("type", "error").set("id", stanza.attrs.get("id"))
                .set("from", stanza.attr("to").length() > 0 ? stanza.attr("to") : domain);
        for (Node child : stanza.children) {
            e.add(child);
        }
        Node err = new Node("error").set("code", code).set("type", type);
        err.add(new Node(condition).set("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"));
        err.add(new Node("text").set("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"));
        err.child("text").text.append(text);
        return e.add(err);
    }
}
