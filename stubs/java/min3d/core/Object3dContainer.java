// Stand-in for the 3D renderer library's object: it keeps the vertex and face counts of the model
// it was built from, and its scale and rotation.
package min3d.core;

import min3d.vos.Number3d;

public class Object3dContainer {

	private final int mVertexCount;
	private final int mFaceCount;
	private final Number3d mScale = new Number3d(1, 1, 1);
	private final Number3d mRotation = new Number3d(0, 0, 0);

	public Object3dContainer(int vertexCount, int faceCount) {
		mVertexCount = vertexCount;
		mFaceCount = faceCount;
	}

	public int vertexCount() {
		return mVertexCount;
	}

	public int faceCount() {
		return mFaceCount;
	}

	public Number3d scale() {
		return mScale;
	}

	public Number3d rotation() {
		return mRotation;
	}
}
