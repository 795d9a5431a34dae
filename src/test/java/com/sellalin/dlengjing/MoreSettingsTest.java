/*
 * Robolectric tests drive the more menu, the about screen and the settings screen through clicks,
 * then check the intents started, the settings stored, the cache files, the toasts and the
 * progress dialogs that follow. Every test starts from TestSupport.setUp with the network reported
 * online. Several tests fill or clear the static XmlParser.mRelicListItems list, which
 * download-all uses as it finds it, so those tests clear it again in finally blocks. Download
 * tests wait on unpacked index.xml files and on the latest dialog closing, because packages are
 * fetched and unpacked off the main thread.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.data.RelicListElem;
import com.sellalin.dlengjing.utils.FileCacheManager;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.IOUtilities;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.StoreShareValue;
import com.sellalin.dlengjing.utils.XmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J14 more menu, J15 about, J16 settings. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.setOnline(true);
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Pops the oldest started activity not yet read, so each call checks the next click in order;
	 * with none left, getNextStartedActivity returns null and the call fails with a
	 * NullPointerException.
	 */
	private String next() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void j14MoreMenuOpensItsEntries() {
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Each click is followed at once by next(), so a click that starts nothing, or starts two
		// activities, shifts every later check.
		a.findViewById(R.id.menuOneLayout).performClick();
		assertEquals(MuseumSceneActivity.class.getName(), next());
		a.findViewById(R.id.menuTwoLayout).performClick();
		// The second entry opens a web page through ACTION_VIEW rather than a screen of this app,
		// so its whole intent is read instead of going through next().
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://museum-shop.example/", shop.getDataString());
		a.findViewById(R.id.menuFourLayout).performClick();
		assertEquals(TempExhibitionActivity.class.getName(), next());
		a.findViewById(R.id.menuFiveLayout).performClick();
		assertEquals(AboutVersionActivity.class.getName(), next());
		a.findViewById(R.id.menuSix).performClick();
		assertEquals(SettingActivity.class.getName(), next());
		a.findViewById(R.id.img_btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), next());
	}

	@Test
	public void j15AboutShowsVersionAndOpensLinks() {
		AboutVersionActivity a = Robolectric.buildActivity(AboutVersionActivity.class).setup().get();
		assertEquals("1.01", ((TextView) a.findViewById(R.id.version)).getText().toString());
		// the links gain an underline and keep their smooth (anti-aliased) text
		for (int id : new int[] {R.id.web_addr, R.id.weibo_addr}) {
			int flags = ((TextView) a.findViewById(id)).getPaintFlags();
			// Masking with both flags checks that both bits are set while ignoring any other paint
			// flags the view carries.
			assertEquals(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG, flags & (Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
		}
		a.findViewById(R.id.web_addr).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.museum.example", web.getDataString());
		a.findViewById(R.id.weibo_addr).performClick();
		assertEquals("http://weibo.museum.example/", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void j16MusicBoxAndCleanCache() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox music = (CheckBox) a.findViewById(R.id.checkBox_music);
		// The box starts unchecked, so the first click must store music on and start MusicService,
		// and the second must store it off and stop the service.
		assertFalse(music.isChecked());
		music.performClick();
		assertTrue(DataBaseAdapter.getInstance(a).isMusicOn());
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		music.performClick();
		assertFalse(DataBaseAdapter.getInstance(a).isMusicOn());
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// One file goes in each place the clean-up covers: the HTTP cache under the app cache dir,
		// a package zip in the image cache dir, and a saved picture in external storage.
		File http = new File(a.getCacheDir(), "http/x");
		File zip = new File(ImageCacheManager.getCacheDirectory(), "ww9.zip");
		File saved = IOUtilities.getExternalFile(FileCacheManager.DIR + "/p.jpg");
		for (File f : new File[] {http, zip, saved}) {
			// createNewFile makes no folders, so the parents are made first.
			f.getParentFile().mkdirs();
			// write returns false when the file is already there, so each of the three must be
			// newly created here.
			assertTrue(write(f));
		}
		a.findViewById(R.id.button_clean_cache).performClick();
		assertFalse(http.exists() || zip.exists() || saved.exists());
		assertEquals(a.getString(R.string.clean_cache_complete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j16CleanCacheBeforeAnyDownload() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The image cache folder does not exist yet, and cleaning must still end with the
		// completion toast.
		assertFalse(ImageCacheManager.getCacheDirectory().exists());
		a.findViewById(R.id.button_clean_cache).performClick();
		assertEquals(a.getString(R.string.clean_cache_complete), ShadowToast.getTextOfLatestToast());
	}

	/** Progress stays within 0-100 for a download over 21 MB and for a package that unpacks larger. */
	@Test
	public void j16DownloadProgressStaysWithinHundred() throws Exception {
		List<Integer> seen = new ArrayList<Integer>();
		// The listener is static in ImageCacheManager, so it is cleared in finally to keep later
		// tests from feeding this list.
		ImageCacheManager.setProgressListener(seen::add);
		try {
			// 22 << 20 is 23,068,672 bytes (22 MiB). Seeded random bytes hardly compress, so a zip
			// of them stays about as large as its content.
			byte[] big = new byte[22 << 20];
			new Random(1).nextBytes(big);
			File plain = new File(ImageCacheManager.getCacheDirectory(), "big.bin");
			assertTrue(ImageCacheManager.loadFileToSdCard(big.length, new ByteArrayInputStream(big), plain.getPath()));
			assertWithinHundred(seen);
			// Two packages are built. In the first, the random entry keeps the zip about as large
			// as its content. In the second, a mebibyte of zeros compresses to far less, so the
			// unpacked bytes exceed the announced total.
			for (byte[] entry : new byte[][] {big, new byte[1 << 20]}) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(buf);
				zip.putNextEntry(new ZipEntry("p/x"));
				zip.write(entry);
				zip.close();
				byte[] data = buf.toByteArray();
				// The length of the zip, not of its content, is passed as the expected total, and
				// this is what lets the second package unpack more bytes than announced.
				assertTrue(ImageCacheManager.loadAndUnZipFileToSdCard(data.length, new ByteArrayInputStream(data), "p.zip"));
				assertWithinHundred(seen);
			}
		} finally {
			ImageCacheManager.clearProgressListener();
		}
	}

	private static void assertWithinHundred(List<Integer> seen) {
		// The message reports the count and the range seen. Collections.min throws on an empty
		// list, so a step that reported no progress at all also fails here.
		assertTrue(seen.size() + " values, " + Collections.min(seen) + " to " + Collections.max(seen),
				Collections.min(seen) >= 0 && Collections.max(seen) <= 100);
		// Cleared so the next download is judged on its own values.
		seen.clear();
	}

	/** A database upgrade drops and builds both tables again; settings can be stored after it. */
	@Test
	public void j16DatabaseUpgradeRebuildsItsTables() {
		DataBaseAdapter db = DataBaseAdapter.getInstance(app);
		// onUpgrade is called directly on the open database for versions 1 to 2; the insert and
		// read that follow show that the setting table exists again.
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		db.insert(DataBaseAdapter.TABLE_SETTING, new String[] {"music_on", "1"});
		assertTrue(db.isMusicOn());
	}

	private static boolean write(File f) {
		try {
			// Returns false instead of throwing when the file exists; an IOException becomes a
			// test failure.
			return f.createNewFile();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void j16DownloadAllUnpacksEveryRelicPackage() {
		// An empty list makes the settings screen read the relic list itself before it downloads.
		XmlParser.mRelicListItems.clear();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.buttondown).performClick();
		File cache = ImageCacheManager.getCacheDirectory();
		// ww1004 is the package whose index.xml is awaited, and the latest dialog must also be
		// closed, since the file can appear before its dialog is dismissed.
		TestSupport.waitFor(() -> new File(cache, "ww1004/index.xml").isFile()
				&& !ShadowDialog.getLatestDialog().isShowing());
		for (String id : new String[] {"ww1001", "ww1002", "ww1003"}) {
			assertTrue(id, new File(cache, id + "/index.xml").isFile());
		}
		// one progress dialog per package, each closed when its package is done
		int shown = 0;
		// getShownDialogs keeps every dialog shown during the test, so closed progress dialogs
		// still count; four packages must give four.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				shown++;
				assertFalse(d.isShowing());
			}
		}
		assertEquals(4, shown);
		assertTrue(new File(ImageCacheManager.getCacheRelicDir(), "index.xml").isFile());
	}

	/** A package that fails toasts relic_download_error and the chain goes on to the next. */
	@Test
	public void j16FailedPackageToastsAndChainGoesOn() {
		RelicListElem missing = new RelicListElem();
		missing.mRemoteSrcName = "WenwuList/missing.zip";
		RelicListElem good = new RelicListElem();
		good.mRemoteSrcName = "WenwuList/ww1002.zip";
		XmlParser.mRelicListItems.clear(); // the list as read before: download-all takes it as it is
		// The failing package goes first, so the test shows that the chain reaches the good one
		// after the error.
		XmlParser.mRelicListItems.add(missing);
		XmlParser.mRelicListItems.add(good);
		try {
			SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
			a.findViewById(R.id.buttondown).performClick();
			// The error toast is awaited first, then the good package's unpacked index.xml.
			TestSupport.waitFor(() -> a.getString(R.string.relic_download_error).equals(ShadowToast.getTextOfLatestToast()));
			File cache = ImageCacheManager.getCacheDirectory();
			TestSupport.waitFor(() -> new File(cache, "ww1002/index.xml").isFile()
					&& !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			XmlParser.mRelicListItems.clear();
		}
	}

	/**
	 * Replaces the static relic list with one entry per id, each named as its remote zip under
	 * WenwuList; callers clear it again in finally.
	 */
	private static void packages(String... ids) {
		XmlParser.mRelicListItems.clear();
		for (String id : ids) {
			RelicListElem e = new RelicListElem();
			e.mRemoteSrcName = "WenwuList/" + id + ".zip";
			XmlParser.mRelicListItems.add(e);
		}
	}

	/** A second tap starts the list over; back or cancel on the progress dialog stops the download and the chain. */
	@Test
	public void j16DownloadAllStartsOverAndCancelStopsIt() throws Exception {
		packages("ww1001", "ww1002");
		try {
			SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
			File cache = ImageCacheManager.getCacheDirectory();
			a.findViewById(R.id.buttondown).performClick();
			TestSupport.waitFor(() -> new File(cache, "ww1002/index.xml").isFile()
					&& !ShadowDialog.getLatestDialog().isShowing());
			packages("ww1003");
			// A second tap, after the first chain has ended, must run the new one-entry list from
			// its start.
			a.findViewById(R.id.buttondown).performClick();
			TestSupport.waitFor(() -> new File(cache, "ww1003/index.xml").isFile()
					&& !ShadowDialog.getLatestDialog().isShowing());

			// ww1001 is already unpacked from the first run, so only the absence of ww1004 can
			// show whether the cancelled chain wrote anything.
			packages("ww1004", "ww1001");
			for (boolean back : new boolean[] {true, false}) {
				// The latch from holdTasks is counted down only after the cancel has been handled
				// on the main looper.
				CountDownLatch hold = TestSupport.holdTasks();
				a.findViewById(R.id.buttondown).performClick();
				ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
				if (back) {
					// cancel stands for the back key; the other round clicks the dialog's positive
					// button, which must stop the download the same way.
					p.cancel();
				} else {
					p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
				shadowOf(Looper.getMainLooper()).idle();
				hold.countDown();
				CountDownLatch done = new CountDownLatch(1);
				// SERIAL_EXECUTOR runs its tasks one at a time in order, so this no-op runs only
				// after every task queued before it has ended; the wait is bounded at ten seconds.
				AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
				assertTrue(done.await(10, TimeUnit.SECONDS));
				// Idling again delivers whatever the ended tasks posted to the main thread before
				// the dialog and the folder are checked.
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				assertFalse(new File(cache, "ww1004").exists());
			}
		} finally {
			XmlParser.mRelicListItems.clear();
		}
	}

	/** Destroyed while the relic list loads, the screen closes its loading dialog. */
	@Test
	public void j16DestroyedWhileListLoadsClosesTheDialog() {
		XmlParser.mRelicListItems.clear();
		// Holding the tasks keeps the list from arriving, so the loading dialog is still up when
		// the screen is destroyed.
		CountDownLatch hold = TestSupport.holdTasks();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		c.get().findViewById(R.id.buttondown).performClick();
		// Both states are read into locals and asserted only after the late downloads end, so a
		// failed check never leaves downloads running into the next test.
		boolean shown = c.get().isShowingNetLoadingDialog();
		c.pause().stop().destroy();
		boolean left = c.get().isShowingNetLoadingDialog();
		hold.countDown();
		// the late list still starts its downloads; let them end
		File cache = ImageCacheManager.getCacheDirectory();
		TestSupport.waitFor(() -> new File(cache, "ww1004/index.xml").isFile()
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown);
		assertFalse(left);
	}

	/** The language button flips English and Chinese, stores it and reopens the main screen in it. */
	@Test
	public void j16LanguageFlipsAndReopensMain() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView lang = (TextView) a.findViewById(R.id.buttonLanguage);
		// The button names the language it switches to: English while "0" is stored, Chinese after
		// the click stores "1".
		assertEquals("English", lang.getText().toString());
		lang.performClick();
		assertEquals("1", StoreShareValue.getString("language", "0", app, "MUSEUM_SHARE"));
		assertEquals(MuseumMainActivity.class.getName(), next());
		assertTrue(a.isFinishing());
		// The app's resource configuration changes at once, not only the stored value.
		assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());

		SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
		lang = (TextView) b.findViewById(R.id.buttonLanguage);
		assertEquals("Chinese", lang.getText().toString());
		lang.performClick();
		assertEquals("0", StoreShareValue.getString("language", "0", app, "MUSEUM_SHARE"));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertTrue(b.isFinishing());
		// The main screen is built from the intent the second click started, and its app_name must
		// be the Chinese string again.
		MuseumMainActivity m = Robolectric.buildActivity(MuseumMainActivity.class, main).setup().get();
		assertEquals("博物馆导览", m.getString(R.string.app_name));
	}
}
