/*
 * Receives notice of a stream's start, each stanza received, and any error.
 */
package unnamed;

public interface IqCallback {

    public abstract void onStreamStart();

    public abstract void onStanza(XmlElement stanza);

    public abstract void onError(Exception e);
}
