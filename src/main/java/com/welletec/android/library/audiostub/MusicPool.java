/*
 * Manages MediaPlayers for music. load registers a file under a music id, prepare makes and
 * prepares a player for it and registers that under a playback id, and the other calls find
 * players by playback id. players holds every prepared player so shutdown can release them; held
 * holds those that should be playing while audio is not live. setLive, called by MusicPoolFactory,
 * moves playing players into held when audio goes quiet and starts them when it comes back.
 */
package com.welletec.android.library.audiostub;

import android.media.MediaPlayer;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.IdRegistry;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Music on MediaPlayer, one prepared player per playback id. While audio is not live, players
 * asked to play are held and start when it comes back.
 */
public class MusicPool
{
	private final MusicPoolFactory factory;
	private final IdRegistry musics = new IdRegistry();
	private final IdRegistry playbacks = new IdRegistry();
	private final Set<MediaPlayer> players = new HashSet<MediaPlayer>();
	// Players that would play but for the lifecycle.
	private final Set<MediaPlayer> held = new HashSet<MediaPlayer>();
	private boolean live;

	MusicPool(MusicPoolFactory factory, boolean live)
	{
		this.factory = factory;
		this.live = live;
	}

	public synchronized int load(MusicDataProxy data)
	{
		return musics.register(data);
	}

	public synchronized void unload(int musicId)
	{
		musics.unregister(musicId);
	}

	/**
	 * Gives 0 when the player can't be made, and then asks the main thread to show the audio
	 * warning.
	 */
	public synchronized int prepare(int musicId, MediaPlayer.OnCompletionListener listener)
	{
		MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(((MusicDataProxy) musics.get(musicId)).filename);
			// prepare is synchronous: the player is ready to start once this returns.
			mp.prepare();
		}
		catch (IOException e)
		{
			// The new player is released before returning 0, so nothing is registered for a file
			// that failed.
			mp.release();
			FatApp.lifecycleRunner.visible = true;
			FatApp.backgroundRunner.requestPause();
			return 0;
		}
		mp.setOnCompletionListener(listener);
		players.add(mp);
		return playbacks.register(mp);
	}

	public synchronized void resume(int playbackId)
	{
		MediaPlayer mp = player(playbackId);
		// While not live the player is only recorded; setLive(true) starts it later.
		if (live)
			mp.start();
		else
			held.add(mp);
	}

	public synchronized void pause(int playbackId)
	{
		MediaPlayer mp = player(playbackId);
		// A held player is not started, or was paused already.
		if (!held.remove(mp))
			mp.pause();
	}

	public synchronized void seekTo(int playbackId, int ms)
	{
		player(playbackId).seekTo(ms);
	}

	public synchronized void setVolume(int playbackId, float volume)
	{
		player(playbackId).setVolume(volume, volume);
	}

	public synchronized void setLooping(int playbackId, boolean looping)
	{
		player(playbackId).setLooping(looping);
	}

	public synchronized int getCurrentPosition(int playbackId)
	{
		return player(playbackId).getCurrentPosition();
	}

	public synchronized void release(int playbackId)
	{
		MediaPlayer mp = player(playbackId);
		// The player is looked up before its id is unregistered, since the lookup needs the id.
		playbacks.unregister(playbackId);
		players.remove(mp);
		held.remove(mp);
		mp.release();
	}

	public void shutdown()
	{
		// Removed from the factory before this lock is taken, the same order
		// MusicPoolFactory.update uses, so the two locks are never taken the other way round.
		factory.remove(this);
		synchronized (this)
		{
			// Held players are in players as well, so this one loop releases them all.
			for (MediaPlayer mp : players)
				mp.release();
			players.clear();
			held.clear();
		}
	}

	/**
	 * Leaving the live state pauses the players that play; coming back starts just those.
	 */
	synchronized void setLive(boolean live)
	{
		this.live = live;
		if (live)
		{
			for (MediaPlayer mp : held)
				mp.start();
			held.clear();
		}
		else
		{
			for (MediaPlayer mp : players)
			{
				if (mp.isPlaying())
				{
					mp.pause();
					held.add(mp);
				}
			}
		}
	}

	private MediaPlayer player(int playbackId)
	{
		return (MediaPlayer) playbacks.get(playbackId);
	}
}
