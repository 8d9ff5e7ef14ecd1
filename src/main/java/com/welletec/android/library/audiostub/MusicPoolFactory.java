/*
 * Creates music and sound pools, tracks them, and switches them all between live and silent. Each
 * lifecycle or request call changes one of three flags and calls update, which recomputes live
 * and, only when it changed, pushes it to every pool through setLive; new pools start with the
 * current value. enable asks for audio focus and, if granted, requests a start; disable gives
 * focus up. The focus listener turns focus changes into start or stop requests on
 * FatApp.backgroundRunner.
 */
package com.welletec.android.library.audiostub;

import android.content.Context;
import android.media.AudioManager;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the music and sound pools and keeps them until they are released. Audio is live only
 * while resumed, enabled and not stopped: leaving that state pauses every pool, coming back
 * resumes what it paused. While enabled it holds audio focus on the music stream: a gain asks
 * for a start, any loss for a stop.
 */
public class MusicPoolFactory
{
	private final List<MusicPool> musicPools = new ArrayList<MusicPool>();
	private final List<AudioPool> audioPools = new ArrayList<AudioPool>();
	private boolean resumed;
	private boolean enabled;
	/**
	 * Starts false, so at first resumed and enabled alone make audio live.
	 */
	private boolean stopped;
	private boolean live;
	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		public void onAudioFocusChange(int focusChange)
		{
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
				FatApp.backgroundRunner.requestStart();
			else
				FatApp.backgroundRunner.requestStop();
		}
	};

	public synchronized MusicPool createPool(AudioParams params)
	{
		MusicPool pool = new MusicPool(this, live);
		musicPools.add(pool);
		return pool;
	}

	public synchronized AudioPool createPool(SoundConfig config)
	{
		AudioPool pool = new AudioPool(this, config.limits.maxPlayers, live);
		audioPools.add(pool);
		return pool;
	}

	synchronized void remove(Object pool)
	{
		musicPools.remove(pool);
		audioPools.remove(pool);
	}

	public synchronized void onResume()
	{
		resumed = true;
		update();
	}

	public synchronized void onPause()
	{
		resumed = false;
		update();
	}

	public synchronized void enable()
	{
		enabled = true;
		update();
		// update runs before the focus request, so enabling takes effect even if focus is denied.
		if (audioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			FatApp.backgroundRunner.requestStart();
	}

	public synchronized void disable()
	{
		enabled = false;
		update();
		audioManager().abandonAudioFocus(focusListener);
	}

	public synchronized void onStartRequested()
	{
		stopped = false;
		update();
	}

	public synchronized void onStopRequested()
	{
		stopped = true;
		update();
	}

	private static AudioManager audioManager()
	{
		return (AudioManager) Gateway.getActivity().getSystemService(Context.AUDIO_SERVICE);
	}

	private void update()
	{
		boolean now = resumed && enabled && !stopped;
		// Example: resumed and enabled but stopped gives false; if live was already false the
		// pools are left as they are, so repeated calls don't pause or start anything twice.
		if (now == live) return;
		live = now;
		// Called with the factory lock held, so each pool's lock is taken after the factory's.
		for (MusicPool pool : musicPools)
			pool.setLive(live);
		for (AudioPool pool : audioPools)
			pool.setLive(live);
	}
}
