package com.welletec.android.library.audiostub;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the music and sound pools and keeps them until they are released. Audio is live only
 * while resumed, enabled and not stopped: leaving that state pauses every pool, coming back
 * resumes what it paused.
 */
public class MusicPoolFactory
{
	private final List<MusicPool> musicPools = new ArrayList<MusicPool>();
	private final List<AudioPool> audioPools = new ArrayList<AudioPool>();
	private boolean resumed;
	private boolean enabled;
	private boolean stopped;
	private boolean live;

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
	}

	public synchronized void disable()
	{
		enabled = false;
		update();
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

	private void update()
	{
		boolean now = resumed && enabled && !stopped;
		if (now == live) return;
		live = now;
		for (MusicPool pool : musicPools)
			pool.setLive(live);
		for (AudioPool pool : audioPools)
			pool.setLive(live);
	}
}
