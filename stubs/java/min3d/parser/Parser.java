// Stand-in for the 3D renderer library's parser factory. Its OBJ parser reads the model file at
// the given path and counts its vertices ("v" lines) and faces ("f" lines); a file it cannot read
// gives an empty object.
package min3d.parser;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import min3d.core.Object3dContainer;

public class Parser {

	public enum Type {
		OBJ
	}

	/**
	 * Ignores type, resources and generateMipMap and opens path as a file, where min3d looks the
	 * string up as a resource name.
	 */
	public static IParser createParser(Type type, Resources resources, final String path,
			boolean generateMipMap) {
		return new IParser() {
			private int mVertices;
			private int mFaces;

			public void parse() {
				mVertices = 0;
				mFaces = 0;
				try {
					BufferedReader reader = new BufferedReader(new FileReader(path));
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							line = line.trim();
							if (line.matches("v\\s.*")) {
								mVertices++;
							} else if (line.matches("f\\s.*")) {
								mFaces++;
							}
						}
					} finally {
						reader.close();
					}
				} catch (IOException e) {
					Log.e("Parser", "cannot read " + path + ": " + e);
				}
			}

			public Object3dContainer getParsedObject() {
				return new Object3dContainer(mVertices, mFaces);
			}
		};
	}
}
