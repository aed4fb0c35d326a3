// Stand-in for the chat service's server (see stubs/README.md): one client's stream.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class Session implements Runnable {

    private final ChatServer server;
    private final Socket socket;
    private OutputStream out;
    private boolean closed;

    /** set by jabber:iq:auth */
    public Account account;
    public String resource = "";
    /** initial presence sent and not yet unavailable */
    public boolean available;
    public String status = "";
    /** "away" after an absence query, else "" */
    public String show = "";

    Session(ChatServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    /** The full jid others see this session as. */
    public String jid() {
        return account.nick + "@" + server.domain + "/" + resource;
    }

    public void run() {
        try {
            out = socket.getOutputStream();
            XMLInputFactory f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
            f.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
            f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader r = f.createXMLStreamReader(socket.getInputStream(), "UTF-8");
            int depth = 0;
            while (r.hasNext()) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT && depth == 0) {
                    // the stream header: answer with ours
                    depth = 1;
                    write("<?xml version='1.0'?><stream:stream from=\"" + server.domain + "\" id=\""
                            + Integer.toHexString(hashCode()) + "\" xmlns=\"jabber:client\""
                            + " xmlns:stream=\"http://etherx.jabber.org/streams\">");
                } else if (ev == XMLStreamConstants.START_ELEMENT) {
                    Node stanza = Node.read(r);
                    synchronized (server) {
                        server.handle(this, stanza);
                    }
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    break; // </stream:stream>
                }
            }
        } catch (Exception e) {
            // the client went away
        }
        close();
    }

    public void send(Node stanza) {
        write(stanza.toXml());
    }

    private synchronized void write(String s) {
        if (closed || out == null) {
            return;
        }
        try {
            out.write(s.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            closed = true;
        }
    }

    /** Ends the stream: the closing tag, the socket, and the server forgets the session. */
    public void close() {
        write("</stream:stream>");
        synchronized (this) {
            closed = true;
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
        synchronized (server) {
            server.gone(this);
        }
    }
}
