package com.welletec.android.library.view;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.welletec.android.library.Gateway;

import java.util.ArrayList;

/**
 * Wrapper layout. Renders the game surface which is given the main focus; but
 * can also host other views (such as HUD overlays or splash/busy screens) as
 * needed.
 */
public class GameLayout extends RelativeLayout {
	/**
	 * Raised by cancelPendingDismiss; a delayed dismiss runs only if the counter is unchanged
	 * since it was scheduled.
	 */
	int pauseCounter = 0;
	private SplashController splash = new SplashController(this);
	private boolean splashPending = false;
	private boolean splashScheduled = false;
	// Track if surface code believes it is running or not
	private boolean surfaceResumed = false;
	/**
	 * Holds Runnables, each run on every orientation change.
	 */
	public ArrayList configListeners = new ArrayList();
	protected int orientation;
	private GameSurfaceView surface;

	/**
	 * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context)
	 */
	public GameLayout(Configuration config) {
		super(Gateway.getActivity());
		orientation = config.orientation;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setImmersive(View v) {
		//TODO: To ensure we cover the "Navigation Bar" I'm being VERY HEAVY HANDED with these flags.
		//      Remove a couple if you need to reduce them intrusiveness to user
		v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
								View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
								View.SYSTEM_UI_FLAG_FULLSCREEN |
								View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Acts only while a splash is pending, so the scheduled, cancelled and direct dismiss paths
	 * release the splash once between them.
	 */
	final void dismissSplash() {
		// Only want to remove this view if it was actually shown!
		if(splashPending) {
			// Forget scheduled event is scheduled - this one overrides it
			splashPending = false;
			splashScheduled = false;
			splash.release();
		}
	}
	
	protected void createSurface() {
		surface = new GameSurfaceView(Gateway.getActivity());
		surface.setHapticFeedbackEnabled(false);
		addView(surface, 0);
		
		// A new surface must match the activity: paused unless the activity is already resumed.
		if (!Gateway.getActivity().resumed) {
			surface.onPause();
		} else {
			surfaceResumed  = true;
		}
	}


	public void applyImmersive(View v) {
		// Apply immersive mode
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			setImmersive(v);
		}
	}
	
	public void showSplash(String message) {
		// Ensure we can't mark game as running until this is removed!
		splashPending = true;
		splash.attachMessage(message);
		splash.show();
	}

    /**
     * From API 11 both values pause the surface, and false keeps the EGL context for
     * resumeSurface. Below 11, false does nothing.
     */
    public void setRenderPaused(boolean paused) {
    	if (surface != null) {
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			if (paused) {
    				surface.setPreserveEGLContextOnPause(false);
    			} else {
    				surface.setPreserveEGLContextOnPause(true);
    			}
    			surface.onPause();
    			surfaceResumed = false;
    		} else {
    			if (paused) {
        			surface.onPause();
        			surfaceResumed = false;
        		}
    		}
    	}
    }

	public void releaseSplash() {
		splash.release();
	}
	
	public void ensureSurface() {
		// Create and attach a front-end
		if (surface == null) {
			createSurface();
		}
	}

	public void resumeSurface() {
        if ((surface != null) && (!surfaceResumed)) {
        	surface.onResume();
        	surfaceResumed = true;
        }
	}

	public void cancelPendingDismiss() {
		dismissSplash();
		// Mark this as "null dismissal" and allow anything that's already been
		// queued-up to be ignored
		pauseCounter++;
	}

	public void disableHaptics() {
		if (surface != null) {
			surface.setHapticFeedbackEnabled(false);
		}
	}

	public void scheduleDismiss() {
		if ((splashPending)&&(!splashScheduled)) {
			// Compared with pauseCounter when the task runs; a cancel in between makes this
			// dismiss do nothing.
			final int counter = pauseCounter;
			Gateway.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (counter == pauseCounter) {
						dismissSplash();						
					}
				}
			}, 3000);
			// Stops repeat calls from queueing more than one delayed dismiss for the same splash.
			splashScheduled = true;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		// Listeners run only on a real orientation change, not on other configuration changes.
		if (orientation!=config.orientation) {
			orientation = config.orientation;
			for (Object i : configListeners) {
				Runnable l = (Runnable)i;
				l.run();
			}
		}
	}
}
