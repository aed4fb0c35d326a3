/*
 * Holds application-wide static state: lazily loaded emoticon sprites and rating images, colour
 * palettes, and the account and sound settings kept in a four-record store named "account".
 * saveAccount is the only method that creates the store and its records. loadAccount, loadSettings
 * and saveSettings open it without creating it, so until saveAccount has written all four records
 * they read and write nothing, and their exceptions are swallowed.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Settings {

    /**
     * One cached sprite per emoticon index 0 to 8, filled on first request; an index outside that
     * range throws before the try block is reached.
     */
    private static final AnimatedImage emoticonSprites[] = new AnimatedImage[9];

    public static boolean soundEnabled = true;

    public static final int[] emptyFrames = {};

    public static final String colorNames[] = {
        "Itemmm",
        "Merah",
        "Darah",
        "",
        "Biru",
        "",
        "Kuning",
        "SilaoMen",
        "Pink",
        "Putih"
    };

    public static final String emoticonTexts[] = {
        "",
        ":((",
        "",
        "=)",
        ":*",
        ":(",
        ":))",
        "",
        ""
    };

    /**
     * Each case loads its sheet and frame sequence only while the slot is empty, so later calls
     * return the same instance.
     */
    public static AnimatedImage getEmoticon(int index) {
        if (emoticonSprites[index] == null) {
            try {
                switch (index) {
                    case 0:
                        emoticonSprites[0] = new AnimatedImage(Image.createImage("/laughing.png"), 3, 1, new int[]{});
                        break;
                    case 1:
                        emoticonSprites[1] = new AnimatedImage(Image.createImage("/crying.png"), 3, 1, new int[]{0, 0, 1, 1, 2, 2, 1, 1});
                        break;
                    case 2:
                        emoticonSprites[2] = new AnimatedImage(Image.createImage("/angry.png"), 8, 1, new int[]{0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 4, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 3, 2, 1});
                        break;
                    case 3:
                        emoticonSprites[3] = new AnimatedImage(Image.createImage("/happy.png"), 3, 1, new int[]{0, 0, 1, 1, 2, 2, 1, 1});
                        break;
                    case 4:
                        emoticonSprites[4] = new AnimatedImage(Image.createImage("/love.png"), 4, 1, new int[]{0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 3, 3, 2, 2, 3, 3, 2, 2, 3, 3});
                        break;
                    case 5:
                        emoticonSprites[5] = new AnimatedImage(Image.createImage(""), 7, 1, new int[]{0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 5, 6, 4, 5, 6, 4, 5, 6, 4, 5, 6, 6});
                        break;
                    case 6:
                        emoticonSprites[6] = new AnimatedImage(Image.createImage("/shock.png"), 3, 1, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1, 2, 1});
                        break;
                    case 7:
                        emoticonSprites[7] = new AnimatedImage(Image.createImage("/tickle.png"), 3, 1, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 1, 1, 1, 1});
                        break;
                    case 8:
                        emoticonSprites[8] = new AnimatedImage(Image.createImage("/tongue.png"), 4, 1, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2});
                        break;

                }
            } catch (Exception e) {
                // A failed load prints the trace and returns null, leaving the slot empty so the
                // next call tries again.
                e.printStackTrace();
                return null;
            }
        }
        return emoticonSprites[index];
    }

    /**
     * Filled by loadAccount and written by saveAccount; the password is stored only while
     * rememberPassword is true.
     */
    public static String password = "";
    public static String username = "";
    public static boolean rememberPassword = false;

    // Record layout: 1 = username, 2 = password (empty unless remembered), 3 = remember password, 4 = sound
    public static void loadAccount() {
        try {
            // Opening with create set to false throws when the store does not exist yet, and the
            // empty catch keeps the defaults; a store with any count other than four records is
            // ignored.
            RecordStore db = RecordStore.openRecordStore("account", false);
            if (db.getNumRecords() == 4) {
                username = new String(db.getRecord(1));
                rememberPassword = new String(db.getRecord(3)).equals("true");
                if (rememberPassword == true) {
                    // Without the remember flag, the in-memory password is left as it was.
                    password = new String(db.getRecord(2));
                }
            }
            db.closeRecordStore();
        } catch (Exception ee) {
        }
    }

    public static void saveSettings(boolean sound, int volume) {
        // The sound flag changes in memory even if the store is absent; only record 4 is
        // rewritten, and volume is kept only in the static field.
        soundEnabled = sound;
        try {
            RecordStore db = RecordStore.openRecordStore("account", false);
            if (db.getNumRecords() == 4) {
                byte[] soundBytes = (soundEnabled ? "true" : "false").getBytes();
                db.setRecord(4, soundBytes, 0, soundBytes.length);
            }
            db.closeRecordStore();
        } catch (Exception e) {
        }

        Settings.volume = volume;

    }

    public static void loadSettings() {
        try {
            RecordStore db = RecordStore.openRecordStore("account", false);

            if (db.getNumRecords() == 4) {
                // Only the sound record is read here; username and password load separately
                // through loadAccount.
                soundEnabled = new String(db.getRecord(4)).equals("true");
            }

            db.closeRecordStore();
        } catch (Exception ee) {
        }
    }

    public static void saveAccount() {
        try {
            // A store without exactly four records gets four appended; on a freshly created store
            // the record store assigns IDs 1 to 4 in order, matching the layout loadAccount reads.
            RecordStore db = RecordStore.openRecordStore("account", true);
            if (db.getNumRecords() == 4) {
                byte[] usernameBytes = username.getBytes();
                // Overwriting leaves record 4 alone, so the saved sound flag survives; when the
                // password is not remembered, an empty record replaces it.
                db.setRecord(1, usernameBytes, 0, usernameBytes.length);

                byte[] passwordBytes = (rememberPassword ? password : "").getBytes();
                db.setRecord(2, passwordBytes, 0, passwordBytes.length);

                byte[] rememberBytes = (rememberPassword ? "true" : "false").getBytes();
                db.setRecord(3, rememberBytes, 0, rememberBytes.length);

            } else {

                byte[] usernameBytes = username.getBytes();
                db.addRecord(usernameBytes, 0, usernameBytes.length);

                byte[] passwordBytes = (rememberPassword ? password : "").getBytes();
                db.addRecord(passwordBytes, 0, passwordBytes.length);

                byte[] rememberBytes = (rememberPassword ? "true" : "false").getBytes();
                db.addRecord(rememberBytes, 0, rememberBytes.length);

                byte[] soundBytes = (soundEnabled ? "true" : "false").getBytes();
                db.addRecord(soundBytes, 0, soundBytes.length);

            }
            db.closeRecordStore();
        } catch (Exception ee) {
        }
    }
    /**
     * Loaded on the first getter call; if loading throws IOException the field stays null, the
     * getter returns null and the next call retries.
     */
    public static Image ratingFill = null;
    public static Image ratingBorder = null;

    public static Image getRatingFill() {
        if (ratingFill == null) {
            try {
                ratingFill = Image.createImage("/rating_fill.png");
            } catch (IOException ex) {
            }
        }
        return ratingFill;
    }

    public static Image getRatingBorder() {
        if (ratingBorder == null) {
            try {
                ratingBorder = Image.createImage("/rating_border.png");
            } catch (IOException ex) {
            }
        }
        return ratingBorder;
    }

    public static Hashtable cache = new Hashtable();

    public static int maxBlogPhotos = 5;
    public static int maxPhotos = 5;

    /**
     * Each palette is three RGB values; default, blue, light and sky hold identical values.
     */
    public static final int[] paletteDefault = {0x00ffffff, 0x000000ff, 0x00bbbbff};
    public static final int[] paletteWhite = {0xffffff, 0xff, 0xbbbbff};
    public static final int[] paletteRed = {0xff0000, 0xff, 0xbbbbff};
    public static final int[] paletteBlue = {0x00ffffff, 0x000000ff, 0x00bbbbff};
    public static final int[] paletteBlack = {0x00ffffff, 0x00000000, 0x00bbbbff};
    public static final int[] palettePurple = {0x00a400e5, 0x000000ff, 0x00bbbbff};
    public static final int[] paletteLight = {0x00ffffff, 0x000000ff, 0x00bbbbff};
    public static final int[] paletteAllWhite = {0x00ffffff, 0x00ffffff, 0x00ffffff};
    public static final int[] paletteSky = {0x00ffffff, 0x000000ff, 0x00bbbbff};
    public static final int[] paletteMagenta = {0x00ffffff, 0x00ff00ff, 0x00ffffff};
    public static final int[] paletteViolet = {0x00ffffff, 0x008000ff, 0x00ffffff};

    /**
     * Set by saveSettings and not persisted, so it returns to 50 on each start.
     */
    public static int volume = 50;
    public static boolean takingPicture = false;
    public static boolean showHints = false;
    // the registered nickname that HttpTask stores
    public static String registeredNickname = "";
}
