/*
 * Tests of MuseumMainActivity's tabs and its update prompt. start() builds the activity with
 * version extras: a code newer than the app's brings up an alert, and its negative button starts
 * the download. A finished download starts an install intent for the APK saved in the external
 * storage root, while a failed one shows a dialog titled updateTips and starts nothing. The last
 * test runs a local socket server that stalls mid-download, so cancelling can be checked. Every
 * test runs with TestSupport online.
 */
package com.sellalin.dlengjing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J2 main tabs: the five radio buttons and the new-version dialog with its download. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.setOnline(true);
	}

	private MuseumMainActivity start(String code, String path) {
		// The same string goes into both newVersionName and newVersionCode; a null code gives no
		// update prompt, which j2RadioButtonsSwitchTabs checks.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MuseumMainActivity.class)
				.putExtra("newVersionName", code).putExtra("newVersionCode", code)
				.putExtra("newVersionPath", path);
		return Robolectric.buildActivity(MuseumMainActivity.class, i).setup().get();
	}

	@Test
	public void j2RadioButtonsSwitchTabs() {
		MuseumMainActivity main = start(null, null);
		int[] buttons = { R.id.radioButtonStorage, R.id.radioButtonExhibition,
				R.id.radioButtonGallery, R.id.radioButtonActivities, R.id.radioButtonSuzhou };
		String[] tags = { "test", "exhibition_room", "activities", "more", "suzhou" };
		Class<?>[] screens = { MuseumExhibitionActivity.class, MuseumClassifiedExhibitionActivity.class,
				EventListActivity.class, MoreActivity.class, SuzhouMuseumActivity.class };
		for (int k = 0; k < buttons.length; k++) {
			((RadioButton) main.findViewById(buttons[k])).setChecked(true);
			assertEquals(tags[k], main.getTabHost().getCurrentTabTag());
			assertEquals(screens[k], main.getCurrentActivity().getClass());
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void j2NewVersionDownloadsAndInstalls() {
		MuseumMainActivity main = start("1.02", "http://app.museum.example/xml/apk/museum-1.02.apk");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.02"));
		// In this dialog the negative button is the one that starts the download.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile());
		// The APK sits directly in external storage and is not empty.
		assertTrue(apk.length() > 0);
	}

	@Test
	public void j2FailedDownloadShowsErrorAndOlderVersionNoDialog() {
		MuseumMainActivity main = start("1.02", "http://unknown-host.example/museum.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A failed download shows a dialog titled updateTips, and the wait ends only once such a
		// dialog is the latest.
		TestSupport.waitFor(() -> shadowOf(ShadowDialog.getLatestDialog()).getTitle() != null
				&& main.getString(R.string.updateTips).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()));
		assertNull(shadowOf(main).getNextStartedActivity());

		// The reset clears the last alert, so the null check below only sees dialogs from the 1.00
		// start.
		ShadowAlertDialog.reset();
		start("1.00", "http://app.museum.example/xml/apk/museum-1.02.apk");
		// Version 1.00 is not newer than the app, so no update alert appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(main);
	}

	@Test
	public void j2MissingPackageShowsErrorAndCancelShowsNone() throws Exception {
		// A package missing on the server fails the same way as an unknown host.
		MuseumMainActivity main = start("1.02", "http://app.museum.example/xml/apk/missing.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(ShadowDialog.getLatestDialog()).getTitle() != null
				&& main.getString(R.string.updateTips).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()));
		assertNull(shadowOf(main).getNextStartedActivity());

		// a server that sends the start of the package and then stalls; the user cancels
		String address = System.getProperty("stub.address", "127.0.0.1");
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(address))) {
			CountDownLatch sending = new CountDownLatch(1);
			Thread serving = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reading until the blank line consumes the request headers before replying.
					while (!request.readLine().isEmpty()) {
					}
					// The header promises 9999 bytes but only two follow, so the download stays in
					// progress.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9999\r\n\r\nPK"
							.getBytes(StandardCharsets.US_ASCII));
					// The latch signals that the partial body was sent; the read afterwards blocks
					// until the app closes the connection.
					sending.countDown();
					s.getInputStream().read();
				} catch (Exception e) {
				}
			});
			serving.start();
			MuseumMainActivity other = start("1.02", "http://" + address + ":" + server.getLocalPort() + "/m.apk");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(getMainLooper()).idle();
			// The latest dialog right after the click is the download progress dialog; its
			// positive button cancels.
			Dialog bar = ShadowDialog.getLatestDialog();
			assertTrue(sending.await(10, TimeUnit.SECONDS));
			((AlertDialog) bar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(getMainLooper()).idle();
			// The serving thread ends once its blocking read sees the connection close. The sleep
			// and the second looper drain give late callbacks a chance to run.
			serving.join(5000);
			Thread.sleep(500);
			shadowOf(getMainLooper()).idle();
			// The progress dialog is still the latest, so cancelling shows no error dialog, and no
			// install is started.
			assertEquals(bar, ShadowDialog.getLatestDialog());
			assertNull(shadowOf(other).getNextStartedActivity());
		}
	}
}
