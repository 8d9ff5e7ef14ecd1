package com.welletec.android.library;

import android.os.Bundle;

/**
 * Receives the lifecycle events passed on by LifecycleDelegate.
 */
public interface LifecycleListener {
	/**
	 * Called at most once per delegate, with the bundle that was given to createView.
	 */
	void onCreate2( Bundle savedInstanceState );
	void onFocusChanged(boolean hasFocus );
	void onShow();
	void onHide();
	void onDestroy2();
	void onResume2();
	void onPause2();
}
