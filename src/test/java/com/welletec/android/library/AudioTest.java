/*
 * Robolectric tests for music and sound driven through the engine-facing MusicInterface and
 * SoundInterface. setUp launches the game activity, registers with the shadow MediaPlayer a
 * 5-second song.ogg and a bad.ogg that throws IOException, and creates the music interface; sounds
 * creates a sound interface with a given stream count. live gives the activity a surface and one
 * frame so audio becomes live. idle advances the main looper's clock, which drives the shadow
 * players and SystemClock. tearDown releases both interfaces and resets shared static state so
 * tests don't affect each other.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.welletec.android.enginestub.LaunchGame;
import com.welletec.android.library.audiostub.SoundDataProxy;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    ActivityController<GameActivity> c;
    GameActivity a;
    MusicInterface mi;
    SoundInterface si;
    SoundPool sp;

    @Before
    public void setUp() {
        c = LaunchGame.start();
        a = c.get();
        // MediaInfo takes duration 5000 ms and preparation delay 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("song.ogg"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("bad.ogg"), new IOException("no player"));
        mi = new MusicInterface(new int[] {44100, 2});
    }

    void sounds(int players) {
        // In SoundConfig order: players streams, 3 buffers, 0 extra limit.
        si = new SoundInterface(new int[] {players, 3, 0});
        // Reaches AudioPool's private SoundPool so its shadow can report loads and plays.
        sp = ReflectionHelpers.getField(si.mPool, "soundPool");
    }

    @After
    public void tearDown() {
        mi.release();
        if (si != null) si.release();
        // visible is static and set when a music file fails, so it is reset for the next test.
        FatApp.lifecycleRunner.visible = false;
        if (AudioWarningDialog.dialog != null) AudioWarningDialog.dialog.dismiss();
        LaunchGame.finish();
    }

    void live() {
        LaunchGame.surface(a);
        LaunchGame.frames(a, 1);
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MediaPlayer mp(MusicPlayer p) {
        // Finds the MediaPlayer through MusicPool's private playbacks registry by the player's
        // playback id.
        return (MediaPlayer) ((IdRegistry) ReflectionHelpers.getField(MusicInterface.pool, "playbacks")).get(p.mPlaybackID);
    }

    int buffer(int slot, String name, int ms) {
        // 441 * ms / 10 frames at 44100 Hz last exactly ms: 500 gives 22050 frames, 500 ms.
        si.bufferData(slot, new SoundDataProxy(name, 441 * ms / 10, 44100));
        // Reports the load so waitOnBuffer returns at once.
        shadowOf(sp).notifyPathLoaded(name, true);
        si.waitOnBuffer(slot);
        return slot;
    }

    @Test
    public void musicPlaysPausesSeeksLoopsAndEnds() {
        live();
        MusicPlayer p = new MusicPlayer("song.ogg");
        assertTrue(p.mPlaybackID > 0);
        assertFalse(p.isPlaying());
        p.setVolume(0.5f);
        p.play();
        idle(1000);
        assertTrue(p.isPlaying());
        // Playing 1000 ms of looper time puts the track at 1.0 s.
        assertEquals(1.0, p.getTime(), 0.01);
        assertEquals(0.5f, shadowOf(mp(p)).getLeftVolume(), 0);
        p.pause();
        idle(1000);
        assertFalse(p.isPlaying());
        assertEquals(1.0, p.getTime(), 0.01);
        p.setTime(4.5);
        p.setLoops(true);
        p.play();
        idle(1000);
        assertTrue(p.isPlaying());
        // From 4.5 s, 1000 ms on a looping 5 s track wraps to 0.5 s.
        assertEquals(0.5, p.getTime(), 0.01);
        p.setLoops(false);
        // With looping off the track reaches its end; completion stops the player and resets it to
        // 0.
        idle(5000);
        assertFalse(p.isPlaying());
        assertEquals(0.0, p.getTime(), 0);
        p.play();
        idle(2000);
        // Playing after completion prepares the track again and starts from 0.
        assertEquals(2.0, p.getTime(), 0.01);
        p.stop();
        // stop releases the playback, and the id goes to 0.
        assertEquals(0, p.mPlaybackID);
    }

    @Test
    public void soundsLoadWaitPlayAndFree() throws Exception {
        sounds(2);
        live();
        // 22050 frames at 44100 Hz is a 500 ms sound.
        si.bufferData(1, new SoundDataProxy("boom.ogg", 22050, 44100));
        Thread t = new Thread(() -> si.waitOnBuffer(1));
        t.start();
        t.join(300);
        // No load has been reported, so the waiting thread is still blocked after 300 ms.
        assertTrue(t.isAlive());
        shadowOf(sp).notifyPathLoaded("boom.ogg", true);
        t.join(5000);
        assertFalse(t.isAlive());
        int p = si.obtainUnusedPlayer();
        si.setRate(p, 1);
        si.setVolume(p, 1);
        assertTrue(si.play(p, 1));
        assertTrue(shadowOf(sp).wasPathPlayed("boom.ogg"));
        assertFalse(si.hasStopped(p));
        idle(500);
        // 500 ms at rate 1 reaches the sound's 500 ms length.
        assertTrue(si.hasStopped(p));
        // SoundPool here gives stream 1 each time: a second play takes the first one's stream.
        int q = si.obtainUnusedPlayer();
        // The stopped player is free again and handed out as the same id.
        assertEquals(p, q);
        si.play(q, 1);
        int r = si.obtainUnusedPlayer();
        si.play(r, 1);
        assertTrue(si.hasStopped(q));
        assertFalse(si.hasStopped(r));
    }

    @Test
    public void lifecyclePausesAndResumesAudioAndWarnsOnce() {
        // Audio is not live yet: no surface or frame has come.
        sounds(1);
        MusicPlayer p = new MusicPlayer("song.ogg");
        p.play();
        int s = si.obtainUnusedPlayer();
        si.setRate(s, 1);
        si.play(s, buffer(1, "boom.ogg", 500));
        idle(1000);
        // Not live: music is held and the sound auto-paused, so neither plays nor uses up time in
        // 1000 ms.
        assertFalse(mp(p).isPlaying());
        assertFalse(si.hasStopped(s));
        live();
        assertTrue(mp(p).isPlaying());
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(a.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss requests a stop; idling runs it and audio goes quiet.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(1000);
        assertFalse(mp(p).isPlaying());
        assertFalse(si.hasStopped(s));
        // Gain requests a start; from here 250 ms of the 500 ms sound plays.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(250);
        assertTrue(mp(p).isPlaying());
        // Pausing the activity clears resumed, so audio goes quiet again.
        c.pause();
        idle(1000);
        assertFalse(mp(p).isPlaying());
        assertFalse(si.hasStopped(s));
        c.resume();
        idle(0);
        // Resuming the activity alone leaves music held until a frame is drawn.
        assertFalse(mp(p).isPlaying());
        LaunchGame.frames(a, 1);
        assertTrue(mp(p).isPlaying());
        idle(250);
        // 250 ms after the gain plus 250 ms now make the sound's full 500 ms.
        assertTrue(si.hasStopped(s));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MusicPlayer bad = new MusicPlayer("bad.ogg");
        // A file that fails to prepare gives playback id 0.
        assertEquals(0, bad.mPlaybackID);
        bad.play();
        new MusicPlayer("bad.ogg");
        idle(0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Two failed files still show a single warning dialog.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void obtainUnusedPlayerBufferSlotsAndStopTiming() {
        sounds(1);
        live();
        // Slot 2 was never buffered, so play fails and frees the only player: the next obtain
        // gives 0 again and the one after gives -1.
        assertFalse(si.play(si.obtainUnusedPlayer(), 2));
        assertEquals(0, si.obtainUnusedPlayer());
        assertEquals(-1, si.obtainUnusedPlayer());
        si.setRate(0, 2);
        // At rate 2 the 1000 ms sound takes 500 ms of uptime, so the player is busy at 499 and
        // free at 500.
        si.play(0, buffer(1, "boom.ogg", 1000));
        assertEquals(-1, si.obtainUnusedPlayer());
        idle(499);
        assertEquals(-1, si.obtainUnusedPlayer());
        idle(1);
        assertEquals(0, si.obtainUnusedPlayer());
        si.setRate(0, 1);
        si.play(0, 1);
        idle(200);
        si.setRate(0, 2);
        idle(100);
        si.pause(0);
        idle(1000);
        // 200 ms at rate 1 plus 100 ms at rate 2 is 400 ms of sound; paused time adds nothing.
        assertFalse(si.hasStopped(0));
        si.resume(0);
        idle(299);
        assertFalse(si.hasStopped(0));
        idle(1);
        // Resumed at rate 2: 299 ms adds 598, reaching 998 of 1000; one more ms reaches 1000.
        assertTrue(si.hasStopped(0));
        si.setLooping(si.obtainUnusedPlayer(), true);
        si.play(0, 1);
        idle(2000);
        // A looping sound never stops by time; only stop ends it.
        assertFalse(si.hasStopped(0));
        si.stop(0);
        assertTrue(si.hasStopped(0));
        si.bufferData(0, new SoundDataProxy("x.ogg", 1, 1));
        si.bufferData(4, new SoundDataProxy("x.ogg", 1, 1));
        buffer(3, "last.ogg", 100);
        // Slots 0 and 4 are outside the three slots 1 to 3 and are ignored.
        assertArrayEquals(new String[] {"boom.ogg", null, "last.ogg"}, si.m_BufferNames);
        si.play(si.obtainUnusedPlayer(), 1);
        // Freeing slot 1 while it plays leaves the later calls on player 0 without effect on the
        // freed buffer.
        si.bufferData(1, null);
        si.pause(0);
        si.resume(0);
        si.stop(0);
        assertNull(si.m_Buffers[0]);
        assertNull(si.m_BufferNames[0]);
        assertFalse(si.play(si.obtainUnusedPlayer(), 1));
    }
}
