/*
 * Robolectric tests open the photo wall, feed it a fake camera result, and send the upload popup
 * to the stub server. The server's .txt and .jpg records land in UPLOADS and are read back to
 * check what went up. The tests also open the image detail and the scene gallery from the wall's
 * grid, and compare the widths and first pixels of the shown bitmaps with the stub's scene
 * pictures. Pictures load off the main thread, so every check on them waits through
 * TestSupport.waitFor.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.sellalin.dlengjing.data.UpSongVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** J17 photo wall, J18 image detail, J19 scene gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {

	/**
	 * The folder in the system temp dir where the stub server keeps one record pair per upload,
	 * named by its key; records are found by the unique title each test gives its upload.
	 */
	private static final File UPLOADS = new File(System.getProperty("java.io.tmpdir"), "stub-uploads");
	private Application app;

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.setOnline(true);
		app = RuntimeEnvironment.getApplication();
	}

	/** The photo wall as MoreActivity opens it, once its list has come. */
	private MuseumSceneActivity openWall() {
		MuseumSceneActivity wall = Robolectric.buildActivity(MuseumSceneActivity.class,
				new Intent(app, MuseumSceneActivity.class)).setup().get();
		GridView grid = (GridView) wall.findViewById(R.id.gridView_scene);
		// The wall is ready once its adapter is set and all three scenes have views.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
		return wall;
	}

	/** Takes a photo: compose, the camera writes a 200x100 picture into the file, RESULT_OK. */
	private View takePhoto(MuseumSceneActivity wall) throws Exception {
		wall.findViewById(R.id.img_btn_compose).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The screen names its output file through EXTRA_OUTPUT, so the fake picture is written
		// where the screen will look for it.
		File out = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals("temp.jpg", out.getName());
		Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff3366cc);
		FileOutputStream fos = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		// The result data is null because the picture is delivered through the file, not in the
		// intent.
		shadowOf(wall).receiveResult(camera.intent, Activity.RESULT_OK, null);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Fills in and sends the popup; returns the stub's .txt record of the upload. */
	private File upload(MuseumSceneActivity wall, View popup, String title) {
		((EditText) popup.findViewById(R.id.name)).setText(title);
		((EditText) popup.findViewById(R.id.content)).setText("Seen at the pond");
		popup.findViewById(R.id.upLoad).performClick();
		// Only the first toast is awaited, so a caller that checks a later toast resets
		// ShadowToast first.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The unique title picks this upload's record out of every record in the folder, and
		// exactly one must match.
		File[] found = UPLOADS.listFiles((d, n) -> n.endsWith(".txt") && read(new File(d, n)).contains(title));
		assertEquals(1, found.length);
		// After the upload, the wall starts itself again.
		assertEquals(MuseumSceneActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		return found[0];
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		if (d instanceof TransitionDrawable) {
			// A TransitionDrawable fades from layer 0 to layer 1, so layer 1 is the picture being
			// shown. Anything that is not a bitmap gives null, which the waits treat as not loaded
			// yet.
			d = ((TransitionDrawable) d).getDrawable(1);
		}
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void j17PhotoWallShowsScenesOpensDetailAndUploadsAPhoto() throws Exception {
		MuseumSceneActivity wall = openWall();
		GridView grid = (GridView) wall.findViewById(R.id.gridView_scene);
		assertEquals(3, grid.getNumColumns());
		ImageView thumb = (ImageView) grid.getChildAt(2).findViewById(R.id.gridview_ele_img);
		// The third thumbnail is awaited until its bitmap is 120 wide.
		TestSupport.waitFor(() -> shown(thumb) != null && shown(thumb).getWidth() == 120);

		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the clicked position, here 1.
		assertEquals(1, detail.getIntExtra("extra_image", -1));

		View popup = takePhoto(wall);
		File record = upload(wall, popup, "Pond " + System.nanoTime());
		assertEquals(wall.getString(R.string.sussImg), ShadowToast.getTextOfLatestToast());
		assertTrue(read(record).contains("FileMark=Seen at the pond"));
		// the camera's own file went up as it was (the default, not floorOneButton)
		File jpg = new File(record.getPath().replace(".txt", ".jpg"));
		File shot = new File(android.os.Environment.getExternalStorageDirectory(), "temp_image/temp.jpg");
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(jpg.toPath()));
	}

	@Test
	public void j17ReducedUploadAndRefusedKey() throws Exception {
		MuseumSceneActivity wall = openWall();
		View popup = takePhoto(wall);
		// the popup shows its controls whole: the quality words on one line, Upload inside it
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((RadioButton) popup.findViewById(R.id.floorPalaceButton)).getLineCount());
		View up = popup.findViewById(R.id.upLoad);
		int[] at = new int[2];
		up.getLocationInWindow(at);
		// The Upload button's bottom edge must lie within the popup's root view.
		assertTrue(at[1] + up.getHeight() <= popup.getRootView().getHeight());
		((RadioButton) popup.findViewById(R.id.floorOneButton)).setChecked(true);
		File record = upload(wall, popup, "Reduced " + System.nanoTime());
		assertEquals(wall.getString(R.string.sussImg), ShadowToast.getTextOfLatestToast());
		// the re-encoded photo: decoded at half size on return from the camera
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(record.getPath().replace(".txt", ".jpg"), op);
		// The 200x100 shot halved gives 100x50; inJustDecodeBounds reads only the size, without
		// the pixels.
		assertEquals(100, op.outWidth);
		assertEquals(50, op.outHeight);

		// a key is good for one post only: sending it again is refused
		ShadowToast.reset();
		UpSongVo again = new UpSongVo();
		again.key = record.getName().replace(".txt", "");
		// The task is run directly with the key already used, bypassing the popup.
		wall.new ProgressTask().execute(again);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(wall.getString(R.string.errorImg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j18ImageDetailShowsTheChosenScene() {
		GridView grid = (GridView) openWall().findViewById(R.id.gridView_scene);
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		Intent detail = shadowOf(app).getNextStartedActivity();
		ImageDetailActivity screen = Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.single_img);
		// The detail image is awaited until a 480-wide bitmap is shown.
		TestSupport.waitFor(() -> shown(image) != null && shown(image).getWidth() == 480);
		// scene2.png is the second scene's picture; its top left pixel tells it from the others
		Bitmap expected = BitmapFactory.decodeFile("stubs/data/xml/SceneList/scene2.png");
		assertEquals(expected.getPixel(0, 0), shown(image).getPixel(0, 0));
	}

	@Test
	public void j19SceneGalleryStartsAtTheSelectedPicture() {
		// the third picture, once its image detail has shown it, is kept beside the saved index
		GridView grid = (GridView) openWall().findViewById(R.id.gridView_scene);
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		ImageView detail = (ImageView) Robolectric.buildActivity(ImageDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.single_img);
		TestSupport.waitFor(() -> shown(detail) != null && shown(detail).getWidth() == 480);
		SceneDetail gallery = Robolectric.buildActivity(SceneDetail.class,
				new Intent(app, SceneDetail.class).putExtra("sel_image", 2)).setup().get();
		Gallery flow = (Gallery) gallery.findViewById(R.id.viewflow);
		assertEquals(3, flow.getAdapter().getCount());
		assertEquals(2, flow.getSelectedItemPosition());
		ImageView selected = (ImageView) flow.getSelectedView().findViewById(R.id.imgView);
		Bitmap expected = BitmapFactory.decodeFile("stubs/data/xml/SceneList/scene3.png");
		assertEquals(expected.getPixel(0, 0), shown(selected).getPixel(0, 0));
		// The selected picture must be shown at its full 480 width.
		assertEquals(480, shown(selected).getWidth());
	}
}
