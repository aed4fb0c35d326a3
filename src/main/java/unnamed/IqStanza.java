/*
 * An XML element whose tag is always "iq", with helpers for its to, type and id attributes, the
 * sender address, and a single "query" child that carries a namespace. The three-argument
 * constructor sets id, type and query namespace in one step. queryElement caches the query child:
 * setQueryNamespace creates it, and getQueryNamespace finds it again among the children.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IqStanza extends XmlElement {
    public XmlElement queryElement;
    
    public IqStanza(XmlElement parent, Hashtable attributes) {
        super(parent, attributes);
    }

    public IqStanza() {
        super(null, null);
    }

    public IqStanza(String id, String type, String namespace) {
        this();
        setId(id);
        setType(type);
        setQueryNamespace(namespace);
    }

    public void setTo(String to) {
        setAttribute("to", to);
    }
   
    public void setType(String type) {
        setAttribute("type", type);
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public String getId() {
        return getAttribute("id");
    }

    public JabberId getFrom() {
        // Each call wraps the current "from" attribute in a new JabberId.
        return new JabberId(getAttribute("from"));
    }
    
    public void setQueryNamespace(String namespace) {
        // Only the first call creates the child. Later calls do nothing, so the namespace set
        // first stays in place.
        if (queryElement == null) {
            queryElement = new XmlElement("query", null, null);
            queryElement.setAttribute("xmlns", namespace);
            addChild(queryElement);
        }
    }
    
    public String getQueryNamespace() {
        // Scans the children in order and returns the xmlns of the first one tagged "query",
        // leaving that child in queryElement. If none matches, queryElement is cleared; with no
        // children at all it keeps its old value.
        Vector elements = getChildren();
        if (elements != null) {
            Enumeration e = elements.elements();
            while (e.hasMoreElements()) {
                queryElement = (XmlElement) e.nextElement();
                if (queryElement.getTagName().equals("query")) {
                    return queryElement.getAttribute("xmlns");
                }
            }
            queryElement = null;
        }
        return null;
    }

    
    public String getTagName() {
        return "iq";
    }
}
