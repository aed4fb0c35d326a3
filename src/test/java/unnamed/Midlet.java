package unnamed;

import com.dream.buzzme2.Buzzme;

import stubserver.ChatServer;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator, headless and in-process, and drives it
 * through the canvas as key presses.
 */
public class Midlet {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	public static synchronized void start() throws Exception {
		if (Buzzme.instance != null) return;
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "com.dream.buzzme2.Buzzme"});
		for (int i = 0; i < 100 && Buzzme.getScreenManager() == null; i++) Thread.sleep(50);
	}

	public static void key(int code) throws Exception {
		Buzzme.getScreenManager().keyPressed(code);
		Thread.sleep(30);
	}

	/** Multi-tap entry: "44 444" presses 4 twice, waits out the timeout, then 4 three times. */
	public static void type(String presses) throws Exception {
		for (int i = 0; i < presses.length(); i++) {
			if (presses.charAt(i) == ' ') Thread.sleep(520);
			else key(presses.charAt(i));
		}
		Thread.sleep(520);
	}

	public static Screen screen() {
		return Buzzme.getCurrentScreen();
	}

	/** Waits up to ten seconds for a screen of the given class. */
	public static Screen await(Class type) throws Exception {
		for (int i = 0; i < 200 && !type.isInstance(screen()); i++) Thread.sleep(50);
		if (!type.isInstance(screen())) throw new AssertionError("expected " + type.getName() + " but was " + screen());
		return screen();
	}

	/** A fresh main menu, as the Back commands build it. */
	public static MainMenuScreen mainMenu() throws Exception {
		start();
		new MainMenuScreen();
		return (MainMenuScreen) await(MainMenuScreen.class);
	}

	/** Opens the main menu entry at the given row. */
	public static Screen open(int row) throws Exception {
		mainMenu();
		for (int i = 0; i < row; i++) key(DOWN);
		key(FIRE);
		return screen();
	}

	/** Starts the MIDlet and a stand-in server with these accounts, and points the client at it. */
	public static ChatServer serve(String... accounts) throws Exception {
		start();
		ChatServer server = ChatServer.start(0, accounts);
		ChatController.port = server.getPort();
		ChatController.server = "localhost";
		return server;
	}

	/** Logs the MIDlet out, closes the other sides' streams and stops the server. */
	public static void stopServing(ChatJobsTest.Peer... peers) {
		if (ChatController.instance != null && ChatController.instance.active) ChatController.instance.logout();
		for (int i = 0; i < peers.length; i++) if (peers[i] != null) peers[i].conn.disconnect();
		ChatServer.stop();
	}
}
