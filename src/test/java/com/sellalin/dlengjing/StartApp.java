/*
 * Walks the app from Main through up to three screens under Robolectric with the stub server
 * online. For each screen it waits until the activity finishes or is MuseumMainActivity, then
 * prints every visible text. It also draws the 480 x 800 window into a bitmap and saves it as a
 * PNG named after the activity class. The intent each screen starts chooses the next one.
 */
package com.sellalin.dlengjing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches Main under Robolectric (the host) with the stub server running, follows
 * the screens the app opens, prints what each shows and saves a PNG of each under target/screens.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		TestSupport.setOnline(true);
		Intent next = new Intent(RuntimeEnvironment.getApplication(), Main.class);
		// The limit of three screens stops the walk even if the app keeps opening new ones.
		for (int screen = 0; next != null && screen < 3; screen++) {
			Activity a = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			TestSupport.waitFor(() -> a.isFinishing() || screenIsLast(a));
			show(a);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component can't be turned into a class, so they are skipped until
			// one names an activity or the queue is empty.
			while (next != null && next.getComponent() == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
	}

	private static boolean screenIsLast(Activity a) {
		return a instanceof MuseumMainActivity;
	}

	private static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		// The decor view is measured and laid out at 480 x 800 so that both the text walk and the
		// drawing see real sizes.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("screen " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : "")
				+ ":" + texts);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, a.getClass().getSimpleName() + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View v, StringBuilder texts) {
		// A hidden view hides its whole subtree, so the walk stops here without visiting its
		// children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are appended depth-first in child order, each wrapped in brackets, and empty ones
		// are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
