// Stand-in for the chat service's server (see stubs/README.md): each user's blog, its posts'
// pictures and comments (tykom:iq:bloglist, blog, blogcomments, blogpost, blogcomment,
// blogdelete, blogphotodelete).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class Blogs {

    /** Posts on one list page ("Next 10"). */
    static final int PAGE_SIZE = 10;
    /** Comments on one page of a post. */
    static final int COMMENTS = 10;
    /** A list row's preview: at most this many characters of the content. */
    static final int PREVIEW = 20;

    public static class Comment {
        public final String from;
        public final long date;
        public final String text;

        Comment(String from, long date, String text) {
            this.from = from;
            this.date = date;
            this.text = text;
        }
    }

    public static class Post {
        public final int id;
        public final String owner;
        public final String title;
        public final String content;
        /** the date the writer chose, in ms */
        public final long date;
        /** the picture (the crop the client named), null when none */
        public byte[] photo;
        /** oldest first */
        public final List<Comment> comments = new ArrayList<Comment>();

        Post(int id, String owner, String title, String content, long date, byte[] photo) {
            this.id = id;
            this.owner = owner;
            this.title = title;
            this.content = content;
            this.date = date;
            this.photo = photo;
        }
    }

    private final ChatServer server;
    /** every post, in writing order */
    public final List<Post> posts = new ArrayList<Post>();
    private int nextId;

    Blogs(ChatServer server) {
        this.server = server;
    }

    void handle(Session s, Node iq, String ns) {
        String name = ns.substring("tykom:iq:".length());
        Node q = iq.child("query");
        if ("bloglist".equals(name)) {
            String nick = q.childText("nick").toLowerCase();
            if (server.accounts.get(nick) == null) {
                s.send(server.error(iq, "404", "cancel", "item-not-found", "User " + nick + " ga ada"));
                return;
            }
            s.send(server.resultQuery(iq, list(nick, (int) Profiles.number(q.childText("page")))));
            return;
        }
        if ("blogpost".equals(name)) {
            String title = q.childText("title").trim();
            String content = q.childText("content").trim();
            Node image = q.child("image");
            byte[] photo = image == null ? null : Photos.crop(image);
            if (title.length() == 0 || content.length() == 0 || (image != null && photo == null)) {
                s.send(server.error(iq, "400", "modify", "bad-request", "Judul dan isi blog harus diisi, gambarnya harus kebaca"));
                return;
            }
            posts.add(new Post(++nextId, s.account.nick, title, content, Profiles.number(q.childText("date")), photo));
            s.send(server.resultQuery(iq, list(s.account.nick, 1)));
            return;
        }
        Post p = find((int) Profiles.number(q.childText("id")));
        if (p == null) {
            s.send(server.error(iq, "404", "cancel", "item-not-found", "Blog ga ada"));
        } else if ("blog".equals(name)) {
            s.send(server.resultQuery(iq, post(p)));
        } else if ("blogcomments".equals(name)) {
            s.send(server.resultQuery(iq, comments(p, (int) Profiles.number(q.childText("page")))));
        } else if ("blogcomment".equals(name)) {
            String text = q.childText("text").trim();
            if (text.length() == 0) {
                s.send(server.error(iq, "400", "modify", "bad-request", "Komentar kosong"));
                return;
            }
            p.comments.add(new Comment(s.account.nick, System.currentTimeMillis(), text));
            // the page that holds the new comment: the last one
            s.send(server.resultQuery(iq, comments(p, Integer.MAX_VALUE)));
        } else if (!p.owner.equals(s.account.nick)) {
            s.send(server.error(iq, "403", "auth", "forbidden", "Itu bukan blog kamu"));
        } else if ("blogdelete".equals(name)) {
            int page = of(p.owner).indexOf(p) / PAGE_SIZE + 1;
            posts.remove(p);
            s.send(server.resultQuery(iq, list(p.owner, page)));
        } else if ("blogphotodelete".equals(name)) {
            p.photo = null;
            s.send(server.resultQuery(iq, post(p)));
        } else {
            s.send(server.error(iq, "501", "cancel", "feature-not-implemented", "Belum ada"));
        }
    }

    Post find(int id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** The user's posts, newest first. */
    List<Post> of(String nick) {
        List<Post> mine = new ArrayList<Post>();
        for (Post p : posts) {
            if (p.owner.equals(nick)) {
                mine.add(0, p);
            }
        }
        return mine;
    }

    /** How many of the user's posts have a picture. */
    private int photos(String nick) {
        int n = 0;
        for (Post p : of(nick)) {
            n += p.photo == null ? 0 : 1;
        }
        return n;
    }

    /** A page of the user's posts, newest first: id, whether it has a picture, title and preview. */
    private Node list(String nick, int page) {
        List<Post> mine = of(nick);
        page = Photos.clamp(page, mine.size(), PAGE_SIZE);
        int pages = Photos.clamp(Integer.MAX_VALUE, mine.size(), PAGE_SIZE);
        Node q = new Node("query").set("nick", nick).set("total", "" + mine.size()).set("page", "" + page)
                .set("pages", "" + pages).set("photos", "" + photos(nick));
        for (int i = (page - 1) * PAGE_SIZE; i < mine.size() && i < page * PAGE_SIZE; i++) {
            Post p = mine.get(i);
            Node row = new Node("post").set("id", "" + p.id).set("photo", p.photo == null ? "0" : "1").set("title", p.title);
            row.text.append(p.content.length() > PREVIEW ? p.content.substring(0, PREVIEW) : p.content);
            q.add(row);
        }
        return q;
    }

    private Node post(Post p) {
        Node q = new Node("query").set("id", "" + p.id).set("nick", p.owner).set("photos", "" + photos(p.owner));
        q.add("title", p.title).add("date", new SimpleDateFormat("dd-MM-yyyy").format(new Date(p.date))).add("content", p.content);
        return q.add("photo", p.photo == null ? "" : Base64.getEncoder().encodeToString(p.photo));
    }

    /** A page of a post's comments, oldest first. */
    private Node comments(Post p, int page) {
        page = Photos.clamp(page, p.comments.size(), COMMENTS);
        Node q = new Node("query").set("id", "" + p.id).set("total", "" + p.comments.size()).set("page", "" + page);
        for (int i = (page - 1) * COMMENTS; i < p.comments.size() && i < page * COMMENTS; i++) {
            Comment c = p.comments.get(i);
            Node row = new Node("comment").set("from", c.from).set("date", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(c.date)));
            row.text.append(c.text);
            q.add(row);
        }
        return q;
    }
}
