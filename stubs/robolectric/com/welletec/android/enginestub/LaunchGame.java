// The start: Robolectric plays Android's part, launching GameActivity as Android does, and plays the
// GL thread that never draws here. Run it with: mvn test -Dtest=LaunchGame
// Its helpers let tests run the game the same way.
package com.welletec.android.enginestub;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welletec.android.library.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

/**
 * start() first finishes any earlier run, so one GameActivity is live at a time, and it idles the
 * main looper after launch, as frames() does after each frame. surface() reads GLSurfaceView's
 * private chooser, context factory and renderer by reflection, so it must follow start(), which
 * builds the view. eglDevice() offers its one config only to specs asking depth 16 or less. For
 * that config it reports depth 16, renderable type 4, alpha 0 and 8 for any other attribute, and
 * it answers true or null to every other call.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGame {

	private static ActivityController<GameActivity> running;

	@Test
	public void run() {
		System.out.println("LaunchGame: start");
		GameActivity activity = start().get();
		surface(activity);
		frames(activity, 3);
		touch(activity, MotionEvent.ACTION_DOWN, 120, 200);
		touch(activity, MotionEvent.ACTION_UP, 120, 200);
		frames(activity, 1);
		System.out.println("LaunchGame: exit");
		finish();
		System.out.println("LaunchGame: the engine received " + Engine.calls().size() + " calls");
	}

	/** Create, start, resume, show and focus GameActivity, as Android does. */
	public static ActivityController<GameActivity> start() {
		finish();
		running = Robolectric.buildActivity(GameActivity.class).create().start().resume().visible();
		running.windowFocusChanged(true);
		idle();
		return running;
	}

	/** Pause, stop and destroy the running GameActivity, if any. */
	public static void finish() {
		if (running != null) {
			ActivityController<GameActivity> c = running;
			running = null;
			c.pause().stop().destroy();
			idle();
		}
	}

	/** The GL thread's part: choose a config and make a context on a stand-in EGL, then surface created and changed. */
	public static void surface(GameActivity activity) {
		GLSurfaceView view = surfaceView(activity);
		EGL10 egl = eglDevice();
		EGLConfig config = ((GLSurfaceView.EGLConfigChooser) field(view, "mEGLConfigChooser")).chooseConfig(egl, null);
		((GLSurfaceView.EGLContextFactory) field(view, "mEGLContextFactory")).createContext(egl, null, config);
		renderer(activity).onSurfaceCreated(null, config);
		renderer(activity).onSurfaceChanged(null, 800, 480);
	}

	/** The GL thread's frames, each followed by the main thread's turn. */
	public static void frames(GameActivity activity, int n) {
		GLSurfaceView.Renderer renderer = renderer(activity);
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(null);
			idle();
		}
	}

	/** One touch on the game's surface. */
	public static void touch(GameActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		surfaceView(activity).onTouchEvent(event);
		event.recycle();
	}

	public static GLSurfaceView.Renderer renderer(GameActivity activity) {
		return (GLSurfaceView.Renderer) field(surfaceView(activity), "mRenderer");
	}

	public static GLSurfaceView surfaceView(GameActivity activity) {
		for (int i = 0; i < activity.view.getChildCount(); i++) {
			View child = activity.view.getChildAt(i);
			if (child instanceof GLSurfaceView) return (GLSurfaceView) child;
		}
		throw new IllegalStateException("no game surface");
	}

	/** A device's EGL that offers one ES2 config with a 16-bit depth buffer; it makes no context. */
	public static EGL10 eglDevice() {
		final EGLConfig offered = new EGLConfig() {};
		return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "eglChooseConfig":
						int[] spec = (int[]) args[1];
						int depth = 0;
						for (int i = 0; i + 1 < spec.length; i += 2) {
							if (spec[i] == EGL10.EGL_DEPTH_SIZE) depth = spec[i + 1];
						}
						int n = depth <= 16 ? 1 : 0;
						if (n > 0 && args[2] != null) ((EGLConfig[]) args[2])[0] = offered;
						((int[]) args[4])[0] = n;
						return true;
					case "eglGetConfigAttrib":
						int attribute = (Integer) args[2];
						((int[]) args[3])[0] = attribute == EGL10.EGL_DEPTH_SIZE ? 16
								: attribute == EGL10.EGL_RENDERABLE_TYPE ? 4
								: attribute == EGL10.EGL_ALPHA_SIZE ? 0 : 8;
						return true;
					default:
						return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
					}
				});
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(Object o, String name) {
		try {
			Field f = GLSurfaceView.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
