// Stand-in for the chat service's server (see stubs/README.md): an XML element as the stand-in
// reads and writes it.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Node {

    public final String name;
    public final Map<String, String> attrs = new LinkedHashMap<String, String>();
    public final List<Node> children = new ArrayList<Node>();
    public final StringBuilder text = new StringBuilder();

    public Node(String name) {
        this.name = name;
    }

    /** The attribute's value, "" when missing. */
    public String attr(String key) {
        String value = attrs.get(key);
        return value == null ? "" : value;
    }

    public Node set(String key, String value) {
        if (value != null) {
            attrs.put(key, value);
        }
        return this;
    }

    public Node add(Node child) {
        children.add(child);
        return this;
    }

    /** Adds a child holding text, returns this. */
    public Node add(String tag, String value) {
        Node child = new Node(tag);
        child.text.append(value == null ? "" : value);
        return add(child);
    }

    public Node child(String tag) {
        for (Node n : children) {
            if (n.name.equals(tag)) {
                return n;
            }
        }
        return null;
    }

    /** The text of a child, "" when missing. */
    public String childText(String tag) {
        Node n = child(tag);
        return n == null ? "" : n.text.toString();
    }

    public String text() {
        return text.toString();
    }

    /** Markup with explicit end tags and every special character escaped. */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        sb.append('>').append(escape(text.toString()));
        for (Node n : children) {
            n.write(sb);
        }
        sb.append("</").append(name).append('>');
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads the element whose start tag the reader is on, through its end tag. */
    public static Node read(XMLStreamReader r) throws XMLStreamException {
        Node node = new Node(r.getLocalName());
        for (int i = 0; i < r.getAttributeCount(); i++) {
            node.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
        }
        while (true) {
            int ev = r.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                node.add(read(r));
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                node.text.append(r.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                return node;
            }
        }
    }
}
