package com.welletec.android.library;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Every posted message carries the activity generation. A message whose generation no longer
 * matches is dropped.
 */
class ActivityHandler extends Handler
{
	private GameActivity activity = null;
	private int generation = 0;

	public ActivityHandler() {
	}

	public synchronized GameActivity getActivity() {
		return activity;
	}
	public synchronized void setActivity(GameActivity act) {
		// Only one activity can be attached at a time. A second setActivity before detach is
		// logged and ignored, and the generation stays the same.
		if (activity == null) {
			activity = act;
			++generation;
		} else {
			Log.e("Fatapps", "Attempt to create a second concurrent Activity.");
		}
	}

	/**
	 * Posts a runnable message to be run on the main thread if the Activity 
	 * is currently attached.
	 * 
	 * Each message is tagged with the current activity generation; a runnable
	 * still queued when a newer activity has been attached is discarded,
	 * and not run.
	 * 
	 * @param r      runnable to post
	 */
	public synchronized void postIfAttached( Runnable r ) {
		if( activity != null ) {
			sendMessage(obtainMessage(0, generation, 0, r));
		}
	}
	public synchronized void postDelayedIfAttached( Runnable r, int delay ) {
		if( activity != null ) {
			sendMessageDelayed(obtainMessage(0, generation, 0, r),delay);
		}
	}
	public synchronized void detach() {
		// detach does not change the generation, so messages already queued still run until a new
		// activity is attached.
		activity = null;
	}

	@Override
	public void handleMessage( Message msg )
	{
		if( msg.arg1 == generation ) {
			((Runnable) msg.obj).run();
		} else {
			Log.w("Fatapps", "Activity recipient of message has been destroyed." );
		}

	}
};
