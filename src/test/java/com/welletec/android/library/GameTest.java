/*
 * Checks how GameActivity, FatApp and NativeGateway reach the engine log kept by Engine. Each test
 * launches through LaunchGame and clears that log, so asserts see only calls the test causes. Some
 * input is held until LaunchGame.frames runs, and UI work is posted to the main looper, so tests
 * step frames or idle before asserting. relaunch() clears FatApp's private initialized flag, so
 * startup work such as bindNativeCode runs again, while stored preferences stay.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welletec.android.enginestub.Engine;
import com.welletec.android.enginestub.LaunchGame;
import com.welletec.android.library.view.SplashImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    ActivityController<GameActivity> c;
    GameActivity a;

    @Before
    public void setUp() {
        c = LaunchGame.start();
        a = c.get();
        Engine.clear();
    }

    @After
    public void tearDown() {
        LaunchGame.finish();
    }

    // A new launch of the app: FatApp initializes again, as in a new process.
    void relaunch() throws Exception {
        LaunchGame.finish();
        Field f = FatApp.class.getDeclaredField("initialized");
        f.setAccessible(true);
        // Clearing the flag lets the next start repeat FatApp's one-time setup, which the tests
        // read back through the bindNativeCode arguments.
        f.setBoolean(FatApp.instance, false);
        Engine.clear();
        c = LaunchGame.start();
        a = c.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The engine's calls whose line starts with one of the prefixes.
    static String engine(String... prefixes) {
        List<String> l = Engine.calls();
        // Keeps a call if it starts with any of the prefixes. The string form is then compared
        // whole in the asserts.
        l.removeIf(s -> Arrays.stream(prefixes).noneMatch(s::startsWith));
        return l.toString();
    }

    static MotionEvent touch(long ms, int action, float x, float y) {
        // downTime is 0 and eventTime is ms. The engine gets time in seconds, so 1000 becomes 1.0.
        return MotionEvent.obtain(0, ms, action, x, y, 0);
    }

    static String onDisk() throws Exception {
        // Reads the file behind FatApp.prefs through its private mFile field. A missing file
        // counts as empty, so tests can tell what reached disk from what is only in memory.
        File f = ReflectionHelpers.getField(FatApp.prefs, "mFile");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    boolean splashShown() {
        for (int i = 0; i < a.view.getChildCount(); i++) {
            if (a.view.getChildAt(i) instanceof SplashImageView) return true;
        }
        return false;
    }

    static String chosen(Intent i) {
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        // Links are opened through a chooser wrapping the real intent, and this returns the
        // wrapped URL.
        return ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    @Test
    public void startSplashPauseResumeAndExitReachEngine() throws Exception {
        relaunch();
        // Argument 5 of bindNativeCode is the user ID. It must match the stored UniqueUserID
        // preference and already be written to disk.
        String id = (String) Engine.args("bindNativeCode").get(0)[5];
        assertSame(FatApp.resourceAccess, Engine.resourceAccess);
        assertEquals(id, FatApp.GetPrefString("UniqueUserID"));
        assertTrue(onDisk().contains(id));
        assertEquals("[nativeActivityCreate(" + NativeGateway.class.getName() + ", " + a + "), mainThreadPauseResume(true, false)]",
                engine("nativeActivity", "mainThreadPause"));

        assertTrue(splashShown());
        // The splash is still up after two seconds and gone after three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splashShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(splashShown());

        LaunchGame.surface(a);
        LaunchGame.frames(a, 1);
        // One frame after the surface exists is enough to resume the surface and enable audio.
        assertTrue(a.surfaceResumed && a.audioEnabled);
        Engine.clear();
        // Pause clears surfaceResumed, audio and ready. Resume restores the surface at once, but
        // audio returns only on the next frame.
        c.pause();
        assertFalse(a.surfaceResumed || a.audioEnabled || a.ready);
        c.resume();
        assertTrue(a.surfaceResumed);
        LaunchGame.frames(a, 1);
        assertTrue(a.audioEnabled);
        LaunchGame.finish();
        assertEquals("[mainThreadPauseResume(false, false), mainThreadPauseResume(true, false), mainThreadPauseResume(false, false), nativeActivityDestroy()]",
                engine("nativeActivity", "mainThreadPause"));
        // Destroy clears the activity that Gateway holds.
        assertNull(Gateway.getActivity());

        relaunch();
        // The stored ID is reused on a new launch rather than generated again.
        assertEquals(id, Engine.args("bindNativeCode").get(0)[5]);
    }

    @Test
    public void surfaceAndFramesReachEngineAndFirstFrameMarksReady() {
        LaunchGame.surface(a);
        assertEquals("[onRenderSurfaceCreated(), onRenderSurfaceChanged(800, 480, 2)]", Engine.calls().toString());
        Engine.clear();
        // ready stays false until a frame has been drawn. Each frame then draws first and updates
        // second.
        assertFalse(a.ready);
        LaunchGame.frames(a, 2);
        assertTrue(a.ready && a.audioEnabled);
        assertEquals("[onRenderDrawFrame(), mainThreadUpdate(), onRenderDrawFrame(), mainThreadUpdate()]", Engine.calls().toString());
    }

    @Test
    public void touchOffsetAndMovesWithSameTimeNotResent() {
        View v = LaunchGame.surfaceView(a);
        // Worked example with yOffset 30: DOWN at 1000 ms, y 50 gives (1.0, 0, 10.0, 20.0). The
        // MOVE at 1500 ms is sent, but the second MOVE with the same time is not. UP at 1500 ms, y
        // 70 is sent as y 40. The MOVE after UP at 1600 ms gives no call.
        a.inputDispatcher.yOffset = 30;
        v.onTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, 10, 50));
        v.onTouchEvent(touch(1500, MotionEvent.ACTION_MOVE, 10, 60));
        v.onTouchEvent(touch(1500, MotionEvent.ACTION_MOVE, 11, 61));
        v.onTouchEvent(touch(1500, MotionEvent.ACTION_UP, 12, 70));
        v.onTouchEvent(touch(1600, MotionEvent.ACTION_MOVE, 13, 80));
        assertEquals("[inputTouchEvent(1.0, 0, 10.0, 20.0), inputTouchEvent(1.5, 2, 10.0, 30.0), inputTouchEvent(1.5, 1, 12.0, 40.0)]",
                Engine.calls().toString());
    }

    @Test
    public void sensorAndOrientationOnNextFrameBackAndMenuAtOnce() throws Exception {
        relaunch();
        assertEquals("[]", engine("inputOptions"));
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The readings are divided by 9.80665 and negated, so 9.80665, -19.6133, 4.903325 reach
        // the engine as -1.0, 2.0, -0.5.
        a.inputDispatcher.onSensorChanged(SensorEventBuilder.newBuilder(s, new float[] {9.80665f, -19.6133f, 4.903325f}).build());
        Configuration cfg = new Configuration(a.getResources().getConfiguration());
        cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(cfg);
        // Neither the sensor reading nor the orientation change reaches the engine until frames
        // run.
        assertEquals("[]", engine("input"));
        LaunchGame.frames(a, 2);
        assertEquals("[inputAccelerometerUpdate(-1.0, 2.0, -0.5), inputDeviceOrientationChange(3)]", engine("input"));

        // Back and options go to the engine at once, stamped with uptime in seconds.
        // onPrepareOptionsMenu returns false, so Android shows no menu.
        a.onBackPressed();
        assertFalse(a.onPrepareOptionsMenu(null));
        float secs = SystemClock.uptimeMillis() / 1000.0F;
        assertEquals("[inputBackButtonPress(" + secs + "), inputOptionsButtonPress(" + secs + ")]", engine("inputBack", "inputOptions"));
    }

    @Test
    public void prefsDoubleAsRawBitsStagedUntilCommit() throws Exception {
        relaunch();
        // A NaN with a nonzero payload checks that the double is stored by its raw bits. A path
        // through Double.doubleToLongBits would turn it into the canonical NaN and fail the
        // compare.
        long bits = 0x7ff8000000000001L;
        FatApp.SetPrefDouble("d", Double.longBitsToDouble(bits));
        // SetPrefDouble only stages the value, so neither ContainsPref nor the file sees it before
        // CommitPrefs.
        assertFalse(FatApp.ContainsPref("d"));
        assertFalse(onDisk().contains("\"d\""));
        FatApp.CommitPrefs();
        assertTrue(onDisk().contains("\"d\""));
        // The committed value is stored as a long holding the raw bits.
        assertEquals(bits, FatApp.prefs.getLong("d", 0));
        assertEquals(bits, Double.doubleToRawLongBits(FatApp.GetPrefDouble("d")));
        FatApp.RemovePref("d");
        // Removal is staged too, so the key still counts as present until the next commit.
        assertTrue(FatApp.ContainsPref("d"));
        FatApp.CommitPrefs();
        assertFalse(FatApp.ContainsPref("d"));
        // A missing key reads back as 0.0.
        assertEquals(0.0, FatApp.GetPrefDouble("d"), 0);
    }

    @Test
    public void assetsOggFallbackReadsAtOffsetsAndLength() {
        ResourceAccess r = (ResourceAccess) Engine.resourceAccess;
        assertNull(r.openForRead("b.zip"));
        // a.zip itself is not found, so the read falls back to a.zip.ogg. b.zip has no such
        // fallback and gives null.
        Object f = r.openForRead("a.zip");
        assertEquals("a.zip.ogg", ((ResourceAccess.File) f).name);
        byte[] b = new byte[3];
        // read(file, offset, buffer) returns the byte count. The asserts imply ten bytes: offset 4
        // yields 456, offset 8 yields only 2 bytes, and offset 12, past the end, yields 0.
        assertEquals(3, r.read(f, 4, b));
        assertEquals("456", new String(b));
        assertEquals(3, r.read(f, 1, b));
        assertEquals("123", new String(b));
        assertEquals(10, r.length(f));
        assertEquals(2, r.read(f, 8, b));
        assertEquals("89", new String(b, 0, 2));
        assertEquals(0, r.read(f, 12, b));
        r.close(f);
    }

    @Test
    public void dialogsAndUrls() {
        // Shows an AlertDialog titled Ahem... with a neutral Ok button, once the posted work runs
        // on the main looper.
        NativeGateway.ShowComingSoonToast();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ahem...", shadowOf(d).getTitle());
        assertEquals("Ok", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText());

        NativeGateway.ShowNotification("T", "N", null);
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("N", shadowOf(d).getMessage());
        // With a null URL, the positive button is hidden.
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        NativeGateway.ShowNotification("T", "N", "http://game.example/");
        idle();
        Button go = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Go to app", go.getText());
        // Clicking Go to app opens the URL through a chooser.
        go.performClick();
        idle();
        assertEquals("http://game.example/", chosen(shadowOf(a).getNextStartedActivity()));

        NativeGateway.openURL("http://url.example/");
        idle();
        assertEquals("http://url.example/", chosen(shadowOf(a).getNextStartedActivity()));
        // A market link opens a plain VIEW intent with no chooser.
        NativeGateway.openMarket("market://details?id=game");
        idle();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=game", market.getDataString());
    }

    @Test
    public void reviewAnswerReachesEngineOnNextFrame() {
        RequestReview.askForReview();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // The third child of the dialog's content layout is the Remind me later button.
        Button later = (Button) content.getChildAt(2);
        assertEquals("Remind me later", later.getText());
        later.performClick();
        assertFalse(d.isShowing());
        // The answer is held until frames run, and then reaches the engine as 0 for this button.
        assertEquals("[]", engine("inputResponse"));
        LaunchGame.frames(a, 2);
        assertEquals("[inputResponseToAskForReview(0)]", engine("inputResponse"));
    }

    @Test
    public void screenshotNumberedWhenNameTakenAndHeapWrapperPath() {
        FatApp.saveScreenshot(new int[4], 2, 2, "shot");
        // Saving the same name twice gives shot.png and then shot02.png. Saving is posted, so the
        // looper must idle before the folder is listed.
        FatApp.saveScreenshot(new int[4], 2, 2, "shot");
        idle();
        String[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FatApp.appName).list();
        Arrays.sort(saved);
        assertEquals("[shot.png, shot02.png]", Arrays.toString(saved));

        // The heapWrapper.txt path is returned, with its folder created, only while external
        // storage is mounted; otherwise the result is null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File out = new File(FatApp.locateHeapWrapperOutputFile());
        assertEquals("heapWrapper.txt", out.getName());
        assertTrue(out.getParentFile().isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(FatApp.locateHeapWrapperOutputFile());
    }

    @Test
    public void exitFinishesActivityOrKillsProcess() {
        // false finishes the activity without killing the process, and true kills it.
        NativeGateway.requestToExit(false);
        assertTrue(a.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        NativeGateway.requestToExit(true);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void smallEngineCalls() {
        int[] resets = {0};
        // Swaps in a dispatcher that counts reset() calls.
        a.inputDispatcher = new InputDispatcher() {
            @Override
            public void reset() {
                resets[0]++;
            }
        };
        NativeGateway.setInputEnable(false);
        // Disabling input twice posts one reset, which runs only when the looper idles, and
        // touches give no engine call while input is off.
        NativeGateway.setInputEnable(false);
        a.inputDispatcher.onTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(0, resets[0]);
        idle();
        assertEquals(1, resets[0]);
        NativeGateway.setInputEnable(true);
        a.inputDispatcher.onTouchEvent(touch(2000, MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals("[inputTouchEvent(2.0, 0, 1.0, 1.0)]", Engine.calls().toString());

        NativeGateway.setDeviceOrientationFilter(3);
        Locale.setDefault(Locale.CANADA_FRENCH);
        // Only the language part of the default locale is returned, so fr-CA gives fr.
        assertEquals("fr", NativeGateway.getCurrentLanguage());
        assertSame(MusicInterface.class, NativeGateway.getMusicInterfaceClass());
        assertSame(MusicPlayer.class, NativeGateway.getMusicPlayerClass());
        assertSame(SoundInterface.class, NativeGateway.getSoundInterfaceClass());
        assertSame(RequestReview.class, NativeGateway.getReviewDialogClass());
    }

    @Test
    public void crashHandlerRethrowsWithDeviceDetails() throws Exception {
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(FatApp.class, h.getClass().getEnclosingClass());
        // The handler wraps a previous handler. The test swaps that handler so the wrapped error
        // lands in seen, and restores it in finally so later tests keep the real one.
        Field old = h.getClass().getDeclaredField("val$oldHandler");
        old.setAccessible(true);
        Object previous = old.get(h);
        Throwable[] seen = new Throwable[1];
        old.set(h, (Thread.UncaughtExceptionHandler) (t, e) -> seen[0] = e);
        Error crash = new Error("boom");
        try {
            h.uncaughtException(Thread.currentThread(), crash);
        } finally {
            old.set(h, previous);
        }
        // The original error becomes the cause, and the message lists SDK level, model, board and
        // the two CPU ABIs.
        assertSame(crash, seen[0].getCause());
        assertEquals("(" + Build.VERSION.SDK_INT + ";" + Build.MODEL + ";" + Build.BOARD + ";" + Build.CPU_ABI + ":" + Build.CPU_ABI2 + ")",
                seen[0].getMessage());
    }
}
