/*
 * Exercises SimpleWebPanel the way a browser would, with Host standing in as both stub and context
 * over a temporary folder. setUp writes a data file and sized PNGs, and every test then loads the
 * panel through load. Tests press buttons by sending action events, then read the panel's fields
 * to check what it shows. Because photo sizes differ per file, an image's width shows which photo
 * was picked. Host records every document the panel opens, so tests can check the mailto and web
 * links.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the applet as its host does: Host plays the applet host over a temporary folder that
 * holds a data file and small PNG photos. Needs a display (Xvfb).
 */
public class SimpleWebPanelTest {
	/**
	 * Each test gets a fresh folder, which JUnit deletes afterwards, so files written or deleted
	 * in one test never reach another.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	Host host = new Host();
	SimpleWebPanel applet;

	/** The applet host: parameters from a map, images through the Toolkit, documents recorded. */
	class Host implements AppletStub, AppletContext {
		/**
		 * Parameters not put here read as null, since getParameter is a plain map lookup.
		 */
		Map<String,String> params = new HashMap<String,String>();
		/**
		 * Holds each showDocument call as text, with the target appended after a space when one is
		 * given.
		 */
		List<String> shown = new ArrayList<String>();
		public boolean isActive() { return true; }
		public URL getDocumentBase() {
			// The document base is the folder root, so relative names such as people.txt and
			// ann.png resolve inside it.
			try { return folder.getRoot().toURI().toURL(); } catch (Exception e) { throw new RuntimeException(e); } }
		public URL getCodeBase() { return getDocumentBase(); }
		public String getParameter(String name) { return params.get(name); }
		public AppletContext getAppletContext() { return this; }
		public void appletResize(int width, int height) {}
		public AudioClip getAudioClip(URL url) { return null; }
		/**
		 * Toolkit images load lazily, so a deleted file yields an Image whose loading fails later
		 * rather than an exception here.
		 */
		public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
		public Applet getApplet(String name) { return null; }
		public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
		public void showDocument(URL url) { shown.add(url.toString()); }
		public void showDocument(URL url, String target) { shown.add(url + " " + target); }
		public void showStatus(String status) {}
		public void setStream(String key, InputStream stream) {}
		public InputStream getStream(String key) { return null; }
		public Iterator<String> getStreamKeys() { return null; }
	}

	@Before
	public void setUp() throws Exception {
		// The header holds the title, a padded default photo name, two RGB triples (one with a
		// trailing # remark), two number pairs, two more triples and the entry count 3. The
		// padding around default.png and portrait.png checks that names are trimmed.
		Files.write(folder.newFile("people.txt").toPath(), ("Test Panel\n default.png \n10 20 30\n40 50 60 # header\n150 25\n60 25\n70 80 90\n100 110 120\n3\n"
			+ "Ann Lee|ann.png|al@example.org|http://example.org/people/1\n"
			+ "Ben Ray| portrait.png |benr@example.org|http://example.org/people/2\n"
			+ "Cy Lee|none|cy@example.org|http://example.org/people/3\n").getBytes(StandardCharsets.UTF_8));
		// The sizes differ so that sourceWidth or photo width tells which file was loaded: 30 for
		// default, 40 for Ann, 10 for Ben.
		photo("default.png", 30, 20);
		photo("ann.png", 40, 50);
		photo("portrait.png", 10, 10);
		// An empty regcode is what emptyRegcodeStaysUnregistered relies on.
		host.params.put("regcode", "");
		applet = load("people.txt");
	}

	/**
	 * The stub must be set before init, because Applet.getParameter forwards to it. Later loads
	 * reuse the same Host, only swapping the datafile parameter.
	 */
	SimpleWebPanel load(String datafile) {
		host.params.put("datafile", datafile);
		SimpleWebPanel panel = new SimpleWebPanel();
		panel.setStub(host);
		panel.resize(500, 300);
		panel.init();
		return panel;
	}

	@After
	public void tearDown() {
		// Disposing every frame closes any PhotoWindow a test left open, so it cannot be found by
		// a later openPhoto.
		applet.stop();
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	void photo(String name, int w, int h) throws Exception {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), name));
	}

	void click(ButtonCanvas button) {
		// The panel is expected to report true, meaning it handled the button's action event.
		assertTrue(applet.action(new Event(button, Event.ACTION_EVENT, null), null));
	}

	void search(String text) {
		applet.searchField.setText(text);
		click(applet.searchButton);
	}

	void assertShown(int index, String name, String email, String web) {
		assertEquals(index, applet.current);
		assertEquals(name, applet.nameLabel.text);
		assertEquals(email, applet.emailLabel.text);
		assertEquals(web, applet.webLabel.text);
	}

	@Test
	public void loadReadsHeaderAndShowsFirstEntry() {
		assertEquals("Test Panel", applet.title);
		assertEquals(new Color(10, 20, 30), applet.backgroundColor);
		assertEquals(new Color(40, 50, 60), applet.foregroundColor);
		assertEquals(new Color(70, 80, 90), applet.buttonColor);
		assertEquals(new Color(100, 110, 120), applet.linkColor);
		assertEquals(150, applet.labelWidth);
		assertEquals(3, applet.count);
		assertShown(0, "Ann Lee", "al@example.org", "http://example.org/people/1");
		assertEquals(40, applet.photoView.sourceWidth);
	}

	@Test
	public void loadSkipsLinesWithoutAnEntryAndLinesPastTheCount() throws Exception {
		// With a count of 2, the blank line, the # staff line and the whitespace-only line must be
		// skipped. Dan lies past the count, so Cy Lee is expected at index 1.
		Files.write(folder.newFile("blank.txt").toPath(), ("Blank\ndefault.png\n1 2 3\n4 5 6\n150 25\n60 25\n7 8 9\n1 2 3\n2\n"
			+ "\n# staff\nAnn Lee|ann.png|al@example.org|x\n  \nCy Lee|none|cy@example.org|y\nDan|none|d@example.org|z\n").getBytes(StandardCharsets.UTF_8));
		SimpleWebPanel panel = load("blank.txt");
		assertEquals("Cy Lee", panel.names[1]);
	}

	@Test
	public void missingDataFileLeavesThePanelEmpty() {
		// With no data file, init is expected to add no components at all.
		assertEquals(0, load("missing.txt").getComponentCount());
	}

	@Test
	public void searchMatchesAnyFieldIgnoringCase() {
		search("RAY");
		assertShown(1, "Ben Ray", "benr@example.org", "http://example.org/people/2");
		search("CY@EXAMPLE");
		assertEquals(2, applet.current);
		search("People/1");
		assertEquals(0, applet.current);
		// The surrounding spaces and the photo-name field both have to match, so the query is
		// trimmed and the photo name is searched too.
		search(" PORTRAIT ");
		assertEquals(1, applet.current);
		search("nobody");
		assertShown(-1, "Name not found", "", "");
	}

	@Test
	public void nextAndPreviousWrapAndSkipEntriesThatDoNotMatch() {
		click(applet.nextButton);
		click(applet.nextButton);
		// Cy Lee's photo is none, so the name gains a suffix and the view shows default.png (width
		// 30).
		assertShown(2, "Cy Lee (no photo)", "cy@example.org", "http://example.org/people/3");
		assertEquals(30, applet.photoView.sourceWidth);
		click(applet.nextButton);
		assertEquals(0, applet.current);
		click(applet.previousButton);
		assertEquals(2, applet.current);
		// The text is set without pressing search, yet previous from 2 skips Ben Ray (index 1) and
		// lands on 0. Next then skips back to 2.
		applet.searchField.setText("lee");
		click(applet.previousButton);
		assertEquals(0, applet.current);
		click(applet.nextButton);
		assertEquals(2, applet.current);
	}

	PhotoWindow openPhoto() {
		click(applet.photoButton);
		for (Frame f : Frame.getFrames())
			if (f instanceof PhotoWindow && f.isDisplayable()) return (PhotoWindow) f;
		throw new AssertionError("no photo window");
	}

	@Test
	public void photoOpensWindowThatCloses() {
		PhotoWindow window = openPhoto();
		assertEquals("Ann Lee", window.getTitle());
		assertEquals(40, window.photo.width);
		assertEquals(50, window.photo.height);
		// The window is expected to be 60 pixels wider and taller than the 40 by 50 photo.
		assertEquals(100, window.getPreferredSize().width);
		assertEquals(110, window.getPreferredSize().height);
		window.photo.postEvent(new Event(window.photo, Event.MOUSE_DOWN, null));
		assertFalse(window.isDisplayable());
	}

	@Test(timeout=10000)
	public void photoOfEntryWithoutPhotoShowsTheDefaultPhoto() {
		search("Cy");
		PhotoWindow window = openPhoto();
		assertEquals(30, window.photo.width);
		assertEquals(20, window.photo.height);
		window.dispose();
		search("nobody");
		// A failed search still opens a window, titled with the not-found text.
		assertEquals("Name not found", openPhoto().getTitle());
	}

	@Test(timeout=10000)
	public void entryWhosePhotoIsMissingIsStillShown() {
		// Ben Ray's file is removed before he is shown, yet his name keeps no suffix, unlike an
		// entry marked none.
		new File(folder.getRoot(), "portrait.png").delete();
		click(applet.nextButton);
		assertShown(1, "Ben Ray", "benr@example.org", "http://example.org/people/2");
	}

	@Test
	public void emailAndWebPageGoToTheHost() {
		click(applet.emailButton);
		click(applet.webPageButton);
		// Email becomes a mailto URL with no target, while the web page opens with target _blank.
		assertEquals("[mailto:al@example.org, http://example.org/people/1 _blank]", host.shown.toString());
	}

	@Test
	public void emptyRegcodeStaysUnregistered() {
		assertFalse(applet.registered);
	}

	@Test
	public void photoViewKeepsAspectRatio() {
		BufferedImage source = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 100; y++) source.setRGB(x, y, Color.red.getRGB());
		ScaledImageCanvas view = new ScaledImageCanvas(source, 200, 100, applet);
		int white = Color.white.getRGB(), red = Color.red.getRGB();
		// Pixels are read as row*100+column. A 2:1 source fitted to 100 columns keeps a 50-row red
		// band in the middle, so rows 10 and 90 stay white.
		assertEquals(white, view.scaledPixels[10 * 100 + 50]);
		assertEquals(red, view.scaledPixels[50 * 100 + 50]);
		assertEquals(red, view.scaledPixels[50 * 100 + 1]);
		assertEquals(white, view.scaledPixels[90 * 100 + 50]);
		Frame frame = new Frame();
		frame.add(view);
		// addNotify makes the frame and canvas displayable before paint is called directly on an
		// offscreen Graphics.
		frame.addNotify();
		BufferedImage shown = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		view.paint(shown.getGraphics());
		assertEquals(red, shown.getRGB(50, 50));
	}

	@Test
	public void buttonMouseUpReachesTheAppletOnlyInside() {
		Event up = new Event(applet.nextButton, Event.MOUSE_UP, null);
		// Point (70,5) is expected to fall outside the button, so current stays 0. Point (5,5) is
		// inside and advances to 1.
		applet.nextButton.mouseUp(up, 70, 5);
		assertEquals(0, applet.current);
		applet.nextButton.mouseUp(up, 5, 5);
		assertEquals(1, applet.current);
	}

	@Test
	public void stopEndsTheRepaintThreadAndStartRunsAFreshOne() throws Exception {
		applet.start();
		Thread first = applet.thread;
		assertTrue(first.isAlive());
		applet.stop();
		// The join waits up to two seconds for the thread to notice stop and end.
		first.join(2000);
		assertFalse(first.isAlive());
		applet.start();
		assertNotSame(first, applet.thread);
		assertTrue(applet.thread.isAlive());
	}
}
