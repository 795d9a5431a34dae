/*
 * Robolectric tests open the movie screen with the extras the relic detail passes, and the 3D
 * model viewer with the intent the relic detail starts. The video view is checked before and after
 * it is prepared. Synthetic touch events built by touch are fed to dispatchTouchEvent to turn and
 * pinch the loaded model.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import min3d.core.Object3dContainer;
import min3d.sampleProject1.ExampleLoadObjFile;

/** J25 movie and J26 3D model, started as the relic detail starts them. */
@RunWith(RobolectricTestRunner.class)
public class MovieAndModelTest {

	private static final String VIDEO = "http://app.museum.example/xml/WenwuList/ww1002/ww1002.mp4";

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.setOnline(true);
	}

	@Test
	public void j25MoviePlaysItsVideoAndHidesLoadingOncePrepared() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
		i.putExtra("video", VIDEO).putExtra("title", "Blue-and-white Vase");
		MovieDetailActivity a = Robolectric.buildActivity(MovieDetailActivity.class, i).setup().get();
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoView));
		assertEquals(VIDEO, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		View loading = a.findViewById(R.id.loading_layout);
		assertEquals(View.VISIBLE, loading.getVisibility());

		// ShadowMediaPlayer needs media info registered for a data source before a player built on
		// it can prepare; here the video is 10 s long with no preparing delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
		MediaPlayer player = MediaPlayer.create(a, Uri.parse(VIDEO));
		// The prepared callback is invoked by hand, since the shadow view never prepares anything
		// itself; it must hide the loading layout and start the player.
		video.getOnPreparedListener().onPrepared(player);
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(player.isPlaying());
	}

	/**
	 * xy holds one x,y pair per pointer, and pointer ids run from 0 to n-1 in that order; down and
	 * event times are 0, and both precisions are 1.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int p = 0; p < n; p++) {
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = p;
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].x = xy[2 * p];
			coords[p].y = xy[2 * p + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void j26ModelLoadsAndTouchTurnsAndPinchScalesIt() {
		Intent i = RelicDetailTest.open3D();
		ExampleLoadObjFile a = Robolectric.buildActivity(ExampleLoadObjFile.class, i).setup().get();
		assertEquals(1, a.scene.numChildren());
		Object3dContainer model = a.scene.getChildAt(0);
		// The unpacked model must load as 8 vertices and 12 faces at a starting scale of 0.015.
		assertEquals(8, model.vertexCount());
		assertEquals(12, model.faceCount());
		assertEquals(0.015f, model.scale().x, 1e-6);

		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// A drag of 60 right and 10 down must turn the model to 2 about y; the next drag, 50 left
		// and 70 up, must leave x at -2.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 110));
		assertEquals(2f, model.rotation().y, 1e-6);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 40));
		assertEquals(-2f, model.rotation().x, 1e-6);
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 110, 40));
		// After the finger lifts, updateScene must keep the y turn at 2.
		a.updateScene();
		assertEquals(2f, model.rotation().y, 1e-6);

		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The pointer index goes in the action's index bits, so this event is a second finger
		// going down as pointer 1.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		a.dispatchTouchEvent(touch(secondDown, 100, 100, 200, 100));
		// The fingers move from 100 apart to 200 apart, and the scale must go from 0.015 to 0.02,
		// not double.
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		assertEquals(0.02f, model.scale().x, 1e-6);
		a.updateScene();
		// With both fingers still down, updateScene must advance the y turn from 2 to 3.
		assertEquals(3f, model.rotation().y, 1e-6);
	}

	/** Pinching in again and again shrinks the model, but never to nothing or mirrored. */
	@Test
	public void j26PinchingInKeepsTheModelShown() {
		ExampleLoadObjFile a = Robolectric.buildActivity(ExampleLoadObjFile.class, RelicDetailTest.open3D()).setup().get();
		Object3dContainer model = a.scene.getChildAt(0);
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Each round narrows two fingers from 100 apart to 20 apart and then lifts, four times
		// over.
		for (int n = 0; n < 4; n++) {
			a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
			a.dispatchTouchEvent(touch(secondDown, 100, 100, 200, 100));
			a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 100, 160, 100));
			a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 140, 100));
		}
		assertTrue(model.scale().x > 0 && model.scale().y > 0 && model.scale().z > 0);
	}
}
