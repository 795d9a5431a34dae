/*
 * Robolectric tests that call the app's helper utilities directly and check what they leave
 * behind. The helpers covered are a screen capture saved to a file and read back, a watermark
 * drawn into a bitmap, string splitting, a log that either toasts or saves to a properties file,
 * and XML config reading that drops a whole file when one element is bad. Each test first runs
 * TestSupport.setUp() and then takes the Robolectric application for string resources and for its
 * files and cache directories. Inputs are built inline, and results are compared as exact pixels,
 * sizes, lists or log lines.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.ImageUtil;
import com.sellalin.dlengjing.utils.MyLog;
import com.sellalin.dlengjing.utils.ScreenCapturer;
import com.sellalin.dlengjing.utils.Util;
import com.sellalin.dlengjing.utils.XmlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

/** J30 SearchResultActivity opens; J31 the helper calls ScreenCapturer, ImageUtil, Util, MyLog and XmlHelper. */
@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest {

	/**
	 * The Robolectric application, used here for string resources, for the files directory holding
	 * log.txt, and for the cache directory holding the generated XML inputs.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/** Read as bytes: under the native graphics the framework's file decoding needs java.io opened to it. */
	private static Bitmap decode(File f) throws Exception {
		// BitmapFactory returns null when the bytes are not a decodable image, so a bad file fails
		// the test at the first size check rather than here.
		byte[] b = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void j30SearchResultOpens() {
		// setup() runs create, start and resume; the activity must not have finished itself while
		// starting.
		Activity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
		assertFalse(a.isFinishing());
	}

	@Test
	public void j31ShootSavesTheScreenAndReadsItBack() throws Exception {
		Activity a = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
		// The one-argument shoot captures the whole window into the file whose path
		// ImageCacheManager reports; the same file is overwritten by the later cropped shots.
		ScreenCapturer.shoot(a);
		File saved = ImageCacheManager.getFullPathScreenshotFile();
		assertTrue(saved.isFile());
		Bitmap fromFile = decode(saved);
		Bitmap shot = ScreenCapturer.readPhotoFromSDCard();
		// A full capture must be as wide as the display; heights are compared only between the
		// file and readPhotoFromSDCard, so both reads must see the same saved image.
		int w = a.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(w, fromFile.getWidth());
		assertEquals(w, shot.getWidth());
		assertEquals(fromFile.getHeight(), shot.getHeight());

		// a rect beyond the screen is refused with a toast
		assertFalse(ScreenCapturer.shoot(a, new RectF(0, 0, 10, 100000)));
		// The refusal shows both as a false return and as the invalid_rect_tips toast.
		assertEquals(app.getString(R.string.invalid_rect_tips), ShadowToast.getTextOfLatestToast());
		assertTrue(ScreenCapturer.shoot(a, new RectF(0, 0, 10, 20)));
		// The 10 by 20 rect replaced the earlier full-screen file, so its decoded height of 20
		// shows that the crop height is what gets saved.
		assertEquals(20, decode(saved).getHeight());
	}

	@Test
	public void j31WatermarkSplitAndLog() throws Exception {
		// A 100 by 80 blue source and a 20 by 10 red mark make it easy to see where the mark
		// lands.
		Bitmap src = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLUE);
		Bitmap mark = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		mark.eraseColor(Color.RED);
		Bitmap out = ImageUtil.genNewBmpWithWatermark(src, mark);
		assertEquals(100, out.getWidth());
		assertEquals(Color.BLUE, out.getPixel(0, 0));
		// Red at (75,65) and (94,74) but blue at (96,76) places the 20 by 10 mark at x 75 to 94
		// and y 65 to 74. That is 5 pixels in from the right edge (100 - 20 - 5 = 75) and 5 from
		// the bottom (80 - 10 - 5 = 65).
		assertEquals(Color.RED, out.getPixel(75, 65));
		assertEquals(Color.RED, out.getPixel(94, 74));
		assertEquals(Color.BLUE, out.getPixel(96, 76));
		// A null source gives null rather than an exception.
		assertNull(ImageUtil.genNewBmpWithWatermark(null, mark));

		// Each piece is trimmed, the inner space in "b c" is kept, and the empty piece after the
		// last separator stays in the list.
		assertEquals(Arrays.asList("a", "b c", ""), Util.splitTrimString(" a ; b c ;", ";"));
		assertEquals(Arrays.asList("x"), Util.splitTrimString("x", ";"));

		// With false the message is shown as a toast and nothing is read back from a file yet.
		MyLog.Log("first.", app, false);
		assertEquals("first.", ShadowToast.getTextOfLatestToast());
		MyLog.Log("second.", app, true);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "log.txt"))) {
			p.load(in);
		}
		// The saved logTxt value ends with both messages joined with no separator. So the message
		// logged with false was still kept, and the later save appended to it.
		assertTrue(p.getProperty("logTxt").endsWith("first.second."));
	}

	@Test
	public void j31LogSavesCloseTheFile() {
		// /proc/self/fd lists this process's open file descriptors, so the count rises for every
		// file a save leaves open.
		File fds = new File("/proc/self/fd");
		int open = fds.list().length;
		for (int i = 0; i < 30; i++) {
			MyLog.Log("x", app, true);
		}
		// Thirty saves must add fewer than ten descriptors; the margin allows for unrelated
		// descriptors while still catching one leaked per save.
		assertTrue(fds.list().length < open + 10);
	}

	private String xml(String name, String body) throws Exception {
		// Reusing a name overwrites the earlier file, so each later call in a test replaces that
		// file's content.
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), ("<root>" + body + "</root>").getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void j31XmlHelperReadsAfterDestroyAndFailsWholeFiles() throws Exception {
		// Destroying the singleton first makes getInstance build a new helper, so the reads below
		// run on an instance created after destroy.
		XmlHelper.getInstance(app).destroy();
		XmlHelper h = XmlHelper.getInstance(app);
		// Clearing the log beforehand means only messages from this readFile call are matched.
		ShadowLog.clear();
		h.readFile("index1.html", true);
		// With the flag true, only a log line under XmlHelper.TAG that mentions the assets folder
		// is required; the returned list is not checked.
		assertTrue(ShadowLog.getLogsForTag(XmlHelper.TAG).stream().anyMatch(l -> l.msg.contains("assets folder")));

		h.readEventConfig(xml("e.xml", "<group index=\"a\" title=\"A\"/><group index=\"b\" title=\"B\"/>"));
		// Items are looked up by their index attribute, and an index that no group carries gives
		// null.
		assertEquals("A", h.getEventItemInfoByIndex("a").mTitle);
		assertNull(h.getEventItemInfoByIndex("c"));

		// an empty child element fails the file: nothing is kept rather than the items before it
		h.readEventConfig(xml("e.xml", "<group index=\"a\"/><group index=\"b\"><summary/></group>"));
		// The titles from the earlier good read are gone as well, so a failed read leaves an empty
		// list rather than the old or partial items.
		assertTrue(h.getEventTitlesInfo().isEmpty());
		String group = "<group title=\"G\"><introduce>i</introduce></group>";
		assertEquals(1, h.readFile(xml("g.xml", group), false).size());
		assertTrue(h.readFile(xml("g.xml", group + "<group><introduce/></group>"), false).isEmpty());
		// rootID is a static field shared by every test, so it is saved here and written back
		// after readChartItemFile, whatever value the call leaves in it.
		String root = MuseumClassifiedExhibitionActivity.rootID;
		assertTrue(h.readChartItemFile(xml("c.xml", "<item id=\"1\"/><item id=\"2\"><intr/></item>"), false).isEmpty());
		MuseumClassifiedExhibitionActivity.rootID = root;
	}
}
