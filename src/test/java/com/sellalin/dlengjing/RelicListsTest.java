/*
 * Robolectric tests for the hall, temporary-exhibition, relic-list, collection, heritage-list and
 * relic-grid screens. Each test sets the network state through TestSupport and starts a screen
 * with a "grid_ids" string-array extra. It waits for the background load to set an adapter, then
 * lays the list out at a fixed size so rows exist. It checks row texts, taps rows and reads the
 * intent the tap started. Offline tests depend on an earlier online pass, usually browseOnline,
 * having saved the relic index and a thumbnail. The static relic list and the XmlHelper instance
 * are reset before every test so nothing read in one test carries into the next.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.StoreShareValue;
import com.sellalin.dlengjing.utils.XmlHelper;
import com.sellalin.dlengjing.utils.XmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** J6 halls, J7 temporary exhibitions, J8 relic list, J10 my collection, J23 heritage list, J24 relic grid. */
@RunWith(RobolectricTestRunner.class)
public class RelicListsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Clearing the static list alone would not be enough: the private static mSelf is nulled
		// by reflection as well, so no XmlHelper from an earlier test is reused.
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		// as in a fresh process: no relic list read yet
		XmlParser.mRelicListItems.clear();
		Field helper = XmlHelper.class.getDeclaredField("mSelf");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/**
	 * setup() drives the activity through create, start and resume before get() hands it back, so
	 * its views and any load it starts are already in place.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * The ids go in as a String array under "grid_ids"; calling it with no ids puts an empty
	 * array, not null.
	 */
	private static Intent relics(Class<?> c, String... ids) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("grid_ids", ids);
	}

	/** Lays the list out and returns the row at pos. */
	private static View row(AbsListView list, int pos) {
		// Rows only exist after layout, so the list is measured and laid out at an exact 480 x
		// 2000 first, tall enough for every row these tests use. The child index is relative to
		// the first visible position, and a position outside the laid-out rows gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(AbsListView list, int pos) {
		// The laid-out row goes in as the view, and pos serves as both position and id, so the
		// item listener sees what a real tap on that row would give it.
		list.performItemClick(row(list, pos), pos, pos);
	}

	/** Until the served thumbnail (120 x 90) replaces the loading image. */
	private static void waitForThumb(ImageView thumb) {
		// The width of 120 is what tells the served image apart from the loading image; a null
		// drawable keeps the wait going.
		TestSupport.waitFor(() -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() == 120);
	}

	private Intent next() {
		// Each call takes one intent off the queue of started activities and gives null once it is
		// empty, so a tap's intent is read exactly once.
		return shadowOf(app).getNextStartedActivity();
	}

	private AbsListView listOf(Activity a, int id) {
		AbsListView list = (AbsListView) a.findViewById(id);
		// The adapter is only set when the background load ends, so rows can't be read before this
		// wait.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** A relic list shown online, which saves the relic index and the thumbnail of id; then offline. */
	private void browseOnline(String id) {
		TestSupport.setOnline(true);
		// Requesting a single relic is enough for the whole relic index to be fetched; waiting for
		// that row's thumbnail makes sure the image is saved before going offline.
		AbsListView list = listOf(start(RelicListActivity.class, relics(RelicListActivity.class, id)), R.id.listview_relic);
		waitForThumb((ImageView) row(list, 0).findViewById(R.id.img_relic));
		TestSupport.setOnline(false);
	}

	@Test
	public void j6HallsOpenTheirRelicsAndSettings() {
		TestSupport.setOnline(true);
		MuseumExhibitionActivity a = start(MuseumExhibitionActivity.class, null);
		AbsListView list = listOf(a, R.id.exhibition_list);
		// Two halls come from the stub server; the second one is tapped below.
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Bronze Hall", text(first, R.id.tv_classification_name));
		assertEquals("Ritual br...", text(first, R.id.tv_introduction_text));
		ImageView thumb = (ImageView) first.findViewById(R.id.img_classification);
		waitForThumb(thumb);

		// Tapping hall 1 must hand its own relic ids and title to the relic list, in the order the
		// hall lists them.
		tap(list, 1);
		Intent i = next();
		assertEquals(RelicListActivity.class.getName(), i.getComponent().getClassName());
		assertArrayEquals(new String[] {"1003", "1004"}, i.getStringArrayExtra("grid_ids"));
		assertEquals("Painting Hall", i.getStringExtra("grid_title"));

		a.findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
	}

	/** In a language other than Chinese or English the hall tapped hands on the English title it shows. */
	@Test
	@Config(qualifiers = "fr")
	public void j6HallsInFrenchPassTheTitleShown() {
		TestSupport.setOnline(true);
		AbsListView list = listOf(start(MuseumExhibitionActivity.class, null), R.id.exhibition_list);
		// Under the "fr" qualifier the English name is shown, and the next check proves the same
		// string is passed on.
		assertEquals("Painting Hall", text(row(list, 1), R.id.tv_classification_name));
		tap(list, 1);
		assertEquals("Painting Hall", next().getStringExtra("grid_title"));
	}

	/** Halls and temporary exhibitions destroyed while loading close their loading dialog. */
	@Test
	public void j6j7DestroyedWhileLoadingClosesTheDialog() {
		TestSupport.setOnline(true);
		for (Class<? extends Activity> c : new Class[] {MuseumExhibitionActivity.class, TempExhibitionActivity.class}) {
			// The latch keeps the screen's load from finishing, so the destroy happens while the
			// dialog is up. The dialog state is read before the latch is released, so a dialog
			// closed only by the load ending would still fail the check.
			CountDownLatch hold = TestSupport.holdTasks();
			Robolectric.buildActivity(c).setup().pause().stop().destroy();
			boolean shown = ShadowDialog.getLatestDialog().isShowing();
			hold.countDown();
			assertFalse(c.getName(), shown);
		}
	}

	@Test
	@Config(qualifiers = "zh")
	public void j7TempExhibitionsInChineseOpenTheirRelics() {
		TestSupport.setOnline(true);
		TempExhibitionActivity a = start(TempExhibitionActivity.class, null);
		AbsListView list = listOf(a, R.id.exhibition_list);
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("玉器特展", text(first, R.id.tv_classification_name));
		assertEquals("古代玉器特别展览。", text(first, R.id.tv_introduction_text));
		ImageView thumb = (ImageView) first.findViewById(R.id.img_classification);
		waitForThumb(thumb);

		tap(list, 1);
		Intent i = next();
		assertEquals(RelicListActivity.class.getName(), i.getComponent().getClassName());
		assertArrayEquals(new String[] {"1002", "1004"}, i.getStringArrayExtra("grid_ids"));
		assertEquals("瓷器特展", i.getStringExtra("grid_title"));
	}

	@Test
	public void j8RelicListFollowsGridIdsSkipsUnknownAndOpensDetail() {
		TestSupport.setOnline(true);
		RelicListActivity a = start(RelicListActivity.class,
				relics(RelicListActivity.class, "1004", "9999", "1001").putExtra("grid_title", "Painting Hall"));
		assertEquals("Painting Hall", ((TextView) a.findViewById(R.id.tv_grid_title)).getText().toString());
		AbsListView list = listOf(a, R.id.listview_relic);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Landscape Painting", text(row(list, 0), R.id.textview_title));
		View second = row(list, 1);
		assertEquals("Bronze Tripod", text(second, R.id.textview_title));
		assertEquals("A late Shang ritual bronze.", text(second, R.id.textview_intro));
		ImageView thumb = (ImageView) second.findViewById(R.id.img_relic);
		waitForThumb(thumb);

		tap(list, 1);
		Intent i = next();
		assertEquals(RelicDetailActivity.class.getName(), i.getComponent().getClassName());
		// The detail screen gets the relic's archive path, not its id.
		assertEquals("WenwuList/ww1001.zip", i.getStringExtra("remote_file"));

		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineHallsAndRelicsComeFromTheCopySavedOnline() {
		TestSupport.setOnline(false);
		MuseumExhibitionActivity none = start(MuseumExhibitionActivity.class, null);
		// With no saved copy, offline halls get no adapter at all rather than an empty one.
		assertNull(((AbsListView) none.findViewById(R.id.exhibition_list)).getAdapter());

		TestSupport.setOnline(true);
		listOf(start(MuseumExhibitionActivity.class, null), R.id.exhibition_list);
		listOf(start(RelicListActivity.class, relics(RelicListActivity.class, "1002")), R.id.listview_relic);
		// Emptying the in-memory list makes the offline run below read the copy saved on disk.
		XmlParser.mRelicListItems.clear();

		TestSupport.setOnline(false);
		AbsListView halls = (AbsListView) start(MuseumExhibitionActivity.class, null).findViewById(R.id.exhibition_list);
		assertEquals("Painting Hall", text(row(halls, 1), R.id.tv_classification_name));
		AbsListView list = (AbsListView) start(RelicListActivity.class, relics(RelicListActivity.class, "1003", "1002"))
				.findViewById(R.id.listview_relic);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Jade Disc", text(row(list, 0), R.id.textview_title));
	}

	@Test
	public void j10CollectionOpensCollectedRelicsOrNoCollectionDialog() {
		// The collection is stored as comma-separated ids with a trailing comma; "1003,1001," must
		// yield exactly two ids, in stored order.
		StoreShareValue.putString("COLLECT", "1003,1001,", app, "MUSEUM_SHARE");
		MoreActivity more = start(MoreActivity.class, null);
		more.findViewById(R.id.menuThree).performClick();
		Intent i = next();
		assertEquals(RelicListActivity.class.getName(), i.getComponent().getClassName());
		assertArrayEquals(new String[] {"1003", "1001"}, i.getStringArrayExtra("grid_ids"));
		assertEquals(app.getString(R.string.collect), i.getStringExtra("grid_title"));

		// An empty collection starts nothing and shows the noCollect alert instead.
		StoreShareValue.putString("COLLECT", "", app, "MUSEUM_SHARE");
		more.findViewById(R.id.menuThree).performClick();
		assertNull(next());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.noCollect),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void j23HeritageListShowsSavedIndexOpensDetailAndReturnsOk() throws Exception {
		browseOnline("1003");
		HeritageListActivity a = start(HeritageListActivity.class, relics(HeritageListActivity.class, "1002"));
		AbsListView list = listOf(a, R.id.listviewHeritage);
		// The heritage list shows all four saved relics, not only the one requested. Row 2 is
		// relic 1003, whose thumbnail browseOnline saved.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("玉璧", text(row(list, 2), R.id.textview_title));
		waitForThumb((ImageView) row(list, 2).findViewById(R.id.img_relic));
		// Only the requested relic, 1002 at row 1, carries an alpha animation; the other rows have
		// none.
		assertTrue(shadowOf(row(list, 1)).getAnimations().get(0) instanceof AlphaAnimation);
		assertTrue(shadowOf(row(list, 0)).getAnimations().isEmpty());

		tap(list, 2);
		Intent i = next();
		assertEquals(RelicDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("WenwuList/ww1003.zip", i.getStringExtra("remote_file"));

		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
		// Leaving by the back button also sets RESULT_OK for the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void j24RelicGridShowsSavedRelicsAndFirstCellOpensDetail() throws Exception {
		browseOnline("1003");
		RelicGridActivity a = start(RelicGridActivity.class, relics(RelicGridActivity.class, "1003", "9999", "1001"));
		AbsListView grid = listOf(a, R.id.gridView_relic);
		// Here too 9999 is dropped, so 1003 and 1001 give two cells.
		assertEquals(2, grid.getAdapter().getCount());
		waitForThumb((ImageView) row(grid, 0).findViewById(R.id.gridview_ele_img));

		tap(grid, 1);
		// Only the first cell opens the detail screen; tapping the second starts nothing.
		assertNull(next());
		tap(grid, 0);
		Intent i = next();
		assertEquals(RelicDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("WenwuList/ww1003.zip", i.getStringExtra("remote_file"));
	}

	@Test
	public void heritageListHasEachRelicOnceAndFlickersTheRequestedOne() throws Exception {
		browseOnline("1003");
		AbsListView list = listOf(start(HeritageListActivity.class, relics(HeritageListActivity.class, "1004", "9999")),
				R.id.listviewHeritage);
		assertEquals(4, list.getAdapter().getCount());
		// With 1004 requested and 9999 unknown, the list still holds each saved relic once, and
		// the flicker moves to row 3.
		assertTrue(shadowOf(row(list, 3)).getAnimations().get(0) instanceof AlphaAnimation);
		assertTrue(shadowOf(row(list, 1)).getAnimations().isEmpty());
	}

	@Test
	public void aSavedIndexOfOneRelicListsIt() throws Exception {
		File index = new File(ImageCacheManager.getCacheRelicDir(), "index.xml");
		index.getParentFile().mkdirs();
		// A one-item index is written straight into the relic cache directory, so the single-item
		// case is read from disk with no server involved.
		Files.write(index.toPath(), ("<root><list><item index=\"1003\" name=\"玉璧\" name_EN=\"Jade Disc\""
				+ " thumbnail=\"ww1003.png\" file=\"WenwuList/ww1003.zip\"/></list></root>").getBytes(StandardCharsets.UTF_8));
		TestSupport.setOnline(false);
		assertEquals(1, listOf(start(HeritageListActivity.class, relics(HeritageListActivity.class, "1003")),
				R.id.listviewHeritage).getAdapter().getCount());
		assertEquals(1, listOf(start(RelicGridActivity.class, relics(RelicGridActivity.class, "1003")),
				R.id.gridView_relic).getAdapter().getCount());
		assertEquals(1, listOf(start(RelicListActivity.class, relics(RelicListActivity.class, "1003")),
				R.id.listview_relic).getAdapter().getCount());
	}

	/** The list arrives after the screen has gone. */
	@Test
	public void relicListLeftBeforeItsDownloadEnds() {
		TestSupport.setOnline(true);
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected here instead of run, so the screen is destroyed before
		// its download starts.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Robolectric.buildActivity(RelicListActivity.class, relics(RelicListActivity.class, "1003")).setup().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Running the held tasks after the destroy must still fill the shared relic list with all
		// four items.
		held.forEach(Runnable::run);
		TestSupport.waitFor(() -> XmlParser.mRelicListItems.size() == 4);
	}
}
