/*
 * Robolectric tests of the home screen with its photo flow and menu popup, the route guide list,
 * search, and the point-in-polygon rule that guide map taps rely on. Small helpers find a popup
 * window by a view id through WindowManagerGlobal and read the resource or URL a view shows.
 * Another pops the next started activity intent, and another clicks then drains the main looper so
 * posted work has run before each assertion. Online cases rely on TestSupport.setOnline and stub
 * data, and TestSupport.waitFor polls until background loading has finished. Tests that edit the
 * stub data or open a local socket put things back in finally or try-with-resources blocks.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalin.dlengjing.utils.FileCacheManager;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.Utils;
import com.sellalin.dlengjing.widget.ViewFlow;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

/** J3 home, J4 route guide, J5 search, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeGuideSearchTest {

	/**
	 * The Robolectric application, used for resources, assets, the started-activity queue and the
	 * package manager.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/** The window (popup) view holding a view of that id, or null. */
	private static View window(int id) {
		// Every window view in the process is searched, so both popups and activity windows can
		// match.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Requiring the view to be attached means that a dismissed popup counts as absent.
			if (v.findViewById(id) != null && v.isAttachedToWindow()) {
				return v;
			}
		}
		return null;
	}

	private static int shownPhoto(ViewFlow flow) {
		// The flow's first child is taken as an ImageView, and the resource its drawable was
		// created from identifies the photo on show, so two reads tell whether the flow has moved
		// on.
		return shadowOf(((ImageView) flow.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	/** The page the web view last loaded, after checking the app bundles it. */
	private String page(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		// Opening the part after the asset prefix throws if the page is not bundled, failing the
		// test. The stream is closed at once because only its existence matters.
		app.getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	private Intent next() {
		// getNextStartedActivity removes the intent from the queue, so successive calls return
		// successive launches and null once none are left.
		return shadowOf(app).getNextStartedActivity();
	}

	private void click(View root, int id) {
		root.findViewById(id).performClick();
		// Draining the main looper runs anything the click posted, such as page loads, visibility
		// changes or activity starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void j3HomeFlowsTogglesPopupAndOpensItsScreens() throws Exception {
		TestSupport.setOnline(true);
		SuzhouMuseumActivity home = Robolectric.buildActivity(SuzhouMuseumActivity.class).setup().get();
		// The popup opens by itself once loading ends; both conditions are awaited so that later
		// clicks hit a settled screen.
		TestSupport.waitFor(() -> !home.isShowingNetLoadingDialog() && window(R.id.switcherParent) != null);

		ViewFlow flow = (ViewFlow) home.findViewById(R.id.gallery_preview);
		int photo = shownPhoto(flow);
		// Advancing the main looper clock by 4.6 seconds must be enough for the flow to switch to
		// another photo on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
		assertNotEquals(photo, shownPhoto(flow));

		// the popup leaves after its exit transition
		flow.getChildAt(0).performClick();
		// The first tap closes the open popup, and a full second lets its exit transition finish
		// before the window is checked to be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(window(R.id.switcherParent));
		flow.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View pop = window(R.id.switcherParent);
		assertNotNull(pop);
		// each menu label shows whole, on one line
		for (int id : new int[] {R.id.radioButtonMesuemGeneral, R.id.radioButtonVersion, R.id.erWeiButton,
				R.id.taobaoButton, R.id.collectButton}) {
			// A label that wraps or is cut short would report more than one line.
			assertEquals(1, ((TextView) pop.findViewById(id)).getLineCount());
		}

		View panel = pop.findViewById(R.id.webviewParent);
		WebView web = (WebView) pop.findViewById(R.id.webview);
		click(pop, R.id.radioButtonMesuemGeneral);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Each button loads a different bundled page into the same web view, and page() also
		// checks that the page is packaged.
		assertEquals("file:///android_asset/enindex1.html", page(web));
		click(pop, R.id.curatorSpeechBtn);
		assertEquals("file:///android_asset/enindex2.html", page(web));
		click(pop, R.id.openGuideBtn);
		assertEquals("file:///android_asset/enindex3.html", page(web));
		click(pop, R.id.img_close);
		// Close hides the panel as INVISIBLE, not GONE, so the panel stays in the popup's layout.
		assertEquals(View.INVISIBLE, panel.getVisibility());

		click(pop, R.id.radioButtonVersion);
		assertEquals(GuideActivity.class.getName(), next().getComponent().getClassName());
		click(pop, R.id.erWeiButton);
		assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
		click(pop, R.id.taobaoButton);
		Intent relics = next();
		assertEquals(RelicListActivity.class.getName(), relics.getComponent().getClassName());
		// The grid ids and the hall title come from the hall data loaded online; the same button
		// fails without that data in j3ShopWithoutHallsShowsNoItemsTips.
		assertArrayEquals(new String[] { "1003", "1004" }, relics.getStringArrayExtra("grid_ids"));
		assertEquals("书画馆", relics.getStringExtra("grid_title"));
		click(pop, R.id.collectButton);
		Intent shop = next();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://museum-shop.example/", shop.getDataString());
		// The search button sits in the activity window rather than in the popup, so the click
		// goes through the decor view.
		click(home.getWindow().getDecorView(), R.id.img_btn_search);
		assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
	}

	/** Without the halls (offline, none saved) the shop tap tells so instead of doing nothing. */
	@Test
	public void j3ShopWithoutHallsShowsNoItemsTips() {
		TestSupport.setOnline(false);
		// Offline there is no loading to wait for, so draining the looper once is enough for the
		// popup to appear.
		Robolectric.buildActivity(SuzhouMuseumActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		click(window(R.id.switcherParent), R.id.taobaoButton);
		// No activity may start, and the noItemsTips toast is the only sign of the tap.
		assertNull(next());
		assertEquals(app.getString(R.string.noItemsTips), ShadowToast.getTextOfLatestToast());
	}

	/** Destroyed while loading, the home closes its popup and loading dialog. */
	@Test
	public void j3DestroyedHomeClosesPopupAndLoadingDialog() {
		TestSupport.setOnline(true);
		// The latch keeps background tasks blocked, so loading is still in progress when the
		// activity is destroyed.
		CountDownLatch hold = TestSupport.holdTasks();
		ActivityController<SuzhouMuseumActivity> c = Robolectric.buildActivity(SuzhouMuseumActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Both states are recorded before the latch is released, and the assertions come after
		// countDown, so a failing assertion cannot leave background tasks blocked.
		boolean shown = c.get().isShowingNetLoadingDialog() && window(R.id.switcherParent) != null;
		c.pause().stop().destroy();
		boolean left = c.get().isShowingNetLoadingDialog() || window(R.id.switcherParent) != null;
		hold.countDown();
		assertTrue(shown);
		assertFalse(left);
	}

	@Test
	public void j4GuideListsRoutesOpensRegionAndMapAndReadsBackOffline() {
		TestSupport.setOnline(true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ListView list = (ListView) guide.findViewById(R.id.roadListView);
		File saved = new File(Environment.getExternalStorageDirectory(), "/.SuzhouMuseumTwo/xml/CircuitList/r1.png");
		// Loading is done when both routes are listed, the show count is at or below zero, and the
		// first route's map has been saved under external storage.
		TestSupport.waitFor(() -> list.getChildCount() == 2 && guide.getShowCount() <= 0 && saved.isFile());
		View row = list.getChildAt(0);
		assertEquals("Highlights Route", ((TextView) row.findViewById(R.id.guideRoadName)).getText().toString());
		assertEquals("The order of the Highlights Route.",
				((TextView) row.findViewById(R.id.guideRoadIntro)).getText().toString());

		View map = row.findViewById(R.id.guideRoadImg);
		// A down and an up at the same spot, 10 ms apart, make a tap. (300,150) lies in the 200 to
		// 400 by 0 to 300 rectangle that polygonTestAsTheGuideUsesIt calls h1.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 150, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 150, 0));
		Intent region = next();
		assertEquals(MuseumClassifiedExhibitionActivity.class.getName(), region.getComponent().getClassName());
		assertEquals("h1", region.getStringExtra(GuideActivity.SHOW_ROOT_ID));
		// The tap must start exactly one activity.
		assertNull(next());

		list.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View full = window(R.id.fullImage);
		assertNotNull(full);
		// A row click opens a popup holding the full map as a real bitmap.
		assertNotNull(((BitmapDrawable) ((ImageView) full.findViewById(R.id.fullImage)).getDrawable()).getBitmap());

		TestSupport.setOnline(false);
		// The second guide is built offline, so its rows and map images have to come from what the
		// first run saved.
		GuideActivity offline = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ListView list2 = (ListView) offline.findViewById(R.id.roadListView);
		TestSupport.waitFor(() -> list2.getChildCount() == 2);
		// With nothing to download, no loading dialog is left showing.
		assertFalse(offline.isShowingNetLoadingDialog());
		assertEquals("Painting Route",
				((TextView) list2.getChildAt(1).findViewById(R.id.guideRoadName)).getText().toString());
		assertNotNull(((ImageView) list2.getChildAt(0).findViewById(R.id.guideRoadImg)).getDrawable());
	}

	@Test
	public void j5SearchOpensServerMatchesAndSearchIntentGoesToSearch() throws Exception {
		TestSupport.setOnline(true);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		TestSupport.waitFor(() -> !search.isShowingNetLoadingDialog());
		((EditText) search.findViewById(R.id.et_code_input)).setText("青");
		search.findViewById(R.id.btn_search).performClick();
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent found = next();
		assertEquals(RelicListActivity.class.getName(), found.getComponent().getClassName());
		assertArrayEquals(new String[] { "1001", "1002" }, found.getStringArrayExtra("grid_ids"));
		assertEquals(app.getString(R.string.search_result_title), found.getStringExtra("grid_title"));

		ActivityInfo info = app.getPackageManager().getActivityInfo(
				new ComponentName(app, SuzhouMuseumActivity.class), PackageManager.GET_META_DATA);
		// The manifest must declare the home as single top, link its searchable XML and let it
		// receive ACTION_SEARCH, so a system search reaches the running home through onNewIntent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		assertEquals(R.xml.searchable, info.metaData.getInt("android.app.searchable"));
		assertTrue(app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEARCH)
				.setPackage(app.getPackageName()), 0).stream()
				.anyMatch(r -> r.activityInfo.name.equals(SuzhouMuseumActivity.class.getName())));
		ActivityController<SuzhouMuseumActivity> home = Robolectric.buildActivity(SuzhouMuseumActivity.class).setup();
		// The home passes the query on to SearchActivity under SEARCH_KEY instead of searching
		// itself.
		home.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "A003"));
		Intent handed = next();
		assertEquals(SearchActivity.class.getName(), handed.getComponent().getClassName());
		assertEquals("A003", handed.getStringExtra(SearchActivity.SEARCH_KEY));
		Robolectric.buildActivity(SearchActivity.class, handed).setup();
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The handed-on intent is started for real to show that "A003" resolves to the single id
		// "1003".
		assertArrayEquals(new String[] { "1003" }, next().getStringArrayExtra("grid_ids"));
	}

	@Test
	public void localMatchByCodeSerialOrName() {
		TestSupport.setOnline(true);
		// Three differently shaped keys, each expected to resolve to exactly one relic id.
		String[][] cases = { { "TW1004", "1004" }, { "A002", "1002" }, { "玉", "1003" } };
		for (String[] c : cases) {
			Intent i = new Intent(app, SearchActivity.class).putExtra(SearchActivity.SEARCH_KEY, c[0]);
			Robolectric.buildActivity(SearchActivity.class, i).setup();
			// The key is the assertion message, so a failure names the case that broke.
			TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertArrayEquals(c[0], new String[] { c[1] }, next().getStringArrayExtra("grid_ids"));
		}
	}

	@Test
	public void emptySearchShowsTipsOrNothing() {
		TestSupport.setOnline(true);
		Intent blank = new Intent(app, SearchActivity.class).putExtra(SearchActivity.SEARCH_KEY, "");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, blank).setup().get();
		// A blank key must start nothing and show no toast.
		TestSupport.waitFor(() -> !search.isShowingNetLoadingDialog());
		assertNull(next());
		assertNull(ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.et_code_input)).setText("nothing-like-this");
		search.findViewById(R.id.btn_search).performClick();
		// An unmatched typed query must give the no_relic_found_tips toast and start nothing.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.no_relic_found_tips), ShadowToast.getTextOfLatestToast());
		assertNull(next());

		Intent unknown = new Intent(app, SearchActivity.class).putExtra(SearchActivity.SEARCH_KEY, "ZZ9");
		Robolectric.buildActivity(SearchActivity.class, unknown).setup();
		// An unknown key passed in the intent raises a second toast, so the count reaching 2 marks
		// the end of that search.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertNull(next());
	}

	@Test
	public void polygonTestAsTheGuideUsesIt() {
		// f1 spans x 0 to 200 and h1 spans x 200 to 400, both over y 0 to 300, so the two share
		// the edge x = 200.
		PointF[] f1 = { new PointF(0, 0), new PointF(200, 0), new PointF(200, 300), new PointF(0, 300) };
		PointF[] h1 = { new PointF(200, 0), new PointF(400, 0), new PointF(400, 300), new PointF(200, 300) };
		assertTrue(Utils.isPolygonContainPoint(new PointF(100, 150), f1));
		assertFalse(Utils.isPolygonContainPoint(new PointF(100, 150), h1));
		// (450,150) lies right of h1 and (100,310) lies below f1.
		assertFalse(Utils.isPolygonContainPoint(new PointF(450, 150), h1));
		assertFalse(Utils.isPolygonContainPoint(new PointF(100, 310), f1));
		// a tap on the shared edge falls in one region only
		assertTrue(Utils.isPolygonContainPoint(new PointF(200, 150), f1) != Utils.isPolygonContainPoint(new PointF(200, 150), h1));
		// concave (L-shaped) region: the notch is outside
		PointF[] l = { new PointF(0, 0), new PointF(100, 0), new PointF(100, 50), new PointF(50, 50),
				new PointF(50, 100), new PointF(0, 100) };
		// (25,75) sits in the L's lower-left arm, while (75,75) sits in the missing upper-right...
		// lower-right square bounded by x 50 to 100 and y 50 to 100.
		assertTrue(Utils.isPolygonContainPoint(new PointF(25, 75), l));
		assertFalse(Utils.isPolygonContainPoint(new PointF(75, 75), l));
		// a single point, as a one-point item, holds nothing
		assertFalse(Utils.isPolygonContainPoint(new PointF(0, 0), new PointF[] { new PointF(0, 0) }));
	}

	/** A row reused while the map of its former route downloads keeps the map of its route now. */
	@Test
	public void j4ReusedRowKeepsItsRoutesMap() {
		Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Saving route two's map beforehand as solid red lets the test tell it apart from route
		// one's downloaded map.
		FileCacheManager.SavePicInLocal(red, "/.SuzhouMuseumTwo/xml/CircuitList/r2.png");
		TestSupport.setOnline(true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ListView list = (ListView) guide.findViewById(R.id.roadListView);
		File r1 = new File(Environment.getExternalStorageDirectory(), "/.SuzhouMuseumTwo/xml/CircuitList/r1.png");
		TestSupport.waitFor(() -> list.getChildCount() == 2 && guide.getShowCount() <= 0 && r1.isFile());
		// Deleting route one's saved map makes the row built for position 0 start a fresh
		// download.
		r1.delete();
		// The row built for position 0 is passed as the convertView for position 1, so the same
		// view is reused for route two while route one's download is still running.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		TestSupport.waitFor(() -> guide.getShowCount() <= 0);
		ImageView map = (ImageView) row.findViewById(R.id.guideRoadImg);
		// The reused row must show route two's red map and not the late result for route one.
		assertEquals(Color.RED, ((BitmapDrawable) map.getDrawable()).getBitmap().getPixel(10, 10));
	}

	/** A route index that is no XML (served for a moment) shows no routes. */
	@Test
	public void j4UnreadableIndexShowsNoRoutes() throws Exception {
		// The stub data folder comes from the stub.data system property, falling back to
		// stubs/data.
		File index = new File(System.getProperty("stub.data", "stubs/data"), "xml/CircuitList/index.xml");
		byte[] good = Files.readAllBytes(index.toPath());
		try {
			// The original bytes are written back in finally, so other tests still see a valid
			// index.
			Files.write(index.toPath(), "no xml".getBytes());
			TestSupport.setOnline(true);
			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
			TestSupport.waitFor(() -> guide.getShowCount() <= 0);
			// An unreadable index leaves the adapter empty instead of failing the screen.
			assertEquals(0, ((ListView) guide.findViewById(R.id.roadListView)).getAdapter().getCount());
		} finally {
			Files.write(index.toPath(), good);
		}
	}

	@Test
	public void j4MissingMapPictureClosesItsConnection() throws Exception {
		String address = System.getProperty("stub.address", "127.0.0.1");
		// Port 0 picks any free port, with a backlog of 1, bound to the stub address.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(address))) {
			FutureTask<Socket> accepted = new FutureTask<>(() -> {
				Socket s = server.accept();
				// The reply is a 404 with a 9-byte body.
				s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\nnot found"
						.getBytes(StandardCharsets.US_ASCII));
				return s;
			});
			new Thread(accepted).start();
			// A 404 makes getImage return null.
			assertNull(new HttpTask(null).getImage("http://" + address + ":" + server.getLocalPort() + "/map.png"));
			try (Socket s = accepted.get()) {
				// The 5-second timeout ends the read if the app never closes the connection,
				// failing the test instead of hanging it.
				s.setSoTimeout(5000);
				// the request, then the end of the stream once the app has closed the connection
				assertTrue(new String(s.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).startsWith("GET "));
			}
		}
	}
}
