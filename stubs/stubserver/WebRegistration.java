// Stand-in for the chat service's server (see stubs/README.md): its web registration page. A GET
// of /register?nick=...&password=... answers with the <register> element that the MIDlet's
// HttpTask reads, and a new nickname becomes an account that can then sign in over XMPP.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebRegistration implements HttpHandler {

    private final ChatServer server;
    private final HttpServer http;

    /** Serves /register on a loopback port (0 picks a free one). */
    public WebRegistration(ChatServer server, int port) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/register", this);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String reply = register(query.get("nick"), query.get("password"));
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Takes a new nickname (letters, digits and '_'), refusing a taken or malformed one. */
    String register(String nick, String password) {
        if (nick == null || password == null || password.length() == 0 || !nick.matches("[A-Za-z0-9_]+")) {
            return "<register type=\"error\">Nickname dan password harus diisi (a-z, 0-9, _)</register>";
        }
        synchronized (server) {
            if (server.accounts.containsKey(nick.toLowerCase())) {
                return "<register type=\"error\">Nickname " + nick + " sudah dipakai</register>";
            }
            server.addAccount(new Account(nick.toLowerCase(), password, 0, 0));
        }
        return "<register type=\"result\">Registrasi " + nick + " diterima</register>";
    }

    static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }
}
