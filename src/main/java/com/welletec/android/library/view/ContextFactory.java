/*
 * Creates the GL context for GameSurfaceView and picks the client version from the chosen config.
 * The version is 2 when the config's renderable type has the ES2 bit and 1 otherwise. It is
 * written into the view's shared contextVersion array, which GameRenderer reads when the surface
 * changes size.
 */
package com.welletec.android.library.view;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.welletec.android.library.EglConfigInfo;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class ContextFactory implements GLSurfaceView.EGLContextFactory {
	final GameSurfaceView v;
	
	ContextFactory(GameSurfaceView aV) {
		v = aV;
	}
	
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		int attrsGLES2[] = {
		    	EGL14.EGL_CONTEXT_CLIENT_VERSION,	0,
		    	EGL10.EGL_NONE
	    };

		{	// Find required version (OS may not support requested version!?)
			final int[] temp = {0};
			// Starts at 1 so the renderer still gets a version when the attribute query fails.
			v.contextVersion[0] = 1;
			if (egl.eglGetConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE, temp)) {
				if((temp[0]&EGL14.EGL_OPENGL_ES2_BIT)!=0) {
					v.contextVersion[0] = 2;
				}
				attrsGLES2[1] = v.contextVersion[0];
			} else {
				// EGL_NONE in the first slot ends the list, so no client version is requested.
				attrsGLES2[0] = EGL14.EGL_NONE;
			}
		}
			
		Log.i("FatApps", "Creating GLContext with attributes "+(new EglConfigInfo(egl, display, config)).toString());
		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrsGLES2);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
    }

}
