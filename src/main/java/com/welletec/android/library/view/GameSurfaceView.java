/*
 * A translucent GL view that installs ConfigChooser, ContextFactory and GameRenderer. The factory
 * and renderer share one contextVersion array. Touches go to the activity's input dispatcher.
 */
package com.welletec.android.library.view;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.welletec.android.library.GameActivity;
import com.welletec.android.library.InputDispatcher;

/**
 * OpenGL rendering target. Also directs input events to the controller.
 */
public class GameSurfaceView extends GLSurfaceView {
	
	boolean ready = false;
	
	final int[] contextVersion = {0};
	
	private final InputDispatcher touchHandler;

	public GameSurfaceView(GameActivity aApp) {
		super(aApp);
		
		touchHandler=aApp.inputDispatcher;
		
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setEGLConfigChooser(new ConfigChooser(this));
		setEGLContextFactory(new ContextFactory(this));
		// GLSurfaceView rejects a chooser or factory set after setRenderer, so this call stays
		// last.
		setRenderer(new GameRenderer(contextVersion));
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		return touchHandler.onTouchEvent(aEvent);
	}

}
