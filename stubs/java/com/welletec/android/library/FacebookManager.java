/*
 * One shared instance keeps only the latest result, overwriting earlier ones.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

// Stand-in for the Facebook sign-in manager: sign-in is not rebuilt. It takes the sign-in screen's
// result and logs it, as there is no sign-in service here to give it to.
public class FacebookManager {
	private static final FacebookManager instance = new FacebookManager();

	// The last result taken.
	int requestCode;
	int resultCode;
	Intent data;

	public static FacebookManager getInstance() {
		return instance;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
		Log.i("FacebookManager", "sign-in result " + requestCode + "/" + resultCode + ": " + data);
	}
}
