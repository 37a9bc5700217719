/*
 * Checks whether a file exists at a path before starting the service.
 */
package gna.gargy.joltLite;

import java.io.File;

public class JoltFileManager {
	public static boolean fileExists(final String path) {
		final File file = new File(path);
		return file.exists();
	}
}
