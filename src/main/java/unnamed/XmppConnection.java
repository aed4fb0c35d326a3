/*
 * Client side of an XMPP session over a socket transport. The constructor opens both streams,
 * writes the opening stream header and starts a reader thread. That thread parses the incoming
 * UTF-8 XML with this object as the parser callback. The callbacks build each incoming stanza as a
 * tree, using currentNode as a cursor to the innermost open element. Every finished top-level
 * stanza is queued on the dispatcher. Read and write errors and the end of the stream are reported
 * to the dispatcher as errors. disconnect sends the closing tag, closes both streams and halts the
 * dispatcher.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

public class XmppConnection implements Listener, Runnable {

    private OutputStream output;
    private InputStream input;

    private StanzaDispatcher dispatcher = new StanzaDispatcher();

    /**
     * Innermost element still open. It is null between stanzas and is touched only by the parser
     * callbacks on the reader thread.
     */
    private XmlElement currentNode;

    public XmppConnection(SocketTransport transport) throws IOException {
        this(transport, null);
    }

    public XmppConnection(SocketTransport transport, IqCallback listener) throws IOException {
        // The listener is optional here and can be attached later through setListener.
        if (null != listener) {
            setListener(listener);
        }

        output = transport.openOutput();
        input = transport.openInput();

        // The header addresses the server by the transport's address and declares the
        // jabber:client and stream namespaces.
        StringBuffer streamHeader = new StringBuffer();
        streamHeader.append("<stream:stream to=\"");
        streamHeader.append(transport.getAddress());
        streamHeader.append(
                "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\">");

        output.write(streamHeader.toString().getBytes());
        output.flush();

        // The reader thread starts only after the header has been written and flushed.
        new Thread(this).start();
    }

    public void run() {
        try {
            InputStreamReader isr = new InputStreamReader(input, "UTF-8");

            XmlParser parser = new XmlParser(this);

            parser.parse(isr);
            // The parser returns at the end of input or at the server's closing tag: the stream
            // is gone either way.
            dispatcher.onError(new IOException("Stream closed"));
        }
        catch (IOException e) {
            System.out.println("Connect lagi yuks");
            e.printStackTrace();
            dispatcher.onError(e);
        }
        
    }

    public void disconnect() {
        // The listener is detached before the closing tag is sent and the streams are closed. halt
        // in finally runs even if the write or a close throws.
        dispatcher.setListener(null);

        try {
            sendString("</stream:stream>");
            output.flush();

            input.close();
            output.close();
        }
        catch (Exception e) {
            /* Ignore any errors */
        }
        finally {

            dispatcher.halt();
        }
    }

    /**
     * Closes both streams without sending the closing stream tag, then halts the dispatcher.
     */
    public void closeStreams() {
        try {
            input.close();
            output.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {

            dispatcher.halt();
        }
    }

    /**
     * Write failures are not thrown to the caller. They are printed and passed to the dispatcher
     * as errors.
     */
    public void send(byte[] data) {
        try {
            output.write(data);
            output.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
            dispatcher.onError(e);
        }
    }

    public void sendString(String s) {
        // getBytes uses the platform's default character encoding.
        send(s.getBytes());
    }

    public void send(XmlElement stanza) {
        send(stanza.toBytes());
    }

    public void setListener(IqCallback listener) {
        dispatcher.setListener(listener);
    }

    /////////////////////////////////////////////////////
    // Parser callbacks
    /////////////////////////////////////////////////////
    public void onStartElement(String tag, Hashtable attributes) {

        // The stream root never becomes a node, so each stanza opened inside it gets a null parent
        // and counts as top-level.
        if (tag.equals("stream:stream")) {
            dispatcher.fireStreamStart();
            return;
        }

        // The tag picks the element class. Every new node's parent is the previous cursor.
        if (tag.equals("message")) {
            currentNode = new Message(currentNode, attributes);
        } else if (tag.equals("iq")) {
            currentNode = new IqStanza(currentNode, attributes);
        } else if (tag.equals("presence")) {
            currentNode = new PresencePacket(currentNode, attributes);
        } else {
            currentNode = new XmlElement(tag, currentNode, attributes);
        }
    }

    public void onText(String text) {
        // Text that arrives while no element is open, such as whitespace between stanzas, is
        // dropped.
        if (null != currentNode) {
            currentNode.appendText(text);
        }
    }

    public void onEndElement(String tag) {
        // An end tag with no open element is ignored.
        if (null == currentNode) {
            return;
        }

        // A finished top-level element is dispatched, a nested one is attached to its parent
        XmlElement parent = currentNode.getParent();
        if (parent == null) {
            dispatcher.enqueue(currentNode);
        } else {
            parent.addChild(currentNode);
        }

        // The cursor moves back to the parent and returns to null once a top-level stanza is
        // complete.
        currentNode = parent;
    }
}
