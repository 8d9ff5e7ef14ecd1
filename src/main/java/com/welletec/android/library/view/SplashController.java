/*
 * Reference-counts the splash screen. The first show() loads the "splash" drawable and shows it.
 * release() tears it down when the count returns to zero.
 */
package com.welletec.android.library.view;

import com.welletec.android.library.Gateway;
import com.welletec.android.library.GameActivity;

class SplashController {
	private int users;
	private SplashImageView splashView;
	
	final GameLayout owner;
	
	SplashController(GameLayout aOwner) {
		owner = aOwner;
	}
	
	public void show() {
		if (users++==0) {
			//TODO: Exception handling if we've run out of memory!
			final GameActivity parent = Gateway.getActivity();
				final int id = parent.getResources().getIdentifier("splash", "drawable", parent.getPackageName());
				// A missing drawable shows nothing, but the count still rises.
				if (id != 0) {
					splashView = new SplashImageView(parent, id);
					splashView.show();
				}
		}
	}
	
	public void attachMessage(String message) {
	}
	
	public void release() {
		if ((--users==0)&&(splashView!=null)) {
			splashView.release();
			splashView = null;
		}
	}
}
