package reasoning_engines.reasoning_engines_gui;

import java.io.File;

/**
 * Tells model files apart by their extension.
 */
public class ModelFileFilter {

	/**
	 * The lower-cased text after the name's last '.', "" where there is none.
	 */
	public static String getExtension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1).toLowerCase();
	}
}
