package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChatJobsTest.*;
import static unnamed.Midlet.*;
import static unnamed.ProfileJobsTest.ask;
import static unnamed.ProfileJobsTest.page;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.ChatServer;

/**
 * The jobs of the blog, photos and the camera, run through the MIDlet against the chat server
 * stand-in, the camera stand-in showing picture files made here; the other sides are Peers.
 */
public class GalleryJobsTest {

	ChatServer server;
	/**
	 * Only tests that call budi() set this; it stays null in the others and is still passed to
	 * stopServing.
	 */
	Peer budi;

	@Before
	public void startServer() throws Exception {
		server = serve("ani:rahasia:50:f", "budi:kunci");
		System.setProperty("video.snapshot.encodings", "encoding=jpeg");
		// Every test starts with a 200 x 150 JPEG; a test that needs another size writes a new
		// file, whose path replaces the one in the property.
		camera("jpg", 200, 150);
	}

	@After
	public void stopServer() throws Exception {
		stopServing(budi);
	}

	/** A picture file whose pixel (x, y) is red x, green y (mod 256), which the camera then shows. */
	static byte[] camera(String format, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// For example, pixel (300, 5) gets red 300 & 255 = 44 and green 5, and blue is always 0.
		for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, (x & 255) << 16 | (y & 255) << 8);
		// The temporary file is removed at exit; its path reaches the camera through the system
		// property, and its bytes are returned for direct uploads.
		File f = File.createTempFile("snap", "." + format);
		f.deleteOnExit();
		ImageIO.write(img, format, f);
		System.setProperty("buzzme.camera.image", f.getPath());
		return Files.readAllBytes(f.toPath());
	}

	static BufferedImage decode(byte[] data) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	/** Take Picture → Next → Capture: the crop screen. */
	static CropScreen capture() throws Exception {
		((TakePictureForm) await(TakePictureForm.class)).onValueChanged(null, "Next");
		CameraScreen cam = (CameraScreen) await(CameraScreen.class);
		// Capture is sent only once the camera's processing flag is false.
		until(() -> !(Boolean) field(cam, "processing"));
		cam.onValueChanged(null, "Capture");
		return (CropScreen) await(CropScreen.class);
	}

	/** A CropScreen command, waiting out its zoom or crop thread. */
	static void crop(CropScreen s, String command) throws Exception {
		s.onValueChanged(null, command);
		// The processing flag is private, so it is read through field.
		until(() -> !(Boolean) field(s, "processing"));
	}

	static void cropAndNext(CropScreen s) throws Exception {
		crop(s, "Crop");
		// Next is sent only after cropDone is true, and the canvas is awaited after it.
		until(() -> (Boolean) field(s, "cropDone"));
		s.onValueChanged(null, "Next");
		await(BuzzChatCanvas.class);
	}

	/** A row's texts: list rows "title/sub", comments and blocks their lines joined by '|'. */
	static String text(LabeledItem2 page, int row) {
		Object item = page.body.getItem(row);
		// List rows give 'title/sub' and text blocks give their text; anything else is cast to
		// CommentBlock and gives each label followed by '|'.
		if (item instanceof ListItem) return ((ListItem) item).getText() + "/" + ((ListItem) item).getSubText();
		if (item instanceof TextBlock) return ((TextBlock) item).getText();
		StringBuffer sb = new StringBuffer();
		for (TextBlock t : ((CommentBlock) item).labels) sb.append(t.getText()).append('|');
		return sb.toString();
	}

	void info(String title) throws Exception {
		until(() -> screen() instanceof PopupDialog && title.equals(((PopupDialog) screen()).getText()));
	}

	/** A peer's photo upload: the picture and the rectangle x, y, w, h to keep. */
	static void peerPhoto(Peer p, String title, byte[] data, int... rect) throws Exception {
		// System.nanoTime gives each upload a different id.
		IqStanza iq = new IqStanza("u" + System.nanoTime(), "set", "tykom:iq:photoupload");
		iq.queryElement.addChild(ChatController.textElement("title", title));
		XmlElement image = ChatController.textElement("image", Base64.encode(data, 0, data.length));
		// The attributes x, y, w and h take rect[0] to rect[3] in that order.
		for (int i = 0; i < 4; i++) image.setAttribute("xywh".substring(i, i + 1), "" + rect[i]);
		iq.queryElement.addChild(image);
		p.conn.send(iq);
		// Waiting for the result makes sure the photo is stored before the test goes on.
		p.next("iq", "result");
	}

	@Test
	public void ownBlogWriteWithPictureOpenDelPhotoCommentDelete() throws Exception {
		BuzzChatCanvas c = login("ani", "rahasia");
		c.onValueChanged(c.logoutMenu, "Blog");
		LabeledItem2 list = page(c, "ani's Blog", null);
		// With no posts, the header still reads page 1 of 1.
		assertEquals("Total blog: 0/page 1 of 1", text(list, 0));
		c.onValueChanged(c.logoutMenu, "Write");
		c.statusInput.setText("Liburan");
		c.aboutInput.setText("Ke pantai sama temen kemarin");
		c.onValueChanged(c.logoutMenu, "Add Picture");
		// A picture added to a post shows as a 120 px wide preview of the crop.
		cropAndNext(capture());
		assertEquals(120, ((ImagePreview) c.currentPage.body.getItem(0)).image.getWidth());
		c.onValueChanged(c.logoutMenu, "Upload");
		list = page(c, "ani's Blog", list);
		assertEquals("Liburan/Ke pantai sama temen", text(list, 1));
		assertNotNull(((ListItem) list.body.getItem(1)).label.getImage());
		// blogPhotoCount is 1 after uploading the post with a picture and 0 after Del Photo.
		assertEquals(1, c.blogPhotoCount);

		key(DOWN);
		c.onValueChanged(c.logoutMenu, "Open");
		LabeledItem2 post = page(c, "ani's Blog", list);
		// The opened post holds three items: the image block, the title block and the comment
		// count.
		until(() -> post.body.getItemCount() == 3);
		assertEquals(120, ((TextBlock) post.body.getItem(0)).getImage().getHeight());
		assertTrue(text(post, 1).startsWith("Liburan|"));
		assertEquals("Total Comment: 0.\nPage 1 of 1", text(post, 2));

		c.onValueChanged(c.logoutMenu, "Del Photo");
		LabeledItem2 bare = page(c, "ani's Blog", post);
		until(() -> bare.body.getItemCount() == 2);
		// Del Photo also removes the photo on the server, which leaves two items.
		assertNull(server.blogs.posts.get(0).photo);
		assertEquals(0, c.blogPhotoCount);
		// The first Comment opens the input, and the same label again submits it.
		c.onValueChanged(c.logoutMenu, "Comment");
		c.aboutInput.setText("seru banget");
		c.onValueChanged(c.logoutMenu, "Comment");
		until(() -> bare.body.getItemCount() == 3);
		// A comment block reads the writer line, the text, and a date of two digits, two digits
		// and four digits, then hh:mm.
		assertTrue(text(bare, 2).matches("ani wrote:\\|seru banget\\|\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d\\|"));

		c.onValueChanged(c.logoutMenu, "Back");
		// Delete from the list removes the post on the server and brings back the empty header.
		c.onValueChanged(c.logoutMenu, "Delete");
		until(() -> text(c.currentPage, 0).equals("Total blog: 0/page 1 of 1"));
		assertTrue(server.blogs.posts.isEmpty());
	}

	/** ani and budi are friends; budi signs in as a Peer. */
	void budi() throws Exception {
		// Sets to and from on both sides' entries, then signs budi in.
		for (String[] f : new String[][] { { "ani", "budi" }, { "budi", "ani" } }) server.accounts.get(f[0]).entry(f[1], true).to = server.accounts.get(f[0]).entry(f[1], true).from = true;
		budi = new Peer("budi", "kunci");
	}

	@Test
	public void commentOnAnotherUsersBlogReachesItsOwner() throws Exception {
		budi();
		// budi writes a post through the blogpost iq before ani signs in.
		ask(budi, "set", "tykom:iq:blogpost", "title", "Bola", "date", "0", "content", "Menang 2-1");
		BuzzChatCanvas c = login("ani", "rahasia");
		key(RIGHT);
		key(DOWN);
		c.onValueChanged(c.contactsMenu, "Blog");
		LabeledItem2 list = page(c, "budi's Blog", null);
		assertEquals("Bola/Menang 2-1", text(list, 1));
		key(DOWN);
		c.onValueChanged(c.contactsMenu, "Open");
		LabeledItem2 post = page(c, "budi's Blog", list);
		until(() -> post.body.getItemCount() == 2);
		c.onValueChanged(c.contactsMenu, "Comment");
		c.aboutInput.setText("Mantap");
		c.onValueChanged(c.contactsMenu, "Comment");
		until(() -> post.body.getItemCount() == 3);
		// The comment is read back from budi's side for post id 1, the only post.
		XmlElement seen = ask(budi, "get", "tykom:iq:blogcomments", "id", "1", "page", "1").findChild("query").findChild("comment");
		assertEquals("ani", seen.getAttribute("from"));
		assertEquals("Mantap", seen.getText());
	}

	@Test
	public void ownPhotoUploadDetailEditProfileDeleteAndLimit() throws Exception {
		BuzzChatCanvas c = login("ani", "rahasia");
		c.onValueChanged(c.logoutMenu, "Photo");
		LabeledItem2 list = page(c, "ani's Photo", null);
		assertEquals("Total photo: 0/page 1 of 1", text(list, 0));
		c.onValueChanged(c.logoutMenu, "Upload");
		CropScreen s = capture();
		// One Zoom Out takes the 200 px wide picture to 180, and Zoom In goes back.
		crop(s, "Zoom Out");
		assertEquals(180, s.imageWidth);
		crop(s, "Zoom In");
		crop(s, "Move Indicator");
		key(LEFT);
		key(LEFT);
		// After the box moves two steps left, Stretch Indicator followed by DOWN leaves it 123 px
		// wide.
		crop(s, "Stretch Indicator");
		key(DOWN);
		assertEquals(123, s.cropWidth);
		cropAndNext(s);
		LabeledItem2 upload = c.currentPage;
		((MaskableTextField) upload.body.getItem(1)).setText("Pantai");
		((MultiLineTextBox) upload.body.getItem(2)).setText("sore hari");
		// OK uploads the crop with the title and description typed above.
		c.onValueChanged(c.logoutMenu, "OK");
		list = page(c, "ani's Photo", list);
		assertEquals("Pantai/0/5", text(list, 1));
		// Photo rows carry a 32 px wide thumbnail, and at zoom level 0 the stored crop is 123 x
		// 123 original pixels.
		assertEquals(32, ((ListItem) list.body.getItem(1)).label.getImage().getWidth());
		BufferedImage kept = decode(server.photos.photos.get(0).image);
		assertEquals("123x123", kept.getWidth() + "x" + kept.getHeight());

		// Detail on the header row asks for nothing
		c.onValueChanged(c.logoutMenu, "Detail");
		key(DOWN);
		c.onValueChanged(c.logoutMenu, "Detail");
		LabeledItem2 detail = page(c, "ani's Photo", list);
		assertSame(c, screen());
		assertEquals("Pantai", text(detail, 0));
		assertEquals("sore hari", text(detail, 1));
		assertEquals("Rating: 0", ((RatingBar) detail.body.getItem(2)).ratingLabel.getText());
		c.onValueChanged(c.logoutMenu, "Edit");
		LabeledItem2 edit = c.currentPage;
		((MultiTapTextBox) edit.body.getItem(2)).setText(" ");
		// A description of only a space is refused, and Update leaves the edit page shown.
		c.onValueChanged(c.logoutMenu, "Update");
		assertSame(edit, c.currentPage);
		((MultiTapTextBox) edit.body.getItem(1)).setText("Senja");
		((MultiTapTextBox) edit.body.getItem(2)).setText("di pantai");
		c.onValueChanged(c.logoutMenu, "Update");
		list = page(c, "ani's Photo", edit);
		assertEquals("Senja/0/5", text(list, 1));

		key(DOWN);
		// Set on Profile shows a 'Photo' info, and the profile page then shows the same 123 px
		// wide picture.
		c.onValueChanged(c.logoutMenu, "Set on Profile");
		info("Photo");
		c.onValueChanged(((PopupDialog) screen()).buttons, "OK");
		c.onValueChanged(c.logoutMenu, "Back");
		c.onValueChanged(c.logoutMenu, "Profile");
		LabeledItem2 profile = page(c, "Profile", null);
		assertEquals(123, ((ImagePreview) profile.body.getItem(0)).image.getWidth());

		c.onValueChanged(c.logoutMenu, "Back");
		c.onValueChanged(c.logoutMenu, "Photo");
		list = page(c, "ani's Photo", profile);
		key(DOWN);
		c.onValueChanged(c.logoutMenu, "Delete");
		list = page(c, "ani's Photo", list);
		assertEquals("Total photo: 0/page 1 of 1", text(list, 0));

		byte[] data = camera("png", 20, 20);
		// These uploads go straight through ChatController until maxPhotos are stored; the list
		// then holds 6 items, the header plus 5.
		for (int i = 0; i < Settings.maxPhotos; i++) ChatController.getInstance().uploadPhoto("p" + i, "d", data, 0, 0, 20, 20);
		until(() -> c.currentPage.body.getItemCount() == 6);
		// Upload at the limit shows the 'Photo' info, and the server still has 5.
		c.onValueChanged(c.logoutMenu, "Upload");
		info("Photo");
		assertEquals(5, server.photos.photos.size());
	}

	@Test
	public void rateAnotherUsersPhotoChangesTheShownRating() throws Exception {
		budi();
		// budi uploads a 60 x 40 picture and keeps all of it.
		peerPhoto(budi, "Kucing", camera("png", 60, 40), 0, 0, 60, 40);
		BuzzChatCanvas c = login("ani", "rahasia");
		key(RIGHT);
		key(DOWN);
		c.onValueChanged(c.contactsMenu, "Photo");
		LabeledItem2 list = page(c, "budi's Photo", null);
		assertEquals("Kucing/0/5", text(list, 1));
		key(DOWN);
		c.onValueChanged(c.contactsMenu, "Detail");
		LabeledItem2 detail = page(c, "budi's Photo", list);
		c.onValueChanged(c.contactsMenu, "Rate");
		assertEquals("Photo Rating", ((PopupDialog) await(PopupDialog.class)).getText());
		// Three RIGHTs in the Photo Rating dialog end in a rating of 4, which shows both in the
		// row's sub-text and on the detail page.
		for (int i = 0; i < 3; i++) key(RIGHT);
		c.onValueChanged(c.dialog.buttons, "OK");
		list = page(c, "budi's Photo", list);
		assertEquals("Kucing/4/5", text(list, 1));
		key(DOWN);
		c.onValueChanged(c.contactsMenu, "Detail");
		detail = page(c, "budi's Photo", list);
		assertEquals("Rating: 4", ((RatingBar) detail.body.getItem(2)).ratingLabel.getText());
	}

	@Test
	public void cameraExitCropBackAndReset() throws Exception {
		BuzzChatCanvas c = login("ani", "rahasia");
		c.onValueChanged(c.logoutMenu, "Photo");
		page(c, "ani's Photo", null);
		c.onValueChanged(c.logoutMenu, "Upload");
		((TakePictureForm) await(TakePictureForm.class)).onValueChanged(null, "Back");
		assertSame(c, screen());
		c.onValueChanged(c.logoutMenu, "Upload");
		((TakePictureForm) await(TakePictureForm.class)).onValueChanged(null, "Next");
		CameraScreen first = (CameraScreen) await(CameraScreen.class);
		until(() -> !(Boolean) field(first, "processing"));
		// Exit once the camera is ready returns to the canvas and clears takingPicture.
		first.onValueChanged(null, "Exit");
		assertSame(c, screen());
		assertFalse(Settings.takingPicture);
		// Exit while the camera still starts: no camera is left running, the canvas stays
		c.onValueChanged(c.logoutMenu, "Upload");
		((TakePictureForm) await(TakePictureForm.class)).onValueChanged(null, "Next");
		CameraScreen early = (CameraScreen) await(CameraScreen.class);
		// Exit while processing is still true leaves no player after 300 ms and keeps the canvas
		// shown.
		early.onValueChanged(null, "Exit");
		Thread.sleep(300);
		assertNull(field(early, "player"));
		assertSame(c, screen());

		c.onValueChanged(c.logoutMenu, "Upload");
		CropScreen s = capture();
		// Back is sent while the zoom still runs; the crop screen finishes its work and the camera
		// returns.
		s.onValueChanged(null, "Zoom Out");
		s.onValueChanged(null, "Back");
		until(() -> !(Boolean) field(s, "processing"));
		CameraScreen cam = (CameraScreen) await(CameraScreen.class);
		until(() -> !(Boolean) field(cam, "processing"));
		cam.onValueChanged(null, "Capture");
		CropScreen again = (CropScreen) await(CropScreen.class);
		// Capturing again builds a new CropScreen rather than reusing the old one.
		assertNotSame(s, again);
		crop(again, "Zoom Out");
		// Reset replaces the screen with a new CropScreen back at zoom level 0 and the full 200 px
		// width.
		again.onValueChanged(null, "Reset");
		until(() -> screen() != again);
		CropScreen fresh = (CropScreen) screen();
		assertEquals(0, fresh.zoomLevel);
		assertEquals(200, fresh.imageWidth);
		cropAndNext(fresh);
		// Cropping the reset screen leads to the Upload Photo page.
		assertEquals("Upload Photo", c.currentPage.getTitle());
	}

	/** Zoom levels stop at the first size at or below the screen's width, or before the shorter side is gone; crops map back by ratio. */
	@Test
	public void cropScreenZoomStepsAndCropScaling() throws Exception {
		BuzzChatCanvas c = login("ani", "rahasia");
		c.onValueChanged(c.logoutMenu, "Photo");
		page(c, "ani's Photo", null);
		// The 254 x 254 picture is written before Upload, so this capture shows it.
		camera("png", 254, 254);
		c.onValueChanged(c.logoutMenu, "Upload");
		CropScreen s = capture();
		// (254 - 176) / 3 = 26 a step, three steps reach 176
		assertEquals(26, s.zoomStep);
		assertEquals(3, s.zoomSteps);
		s.onValueChanged(null, "Zoom Out");
		crop(s, "Crop"); // ignored while the zoom runs
		assertFalse((Boolean) field(s, "cropDone"));
		// Three more Zoom Outs make four against three steps: 254, 228, 202, 176, and the fourth
		// leaves 176.
		for (int i = 0; i < 3; i++) crop(s, "Zoom Out");
		assertEquals(176, s.imageWidth);
		// the box's corner on the shown picture, in the original's pixels
		int x = (s.cropX - s.offsetX) * 254 / 176, y = (s.cropY - s.offsetY) * 254 / 176;
		cropAndNext(s);
		LabeledItem2 upload = c.currentPage;
		assertEquals(120, ((ImagePreview) upload.body.getItem(0)).image.getWidth());
		c.onValueChanged(c.logoutMenu, "OK");
		page(c, "ani's Photo", upload);
		BufferedImage kept = decode(server.photos.photos.get(0).image);
		// 120 shown pixels at 254/176 give 30480 / 176 = 173 original pixels.
		assertEquals(120 * 254 / 176, kept.getWidth());
		// The kept picture's first pixel carries the corner's own position as red and green, which
		// shows the crop mapped back to the right place.
		assertEquals(x << 16 | y << 8, kept.getRGB(0, 0) & 0xffffff);

		// a crop box wider than tall keeps its shape at 120 px long
		camera("png", 300, 100);
		c.onValueChanged(c.logoutMenu, "Upload");
		CropScreen wide = capture();
		// each level takes 41 px off both sides: two levels leave the 100 px side 18 px
		assertEquals(2, wide.zoomSteps);
		for (int i = 0; i < 3; i++) crop(wide, "Zoom Out");
		// 300 - 2 x 41 = 218 and 100 - 2 x 41 = 18, and the third Zoom Out changes nothing.
		assertEquals("218x18", wide.imageWidth + "x" + wide.imageHeight);
		wide.onValueChanged(null, "Reset");
		until(() -> screen() != wide);
		s = (CropScreen) screen();
		// At level 0 the stretched box is 123 x 100; scaled to 120 on its long side, its height is
		// 100 x 120 / 123 = 97.
		crop(s, "Stretch Indicator");
		key(RIGHT);
		assertEquals(123, s.cropWidth);
		assertEquals(100, s.cropHeight);
		cropAndNext(s);
		assertEquals(97, ((ImagePreview) c.currentPage.body.getItem(0)).image.getHeight());
	}

	/** Pages clamp to 1..last; an exact multiple fills its last page. */
	@Test
	public void pagingCountsPagesAndClamps() throws Exception {
		budi();
		// Twelve posts, b1 to b12, then ten comments on post id 12.
		for (int i = 1; i <= 12; i++) ask(budi, "set", "tykom:iq:blogpost", "title", "b" + i, "date", "0", "content", "isi");
		for (int i = 1; i <= 10; i++) ask(budi, "set", "tykom:iq:blogcomment", "id", "12", "text", "k" + i);
		byte[] data = camera("png", 40, 30);
		for (int i = 1; i <= 10; i++) peerPhoto(budi, "p" + i, data, 0, 0, 40, 30);

		BuzzChatCanvas c = login("ani", "rahasia");
		key(RIGHT);
		key(DOWN);
		c.onValueChanged(c.contactsMenu, "Blog");
		LabeledItem2 p = page(c, "budi's Blog", null);
		// There are ten posts a page, so 12 posts give two pages, and the newest, b12, comes
		// first.
		assertEquals("Total blog: 12/page 1 of 2", text(p, 0));
		assertEquals("b12/isi", text(p, 1));
		String seen = "";
		// Next past the last page stays on page 2 and Previous past the first stays on page 1;
		// page 2 holds the header plus 2 posts, page 1 the header plus 10.
		for (String cmd : "Next 10,Next 10,Previous 10,Previous 10".split(",")) {
			c.onValueChanged(c.contactsMenu, cmd);
			p = page(c, "budi's Blog", p);
			seen += text(p, 0).split("/")[1] + "," + p.body.getItemCount() + ";";
		}
		assertEquals("page 2 of 2,3;page 2 of 2,3;page 1 of 2,11;page 1 of 2,11;", seen);
		key(DOWN);
		c.onValueChanged(c.contactsMenu, "Open");
		LabeledItem2 post = page(c, "budi's Blog", p);
		// Post b12 opens with 12 items: the post, the comment count and 10 comments.
		until(() -> post.body.getItemCount() == 12);
		assertEquals("Total Comment: 10.\nPage 1 of 1", text(post, 1));
		// An 11th comment makes a second page, and Next Comment shows it with one comment, three
		// items in all.
		ask(budi, "set", "tykom:iq:blogcomment", "id", "12", "text", "k11");
		c.onValueChanged(c.contactsMenu, "Next Comment");
		until(() -> post.body.getItemCount() == 3);
		assertEquals("Total Comment: 11.\nPage 2 of 2", text(post, 1));
		// DOWN lowers scrollPos, so the page loaded by Next Comment still scrolls.
		int top = post.body.scrollPos;
		key(DOWN);
		assertTrue("the new page still scrolls", post.body.scrollPos < top);

		c.onValueChanged(c.contactsMenu, "Back");
		c.onValueChanged(c.contactsMenu, "Back");
		c.onValueChanged(c.contactsMenu, "Photo");
		LabeledItem2 photos = page(c, "budi's Photo", null);
		// There are five photos a page, so 10 photos fill page 2 exactly: 6 items with the header.
		c.onValueChanged(c.contactsMenu, "Next");
		photos = page(c, "budi's Photo", photos);
		assertEquals("Total photo: 10/page 2 of 2", text(photos, 0));
		assertEquals(6, photos.body.getItemCount());
	}
}
