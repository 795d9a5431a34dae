/*
 * Loads an OBJ model from a cache folder named by the intent's "3D" extra and lets touch drive it:
 * a one-finger drag rotates it, a two-finger pinch scales it in steps. touchMode ties input to the
 * render loop, since updateScene spins the model only while it is NONE; any finger lift sets MOVE
 * and stops the spin, and each pinch step sets NONE and restarts it.
 */
package min3d.sampleProject1;

import android.view.MotionEvent;

import com.sellalin.dlengjing.utils.ImageCacheManager;

import min3d.core.Object3dContainer;
import min3d.core.RendererActivity;
import min3d.parser.IParser;
import min3d.parser.Parser;
import min3d.vos.Light;

public class ExampleLoadObjFile extends RendererActivity {

	private Object3dContainer objModel;
	private final int NONE = 0;
	private final int MOVE = 1;
	private final int ZOOM = 2;
	private int touchMode = NONE;
	private final float MIN_MORE_POINT_DISTANCE = 10;
	private float oldDistance = 0;
	private float mLastMotionX;
	private float mLastMotionY;

	public ExampleLoadObjFile() {
		super();
	}

	@Override
	public void initScene() {
		scene.lights().add(new Light());

		String zipFile = getIntent().getStringExtra("3D");
		// The folder is the file name without its last extension, so "model.zip" reads from
		// model/td in the cache; a name with no dot makes lastIndexOf return -1 and substring
		// throw.
		String zipDirName = zipFile.substring(0, zipFile.lastIndexOf("."));
		System.out.println("====================" + zipFile + "====================="+zipDirName);
		IParser parser = Parser.createParser(Parser.Type.OBJ, getResources(), ImageCacheManager.getCacheDirectory()+"/" + zipDirName+"/td", true);
		parser.parse();

		objModel = parser.getParsedObject();
		// These two folder names start at a smaller scale than all others.
		if ("161352937796255F1".equals(zipDirName) || "15307421777168F1".equals(zipDirName)) {
			objModel.scale().x= objModel.scale().y = objModel.scale().z = 0.01f;
		} else {
			objModel.scale().x= objModel.scale().y = objModel.scale().z = 0.015f;
		}
		scene.addChild(objModel);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = MOVE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = (float) Math.sqrt(((ev.getX(0) - ev.getX(1))
					* (ev.getX(0) - ev.getX(1)) + (ev.getY(0) - ev
					.getY(1))
					* (ev.getY(0) - ev.getY(1))));
			// Zoom mode starts only if the two fingers land more than 10 pixels apart.
			if (oldDistance > MIN_MORE_POINT_DISTANCE)
				touchMode = ZOOM;
			

			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == ZOOM) {
				float newDistance = (float) Math.sqrt(((ev.getX(0) - ev
						.getX(1))
						* (ev.getX(0) - ev.getX(1)) + (ev.getY(0) - ev
						.getY(1))
						* (ev.getY(0) - ev.getY(1))));
				// One step per pinch: a change of over 10 pixels from the start distance, such as
				// 100 to 115, scales once and leaves ZOOM, so later moves rotate.
				if (newDistance > MIN_MORE_POINT_DISTANCE) {
					if ((newDistance - oldDistance) > MIN_MORE_POINT_DISTANCE) {
						CtrlFlingUp();
						touchMode = NONE;
					} else if ((oldDistance - newDistance) > MIN_MORE_POINT_DISTANCE) {
						CtrlFlingDown();
						touchMode = NONE;
					}
				}
			} else {

				// Offsets are measured from the touch-down point, which moves never update, so
				// every move event adds another 2 of rotation about y for mostly horizontal
				// offsets and x otherwise.
				final int xDiff = (int) (x - mLastMotionX);
				final int yDiff = (int) (y - mLastMotionY);
				if (Math.abs(xDiff) > Math.abs(yDiff)) {
					if (xDiff > 0) {

						objModel.rotation().y += 2;
					} else {
						objModel.rotation().y -= 2;
					}
				} else {
					if (yDiff > 0) {

						objModel.rotation().x += 2;
					} else {

						objModel.rotation().x -= 2;
					}
				}
			}
			break;
		}
		return true;
	}
	/**
	 * Growth has no upper bound.
	 */
	private void CtrlFlingUp() {
		objModel.scale().x += 0.005f;
		objModel.scale().y += 0.005f;
		objModel.scale().z += 0.005f;
	}

	// Shrinking stops at one step, 0.005, so the model never vanishes or turns inside out.
	private void CtrlFlingDown() {
		objModel.scale().x = Math.max(objModel.scale().x - 0.005f, 0.005f);
		objModel.scale().y = Math.max(objModel.scale().y - 0.005f, 0.005f);
		objModel.scale().z = Math.max(objModel.scale().z - 0.005f, 0.005f);
	}
	// This is executed every time the activity's screen refreshes. Put stuff
	// you want to animate in here.
	@Override
	public void updateScene() {
		if (touchMode == NONE) {
			objModel.rotation().y += 1;
		}
	}
}
