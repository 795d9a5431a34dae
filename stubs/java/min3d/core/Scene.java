// Stand-in for the 3D renderer library's scene: it holds the lights and the objects added to it.
package min3d.core;

import java.util.ArrayList;

import min3d.vos.Light;

public class Scene {

	private final ArrayList<Light> mLights = new ArrayList<Light>();
	private final ArrayList<Object3dContainer> mChildren = new ArrayList<Object3dContainer>();

	public ArrayList<Light> lights() {
		return mLights;
	}

	public void addChild(Object3dContainer child) {
		mChildren.add(child);
	}

	public int numChildren() {
		return mChildren.size();
	}

	public Object3dContainer getChildAt(int index) {
		return mChildren.get(index);
	}
}
