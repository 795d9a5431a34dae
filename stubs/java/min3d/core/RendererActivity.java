// Stand-in for the 3D renderer library's activity. It draws nothing: onCreate makes the scene and
// calls initScene(); updateScene() is the per-frame hook subclasses override.
package min3d.core;

import android.app.Activity;
import android.os.Bundle;

public class RendererActivity extends Activity {

	public Scene scene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scene = new Scene();
		// min3d calls this once its GL surface exists; this stub runs it in onCreate.
		initScene();
	}

	public void initScene() {
	}

	public void updateScene() {
	}
}
