// Stand-in for the 3D renderer library's light: a plain value with nothing set.
package min3d.vos;

public class Light {
}
