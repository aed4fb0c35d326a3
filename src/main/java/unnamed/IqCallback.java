package unnamed;

public interface IqCallback {

    public abstract void onStart();

    public abstract void onResult(XmlElement stanza);

    public abstract void onError(Exception e);
}
