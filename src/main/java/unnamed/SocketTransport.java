package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket under an XmppConnection: one socket:// connection to server:port, opened by the
 * first stream asked for.
 */
public class SocketTransport {

    private final String server;
    private final int port;
    private StreamConnection socket;

    public SocketTransport(String server, int port) {
        this.server = server;
        this.port = port;
    }

    private StreamConnection open() throws IOException {
        if (socket == null) {
            socket = (StreamConnection) Connector.open("socket://" + server + ":" + port);
        }
        return socket;
    }

    public InputStream openInput() throws IOException {
        return open().openInputStream();
    }

    public OutputStream openOutput() throws IOException {
        return open().openOutputStream();
    }

    /**
     * The domain the stream header is addressed to.
     */
    public String getAddress() {
        return server;
    }
}
