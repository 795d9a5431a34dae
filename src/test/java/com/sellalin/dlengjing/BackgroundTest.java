/*
 * Robolectric tests for the app's behaviour in the background. They cover background music tied to
 * a settings row and to which screen is in front, the daemon service's registration and message
 * polling into notifications, and screens' reactions to connectivity broadcasts. Activities and
 * services are driven through controllers, and private daemon fields are read by reflection to
 * reach its handler and thread. Results are checked through shadows of the application,
 * notification manager, dialogs and toasts. Some tests replace the stub HTTP server with a local
 * HttpServer and put the stub back in a finally block.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.tuisong.DaemonService;
import com.sellalin.dlengjing.utils.HttpTask;
import com.sellalin.dlengjing.utils.Music;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.RequestPost;
import com.sellalin.dlengjing.utils.StoreShareValue;
import com.sellalin.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** J20 background music, J21 push messages, J22 network change. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.setOnline(true);
		app = RuntimeEnvironment.getApplication();
	}

	// J20 ------------------------------------------------------------------------------------

	/** The host's player knows one sound, bg_music (a second long); others fail to load. */
	private void mediaPlayerKnowsBgMusic() {
		// Registers the raw resource's URI with the shadow player, with a duration of 1000 ms and
		// no preparation delay. A source that is not registered fails to load.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.bg_music), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Set by openWall so each test can reach the photo wall it opened.
	 */
	private MuseumSceneActivity wall;

	private ActivityController<MuseumSceneActivity> openWall() {
		ActivityController<MuseumSceneActivity> c = Robolectric.buildActivity(MuseumSceneActivity.class,
				new Intent(app, MuseumSceneActivity.class)).setup();
		wall = c.get();
		GridView grid = (GridView) wall.findViewById(R.id.gridView_scene);
		// Waits until the grid shows three scene cells, because the tests click child 0.
		TestSupport.waitFor(() -> grid.getChildCount() == 3);
		return c;
	}

	@Test
	public void j20MusicPlaysWhileAScreenIsInFront() {
		mediaPlayerKnowsBgMusic();
		// A music_on row of "1" is what makes the wall request MusicService. The finally block
		// clears the tables so later tests start with music unset.
		DataBaseAdapter.getInstance(app).insert(DataBaseAdapter.TABLE_SETTING, new String[] {"music_on", "1"});
		try {
			ActivityController<MuseumSceneActivity> first = openWall();
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
			// The second startCommand below uses start id 2, like a fresh start request from the
			// next screen.
			ServiceController<MusicService> music = Robolectric.buildService(MusicService.class, start).create()
					.startCommand(0, 1);
			assertTrue(Music.isPlaying());
			// a tap on a scene: the photo wall hands over to the detail screen, the music goes on
			GridView grid = (GridView) wall.findViewById(R.id.gridView_scene);
			// The click should start the detail screen. The calls below follow Android's handover
			// order: the first screen pauses, the second comes up, then the first stops, and no
			// stop of the music may be requested during this.
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			Intent detail = shadowOf(app).getNextStartedActivity();
			first.pause();
			ActivityController<ImageDetailActivity> second = Robolectric.buildActivity(ImageDetailActivity.class,
					detail).setup();
			first.stop();
			assertNull(shadowOf(app).getNextStoppedService());
			music.startCommand(0, 2);
			assertTrue(Music.isPlaying());
			// home: the app goes behind and the music stops
			second.pause().stop();
			// Once the second screen stops, no screen is in front, so a stop of MusicService is
			// requested.
			assertEquals(MusicService.class.getName(),
					shadowOf(app).getNextStoppedService().getComponent().getClassName());
			// Destroy is driven by hand because the shadow only records the stop request.
			music.destroy();
			assertFalse(Music.isPlaying());
		} finally {
			DataBaseAdapter.getInstance(app).deleteAllTables();
		}
	}

	@Test
	public void j20NothingPlaysWithMusicUnset() {
		mediaPlayerKnowsBgMusic();
		DataBaseAdapter.getInstance(app).deleteAllTables();
		openWall();
		// Without the music_on row, opening the wall requests no service at all.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(Music.isPlaying());
	}

	// J21 ------------------------------------------------------------------------------------

	/** Starts the daemon as Main does; the device id is Main's. */
	private DaemonService startDaemon() {
		// Create alone is enough, because Main requests the daemon during creation.
		Robolectric.buildActivity(Main.class).create();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DaemonService.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildService(DaemonService.class, start).create().get();
	}

	/** What the service's thread does after each wait: one message to its handler. */
	private static void nextRound(DaemonService daemon) {
		// The private handler is read by reflection; one empty message stands for one pass of the
		// thread's loop.
		Handler handler = ReflectionHelpers.getField(daemon, "mHandler");
		handler.sendMessage(handler.obtainMessage());
	}

	@Test
	public void j21DaemonRegistersThenPollsMessages() throws Exception {
		DaemonService daemon = startDaemon();
		// its first wait is ten seconds: nothing before, the registration (code 200) after
		Thread.sleep(9000);
		// Nine seconds is just inside the first wait. Idling the main looper runs whatever has
		// been posted so far, and isFirst still being true shows that no registration reply has
		// been handled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(daemon.isFirst());
		TestSupport.waitFor(() -> !daemon.isFirst());
		assertTrue(daemon.isUpdate());

		// the next round comes a day later: driven here as its thread would
		nextRound(daemon);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stub's reply yields two notifications. LASKID then holds the last id received, "2".
		TestSupport.waitFor(() -> shadowOf(nm).size() == 2);
		assertEquals("2", StoreShareValue.getString("LASKID", "0", app, "MUSEUM_SHARE"));
		Notification first = shadowOf(nm).getNotification(0);
		assertEquals("欢迎使用博物馆导览 / Welcome to the museum guide",
				first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("玉器特展下月开幕 / The jade exhibition opens next month",
				shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// a tap opens the app
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		// The notification's PendingIntent saves the intent it will fire. That intent must name
		// Main and resolve to a declared activity.
		assertEquals(Main.class.getName(), tap.getComponent().getClassName());
		assertNotNull(app.getPackageManager().resolveActivity(tap, 0));

		// the round after asks from LastID 2 on: nothing new
		nm.cancelAll();
		// Clearing the stored value lets the wait below notice when the next round's reply has
		// been parsed.
		daemon.setTuiSongVo(null);
		nextRound(daemon);
		TestSupport.waitFor(() -> daemon.getTuiSongVo() != null);
		assertEquals(0, shadowOf(nm).size());
		assertEquals("2", daemon.getTuiSongVo().getLastID());
		daemon.onDestroy();
	}

	@Test
	public void j21AnotherCodeStopsUpdates() throws Exception {
		DaemonService daemon = startDaemon();
		// the server answers the registration with code 500
		String address = System.getProperty("stub.address", "127.0.0.1");
		StubServer.stop();
		HttpServer refusing = HttpServer.create(new InetSocketAddress(address, 80), 0);
		// Every path gets HTTP 200 with code 500 in the body, so only the body's code can stop
		// updates.
		refusing.createContext("/", ex -> {
			byte[] body = "<result code=\"500\"/>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		refusing.start();
		try {
			nextRound(daemon);
			TestSupport.waitFor(() -> !daemon.isUpdate());
		} finally {
			refusing.stop(0);
			// Restarted in finally so later tests find the stub even if the wait above times out.
			StubServer.start();
		}
		assertTrue(daemon.isFirst());
		// its thread ends after the wait it is in
		Thread thread = ReflectionHelpers.getField(daemon, "mCurrentThread");
		// The thread is expected to end by itself once its current wait runs out; 15 seconds
		// leaves room for a ten-second wait.
		thread.join(15000);
		assertFalse(thread.isAlive());
	}

	/** Destroying the daemon ends its thread at once, not after the wait it is in. */
	@Test
	public void j21DestroyEndsTheThreadAtOnce() throws Exception {
		DaemonService daemon = startDaemon();
		Thread thread = ReflectionHelpers.getField(daemon, "mCurrentThread");
		// Waiting for TIMED_WAITING ensures onDestroy lands while the thread sleeps. Its end
		// within the 2 s join then shows it did not sit out the wait.
		TestSupport.waitFor(() -> thread.getState() == Thread.State.TIMED_WAITING); // in its wait
		daemon.onDestroy();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	// J22 ------------------------------------------------------------------------------------

	private static final Intent CHANGE = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

	/** Delivers a change as Android does: to the receiver the screen registered, with the screen as context. */
	private void deliverTo(android.app.Activity screen) {
		// Only the receiver registered with this screen's base context and the connectivity action
		// is used, so receivers of other live screens are skipped. onReceive is called directly,
		// with the screen as context.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.context == screen.getBaseContext() && w.intentFilter.hasAction(CHANGE.getAction())) {
				w.broadcastReceiver.onReceive(screen, CHANGE);
				return;
			}
		}
		throw new AssertionError("the screen registered no receiver");
	}

	@Test
	public void j22NetworkChangeTellsTheUser() {
		ImageDetailActivity screen = Robolectric.buildActivity(ImageDetailActivity.class).setup().get();
		TestSupport.setOnline(false);
		// Offline, an ordinary broadcast is sent and the main looper is idled to deliver it; the
		// screen should answer with the no-network toast.
		app.sendBroadcast(CHANGE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());

		TestSupport.setOnline(true);
		// The change is delivered straight to this screen's receiver, so the dialog checked below
		// is the one that receiver showed.
		deliverTo(screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.network_status), shadowOf(dialog).getTitle().toString());
		// the message takes the dialog's text colour, which reads on the dialog's background
		assertEquals(new TextView(dialog.getContext()).getCurrentTextColor(),
				((TextView) dialog.findViewById(R.id.textView1)).getCurrentTextColor());
		// Idling after the click runs the dismissal, so isShowing reads false.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// a screen on its way out gets no dialog, only the toast
		screen.finish();
		// After finish, the same receiver is expected to toast the apn_change_text instead of
		// showing a dialog.
		deliverTo(screen);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(screen.getString(R.string.apn_change_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j22DontShowAgainAndUnregisterOnStop() {
		ActivityController<ImageDetailActivity> c = Robolectric.buildActivity(ImageDetailActivity.class).setup();
		deliverTo(c.get());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.no_prompt_CheckBox)).setChecked(true);
		// Checking the box before OK is what stores is_show_prompt as true in MUSEUM_SHARE.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StoreShareValue.getBoolean("is_show_prompt", false, app, "MUSEUM_SHARE"));

		// The shadows are reset so the nulls below prove the next change produced neither a dialog
		// nor a toast.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		deliverTo(c.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());

		assertTrue(shadowOf(app).hasReceiverForIntent(CHANGE));
		c.pause().stop();
		// Stopping the screen removes its receiver for the connectivity action.
		assertFalse(shadowOf(app).hasReceiverForIntent(CHANGE));
		// back on screen it hears changes again, through one registration
		c.restart().start().resume();
		// Exactly one receiver after restart means the start registers again while the earlier
		// stop's unregistration keeps it from doubling.
		assertEquals(1, shadowOf(app).getReceiversForIntent(CHANGE).size());
	}

	@Test
	public void j21JsonPostKeepsChineseText() throws Exception {
		// a server that answers with the body it was sent
		String address = System.getProperty("stub.address", "127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer echo = HttpServer.create(new InetSocketAddress(address, 0), 0);
		echo.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		echo.start();
		try {
			RequestPost rp = new RequestPost();
			rp.setUrl("http://" + address + ":" + echo.getAddress().getPort() + "/");
			// The escapes are non-ASCII characters, so any encoding other than UTF-8 on either
			// side would change the echoed bytes.
			rp.setJsonStr("{\"msg\":\"\u82cf\u5dde\u535a\u7269\u9986\"}");
			HttpTask task = new HttpTask(null);
			// Both post methods must return exactly the sent JSON once the reply is decoded as
			// UTF-8.
			assertEquals(rp.getJsonStr(), new String(task.getHttpPostResponse(rp), StandardCharsets.UTF_8));
			assertEquals(rp.getJsonStr(), new String(task.getHttpPostResponseSina(rp), StandardCharsets.UTF_8));
		} finally {
			echo.stop(0);
		}
	}
}
