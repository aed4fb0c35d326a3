// Stand-in for the chat service's server (see stubs/README.md): messages between users, kept for
// offline users, and the help bot at help.<domain>.
package stubserver;

public class Chat {

    private final ChatServer server;

    Chat(ChatServer server) {
        this.server = server;
    }

    void message(Session s, Node m) {
        String to = m.attr("to");
        if (ChatServer.hostOf(to).equals("help." + server.domain)) {
            help(s, m);
            return;
        }
        Account target = server.accounts.get(ChatServer.nickOf(to));
        if (to.indexOf('@') == -1 || target == null) {
            s.send(server.error(m, "404", "cancel", "item-not-found", "User " + ChatServer.nickOf(to) + " ga ada"));
            return;
        }
        // the server stamps the sender; the rest goes as sent
        Node out = new Node("message");
        out.attrs.putAll(m.attrs);
        out.set("from", s.jid()).set("to", server.bare(target.nick));
        out.children.addAll(m.children);
        server.deliver(target.nick, out);
    }

    /** The help bot answers from the words it was sent. */
    private void help(Session s, Node m) {
        Node body = m.child("body");
        String text = body == null ? "" : (body.text() + (body.child("span") == null ? "" : body.child("span").text())).toLowerCase();
        Node reply = new Node("message").set("from", "help." + server.domain).set("to", s.jid()).set("type", "chat");
        reply.add("body", answer(s.account, text));
        s.send(reply);
    }

    String answer(Account a, String q) {
        if (q.indexOf("saldo") != -1 || q.indexOf("point") != -1) {
            return "Point kamu sekarang " + a.points + ". Cek lagi lewat Home > Cek saldo.";
        }
        if (q.indexOf("temen") != -1 || q.indexOf("friend") != -1) {
            return "Buka tab Contacts > Tambah Temen, tulis nickname dan pesan. Temen kamu harus Terima dulu.";
        }
        if (q.indexOf("status") != -1) {
            return "Home > Status, tulis status kamu lalu OK. Temen kamu langsung liat.";
        }
        if (q.indexOf("online") != -1) {
            int n = server.sessions.size();
            return "Sekarang ada " + n + " user online. Buka tab Random online > Refresh.";
        }
        if (q.indexOf("suara") != -1 || q.indexOf("sound") != -1) {
            return "Home > Suara buat nyalain atau matiin bunyi pesan masuk.";
        }
        return "Hai " + a.nick + ", kamu nanya \"" + q.trim() + "\". Coba tanya: saldo, temen, status, online, suara.";
    }
}
