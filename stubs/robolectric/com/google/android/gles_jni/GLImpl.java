// Stand-in for the device's GL driver binding, which Android's EGL classes create when they load
// and which needs the device's native GL. Robolectric has no such device, so this one binds to
// nothing; the game's code never draws through it here.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Implements only the empty GL interface, whereas Android's GLImpl implements the GL10 and GL11
 * calls.
 */
public class GLImpl implements GL {
}
