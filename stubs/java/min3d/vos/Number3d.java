// Stand-in for the 3D renderer library's x, y, z triple (scale and rotation of an object).
package min3d.vos;

public class Number3d {
	public float x;
	public float y;
	public float z;

	public Number3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
