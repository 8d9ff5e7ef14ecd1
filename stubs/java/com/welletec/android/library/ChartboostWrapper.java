/*
 * Every lifecycle call just overwrites activity, so only the last one counts.
 */
package com.welletec.android.library;

import android.app.Activity;

// Stand-in for the Chartboost ad wrapper: ads are not rebuilt. It notes the activity of each
// lifecycle call; no ad is ever cached or shown here.
public class ChartboostWrapper {
	// The engine's {app id, signature, prefix}.
	final String[] ids;
	// The activity of the last lifecycle call.
	Activity activity;

	public ChartboostWrapper(String[] idSignatureAndPrefix) {
		ids = idSignatureAndPrefix;
	}

	public void onStart(Activity a) {
		activity = a;
	}

	public void onStop(Activity a) {
		activity = a;
	}

	public void onResume(Activity a) {
		activity = a;
	}

	public void onPause(Activity a) {
		activity = a;
	}

	// No ad is ever cached here.
	public boolean isReady() {
		return false;
	}

	// No ad is on screen to take the press.
	public boolean onBackPressed() {
		return false;
	}
}
