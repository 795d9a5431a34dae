// Stand-in for the 3D renderer library's model parser interface.
package min3d.parser;

import min3d.core.Object3dContainer;

public interface IParser {
	void parse();

	Object3dContainer getParsedObject();
}
