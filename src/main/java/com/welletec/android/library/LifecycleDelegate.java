package com.welletec.android.library;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * LifecycleDelegate holds back lifecycle events until its view has been
 * created, then replays the current focus, shown and paused state to its
 * listener. Afterwards each event is passed straight through.
 */
public class LifecycleDelegate {
	
	private final LifecycleListener listener;
	private boolean created;// Creation has been dispatched to the listener
	private boolean attached;// createView has been called
	private boolean focused;// hasFocus
	private boolean shown;// Between show() and hide()
	@SuppressWarnings("unused")
	private boolean resumed;
	private Bundle savedState;
	
	public LifecycleDelegate(LifecycleListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Replays the stored state at most once, in the order create, focus, show, resume. Resume is
	 * replayed only if the view is shown.
	 */
	private void dispatchPending()
	{
		if( !created ) {
			created = true;
			if( attached ) {
				listener.onCreate2(savedState);
				if( focused ) listener.onFocusChanged(focused);
				if( shown ) {
					listener.onShow(); 
					if( resumed ) {
						listener.onResume2();
					}
				}
			}
		}	
		// The saved state is used only for the first dispatch. created never resets, so onCreate2
		// is never sent twice.
		savedState = null;
	}
			
	public View createView( Context ctx, Bundle savedState ) {
		attached = true;			
		this.savedState = savedState;
		dispatchPending();			
		return null;
	}
	
	public void destroy() {
		// created is left set, so a later createView does not send onCreate2 again.
		attached = false;
		if( created ) {
			listener.onDestroy2();
		}
		savedState = null;// Drop any saved state.
	}
	
	public void setFocused( boolean f )
	{
		// Before creation the focus is only recorded, to be replayed by dispatchPending.
		focused = f;
		if( created ) listener.onFocusChanged(focused);
	}
	
	public void show() {
		shown = true;
		if( created ) listener.onShow();        		
	}
	
	public void hide() {
		shown = false;
		if( created ) listener.onHide();        		
	}

	public void resume() {
		resumed = true;
		if( created ) listener.onResume2();        			
	}
	
	public void pause() {
		resumed = false;
		if( created ) listener.onPause2();        			
	}

}
