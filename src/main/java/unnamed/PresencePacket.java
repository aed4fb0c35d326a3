/*
 * Presence stanza built on the generic XML element. It is either parsed with given attributes or
 * created for sending with the local user's address as sender. Setters add attributes or append
 * show and status child elements. getStatus reads back the text of the first status child.
 */
package unnamed;

import java.util.Hashtable;

public class PresencePacket extends XmlElement
{
    public PresencePacket(final XmlElement parent, final Hashtable attributes) {
        super(parent, attributes);
    }
    
    /**
     * An outgoing packet is stamped "from" as username@server, using the current Settings and
     * ChatController values. setFrom can overwrite this.
     */
    public PresencePacket() {
        super(null, null);
        this.setAttribute("from", new StringBuffer().append(Settings.username).append('@').append(ChatController.server).toString());
    }
    
    public void setType(final String type) {
        this.setAttribute("type", type);
    }
    
    public void setFrom(final String from) {
        this.setAttribute("from", from);
    }
    
    public void setTo(final String to) {
        this.setAttribute("to", to);
    }
    
    /**
     * setStatus and setStatusMessage both append a new status child on each call, so repeated
     * calls leave several. getStatus then returns the first one.
     */
    public void setStatus(final String status) {
        final XmlElement element = new XmlElement("status", null, null);
        element.appendText(status);
        this.addChild(element);
    }
    
    public void setShow(final String show) {
        final XmlElement element = new XmlElement("show", null, null);
        element.appendText(show);
        this.addChild(element);
    }
    
    public void setStatusMessage(final String status) {
        final XmlElement element = new XmlElement("status", null, null);
        element.appendText(status);
        this.addChild(element);
    }
    
    public String getTagName() {
        return "presence";
    }
    
    public String getStatus() {
        return this.getChildText("status");
    }
    
    /**
     * Linear scan of the children in order that returns the text of the first child with the given
     * tag. It returns null when there are no children or no child matches.
     */
    private String getChildText(final String tag) {
        if (this.children == null) {
            return null;
        }
        for (int i = 0; i < this.children.size(); ++i) {
            final XmlElement child = (XmlElement) this.children.elementAt(i);
            if (child.getTagName().equals(tag)) {
                return child.getText();
            }
        }
        return null;
    }
}
