/*
 * Hosts the game. Android lifecycle calls are passed to a LifecycleDelegate, and the listener
 * callbacks (onCreate2, onResume2, onPause2, onDestroy2, onShow, onHide, onFocusChanged) set up or
 * pause the view, sensors, music and native side. Those callbacks record state in boolean flags,
 * and updateLifecycleState reconciles the flags with the gateway, audio, warning dialog and render
 * surface, acting only on changes. updateLifecycleState also runs when the message pump handles a
 * pause request, and frameUpdate runs on each update message. Back presses, options presses and
 * orientation changes are forwarded as input.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.Surface;
import android.view.View;

import com.welletec.android.library.view.GameLayout;

import java.util.List;

public class GameActivity extends Activity implements LifecycleListener{

    private SensorManager sensorManager;

    /**
     * Scene name passed to the splash screen shown in onCreate2.
     */
    protected String sceneName = "Default";
    protected boolean started = false;
    public boolean resumed = false;
    protected boolean hasFocus = false;
    protected boolean userLeaving = false;
    protected boolean gatewayResumed = false;
    protected boolean warningShown = false;
    protected boolean audioEnabled = false;
    protected boolean surfaceResumed = false;
    protected boolean pendingResize = false;
    protected boolean finished = false;
    /**
     * Public flag that is cleared when the surface is torn down; starting audio and releasing the
     * splash both wait for it.
     */
    public boolean ready = false;
    public InputDispatcher inputDispatcher = null;
    public GameLayout view = null;
    /**
     * Receives each Android lifecycle call made by the overrides below.
     */
    private LifecycleDelegate lifecycleHandler = new LifecycleDelegate(this);

    public void onRotationHint(int rotation){

    }
    @Override
    public void onCreate2(Bundle savedInstanceState){
        FatApp.instance.onResume(this);
        // Volume keys control the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        this.inputDispatcher = new InputDispatcher();
        Gateway.setActivity(this);
        this.view = new GameLayout(this.getResources().getConfiguration());
        this.setContentView(this.view);
        this.view.showSplash(this.sceneName);
        Gateway.createNativeActivity();
    }

    @Override
    public void onResume2(){
        FatApp.instance.onRestart(this);
        // The accelerometer at the game rate; onPause2 unregisters it.
        this.sensorManager.registerListener(this.inputDispatcher, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        FatApp.musicFactory.onResume();
        this.view.scheduleDismiss();
        this.resumed = true;
        this.userLeaving = false;
        // Recomputed after resumed is set. This pass resumes the gateway and, once the window has
        // focus, the surface.
        this.updateLifecycleState();
    }

    @Override
    public void onPause2(){
        this.sensorManager.unregisterListener(this.inputDispatcher);
        FatApp.musicFactory.onPause();
        this.resumed = false;
        // With resumed false, the state pass tears down the surface, the gateway link and audio.
        this.updateLifecycleState();
    }

    @Override
    public void onDestroy2(){
        // Render pause is applied only to a resumed surface. The flag is cleared so
        // updateLifecycleState does not tear the surface down a second time.
        if (this.surfaceResumed)
        {
            this.view.setRenderPaused(true);
            this.surfaceResumed = false;
        }
        Gateway.destroyNativeActivity();
        FatApp.instance.onPause(this);
        this.finished = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The delegate may return no view, in which case the content view is left to onCreate2.
        View view = this.lifecycleHandler.createView(this, savedInstanceState);
        if (view != null){
            this.setContentView(view);
        }
    }

    @Override
    public void onBackPressed()
    {
        // FatApp gets the first chance to handle the press. Only an unhandled press reaches the
        // gateway, timestamped in seconds of uptime; for example, 12345 ms becomes 12.345.
        if(!FatApp.instance.handleBackPressed()){
            Gateway.inputBackButtonPress(SystemClock.uptimeMillis() / 1000.0F);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        this.view.onConfigurationChanged(newConfig);

        // Landscape: rotations 0 and 1 give 3, and 2 and 3 give 1. Otherwise
        // rotations 2 and 3 give 2, and 0 and 1 leave 0.
        int flip = 0;
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            switch (rotation)
            {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    flip = 3;
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    flip = 1;
            }
        }
        else
        {
            switch (rotation)
            {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    flip = 2;
            }
        }
        // Stored in the input dispatcher and sent to the gateway on its next dispatchPending, not
        // here.
        this.inputDispatcher.setOrientation(flip);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.lifecycleHandler.destroy();
    }

    @Override
    public void onFocusChanged(boolean focused)
    {
        if (focused) {
            // Immersive mode is reapplied on each focus gain, before the state pass that may
            // resume the surface.
            this.view.applyImmersive(this.getWindow().getDecorView());
        }
        this.hasFocus = focused;
        this.updateLifecycleState();
    }

    @Override
    public void onHide()
    {
        FatApp.instance.onStop(this);
        // Input stops before the pending splash dismissal is canceled; onShow restores input only
        // after the surface is ensured.
        this.inputDispatcher.setAccepting(false);
        this.view.cancelPendingDismiss();
        this.started = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        Gateway.inputOptionsButtonPress(SystemClock.uptimeMillis() / 1000.0F);
        // Returning false keeps the system menu from showing; the press is only reported.
        return false;
    }

    @Override
    public void onShow()
    {
        FatApp.instance.onStart(this);
        this.started = true;
        this.view.ensureSurface();
        this.inputDispatcher.setAccepting(true);
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // Cleared again in onResume2.
        this.userLeaving = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        this.lifecycleHandler.setFocused(hasFocus);
    }

    @Override
    public void onPause(){
        super.onPause();
        this.lifecycleHandler.pause();
    }

    @Override
    public void onResume(){
        super.onResume();
        this.lifecycleHandler.resume();
    }

    @Override
    public void onStart(){
        super.onStart();
        this.lifecycleHandler.show();
    }

    @Override
    public void onStop(){
        super.onStop();
        this.lifecycleHandler.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // FatApp handles the result first; the base class sees it only when FatApp returns false.
        if (!FatApp.instance.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    void updateLifecycleState()
    {
        if (this.resumed)
        {
            // Each step checks its own flag, so repeated calls change nothing once the state
            // matches. The gateway is told of the resume only once, together with whether the
            // prefixed process is running.
            if (!this.gatewayResumed)
            {
                Gateway.mainThreadPauseResume(true, isGameProcessRunning());
                this.gatewayResumed = true;
            }

            // Audio starts only when ready and the runner's initialized flag are both true; a
            // later pass starts it if either flag turns true afterwards.
            if ((!this.audioEnabled) && (this.ready) &&(FatApp.lifecycleRunner.initialized))
            {
                FatApp.musicFactory.enable();
                this.audioEnabled = true;
            }

            // The warning is shown once per surface session, because tearing the surface down
            // clears warningShown.
            if ((!this.warningShown) && (FatApp.lifecycleRunner.visible))
            {
                AudioWarningDialog.showWarning();
                this.warningShown = true;
            }

            // The surface resumes only when the window has focus, so a resume without focus waits
            // for onFocusChanged.
            if ((!this.surfaceResumed) && (this.hasFocus))
            {
                this.view.resumeSurface();
                this.surfaceResumed = true;
            }

            // The splash is released only when a resize is pending and ready is set.
            if ((this.pendingResize) && (this.ready))
            {
                this.view.releaseSplash();
                this.pendingResize = false;
            }

        }
        else
        {
            // Teardown runs in the order surface, gateway, audio. Clearing ready means audio and
            // splash release must wait for ready again after the next resume.
            if (this.surfaceResumed)
            {
                this.view.setRenderPaused(false);
                this.ready = false;
                this.surfaceResumed = false;
                this.warningShown = false;
            }
            // surfaceResumed is always false at this point, so this test depends only on
            // gatewayResumed.
            if ((this.gatewayResumed) && (!this.surfaceResumed))
            {
                Gateway.mainThreadPauseResume(false, false);
                this.gatewayResumed = false;
            }
            if (this.audioEnabled)
            {
                FatApp.musicFactory.disable();
                this.audioEnabled = false;
            }

        }

    }

    public void frameUpdate(){
        // Haptics are disabled before the gateway's per-frame update.
        this.view.disableHaptics();
        Gateway.mainThreadUpdate();
    }

    // True when a process whose name starts with the given prefix is running.
    boolean isGameProcessRunning(){
        // Returns at the first match. Used only by updateLifecycleState, as the second argument of
        // the gateway resume call.
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for(int i = 0; i < infos.size(); i++){
            if(infos.get(i).processName.startsWith("idv.aqua.bulldog")){
                return true;
            }
        }
        return false;
    }
}
