/*
 * Describes an EGL framebuffer configuration by its red, green, blue, alpha, depth and stencil
 * sizes, plus the OpenGL ES version it can render. The values come from explicit numbers, from
 * querying an existing EGLConfig, or from an EGL attribute list of the kind passed when choosing a
 * config.
 */
package com.welletec.android.library;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigInfo {

    public EglConfigInfo(int red, int green, int blue, int alpha, int depth, int stencil, int client){
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.depth = depth;
        this.stencil = stencil;
        this.glesVersion = client;
    }

    /**
     * Each eglGetConfigAttrib call writes its value into a one-element array, and each array
     * starts at 0.
     */
    public EglConfigInfo(EGL10 egl, EGLDisplay display, EGLConfig config){
        int[] r = new int[1];
        int[] g = new int[1];
        int[] b = new int[1];
        int[] a = new int[1];
        int[] d = new int[1];
        int[] sten = new int[1];
        int[] surf = new int[1];
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, r);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, g);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, b);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, a);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, d);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, sten);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE, surf);
        this.red = r[0];
        this.green = g[0];
        this.blue = b[0];
        this.alpha = a[0];
        this.depth = d[0];
        this.stencil = sten[0];
        // The ES2 bit (4) of the renderable type selects version 2; any other mask gives 1. For
        // example, mask 5 gives 2 and mask 1 gives 1.
        if ((surf[0] & EGL14.EGL_OPENGL_ES2_BIT) != 0)
        {
            this.glesVersion = 2;
        }
        else
        {
            this.glesVersion = 1;
        }
    }

    /**
     * Reads the list as key/value pairs, two entries at a time. Keys not listed below are skipped,
     * missing sizes stay 0, and the version stays 1. For example, {EGL_RED_SIZE, 8,
     * EGL_DEPTH_SIZE, 16, EGL_NONE} gives red 8, depth 16, every other size 0, and version 1.
     */
    public static EglConfigInfo fromAttributes(int[] attributes) {
        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;
        int depth = 0;
        int stencil = 0;
        int glesVersion = 1;
        for (int i = 0; i < attributes.length; i += 2) {
            switch(attributes[i]) {
                case EGL10.EGL_ALPHA_SIZE:
                    alpha = attributes[i + 1];
                    break;
                case EGL10.EGL_BLUE_SIZE:
                    blue = attributes[i + 1];
                    break;
                case EGL10.EGL_GREEN_SIZE:
                    green = attributes[i + 1];
                    break;
                case EGL10.EGL_RED_SIZE:
                    red = attributes[i + 1];
                    break;
                case EGL10.EGL_DEPTH_SIZE:
                    depth = attributes[i + 1];
                    break;
                case EGL10.EGL_STENCIL_SIZE:
                    stencil = attributes[i + 1];
                    break;
                case EGL10.EGL_NONE:
                    // EGL_NONE ends the scan; pairs after it are ignored.
                    i = attributes.length;
                    break;
                case EGL10.EGL_RENDERABLE_TYPE:
                    // Same bit rule as the config constructor: the ES2 bit set gives version 2.
                    if ((attributes[i + 1] & EGL14.EGL_OPENGL_ES2_BIT) != 0) {
                        // A later renderable-type entry without the bit does not reset the version
                        // to 1, so any entry that has the bit gives 2.
                        glesVersion = 2;

                    }
            }

        }
        return new EglConfigInfo(red,green,blue,alpha,depth,stencil,glesVersion);
    }

    @Override
    public String toString() {
        // Example output: { R 8 G 8 B 8 A 8 D 24 S 8 CLIENT 2}.
        return "{ R " + this.red + " G " + this.green + " B " + this.blue + " A " + this.alpha + " D " + this.depth + " S " + this.stencil + " CLIENT " + this.glesVersion + "}";
    }

    public final int red;
    public final int green;
    public final int blue;
    public final int alpha;
    public final int depth;
    public final int stencil;
    /**
     * Is 1 or 2 when built from a config or an attribute list; the first constructor stores
     * whatever value it is given.
     */
    public final int glesVersion;
}
