// Part of the native engine stand-in: DownloadManager's native methods, a download's result.
package com.welletec.android.enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both methods only record the call and its arguments.
 */
@Implements(className = "com.welletec.android.library.DownloadManager")
public class DownloadNatives {

	@Implementation
	protected static void downloadCompleted(int id, int[] sizes, byte[][] data) {
		Engine.record("downloadCompleted", id, sizes, data);
	}

	@Implementation
	protected static void downloadFailed(int id) {
		Engine.record("downloadFailed", id);
	}
}
