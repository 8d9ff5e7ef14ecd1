package com.welletec.android.library.view;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import com.welletec.android.library.EglConfigInfo;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	final GameSurfaceView v;
	
	ConfigChooser(GameSurfaceView aV) {
		v = aV;
	}
	
	/**
	 * Matches on alpha only when the requested alpha is 0, looking at the first min(count,
	 * cfgs.length) configs. With no match it returns the first offered config, or null if none
	 * were offered.
	 */
	private EGLConfig findConfig(EGL10 egl, EGLDisplay display, int[] configSpec, EGLConfig[] cfgs, int count) {
		// Use the 1st config of desired type offered
		EGLConfig c = null;
		int cfgC = Math.min(count, cfgs.length);
		int desired = EglConfigInfo.fromAttributes(configSpec).alpha;
		if (desired==0) {
			for (int i=0; i<cfgC; i++) {
				EglConfigInfo ci = new EglConfigInfo(egl, display, cfgs[i]);
				if (ci.alpha==desired) {
					c = cfgs[i];
					break;
				}
			}
		}
		if ((c==null)&&(cfgC>0)) {
			// No perfect score - use first returned
			c = cfgs[0];
		}
		return c;
	}
	
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// TODO: Lots of hard-coded values in here

		// We're going to have to be far more explicit with EGL config than usual
		int[] configSpec = new int[] {
				EGL10.EGL_RED_SIZE,     4,
				EGL10.EGL_GREEN_SIZE,   4,
				EGL10.EGL_BLUE_SIZE,    4,
				EGL10.EGL_ALPHA_SIZE,   0,
				EGL10.EGL_DEPTH_SIZE,   0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
        };

		int []searchDepth = new int[]{24, 16, 8, 0};
		for (int depth : searchDepth) {
			EGLConfig[] configs = new EGLConfig[64];	// Arbitrarily pick a ceiling!
			int numConfigs[] = { 0 };
			// Index 9 is the value of pair 4, EGL_DEPTH_SIZE; depths are tried from 24 down to 0.
			configSpec[4*2+1] = depth;
			// Pair 6 stays EGL_RENDERABLE_TYPE until a bad-attribute error swaps in EGL_NONE,
			// which cuts the list there and skips this block for the remaining depths.
			if (configSpec[6*2]==EGL10.EGL_RENDERABLE_TYPE) {
				// ES2 configs are tried first at each depth.
				configSpec[6*2+1] = EGL14.EGL_OPENGL_ES2_BIT;
	            if (egl.eglChooseConfig(display, configSpec, configs, configs.length, numConfigs)) {
            		// Use the 1st config of desired type offered
		 			EGLConfig c = findConfig(egl, display, configSpec, configs, numConfigs[0]);
		 			if(c!=null){
		 				return c;
		 			}
	            } else {
	            	// Ensure OpenGL target is supported
	            	int error = egl.eglGetError();
	            	if (error == EGL11.EGL_BAD_ATTRIBUTE) {
	            		configSpec[6*2] = EGL10.EGL_NONE;
	            	}
	            }
	            // The ES1 bit is used by the retry at the same depth below.
	            configSpec[6*2+1] = EGL14.EGL_OPENGL_ES_BIT;
			}
   			egl.eglChooseConfig(display, configSpec, configs, configs.length, numConfigs);
	 		EGLConfig c = findConfig(egl, display, configSpec, configs, numConfigs[0]);
	 		if(c!=null){
  				return c;
	 		}
		}

		// Failed to find a preferred config - try to find ANY to avoid crashing
		configSpec[0] = EGL10.EGL_NONE;
		
		EGLConfig[] configs = new EGLConfig[1];
		int numConfigs[] = { 0 };
		egl.eglChooseConfig(display, configSpec, configs, 1, numConfigs);
		final String errorMsg;
		if (numConfigs[0]>0) {
			errorMsg = "No appropriate EGL configuration. 1st offered EGL configuration: "+(new EglConfigInfo(egl, display, configs[0])).toString();
		} else {
			errorMsg = "No appropriate EGL configuration.";
		}
		// Reaching here always throws, so chooseConfig never returns null.
		throw new RuntimeException(errorMsg);
	}
	
	
}
