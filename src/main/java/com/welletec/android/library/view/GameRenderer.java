/*
 * Runs the per-frame loop: pending input is dispatched and queued tasks run before Gateway draws.
 * Frame callbacks reach the lifecycle runner. Surface creation and size changes go to Gateway, and
 * a size change also passes the GL version the context factory stored.
 */
package com.welletec.android.library.view;

import android.opengl.GLSurfaceView;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.Gateway;
import com.welletec.android.library.GameActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {
	
    final GameActivity app = Gateway.getActivity();

    final int[] contextVersion;

    public GameRenderer(int aContextVersion[]) {
    	contextVersion = aContextVersion;
    }
    
	@Override
	public void onDrawFrame(GL10 gl) {
		app.inputDispatcher.dispatchPending();
		FatApp.runQueuedTasks();
		// The ready flag means onFirstFrame fires once, on the first frame where onRenderDrawFrame
		// returns true.
		if ((Gateway.onRenderDrawFrame())&&(!app.ready)) {
        	app.ready = true;
        	FatApp.lifecycleRunner.onFirstFrame();
        }
        FatApp.lifecycleRunner.onFrame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// contextVersion is GameSurfaceView's own array, so index 0 holds the GL version
		// ContextFactory chose.
		Gateway.onRenderSurfaceChanged(width, height,this.contextVersion[0]);
		this.app.inputDispatcher.yOffset = 0;
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		Gateway.onRenderSurfaceCreated();
	}

}
