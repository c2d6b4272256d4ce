/*
 * Walks the app's native library directory and calls System.load on every .so file in it. A static
 * flag, checked under the class lock, makes only the first call in a process do any work.
 */
package biiz.baladstudio.android4dream.chat;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Loads the native libraries the app ships (the .so files in its native library directory) once per
 * process. A library that fails to load is logged and skipped.
 */
public class NativeLoader {
	private static boolean loaded;

	public static synchronized void initNativeLibs(Context context) {
		if (loaded) {
			return;
		}
		// The flag is set before loading, so a later call does not retry after a failed load.
		loaded = true;
		String dir = context.getApplicationInfo().nativeLibraryDir;
		// listFiles gives null for a missing or unreadable directory, and the call then ends
		// quietly.
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith(".so")) {
				try {
					System.load(file.getAbsolutePath());
				} catch (Throwable e) {
					Log.e("NativeLoader", "cannot load " + file, e);
				}
			}
		}
	}
}
