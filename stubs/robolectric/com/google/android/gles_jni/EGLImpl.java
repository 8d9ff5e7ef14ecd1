// Stand-in for the device's EGL driver binding, which Android's EGL classes create when they load
// and which needs the device's native EGL. Robolectric has no such device, so this one binds to
// nothing; LaunchGame's stand-in EGL answers the calls that the game makes.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL;

/**
 * Implements only the empty EGL interface, whereas Android's EGLImpl implements EGL10's calls
 * natively.
 */
public class EGLImpl implements EGL {
}
