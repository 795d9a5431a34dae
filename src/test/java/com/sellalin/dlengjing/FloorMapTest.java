/*
 * Robolectric tests of the floor map screen. They cover the floor buttons, taps that open a hall,
 * open a relic or show a no-items dialog, maps saved to external storage, the offline fallback to
 * saved copies, and the zoom reset on an OK result. Each test first clears the static chart table
 * and relic list, so every start loads as in a fresh process. The tap helper maps image pixels
 * through the view's image matrix and padding, so a tap hits the same region however the map is
 * scaled.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sellalin.dlengjing.data.ChartItem;
import com.sellalin.dlengjing.utils.FileCacheManager;
import com.sellalin.dlengjing.utils.ImgViewTouchMap;
import com.sellalin.dlengjing.utils.XmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** J11 floor map: MuseumClassifiedExhibitionActivity on NewClass (maps 400x300: hall, relic, rest area). */
@RunWith(RobolectricTestRunner.class)
public class FloorMapTest {

	private static final String MAPS = "http://app.museum.example/xml/NewClass/";

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		// a fresh process: the chart table is not loaded yet
		Field f = MuseumClassifiedExhibitionActivity.class.getDeclaredField("sChartItems");
		f.setAccessible(true);
		f.set(null, null);
		// nor the relic list: the floor map reads it itself
		XmlParser.mRelicListItems.clear();
	}

	private MuseumClassifiedExhibitionActivity start(Intent intent) {
		MuseumClassifiedExhibitionActivity a = Robolectric.buildActivity(
				MuseumClassifiedExhibitionActivity.class, intent).setup().get();
		// Returns only once the map drawable is set, so taps always have a matrix to map through.
		TestSupport.waitFor(() -> map(a).getDrawable() != null);
		return a;
	}

	private static ImgViewTouchMap map(Activity a) {
		return (ImgViewTouchMap) a.findViewById(R.id.imageView);
	}

	/** A finger lifted where the map shows image pixel (x, y). */
	private static void tap(Activity a, float x, float y) {
		ImgViewTouchMap v = map(a);
		float[] p = {x, y};
		// mapPoints turns image pixels into content coordinates; the padding is added because the
		// matrix applies inside it.
		v.getImageMatrix().mapPoints(p);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0] + v.getPaddingLeft(), p[1] + v.getPaddingTop(), 0));
		// The finger lifts 50 ms after it goes down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0] + v.getPaddingLeft(), p[1] + v.getPaddingTop(), 0));
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void j11FloorMapShowsFloorsAndOpensRegions() {
		TestSupport.setOnline(true);
		Activity a = start(new Intent(app, MuseumClassifiedExhibitionActivity.class));
		assertEquals(app.getString(R.string.exhibition_room), text(a, R.id.title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.exhibitionTitleLayout).getVisibility());
		assertEquals("Floor 1", text(a, R.id.floorOneButton));
		assertEquals("Floor 2", text(a, R.id.floorTwoButton));
		assertEquals("Ground", text(a, R.id.floorGroundButton));
		assertEquals("Palace", text(a, R.id.floorPalaceButton));

		// the first map shown is floor 1: its hall, its relic, its rest area
		tap(a, 60, 150);
		// On the 400-wide map, image x values of 60, 200 and 330 fall in the hall, the relic and
		// the rest area.
		Intent hall = next();
		assertEquals(MuseumClassifiedExhibitionActivity.class.getName(), hall.getComponent().getClassName());
		assertEquals("h1", hall.getStringExtra("ShowRootId"));
		tap(a, 200, 150);
		Intent relic = next();
		assertEquals(RelicDetailActivity.class.getName(), relic.getComponent().getClassName());
		assertEquals("WenwuList/ww1001.zip", relic.getStringExtra("remote_file"));
		tap(a, 330, 150);
		// The rest area opens nothing and shows the noItemsTips dialog instead.
		assertNull(next());
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(R.string.noItemsTips), shadowOf(d).getMessage().toString());
	}

	@Test
	public void eachFloorButtonLoadsItsFloorAndSavesTheMap() {
		TestSupport.setOnline(true);
		Activity a = start(new Intent(app, MuseumClassifiedExhibitionActivity.class));
		// Button i loads floor f<i> and saves it as f<i>.png: the palace button is f0 with relic
		// 1003, down to the ground button as f3 with relic 1004.
		int[] buttons = {R.id.floorPalaceButton, R.id.floorOneButton, R.id.floorTwoButton, R.id.floorGroundButton};
		String[] relics = {"1003", "1001", "1002", "1004"};
		for (int i = 0; i < 4; i++) {
			Object before = map(a).getDrawable();
			a.findViewById(buttons[i]).performClick();
			// The drawable from before the click is kept so the wait ends only when a new one is
			// set.
			TestSupport.waitFor(() -> map(a).getDrawable() != before);
			assertTrue(new File(android.os.Environment.getExternalStorageDirectory(),
					"/.SuzhouMuseumTwo/xml/NewClass/f" + i + ".png").isFile());
			tap(a, 200, 150);
			assertEquals("WenwuList/ww" + relics[i] + ".zip", next().getStringExtra("remote_file"));
		}
	}

	@Test
	public void offlineTheSavedTableAndMapAreShownAndOkResetsZoom() throws Exception {
		TestSupport.setOnline(true);
		Intent intent = new Intent(app, MuseumClassifiedExhibitionActivity.class).putExtra("ShowRootId", "h2");
		start(intent);

		// Calling setUp again resets the statics, so the offline start below has to read the saved
		// table and map.
		setUp();
		TestSupport.setOnline(false);
		// the saved copy wins over the server's: mark it
		Bitmap saved = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// The red saved bitmap marks the saved copy: red at (10, 10) proves it is shown rather
		// than the server's map.
		saved.eraseColor(Color.RED);
		FileCacheManager.SavePicInLocal(saved, "/.SuzhouMuseumTwo/xml/NewClass/h2.png");
		MuseumClassifiedExhibitionActivity a = start(intent);
		assertEquals("Floor 2 Room", text(a, R.id.title));
		assertEquals(View.GONE, a.findViewById(R.id.exhibitionTitleLayout).getVisibility());
		assertEquals(Color.RED, ((BitmapDrawable) map(a).getDrawable()).getBitmap().getPixel(10, 10));
		tap(a, 100, 150);
		assertEquals("WenwuList/ww1002.zip", next().getStringExtra("remote_file"));

		Intent list = new Intent(a, HeritageListActivity.class);
		a.startActivityForResult(list, 0);
		// The scale is set to 2: a cancelled result leaves it, an OK result returns it to 1.
		// Idling two seconds runs any delayed work posted by the result.
		map(a).setScaleX(2f);
		shadowOf(a).receiveResult(list, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2f, map(a).getScaleX(), 0f);
		shadowOf(a).receiveResult(list, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1f, map(a).getScaleX(), 0f);
	}

	/** A root of one floor is titled in English; of two, each button loads the floor it names. */
	@Test
	public void aRootOfOneOrTwoFloors() throws Exception {
		TestSupport.setOnline(true);
		start(new Intent(app, MuseumClassifiedExhibitionActivity.class));
		Field f = MuseumClassifiedExhibitionActivity.class.getDeclaredField("sChartItems");
		f.setAccessible(true);
		// This edits the loaded table's floor list of root "16" in place. retainAll keeps only f1,
		// so the next screen sees a root with a single floor.
		List<String> floors = ((Hashtable<String, ChartItem>) f.get(null)).get("16").innerIds;
		floors.retainAll(Arrays.asList("f1"));
		Activity one = Robolectric.buildActivity(MuseumClassifiedExhibitionActivity.class).setup().get();
		assertEquals("Museum-Floor 1", text(one, R.id.title));

		// With f2 added, the root has two floors, and each button must load the floor it names.
		floors.add("f2");
		Activity two = Robolectric.buildActivity(MuseumClassifiedExhibitionActivity.class).setup().get();
		assertEquals("Floor 2", text(two, R.id.floorTwoButton));
		two.findViewById(R.id.floorTwoButton).performClick();
		TestSupport.waitFor(() -> map(two).getDrawable() != null);
		tap(two, 200, 150);
		assertEquals("WenwuList/ww1002.zip", next().getStringExtra("remote_file"));
	}

	/** The table came with a single room's map; the floor map then still shows floor 1, and keeps it. */
	@Test
	public void floorOneShowsAfterASingleMapAndIsSaved() {
		TestSupport.setOnline(true);
		// Starting with ShowRootId h2 first leaves the table loaded with only that room's map. The
		// floor map started next must still fetch floor 1 and save it.
		start(new Intent(app, MuseumClassifiedExhibitionActivity.class).putExtra("ShowRootId", "h2"));
		Activity a = start(new Intent(app, MuseumClassifiedExhibitionActivity.class));
		tap(a, 200, 150);
		assertEquals("WenwuList/ww1001.zip", next().getStringExtra("remote_file"));
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(),
				"/.SuzhouMuseumTwo/xml/NewClass/f1.png").isFile());
	}
}
