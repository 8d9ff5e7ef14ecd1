// Part of the native engine stand-in: Gateway's native methods.
package com.welletec.android.enginestub;

import com.welletec.android.library.Gateway;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every method only records its arguments in Engine; onRenderDrawFrame always answers true, and
 * nothing here keeps surface size, input or pause state.
 */
@Implements(Gateway.class)
public class GatewayNatives {

	@Implementation
	protected static boolean onRenderDrawFrame() {
		Engine.record("onRenderDrawFrame");
		return true;
	}

	@Implementation
	protected static void onRenderSurfaceChanged(int w, int h, int rotation) {
		Engine.record("onRenderSurfaceChanged", w, h, rotation);
	}

	@Implementation
	protected static void onRenderSurfaceCreated() {
		Engine.record("onRenderSurfaceCreated");
	}

	@Implementation
	protected static void inputAccelerometerUpdate(float axisX, float axisY, float axisZ) {
		Engine.record("inputAccelerometerUpdate", axisX, axisY, axisZ);
	}

	@Implementation
	protected static void inputOptionsButtonPress(float timeSecs) {
		Engine.record("inputOptionsButtonPress", timeSecs);
	}

	@Implementation
	protected static void inputBackButtonPress(float timeSecs) {
		Engine.record("inputBackButtonPress", timeSecs);
	}

	@Implementation
	protected static void inputTouchEvent(float timeSecs, int down, float x, float y) {
		Engine.record("inputTouchEvent", timeSecs, down, x, y);
	}

	@Implementation
	protected static void inputDeviceOrientationChange(int orientation) {
		Engine.record("inputDeviceOrientationChange", orientation);
	}

	@Implementation
	protected static void inputResponseToAskForReview(int response) {
		Engine.record("inputResponseToAskForReview", response);
	}

	@Implementation
	protected static void mainThreadPauseResume(boolean paused, boolean hasFocus) {
		Engine.record("mainThreadPauseResume", paused, hasFocus);
	}

	@Implementation
	protected static void nativeActivityDestroy() {
		Engine.record("nativeActivityDestroy");
	}

	@Implementation
	protected static void nativeActivityCreate(Class<?> gateway, Object spc) {
		Engine.record("nativeActivityCreate", gateway, spc);
	}

	@Implementation
	protected static void mainThreadUpdate() {
		Engine.record("mainThreadUpdate");
	}
}
