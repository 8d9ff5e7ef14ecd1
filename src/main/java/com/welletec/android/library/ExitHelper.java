/*
 * Ends the app by killing the current process through its own pid.
 */
package com.welletec.android.library;

import android.os.Process;

class ExitHelper {

	/**
	 * Ends the application at once, without the activity's lifecycle callbacks.
	 */
	static void exitApplication() {
		Process.killProcess(Process.myPid());
	}
}
