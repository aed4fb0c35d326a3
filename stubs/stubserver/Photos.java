// Stand-in for the chat service's server (see stubs/README.md): each user's photos
// (tykom:iq:photolist, photo, photoupload, photoupdate, photodelete, photodefault, photorate).
// A photo is stored as the crop of the uploaded picture that the client names; lists carry
// small previews.
package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Photos {

    /** Photos on one list page (the client counts pages by 5). */
    static final int PAGE_SIZE = 5;
    /** A preview's longer side, in pixels. */
    static final int PREVIEW = 32;

    public static class Photo {
        public final int id;
        public final String owner;
        public String title;
        public String description;
        /** the stored picture: the crop, encoded as the upload was (JPEG or PNG) */
        public final byte[] image;
        /** each rater's score (1 to 5) by nickname; rating again replaces it */
        public final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();

        Photo(int id, String owner, String title, String description, byte[] image) {
            this.id = id;
            this.owner = owner;
            this.title = title;
            this.description = description;
            this.image = image;
        }

        /** The mean score, rounded half up; 0 before the first rating. */
        public int rating() {
            if (scores.isEmpty()) {
                return 0;
            }
            int sum = 0;
            for (int score : scores.values()) {
                sum += score;
            }
            return (sum * 2 + scores.size()) / (scores.size() * 2);
        }
    }

    private final ChatServer server;
    /** every photo, in upload order */
    public final List<Photo> photos = new ArrayList<Photo>();
    private int nextId;

    Photos(ChatServer server) {
        this.server = server;
    }

    void handle(Session s, Node iq, String ns) {
        String name = ns.substring("tykom:iq:".length());
        Node q = iq.child("query");
        if ("photolist".equals(name)) {
            String nick = q.childText("nick").toLowerCase();
            if (server.accounts.get(nick) == null) {
                s.send(server.error(iq, "404", "cancel", "item-not-found", "User " + nick + " ga ada"));
                return;
            }
            s.send(server.resultQuery(iq, list(nick, (int) Profiles.number(q.childText("page")))));
            return;
        }
        if ("photoupload".equals(name)) {
            Node image = q.child("image");
            byte[] crop = image == null ? null : crop(image);
            if (crop == null) {
                s.send(server.error(iq, "400", "modify", "bad-request", "Photo ga kebaca"));
                return;
            }
            Photo p = new Photo(++nextId, s.account.nick, q.childText("title").trim(), q.childText("description").trim(), crop);
            photos.add(p);
            s.send(server.resultQuery(iq, list(p.owner, pageOf(p))));
            return;
        }
        Photo p = find((int) Profiles.number(q.childText("id")));
        if (p == null) {
            s.send(server.error(iq, "404", "cancel", "item-not-found", "Photo ga ada"));
        } else if ("photo".equals(name)) {
            Node detail = new Node("query").set("id", "" + p.id).set("nick", p.owner)
                    .set("rating", "" + p.rating()).set("votes", "" + p.scores.size());
            detail.add("title", p.title).add("description", p.description);
            s.send(server.resultQuery(iq, detail.add("image", Base64.getEncoder().encodeToString(p.image))));
        } else if ("photorate".equals(name)) {
            int score = (int) Profiles.number(q.childText("score"));
            if (p.owner.equals(s.account.nick) || score < 1 || score > 5) {
                s.send(server.error(iq, "400", "modify", "bad-request", "Rating 1 sampai 5, buat photo orang lain"));
                return;
            }
            p.scores.put(s.account.nick, score);
            s.send(server.resultQuery(iq, list(p.owner, pageOf(p))));
        } else if (!p.owner.equals(s.account.nick)) {
            s.send(server.error(iq, "403", "auth", "forbidden", "Itu bukan photo kamu"));
        } else if ("photoupdate".equals(name)) {
            String title = q.childText("title").trim();
            String description = q.childText("description").trim();
            if (title.length() == 0 || description.length() == 0) {
                s.send(server.error(iq, "400", "modify", "bad-request", "Judul dan keterangan harus diisi"));
                return;
            }
            p.title = title;
            p.description = description;
            s.send(server.resultQuery(iq, list(p.owner, pageOf(p))));
        } else if ("photodelete".equals(name)) {
            int page = pageOf(p);
            photos.remove(p);
            s.send(server.resultQuery(iq, list(p.owner, page)));
        } else if ("photodefault".equals(name)) {
            s.account.photo = p.image;
            s.send(server.resultQuery(iq, new Node("query").set("id", "" + p.id)));
        } else {
            s.send(server.error(iq, "501", "cancel", "feature-not-implemented", "Belum ada"));
        }
    }

    Photo find(int id) {
        for (Photo p : photos) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    List<Photo> of(String nick) {
        List<Photo> mine = new ArrayList<Photo>();
        for (Photo p : photos) {
            if (p.owner.equals(nick)) {
                mine.add(p);
            }
        }
        return mine;
    }

    private int pageOf(Photo p) {
        return of(p.owner).indexOf(p) / PAGE_SIZE + 1;
    }

    /** The page clamped to 1..pages, where an empty list still has page 1. */
    static int clamp(int page, int total, int size) {
        int pages = total == 0 ? 1 : (total + size - 1) / size;
        return page < 1 ? 1 : page > pages ? pages : page;
    }

    /** A page of the user's photos, oldest first: id, rating, title and preview. */
    private Node list(String nick, int page) {
        List<Photo> mine = of(nick);
        page = clamp(page, mine.size(), PAGE_SIZE);
        Node q = new Node("query").set("nick", nick).set("total", "" + mine.size()).set("page", "" + page);
        for (int i = (page - 1) * PAGE_SIZE; i < mine.size() && i < page * PAGE_SIZE; i++) {
            Photo p = mine.get(i);
            Node row = new Node("photo").set("id", "" + p.id).set("rating", "" + p.rating()).set("title", p.title);
            row.text.append(Base64.getEncoder().encodeToString(preview(p.image)));
            q.add(row);
        }
        return q;
    }

    /**
     * The rectangle (x, y, w, h attributes) of the base64 picture in the element, cut out and
     * encoded again in the picture's format; the rectangle is clipped to the picture. Null when
     * the picture can't be read or nothing of the rectangle lies on it.
     */
    static byte[] crop(Node image) {
        try {
            byte[] data = Base64.getDecoder().decode(image.text().trim());
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            String format = reader.getFormatName().toLowerCase();
            BufferedImage source = reader.read(0);
            int x = Math.max(0, (int) Profiles.number(image.attr("x")));
            int y = Math.max(0, (int) Profiles.number(image.attr("y")));
            int w = Math.min((int) Profiles.number(image.attr("w")), source.getWidth() - x);
            int h = Math.min((int) Profiles.number(image.attr("h")), source.getHeight() - y);
            if (w <= 0 || h <= 0) {
                return null;
            }
            boolean png = format.equals("png");
            BufferedImage cut = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            cut.getGraphics().drawImage(source.getSubimage(x, y, w, h), 0, 0, null);
            return encode(cut, png ? "png" : "jpeg");
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The picture scaled down so that its longer side is at most PREVIEW pixels, as PNG. */
    static byte[] preview(byte[] image) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
            int longer = Math.max(PREVIEW, Math.max(source.getWidth(), source.getHeight()));
            int w = Math.max(1, source.getWidth() * PREVIEW / longer);
            int h = Math.max(1, source.getHeight() * PREVIEW / longer);
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, w, h, null);
            g.dispose();
            return encode(small, "png");
        } catch (IOException e) {
            return new byte[0];
        }
    }

    static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
