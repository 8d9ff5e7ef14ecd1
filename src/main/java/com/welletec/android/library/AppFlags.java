package com.welletec.android.library;

/**
 * Both flags start false until the app sets them.
 */
public class AppFlags {
    public AppFlags(FatApp app) {
        this.app = app;
        this.initialized = false;
        this.visible = false;
    }

    public boolean initialized;
    public boolean visible;
    final FatApp app;
}
