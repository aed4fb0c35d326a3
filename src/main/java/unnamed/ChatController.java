package unnamed;

import com.dream.buzzme2.Buzzme;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The chat session: signs in over an XmppConnection (it is the connection's IqCallback), sends what
 * BuzzChatCanvas asks for and hands each reply to the canvas.
 */
public class ChatController implements IqCallback {

    /** The chat server: the MIDlet property or system property buzzme.server / buzzme.port. */
    public static String server = setting("buzzme.server", "localhost");
    public static int port = Integer.parseInt(setting("buzzme.port", "5222"));
    static ChatController instance;

    static final String AUTH_ID = "auth_1";
    static final String RESOURCE = "buzzme";

    XmppConnection connection;
    boolean active;
    long lastActivity;
    private int nextId;
    BuzzChatCanvas canvas;
    /** Each contact's gender (Integer, 0 male, 1 female) by bare jid, from the roster. */
    Hashtable genders = new Hashtable();

    public static ChatController getInstance() {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    static String setting(String key, String fallback) {
        String value = null;
        if (Buzzme.instance != null) {
            value = Buzzme.instance.getAppProperty(key);
        }
        if (value == null) {
            value = System.getProperty(key);
        }
        return value == null ? fallback : value;
    }

    static long lastActivityOf(ChatController controller) {
        return controller.lastActivity;
    }

    /////////////////////////////////////////////////////
    // Session
    /////////////////////////////////////////////////////

    /**
     * Connects in a LoginThread; the callers have already shown the LoadingPopup.
     */
    public void startSession() {
        active = true;
        lastActivity = System.currentTimeMillis();
        new LoginThread(this).start();
    }

    /**
     * The server's stream header arrived: sign in with the saved nickname and password.
     */
    public void onStart() {
        // The header can arrive before LoginThread has stored the connection.
        while (connection == null && active) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        sendPacket(new AuthIq(Settings.username, Settings.password, RESOURCE, AUTH_ID));
    }

    public void onResult(XmlElement reply) {
        if (reply instanceof IqStanza) {
            handleIq((IqStanza) reply);
        } else if (reply instanceof PresencePacket) {
            handlePresence((PresencePacket) reply);
        } else if (reply instanceof Message) {
            handleMessage(reply);
        }
    }

    /**
     * The connection broke or the server closed the stream.
     */
    public void onError(Exception e) {
        end();
        Buzzme.show(new MessageDialog("Connection Error", "Koneksi ke server putus. Silahkan login lagi.", new MainMenuScreen()));
    }

    /**
     * Presence off, stream closed; the next login builds a fresh canvas and controller.
     */
    public void logout() {
        PresencePacket off = new PresencePacket();
        off.setType("unavailable");
        sendPacket(off);
        end();
    }

    private void end() {
        active = false;
        if (connection != null) {
            connection.disconnect();
        }
        if (canvas != null) {
            canvas.clear();
        }
        if (instance == this) {
            instance = null;
        }
    }

    public void sendPacket(XmlElement packet) {
        if (connection != null) {
            connection.send(packet);
        }
    }

    /**
     * Sends what the user asked for; this is the activity that AbsenceNotifier measures.
     */
    private void request(XmlElement packet) {
        lastActivity = System.currentTimeMillis();
        sendPacket(packet);
    }

    private IqStanza query(String type, String namespace) {
        return new IqStanza("q" + (++nextId), type, namespace);
    }

    /////////////////////////////////////////////////////
    // Replies
    /////////////////////////////////////////////////////

    private void handleIq(IqStanza iq) {
        String type = iq.getAttribute("type");
        String namespace = iq.getQueryNamespace();
        if (AUTH_ID.equals(iq.getId())) {
            if ("result".equals(type)) {
                signedIn();
            } else {
                end();
                Buzzme.show(new MessageDialog("Login Error", errorText(iq), new MainMenuScreen()));
            }
            return;
        }
        if ("error".equals(type)) {
            if (canvas != null) {
                canvas.showInfo("Error", errorText(iq));
            }
            return;
        }
        if (namespace == null || canvas == null) {
            return;
        }
        Vector items = iq.queryElement.getChildren();
        if ("jabber:iq:roster".equals(namespace)) {
            for (int i = 0; items != null && i < items.size(); i++) {
                rosterItem((XmlElement) items.elementAt(i));
            }
        } else if ("tykom:iq:online".equals(namespace)) {
            int count = items == null ? 0 : items.size();
            canvas.showNews("" + count);
            for (int i = 0; i < count; i++) {
                XmlElement user = (XmlElement) items.elementAt(i);
                // addFriend's flag picks the male icon
                canvas.addFriend(new JabberId(user.getAttribute("jid")), genderOf(user) == 0, user.getText());
            }
        } else if ("tykom:iq:point".equals(namespace)) {
            canvas.showInfo("Cek saldo", "Point kamu: " + iq.queryElement.findChild("point").getText());
        } else if ("tykom:iq:invite".equals(namespace)) {
            canvas.showInfo("Invite", "Invite udah dikirim ke " + iq.queryElement.findChild("to").getText());
        }
    }

    /**
     * Signed in: ask for the roster, go online, watch for absence, show the chat canvas.
     */
    private void signedIn() {
        canvas = BuzzChatCanvas.getInstance();
        sendPacket(query("get", "jabber:iq:roster"));
        sendPacket(new PresencePacket());
        new AbsenceNotifier(this, null).start();
        Buzzme.show(canvas);
    }

    /**
     * A roster item, from the roster or a push: removed, or shown with its state.
     */
    void rosterItem(XmlElement item) {
        JabberId jid = new JabberId(item.getAttribute("jid"));
        String bare = jid.getBare();
        if ("remove".equals(item.getAttribute("subscription"))) {
            int index = canvas.contactJids.indexOf(bare);
            if (index != -1) {
                canvas.removeContact(bare);
                // row 0 of the page is the "My Friends" header
                canvas.myFriendsPage.body.removeItem(index + 1);
                canvas.refresh();
            }
            genders.remove(bare);
            return;
        }
        int gender = genderOf(item);
        genders.put(bare, new Integer(gender));
        String note = "subscribe".equals(item.getAttribute("ask")) ? "(nunggu jawaban)" : null;
        boolean known = canvas.contactJids.contains(bare);
        if (!known) {
            canvas.updateContact(jid, note, gender, 0);
        }
        // A new row gets its icon from this second update; a known one keeps its online state.
        canvas.updateContact(jid, note, gender, known ? -1 : 0);
    }

    private void handlePresence(PresencePacket presence) {
        JabberId from = new JabberId(presence.getAttribute("from"));
        String type = presence.getAttribute("type");
        String bare = from.getBare();
        // room presences belong to the rooms' handling
        if (canvas == null || from.isConference) {
            return;
        }
        if ("subscribe".equals(type)) {
            canvas.showSubscription(from.user, presence.getStatus());
        } else if ("unsubscribed".equals(type)) {
            canvas.showInfo("Tambah Temen", from.user + " ga mau jadi temen kamu");
        } else if ("".equals(type) || "unavailable".equals(type)) {
            boolean online = "".equals(type);
            String status = presence.getStatus();
            XmlElement show = presence.findChild("show");
            if (show != null) {
                status = status == null || status.length() == 0 ? show.getText() : show.getText() + ": " + status;
            }
            if (canvas.contactJids.contains(bare)) {
                Integer gender = (Integer) genders.get(bare);
                canvas.updateContact(from, status, gender == null ? 0 : gender.intValue(), online ? 1 : 0);
            }
            // an open chat with this user shows the change
            canvas.appendMessage(bare, from.user + (online ? " online" : " offline") + (status == null || status.length() == 0 ? "" : " - " + status));
        }
    }

    private void handleMessage(XmlElement message) {
        if ("error".equals(message.getAttribute("type"))) {
            if (canvas != null) {
                canvas.appendMessage(new JabberId(message.getAttribute("from")).getBare(), "Pesan ga kekirim: " + errorText(message));
            }
            return;
        }
        // Run in the dispatcher's thread, so that messages keep their order.
        new IncomingMessageThread(message).run();
    }

    static int genderOf(XmlElement element) {
        try {
            return Integer.parseInt(element.getAttribute("gender"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text of a stanza's error: its <text> child, else the error's own text.
     */
    static String errorText(XmlElement stanza) {
        XmlElement error = stanza.findChild("error");
        if (error == null) {
            return "";
        }
        XmlElement text = error.findChild("text");
        return text != null ? text.getText() : error.getText();
    }

    /////////////////////////////////////////////////////
    // Contacts and chat
    /////////////////////////////////////////////////////

    private static String jidOf(String nick) {
        return nick.indexOf('@') == -1 ? nick + "@" + server : nick;
    }

    private IqStanza rosterSet(String jid, String subscription) {
        IqStanza iq = query("set", "jabber:iq:roster");
        XmlElement item = new XmlElement("item", null, null);
        item.setAttribute("jid", jid);
        item.setAttribute("subscription", subscription);
        iq.queryElement.addChild(item);
        return iq;
    }

    private PresencePacket presenceTo(String jid, String type) {
        PresencePacket presence = new PresencePacket();
        presence.setTo(jid);
        presence.setType(type);
        return presence;
    }

    /**
     * "Tambah Temen": the contact joins the roster and is asked, with the message, to accept.
     */
    public void addToContacts(String nick, String message) {
        String jid = jidOf(nick);
        request(rosterSet(jid, null));
        PresencePacket ask = presenceTo(jid, "subscribe");
        ask.setStatus(message);
        request(ask);
    }

    /**
     * "Terima": the requester may see this user.
     */
    public void addContact(String nick) {
        request(presenceTo(jidOf(nick), "subscribed"));
    }

    /**
     * "Terima", the other way: this user adds the requester too.
     */
    public void addBuddy(JabberId jid) {
        request(rosterSet(jid.getBare(), null));
        request(presenceTo(jid.getBare(), "subscribe"));
    }

    /**
     * "Tolak": the request is refused.
     */
    public void rejectContact(String nick) {
        request(presenceTo(jidOf(nick), "unsubscribed"));
    }

    /**
     * Removes the contact from the roster; the server removes this user from the contact's.
     */
    public void removeContact(String nick) {
        request(rosterSet(jidOf(nick), "remove"));
    }

    /**
     * Asks for a user's presence, which shows in the open chat.
     */
    public void updateStatus(String jid) {
        request(presenceTo(jid, "probe"));
    }

    /**
     * Sends a chat line in the chosen span style; our own copy is shown as an echo.
     */
    public void sendChatMessage(String jid, String type, String text, String style) {
        XmlElement span = new XmlElement("span", null, null);
        span.setAttribute("style", style);
        span.appendText(text);
        Message message = new Message(jid, span);
        message.setAttribute("type", type);
        request(message);
        // a room echoes its messages itself
        if (!"groupchat".equals(type)) {
            message.setAttribute("from", Settings.username + "@" + server + "/" + RESOURCE);
            new IncomingMessageThread(message).run();
        }
    }

    public void sendInvite(String to, String text) {
        IqStanza iq = query("set", "tykom:iq:invite");
        iq.queryElement.addChild(textElement("to", to));
        iq.queryElement.addChild(textElement("message", text));
        request(iq);
    }

    static XmlElement textElement(String tag, String text) {
        XmlElement element = new XmlElement(tag, null, null);
        element.appendText(text);
        return element;
    }

    /**
     * Random-online: the users online now, answered with addFriend rows.
     */
    public void requestOnlineUsers() {
        request(query("get", "tykom:iq:online"));
    }

    /**
     * "Cek saldo": the account's points.
     */
    public void requestPointInfo() {
        request(query("get", "tykom:iq:point"));
    }

    /////////////////////////////////////////////////////
    // Profiles, dating and New Info (issue 4): declared, nothing sent yet
    /////////////////////////////////////////////////////

    public void requestOwnProfile() {
    }

    public void requestProfile(String nick) {
    }

    public void uploadProfile(String hobby, String realName, String about, String birthday, int body, int purpose, int age, int hair, int gender, int height, int skin, int weight, int job, byte[] photo) {
    }

    public void loadDatingProfile() {
    }

    public void updateDatingProfile(int age, int smoke, int hair, int body, int drink, int purpose, int location, int job) {
    }

    public void searchDating() {
    }

    public void searchTopUser() {
    }

    public void requestEvents() {
    }

    public void requestNewMembers() {
    }

    public void requestPopularUsers() {
    }

    /////////////////////////////////////////////////////
    // Blog and photos (issue 5): declared, nothing sent yet
    /////////////////////////////////////////////////////

    public void requestBlogList(String nick, int page) {
    }

    public void requestBlogDetail(String nick, int postId) {
    }

    public void requestBlogComments(int postId, int page) {
    }

    public void uploadBlog(String title, String content, long date, byte[] data, int dataLength, int offset, int flags, int width) {
    }

    public void commentBlog(int postId, String text) {
    }

    public void deleteBlog(int postId) {
    }

    public void deleteBlogPhoto(int postId) {
    }

    public void requestPhotoList(String nick, int page) {
    }

    public void previewPhoto(int photoId) {
    }

    public void uploadPhoto(String title, String description, byte[] data, int dataLength, int offset, int flags, int width) {
    }

    public void updatePhoto(int photoId, String title, String description) {
    }

    public void deletePhoto(int photoId) {
    }

    public void setDefaultPhoto(int photoId) {
    }

    public void ratePhoto(int photoId, int score) {
    }

    /////////////////////////////////////////////////////
    // Rooms (issue 6): declared, nothing sent yet
    /////////////////////////////////////////////////////

    public void searchRooms() {
    }

    public void createRoom(String name) {
    }

    public void joinRoom(String name, String password) {
    }

    public void sendGroupMessage(String room, String text) {
    }

    public void configureRoom(String room, int maxMembers, int usePassword, String password) {
    }

    public void kickOccupant(String room, String reason, String nick) {
    }

    public void banOccupant(String room, String reason, String nick) {
    }

    public void listBannedUsers(String room) {
    }

    public void unbanUser(String nick, String room) {
    }
}
