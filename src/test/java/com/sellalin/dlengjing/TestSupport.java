/*
 * Static helpers that put Robolectric tests into a known state: setUp brings up the JVM-wide stub
 * server and mounted storage, setOnline swaps the shadow ConnectivityManager's active network, and
 * waitFor drives the main looper until a condition holds. holdTasks parks a blocking job on
 * AsyncTask's serial executor, so tasks started afterwards stay queued until the test counts the
 * latch down.
 */
package com.sellalin.dlengjing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.sellalin.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** What the tests share: the stub server, the network switch, the external storage and waiting. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stub content server (once per JVM) and mounts the external storage. */
	public static void setUp() {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Online: a connected Wi-Fi network; offline: none. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null clears the active network, so getActiveNetworkInfo() gives null to the code under
		// test.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs posted main-thread work, such as AsyncTask results, before each check of
			// the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Holds AsyncTask's serial queue until the returned latch counts down, so tasks stay pending. */
	public static CountDownLatch holdTasks() {
		CountDownLatch hold = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one job at a time, so every task queued after this waits here; an
		// interrupt just releases the queue.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		return hold;
	}
}
