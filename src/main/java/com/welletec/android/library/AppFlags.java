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

    /**
     * The engine drew its first frame: the main thread runs updateLifecycleState again, which
     * enables audio.
     */
    public void onFirstFrame() {
        this.initialized = true;
        FatApp.backgroundRunner.requestPause();
    }

    /**
     * Asks the main thread for frameUpdate once a frame.
     */
    public void onFrame() {
        FatApp.backgroundRunner.requestUpdate();
    }

    public boolean initialized;
    public boolean visible;
    final FatApp app;
}
