/*
 * Plays short sounds through one SoundPool and estimates, per stream, when a non-looping sound has
 * finished. load hands a file to SoundPool and keeps its SoundDataProxy by handle; onLoadComplete
 * marks the handle ready and wakes waitForLoad. play creates a Stream record with the sound's
 * length in ms; pause, resume, setPlaybackRate, hasStopped and setLive call advance first, so time
 * already played is credited under the old rate and state. The live flag, set through setLive by
 * MusicPoolFactory, decides whether SoundPool is auto-paused and whether time counts.
 */
package com.welletec.android.library.audiostub;

import android.media.SoundPool;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Sound effects on a SoundPool of maxPlayers streams. SoundPool can't tell whether a stream still
 * plays, so each stream keeps how much of its sound it has played.
 */
public class AudioPool implements SoundPool.OnLoadCompleteListener
{
	private final MusicPoolFactory factory;
	final SoundPool soundPool;
	private final SparseArray<SoundDataProxy> sounds = new SparseArray<SoundDataProxy>();
	/**
	 * Handles SoundPool reported as loaded; changed and read under this object's monitor, which
	 * waitForLoad waits on.
	 */
	private final Set<Integer> loaded = new HashSet<Integer>();
	private final SparseArray<Stream> streams = new SparseArray<Stream>();
	private boolean live;

	private static class Stream
	{
		float length;// ms of sound
		/**
		 * Already clamped to 0.5..2; it is ms of sound played per ms of uptime.
		 */
		float rate;
		boolean looping;
		boolean paused;
		float played;// ms of sound up to since
		/**
		 * uptimeMillis of the last advance.
		 */
		long since;
	}

	AudioPool(MusicPoolFactory factory, int maxPlayers, boolean live)
	{
		this.factory = factory;
		this.live = live;
		soundPool = new SoundPool.Builder().setMaxStreams(maxPlayers).build();
		soundPool.setOnLoadCompleteListener(this);
	}

	public synchronized int load(SoundDataProxy data)
	{
		int handle = soundPool.load(data.mName, 1);
		sounds.put(handle, data);
		return handle;
	}

	@Override
	public synchronized void onLoadComplete(SoundPool pool, int handle, int status)
	{
		loaded.add(handle);
		// notifyAll wakes every waiter; each rechecks its own handle in the loop.
		notifyAll();
	}

	/**
	 * Blocks until SoundPool reports the load, which it does on the main looper: call it from
	 * another thread. Handle 0, a load SoundPool refused, is never reported.
	 */
	public synchronized void waitForLoad(int handle)
	{
		try
		{
			while (handle != 0 && !loaded.contains(handle))
				wait();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public synchronized int play(int handle, float volume, float rate, boolean looping)
	{
		SoundDataProxy data = sounds.get(handle);
		Stream s = new Stream();
		// Float arithmetic avoids truncation: 22050 frames at 44100 Hz gives 22050 * 1000 / 44100
		// = 500 ms.
		s.length = data.mNumFrames * 1000.0f / data.mRate;
		s.rate = clamp(rate);
		s.looping = looping;
		s.since = SystemClock.uptimeMillis();
		// Loop -1 repeats forever, 0 plays once; the clamped rate goes to SoundPool so it and the
		// estimate agree.
		int stream = soundPool.play(handle, volume, volume, 1, looping ? -1 : 0, s.rate);
		// Not live: paused with the others, autoResume starts it.
		if (!live)
			soundPool.autoPause();
		// A stream id SoundPool hands out again replaces the older record, so the newer play is
		// what gets tracked.
		streams.put(stream, s);
		return stream;
	}

	public synchronized void stop(int stream)
	{
		soundPool.stop(stream);
		// With the record gone, hasStopped reports true for this stream.
		streams.remove(stream);
	}

	public synchronized void pause(int stream)
	{
		Stream s = streams.get(stream);
		if (s != null)
		{
			advance(s);
			s.paused = true;
		}
		soundPool.pause(stream);
	}

	public synchronized void resume(int stream)
	{
		Stream s = streams.get(stream);
		if (s != null)
		{
			advance(s);
			s.paused = false;
		}
		soundPool.resume(stream);
		// While not live, autoPause keeps the resumed stream silent until setLive(true) calls
		// autoResume.
		if (!live)
			soundPool.autoPause();
	}

	public synchronized void setVolume(int stream, float volume)
	{
		soundPool.setVolume(stream, volume, volume);
	}

	public synchronized void setLooping(int stream, boolean looping)
	{
		Stream s = streams.get(stream);
		if (s != null)
			s.looping = looping;
		soundPool.setLoop(stream, looping ? -1 : 0);
	}

	public synchronized void setPlaybackRate(int stream, float rate)
	{
		rate = clamp(rate);
		Stream s = streams.get(stream);
		if (s != null)
		{
			advance(s);
			s.rate = rate;
		}
		soundPool.setRate(stream, rate);
	}

	/**
	 * Stopped once stopped, or once a stream that doesn't loop has played its length: frames /
	 * rate, over its playback rate, paused time not counted.
	 */
	public synchronized boolean hasStopped(int stream)
	{
		Stream s = streams.get(stream);
		if (s == null)
			return true;
		advance(s);
		// Example: a 1000 ms sound at rate 2 gains 2 ms per ms, so it reports stopped after 500
		// ms; a looping stream never stops by time.
		return !s.looping && s.played >= s.length;
	}

	public synchronized void unload(int handle)
	{
		soundPool.unload(handle);
		sounds.remove(handle);
		loaded.remove(handle);
	}

	public void release()
	{
		// Runs before taking this pool's lock: MusicPoolFactory.update holds the factory lock
		// while calling setLive, which takes this lock, so taking them the other way round could
		// deadlock.
		factory.remove(this);
		synchronized (this)
		{
			soundPool.release();
			streams.clear();
		}
	}

	synchronized void setLive(boolean live)
	{
		// Every stream is credited up to now under the old live value before it changes.
		for (int i = 0; i < streams.size(); i++)
			advance(streams.valueAt(i));
		this.live = live;
		if (live)
			soundPool.autoResume();
		else
			soundPool.autoPause();
	}

	// Counts the time played since the last call, at the stream's rate.
	private void advance(Stream s)
	{
		long now = SystemClock.uptimeMillis();
		// Example: at rate 1.5, 200 ms of live, unpaused time adds 300 ms of sound; otherwise
		// since just moves forward.
		if (live && !s.paused)
			s.played += (now - s.since) * s.rate;
		s.since = now;
	}

	// SoundPool plays rates from 0.5 to 2.
	private static float clamp(float rate)
	{
		return Math.max(0.5f, Math.min(2.0f, rate));
	}
}
