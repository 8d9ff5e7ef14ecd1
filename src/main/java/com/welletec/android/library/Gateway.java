/*
 * Static bridge between the activity and native code. It keeps a private ActivityHandler that
 * holds the current GameActivity and forwards posted runnables only while an activity is attached.
 * It also declares the native entry points for rendering, input and the activity lifecycle.
 */
package com.welletec.android.library;

public class Gateway {
	
	public static ActivityHandler handler = null;
	private static ActivityHandler bridge = new ActivityHandler();
	
	public static GameActivity getActivity() { return bridge.getActivity(); };
	public static void setActivity( GameActivity activity ) { bridge.setActivity(activity); };
	
	public static void post( Runnable r )
	{
		bridge.postIfAttached(r);
	}
	
	public static void postDelayed( Runnable r, int delay )
	{
		bridge.postDelayedIfAttached(r, delay);
	}
	
	// Native Methods....
	public static native boolean onRenderDrawFrame();
	public static native void onRenderSurfaceChanged( int w,int h,int rotation );
	public static native void onRenderSurfaceCreated();
	public static native void inputAccelerometerUpdate( float axisX, float axisY, float axisZ );
	public static native void inputOptionsButtonPress( float timeSecs );
	public static native void inputBackButtonPress( float timeSecs );
	public static native void inputTouchEvent( float timeSecs, int down, float x, float y );
	public static native void inputDeviceOrientationChange( int orientation );
	public static native void inputResponseToAskForReview( int response );
	public static native void mainThreadPauseResume( boolean paused, boolean hasFocus );
	
	
	private static native void nativeActivityDestroy();
	private static native void nativeActivityCreate(Class<? extends NativeGateway> gateway, Object spc);
	

	/**
	 * Passes whatever activity the bridge holds, so setActivity must be called first.
	 */
	public static void createNativeActivity() {
		nativeActivityCreate(NativeGateway.class, bridge.getActivity());
	}
	
	/**
	 * Native teardown runs before detach, so the activity is still attached while native code
	 * shuts down.
	 */
	public static void destroyNativeActivity() {
		nativeActivityDestroy();
		
		bridge.detach();
	}
	
	//Native Expectations
	static native void mainThreadUpdate();
	
	
}
