package unnamed;

import com.dream.buzzme2.Buzzme;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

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
    /** Each contact's last status text by bare jid, from presence, so that roster updates keep it. */
    Hashtable statuses = new Hashtable();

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
    public void onStreamStart() {
        // The header can arrive before LoginThread has stored the connection.
        while (connection == null && active) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        sendPacket(new AuthIq(Settings.username, Settings.password, RESOURCE, AUTH_ID));
    }

    public void onStanza(XmlElement stanza) {
        if (stanza instanceof IqStanza) {
            handleIq((IqStanza) stanza);
        } else if (stanza instanceof PresencePacket) {
            handlePresence((PresencePacket) stanza);
        } else if (stanza instanceof Message) {
            handleMessage(stanza);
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
        } else if (namespace.startsWith("tykom:iq:room")) {
            roomReply(iq, namespace);
        } else if ("tykom:iq:profile".equals(namespace)) {
            profileReply(iq.queryElement);
        } else if ("tykom:iq:dating".equals(namespace)) {
            datingReply(iq.queryElement);
        } else if ("tykom:iq:datingsearch".equals(namespace)) {
            userList("Dating Search", Settings.paletteWhite, items);
        } else if ("tykom:iq:topuser".equals(namespace)) {
            userList("Top User", Settings.paletteWhite, items);
        } else if ("tykom:iq:newmember".equals(namespace)) {
            userList("New Member", Settings.paletteViolet, items);
        } else if ("tykom:iq:popular".equals(namespace)) {
            userList("Popular User", Settings.paletteViolet, items);
        } else if ("tykom:iq:events".equals(namespace)) {
            eventList(items);
        } else if (namespace.startsWith("tykom:iq:blog")) {
            blogReply(iq.queryElement, namespace);
        } else if (namespace.startsWith("tykom:iq:photo")) {
            photoReply(iq.queryElement, namespace);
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
            statuses.remove(bare);
            return;
        }
        int gender = genderOf(item);
        genders.put(bare, new Integer(gender));
        String note = "subscribe".equals(item.getAttribute("ask")) ? "(nunggu jawaban)" : (String) statuses.get(bare);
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
        if (canvas != null && from.isConference) {
            roomPresence(from, type, presence);
            return;
        }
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
            statuses.put(bare, status == null ? "" : status);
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
    // Profiles, dating and New Info
    /////////////////////////////////////////////////////

    /**
     * Home → Profile: the own profile, answered with showProfileForm.
     */
    public void requestOwnProfile() {
        request(query("get", "tykom:iq:profile"));
    }

    /**
     * Profile on a row: that user's profile, answered with showProfileDetail.
     */
    public void requestProfile(String nick) {
        IqStanza iq = query("get", "tykom:iq:profile");
        iq.queryElement.addChild(textElement("nick", nick));
        request(iq);
    }

    /**
     * The profile form's OK.
     */
    public void uploadProfile(String hobby, String realName, String about, String birthday, int body, int location, int age, int hair, int purpose, int height, int skin, int sex, int job, byte[] photo) {
        IqStanza iq = query("set", "tykom:iq:profile");
        XmlElement q = iq.queryElement;
        q.addChild(textElement("realname", realName));
        q.addChild(textElement("birthday", birthday));
        addNumbers(q, new String[] { "height", "sex", "location", "body", "age", "job", "purpose", "hair", "skin" }, new int[] { height, sex, location, body, age, job, purpose, hair, skin });
        q.addChild(textElement("hobby", hobby));
        q.addChild(textElement("about", about));
        if (photo != null) {
            q.addChild(textElement("photo", Base64.encode(photo, 0, photo.length)));
        }
        request(iq);
    }

    /**
     * Dating → Dating Profile, answered with showDatingProfile.
     */
    public void loadDatingProfile() {
        request(query("get", "tykom:iq:dating"));
    }

    public void updateDatingProfile(int age, int smoke, int hair, int body, int drink, int purpose, int location, int job) {
        IqStanza iq = query("set", "tykom:iq:dating");
        addNumbers(iq.queryElement, new String[] { "age", "smoke", "hair", "body", "drink", "purpose", "location", "job" }, new int[] { age, smoke, hair, body, drink, purpose, location, job });
        request(iq);
    }

    /**
     * Dating → Recommended: the users whose dating profiles match, as the "Dating Search" list.
     */
    public void searchDating() {
        request(query("get", "tykom:iq:datingsearch"));
    }

    /**
     * Dating → Top User: the users whose profiles were opened most.
     */
    public void searchTopUser() {
        request(query("get", "tykom:iq:topuser"));
    }

    /**
     * New Info → Creat Room: the rooms, answered with showRoomListPage.
     */
    public void requestEvents() {
        request(query("get", "tykom:iq:events"));
    }

    /**
     * New Info → New Member: the newest accounts first.
     */
    public void requestNewMembers() {
        request(query("get", "tykom:iq:newmember"));
    }

    /**
     * New Info → Popular User: the users with the most friends.
     */
    public void requestPopularUsers() {
        request(query("get", "tykom:iq:popular"));
    }

    private static void addNumbers(XmlElement query, String[] tags, int[] values) {
        for (int i = 0; i < tags.length; i++) {
            query.addChild(textElement(tags[i], "" + values[i]));
        }
    }

    static String childText(XmlElement element, String tag) {
        XmlElement child = element.findChild(tag);
        return child == null ? "" : child.getText();
    }

    static int number(XmlElement element, String tag) {
        try {
            return Integer.parseInt(childText(element, tag));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text of a choice's row, for the profile page.
     */
    static String label(OptionField choice, XmlElement element, String tag) {
        choice.setSelectedIndex(number(element, tag));
        return choice.selectedItem;
    }

    /**
     * The profile photo, or the blank placeholder until one is set.
     */
    static Image photoOf(XmlElement profile) {
        String photo = childText(profile, "photo");
        if (photo.length() > 0) {
            // unreadable image data gives null: the preview says "Image not Found"
            return picture(photo);
        }
        try {
            return Image.createImage("/miss2.jpg");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A profile: our own opens the form, another user's the detail page; an empty one confirms a save.
     */
    private void profileReply(XmlElement q) {
        if (q.findChild("nick") == null) {
            canvas.showInfo("Profile", "Profile kamu udah disimpan");
            return;
        }
        String nick = childText(q, "nick");
        if (nick.equals(Settings.username)) {
            // the form's rows: Realname, Height, birthday, Sex, Location, Body, Age, Job, Purpose, Hair, Skin
            canvas.showProfileForm(photoOf(q), childText(q, "realname"), number(q, "height"), number(q, "sex"), Long.parseLong(childText(q, "birthday")), number(q, "location"), number(q, "body"), number(q, "age"), number(q, "job"), number(q, "purpose"), number(q, "hair"), number(q, "skin"), childText(q, "hobby"), childText(q, "about"));
        } else {
            canvas.showProfileDetail(photoOf(q), nick, childText(q, "realname"), childText(q, "height") + " cm", label(new SexChoice(0), q, "sex"), label(new AgeChoice(0), q, "age"), label(new LocationChoice(0), q, "location"), childText(q, "status"), label(new SkinChoice(0), q, "skin"), label(new PurposeChoice(0), q, "purpose"), label(new HairField(0), q, "hair"), label(new BodyChoice(0), q, "body"), label(new JobField(0), q, "job"), childText(q, "hobby"), childText(q, "about"), "Dilihat " + childText(q, "views") + " kali");
        }
    }

    private void datingReply(XmlElement q) {
        if (q.findChild("age") == null) {
            canvas.showInfo("Dating", "Dating profile kamu udah disimpan");
            return;
        }
        canvas.showDatingProfile(number(q, "location"), number(q, "age"), number(q, "job"), number(q, "purpose"), number(q, "smoke"), number(q, "hair"), number(q, "skin"), number(q, "body"), number(q, "drink"));
    }

    /**
     * A list of users (jid, gender, online or offline) on its own page; Back and Select there are the canvas's.
     */
    private void userList(String title, int[] theme, Vector users) {
        ItemList members = new ItemList();
        IntList genders = new IntList(8, 50);
        ItemList states = new ItemList();
        for (int i = 0; users != null && i < users.size(); i++) {
            XmlElement user = (XmlElement) users.elementAt(i);
            members.add(new JabberId(user.getAttribute("jid")));
            genders.add(genderOf(user));
            states.add(user.getAttribute("status"));
        }
        canvas.showRoomMembers(title, members, genders, states, theme, Settings.paletteDefault);
    }

    /**
     * The rooms users made, newest first: the name in blue, then owner, occupants and topic.
     */
    private void eventList(Vector rooms) {
        ItemList events = new ItemList();
        for (int i = 0; rooms != null && i < rooms.size(); i++) {
            XmlElement room = (XmlElement) rooms.elementAt(i);
            Record event = new Record();
            event.title = room.getAttribute("name");
            event.details = "Satpam: " + room.getAttribute("owner") + ", " + room.getAttribute("users") + " orang" + (room.getText().length() == 0 ? "" : "\nTopik: " + room.getText());
            event.titleColor = 0x0000ff;
            event.detailsColor = 0x000000;
            events.add(event);
        }
        canvas.showRoomListPage(events);
    }

    /////////////////////////////////////////////////////
    // Blog and photos: tykom:iq:blog* and tykom:iq:photo* queries. Posts and photos
    // have ids of the server's. A picture goes up whole, as base64, with the rectangle that
    // CropScreen chose (in the picture's pixels); the server keeps that crop.
    /////////////////////////////////////////////////////

    /**
     * A user's blog, a page of 10 posts, newest first; answered with showBlog.
     */
    public void requestBlogList(String nick, int page) {
        IqStanza iq = query("get", "tykom:iq:bloglist");
        iq.queryElement.addChild(textElement("nick", nick));
        iq.queryElement.addChild(textElement("page", "" + page));
        request(iq);
    }

    /**
     * Open: the post (ids are the server's, so the nick is not needed), then its first comments.
     */
    public void requestBlogDetail(String nick, int postId) {
        request(byId("get", "tykom:iq:blog", postId));
    }

    public void requestBlogComments(int postId, int page) {
        IqStanza iq = byId("get", "tykom:iq:blogcomments", postId);
        iq.queryElement.addChild(textElement("page", "" + page));
        request(iq);
    }

    /**
     * Upload on Write Blog. data is the picture from "Add Picture" (null if none); cropX,
     * cropY, cropWidth and cropHeight are the crop, as onPhotoSelected stored them.
     */
    public void uploadBlog(String title, String content, long date, byte[] data, int cropX, int cropY, int cropWidth, int cropHeight) {
        IqStanza iq = query("set", "tykom:iq:blogpost");
        iq.queryElement.addChild(textElement("title", title));
        iq.queryElement.addChild(textElement("date", "" + date));
        iq.queryElement.addChild(textElement("content", content));
        if (data != null) {
            iq.queryElement.addChild(cropElement(data, cropX, cropY, cropWidth, cropHeight));
        }
        request(iq);
    }

    public void commentBlog(int postId, String text) {
        IqStanza iq = byId("set", "tykom:iq:blogcomment", postId);
        iq.queryElement.addChild(textElement("text", text));
        request(iq);
    }

    public void deleteBlog(int postId) {
        request(byId("set", "tykom:iq:blogdelete", postId));
    }

    public void deleteBlogPhoto(int postId) {
        request(byId("set", "tykom:iq:blogphotodelete", postId));
    }

    /**
     * A user's photos, a page of 5 with previews; answered with showPhotos.
     */
    public void requestPhotoList(String nick, int page) {
        IqStanza iq = query("get", "tykom:iq:photolist");
        iq.queryElement.addChild(textElement("nick", nick));
        iq.queryElement.addChild(textElement("page", "" + page));
        request(iq);
    }

    /**
     * Detail: the photo, its description and rating; answered with showPhotoDetail.
     */
    public void previewPhoto(int photoId) {
        request(byId("get", "tykom:iq:photo", photoId));
    }

    /**
     * OK on Upload Photo; the crop as in uploadBlog.
     */
    public void uploadPhoto(String title, String description, byte[] data, int cropX, int cropY, int cropWidth, int cropHeight) {
        IqStanza iq = query("set", "tykom:iq:photoupload");
        iq.queryElement.addChild(textElement("title", title));
        iq.queryElement.addChild(textElement("description", description));
        if (data != null) {
            iq.queryElement.addChild(cropElement(data, cropX, cropY, cropWidth, cropHeight));
        }
        request(iq);
    }

    public void updatePhoto(int photoId, String title, String description) {
        IqStanza iq = byId("set", "tykom:iq:photoupdate", photoId);
        iq.queryElement.addChild(textElement("title", title));
        iq.queryElement.addChild(textElement("description", description));
        request(iq);
    }

    public void deletePhoto(int photoId) {
        request(byId("set", "tykom:iq:photodelete", photoId));
    }

    /**
     * "Set on Profile": the photo becomes the profile photo.
     */
    public void setDefaultPhoto(int photoId) {
        request(byId("set", "tykom:iq:photodefault", photoId));
    }

    public void ratePhoto(int photoId, int score) {
        IqStanza iq = byId("set", "tykom:iq:photorate", photoId);
        iq.queryElement.addChild(textElement("score", "" + score));
        request(iq);
    }

    private IqStanza byId(String type, String namespace, int id) {
        IqStanza iq = query(type, namespace);
        iq.queryElement.addChild(textElement("id", "" + id));
        return iq;
    }

    /**
     * The whole picture as base64, with the rectangle that the server cuts out of it.
     */
    private static XmlElement cropElement(byte[] data, int x, int y, int w, int h) {
        XmlElement image = textElement("image", Base64.encode(data, 0, data.length));
        image.setAttribute("x", "" + x);
        image.setAttribute("y", "" + y);
        image.setAttribute("w", "" + w);
        image.setAttribute("h", "" + h);
        return image;
    }

    /**
     * A picture sent as base64, or null when there is none or it can't be read.
     */
    static Image picture(String data) {
        try {
            if (data.length() > 0) {
                byte[] bytes = Base64.decode(data);
                return Image.createImage(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static int intAttribute(XmlElement element, String name) {
        return Integer.parseInt(element.getAttribute(name));
    }

    /**
     * The answer to a tykom:iq:blog* query: a page of posts (also after writing or deleting one),
     * a post (then its first comments) or a page of comments (also after commenting).
     */
    private void blogReply(XmlElement q, String namespace) {
        Vector rows = q.getChildren();
        int count = rows == null ? 0 : rows.size();
        String nick = q.getAttribute("nick");
        if (nick.equals(Settings.username)) {
            // "Add Picture" stops at Settings.maxBlogPhotos pictures in the user's blog
            canvas.blogPhotoCount = intAttribute(q, "photos");
        }
        if (namespace.equals("tykom:iq:bloglist") || namespace.equals("tykom:iq:blogpost") || namespace.equals("tykom:iq:blogdelete")) {
            ItemList titles = new ItemList();
            ItemList previews = new ItemList();
            IntList ids = new IntList(10, 50);
            IntList pictures = new IntList(10, 50);
            for (int i = 0; i < count; i++) {
                XmlElement post = (XmlElement) rows.elementAt(i);
                titles.add(post.getAttribute("title"));
                previews.add(post.getText());
                ids.add(intAttribute(post, "id"));
                pictures.add(intAttribute(post, "photo"));
            }
            canvas.showBlog(nick, titles, previews, ids, intAttribute(q, "total"), intAttribute(q, "page"), intAttribute(q, "pages"), pictures);
        } else if (namespace.equals("tykom:iq:blog") || namespace.equals("tykom:iq:blogphotodelete")) {
            canvas.showBlogPost(nick, childText(q, "title"), childText(q, "content"), childText(q, "date"), picture(childText(q, "photo")), q.getAttribute("id"));
            IqStanza first = byId("get", "tykom:iq:blogcomments", intAttribute(q, "id"));
            first.queryElement.addChild(textElement("page", "1"));
            sendPacket(first);
        } else {
            ItemList authors = new ItemList();
            ItemList texts = new ItemList();
            ItemList dates = new ItemList();
            for (int i = 0; i < count; i++) {
                XmlElement comment = (XmlElement) rows.elementAt(i);
                authors.add(comment.getAttribute("from"));
                texts.add(comment.getText());
                dates.add(comment.getAttribute("date"));
            }
            canvas.showComments(intAttribute(q, "total"), authors, texts, dates, intAttribute(q, "page"));
            canvas.refresh();
        }
    }

    /**
     * The answer to a tykom:iq:photo* query: a page of photos (also after a change or a rating),
     * a photo's detail, or the confirmation of "Set on Profile".
     */
    private void photoReply(XmlElement q, String namespace) {
        if (namespace.equals("tykom:iq:photo")) {
            // the shown rating is the mean score (out of 5, as RatingItem gives them)
            canvas.showPhotoDetail(q.getAttribute("nick"), childText(q, "title"), childText(q, "description"), picture(childText(q, "image")), intAttribute(q, "id"), intAttribute(q, "rating"), 1);
            return;
        }
        if (namespace.equals("tykom:iq:photodefault")) {
            canvas.showInfo("Photo", "Photo udah dipasang di profile kamu");
            return;
        }
        Vector rows = q.getChildren();
        ItemList previews = new ItemList();
        ItemList titles = new ItemList();
        IntList ids = new IntList(5, 50);
        IntList ratings = new IntList(5, 50);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            XmlElement photo = (XmlElement) rows.elementAt(i);
            previews.add(picture(photo.getText()));
            titles.add(photo.getAttribute("title"));
            ids.add(intAttribute(photo, "id"));
            ratings.add(intAttribute(photo, "rating"));
        }
        // each row's sub-text is its rating out of the top score, 5
        canvas.showPhotos(q.getAttribute("nick"), previews, titles, ids, ratings, 5, q.getAttribute("total"), q.getAttribute("page"));
    }

    /////////////////////////////////////////////////////
    // Rooms: rooms at conference.<server>. Joining and leaving are presences to
    // room@conference.<server>/nick, topics are groupchat subjects, the rest tykom:iq:room*
    // queries. roomStore keeps each room's occupants and, for its owner, its settings, by the
    // room's bare jid (the tab's title).
    /////////////////////////////////////////////////////

    static final String MUC = "http://jabber.org/protocol/muc";

    /** A room's jid from its name (the tab's name) or its jid (the tab's title). */
    static String roomJid(String room) {
        return room.indexOf('@') == -1 ? room + "@conference." + server : room;
    }

    private IqStanza roomQuery(String type, String namespace, String room) {
        IqStanza iq = query(type, namespace);
        iq.setTo(room == null ? "conference." + server : roomJid(room));
        return iq;
    }

    /**
     * Home → Room: the rooms, answered with showRoomList.
     */
    public void searchRooms() {
        request(roomQuery("get", "tykom:iq:roomlist", null));
    }

    /**
     * "Buat Room": the server makes the room, owned by this user, who then joins it.
     */
    public void createRoom(String name) {
        IqStanza iq = roomQuery("set", "tykom:iq:roomcreate", null);
        iq.queryElement.addChild(textElement("name", name));
        request(iq);
    }

    /**
     * "Join Room": presence to room@conference.<server>/nick, with the password if the form had one.
     */
    public void joinRoom(String name, String password) {
        PresencePacket join = presenceTo(roomJid(name) + "/" + Settings.username, null);
        XmlElement x = new XmlElement("x", null, null);
        x.setAttribute("xmlns", MUC);
        if (password != null) {
            x.addChild(textElement("password", password));
        }
        join.addChild(x);
        request(join);
    }

    /**
     * "Room Topik": the room's subject, which the room passes to every occupant.
     */
    public void sendGroupMessage(String room, String text) {
        Message subject = new Message(roomJid(room));
        subject.setAttribute("type", "groupchat");
        subject.setSubject(text);
        request(subject);
    }

    public void configureRoom(String room, int maxMembers, int usePassword, String password) {
        IqStanza iq = roomQuery("set", "tykom:iq:roomconfig", room);
        iq.queryElement.addChild(textElement("max", "" + maxMembers));
        XmlElement secret = textElement("password", password);
        secret.setAttribute("enabled", "" + usePassword);
        iq.queryElement.addChild(secret);
        request(iq);
    }

    public void kickOccupant(String room, String reason, String nick) {
        request(removal("tykom:iq:roomkick", room, reason, nick));
    }

    public void banOccupant(String room, String reason, String nick) {
        request(removal("tykom:iq:roomban", room, reason, nick));
    }

    private IqStanza removal(String namespace, String room, String reason, String nick) {
        IqStanza iq = roomQuery("set", namespace, room);
        iq.queryElement.addChild(textElement("nick", nick));
        iq.queryElement.addChild(textElement("reason", reason));
        return iq;
    }

    /**
     * "Ban Release": the room's banned users, answered with showBanRelease.
     */
    public void listBannedUsers(String room) {
        request(roomQuery("get", "tykom:iq:roombans", room));
    }

    public void unbanUser(String nick, String room) {
        IqStanza iq = roomQuery("set", "tykom:iq:roomunban", room);
        iq.queryElement.addChild(textElement("nick", nick));
        request(iq);
    }

    /**
     * The answer to a tykom:iq:room* query.
     */
    private void roomReply(IqStanza iq, String namespace) {
        XmlElement q = iq.queryElement;
        Vector items = q.getChildren();
        String room = new JabberId(iq.getAttribute("from")).getBare();
        if ("tykom:iq:roomlist".equals(namespace)) {
            ItemList rooms = new ItemList();
            for (int i = 0; items != null && i < items.size(); i++) {
                XmlElement r = (XmlElement) items.elementAt(i);
                // showRoomList reads: jid the name, status the owner, nickname the topic, online
                // the password icon, subscribed the member icon
                RosterItem entry = new RosterItem();
                entry.jid = new JabberId(r.getAttribute("jid")).user;
                entry.status = r.getAttribute("owner");
                entry.nickname = r.getAttribute("topic").length() == 0 ? null : r.getAttribute("topic");
                entry.online = "1".equals(r.getAttribute("password"));
                entry.subscribed = "1".equals(r.getAttribute("member"));
                rooms.add(entry);
            }
            canvas.setRoomMenu();
            canvas.showRoomList(rooms);
        } else if ("tykom:iq:roomcreate".equals(namespace)) {
            joinRoom(q.findChild("name").getText(), null);
            searchRooms();
        } else if ("tykom:iq:roomconfig".equals(namespace)) {
            XmlElement secret = q.findChild("password");
            canvas.roomStore.setEntry(room, "1".equals(secret.getAttribute("enabled")), secret.getText(), Integer.parseInt(q.findChild("max").getText()));
        } else if ("tykom:iq:roombans".equals(namespace)) {
            ItemList bans = new ItemList();
            for (int i = 0; items != null && i < items.size(); i++) {
                bans.add(((XmlElement) items.elementAt(i)).getText());
            }
            canvas.showBanRelease(bans);
        } else if ("tykom:iq:roomunban".equals(namespace)) {
            canvas.showInfo("Ban Release", q.findChild("nick").getText() + " boleh masuk room " + new JabberId(room).user + " lagi");
        }
    }

    /**
     * A room's presence, from room@conference.<server>/nick: an occupant came or went. Our own
     * one opens the room's tab (the owner's with the owner menu); our own removal tells why.
     */
    private void roomPresence(JabberId from, String type, PresencePacket presence) {
        String room = from.getBare();
        String nick = from.resource;
        if ("error".equals(type)) {
            canvas.showInfo("Join Room", errorText(presence));
            return;
        }
        if (nick == null) {
            return;
        }
        XmlElement x = presence.findChild("x");
        XmlElement item = x == null ? null : x.findChild("item");
        XmlElement status = x == null ? null : x.findChild("status");
        String code = status == null ? "" : status.getAttribute("code");
        if ("".equals(type)) {
            if (nick.equals(Settings.username)) {
                boolean owner = item != null && "owner".equals(item.getAttribute("affiliation"));
                canvas.showMessage(from, new TextFlow(Buzzme.getScreenManager().getScreenWidth() - 20, null, 0, new Object[] { "Kamu masuk room " + from.user }, 0, 0, 0));
                canvas.setRoomOwner(from, owner);
                // in case the room's tab is the one shown
                canvas.updateMenu();
                if (owner) {
                    // the room's settings, for Room Configuration
                    sendPacket(roomQuery("get", "tykom:iq:roomconfig", room));
                }
            } else {
                canvas.appendMessage(room, nick + " masuk room");
            }
            canvas.roomStore.putValue(room, nick, false);
        } else if ("unavailable".equals(type)) {
            XmlElement reason = item == null ? null : item.findChild("reason");
            String why = reason == null || reason.getText().length() == 0 ? "" : " (" + reason.getText() + ")";
            String what = "307".equals(code) ? " di-kick" : "301".equals(code) ? " di-ban" : " keluar";
            canvas.roomStore.removeValue(room, nick);
            if (!nick.equals(Settings.username)) {
                canvas.appendMessage(room, nick + what + why);
                return;
            }
            // we were removed: nobody is left to list; the tab stays until Close
            if (canvas.roomStore.entries.containsKey(room)) {
                Object[] left = canvas.roomStore.getValues(room);
                for (int i = 0; i < left.length; i++) {
                    canvas.roomStore.removeValue(room, (String) left[i]);
                }
            }
            canvas.appendMessage(room, "Kamu" + what + " dari room" + why);
            canvas.showInfo("307".equals(code) ? "Kick" : "Ban", "Kamu" + what + " dari room " + from.user + why);
        }
    }
}
