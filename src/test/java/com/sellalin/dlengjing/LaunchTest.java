/*
 * Tests of the launch chain. Main's create keeps a device id in the MUSEUM_SHARE preferences,
 * clears the prompt flag, starts DaemonService unless the TUI_SONG value is "0", and starts the
 * splash FlashActivty. The splash then starts MuseumMainActivity and finishes, adding the server's
 * version code and path only when online. Preferences are seeded through StoreShareValue before
 * Main is created, and started services and activities are read back from the application's
 * shadow.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sellalin.dlengjing.tuisong.DaemonService;
import com.sellalin.dlengjing.utils.StoreShareValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 launch: Main, then the splash FlashActivty, then MuseumMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The Robolectric application, which holds the preferences and the started-service and
	 * started-activity queues.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void j1MainKeepsDeviceIdStartsDaemonAndSplash() {
		// The prompt flag is set to true first, so the later check shows that Main turned it to
		// false.
		StoreShareValue.putBoolean("is_show_prompt", true, app, "MUSEUM_SHARE");
		Robolectric.buildActivity(Main.class).create();
		String id = StoreShareValue.getString("DEVICE_ID", null, app, "MUSEUM_SHARE");
		// The device id is expected to be 20 characters long.
		assertEquals(20, id.length());
		assertTrue(!StoreShareValue.getBoolean("is_show_prompt", true, app, "MUSEUM_SHARE"));
		assertEquals(DaemonService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(FlashActivty.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A second create must keep the stored id rather than make a new one.
		Robolectric.buildActivity(Main.class).create();
		assertEquals(id, StoreShareValue.getString("DEVICE_ID", null, app, "MUSEUM_SHARE"));
	}

	@Test
	public void j1NoDaemonWhenPushIsOff() {
		// A TUI_SONG value of "0" must keep the daemon service from starting.
		StoreShareValue.putString("TUI_SONG", "0", app, "MUSEUM_SHARE");
		Robolectric.buildActivity(Main.class).create();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void j1SplashOpensMainWithTheServersNewerVersion() {
		TestSupport.setOnline(true);
		FlashActivty flash = Robolectric.buildActivity(FlashActivty.class).setup().get();
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MuseumMainActivity.class.getName(), next.getComponent().getClassName());
		// The code is parsed as a number, so "1.02" passes and "1.01" does not.
		assertTrue(Double.parseDouble(next.getStringExtra("newVersionCode")) > 1.01);
		assertNotNull(next.getStringExtra("newVersionPath"));
		assertTrue(flash.isFinishing());
	}

	@Test
	public void j1SplashGoesOnOffline() {
		TestSupport.setOnline(false);
		FlashActivty flash = Robolectric.buildActivity(FlashActivty.class).setup().get();
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MuseumMainActivity.class.getName(), next.getComponent().getClassName());
		// Offline, the version extra is absent, and the splash still moves on and finishes.
		assertNull(next.getStringExtra("newVersionCode"));
		assertTrue(flash.isFinishing());
	}
}
