package unnamed;

import java.util.Hashtable;

/**
 * Presence stanza. Parsed instances keep the incoming attributes, while the no-argument form is
 * for outgoing presence.
 */
public class PresencePacket extends XmlElement
{
    public PresencePacket(final XmlElement stanza, final Hashtable hashtable) {
        super(stanza, hashtable);
    }
    
    public PresencePacket() {
        super(null, null);
        // The default sender is username@server.
        this.setAttribute("from", new StringBuffer().append(Settings.username).append('@').append(ChatController.server).toString());
    }
    
    public void setType(final String s) {
        this.setAttribute("type", s);
    }
    
    public void setFrom(final String s) {
        this.setAttribute("from", s);
    }
    
    public void setTo(final String s) {
        this.setAttribute("to", s);
    }
    
    /**
     * Each call adds another status child rather than replacing one. setStatusMessage does the
     * same.
     */
    public void setStatus(final String s) {
        final XmlElement stanza = new XmlElement("status", null, null);
        stanza.appendText(s);
        this.addChild(stanza);
    }
    
    public void setShow(final String s) {
        final XmlElement stanza = new XmlElement("show", null, null);
        stanza.appendText(s);
        this.addChild(stanza);
    }
    
    public void setStatusMessage(final String s) {
        final XmlElement stanza = new XmlElement("status", null, null);
        stanza.appendText(s);
        this.addChild(stanza);
    }
    
    public String getTagName() {
        return "presence";
    }
    
    public String getStatus() {
        return this.getChildText("status");
    }
    
    /**
     * Returns the text of the first child with this tag. Returns null when there are no children
     * or no match.
     */
    private String getChildText(final String s) {
        if (this.children == null) {
            return null;
        }
        for (int i = 0; i < this.children.size(); ++i) {
            final XmlElement stanza = (XmlElement) this.children.elementAt(i);
            if (stanza.getTagName().equals(s)) {
                return stanza.getText();
            }
        }
        return null;
    }
}
