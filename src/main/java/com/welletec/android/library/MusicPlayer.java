/*
 * Plays one track through the shared MusicPool for native callers. Desired state, position, volume
 * and looping are kept in a MusicState, so settings made while no playback exists are applied when
 * play prepares one. Construction loads and prepares the track, stop releases the playback, and
 * release unloads everything.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicPool;

public class MusicPlayer {

	final MusicPool mPool;
	/**
	 * -1 means no track is loaded.
	 */
	int mMusicID;
	/**
	 * A value above 0 is a live playback; 0 means there is none.
	 */
	int mPlaybackID;
	int mListenerSNR;
	
	static final int PLAYERSTATE_RESET		= 0;
	static final int PLAYERSTATE_PREPARED	= 1;	
	
	protected int mPlayerState;
	
	// state: 0 stopped, 1 playing, 2 paused
	MusicState mMusicState;
	
	
	private Object mStateLock = new Object();
	
	@NativeUse
	public MusicPlayer( String filename )
	{
		mMusicState = new MusicState(this);
		
		mMusicID = -1;
		mPool = MusicInterface.pool;
		
		synchronized( mStateLock )
		{
			mMusicID =  mPool.load(	new MusicDataProxy(filename) );
			
			
			prepare();
		}
	}
	
	
	@NativeUse
	public double getTime()
	{
		synchronized( mStateLock )
		{
			// Without a live playback, the last stored position is returned, for example 0 after
			// stop.
			if( mPlaybackID > 0 )
				mMusicState.position = mPool.getCurrentPosition(mPlaybackID);

			// Milliseconds to seconds, for example 1500 gives 1.5.
			return mMusicState.position/1000.0f;
		}
	}
	
	@NativeUse
	public boolean isPlaying()
	{
		synchronized( mStateLock )
		{
			return mMusicState.state==1;
		}
	}
	
	@NativeUse
	public synchronized void pause()
	{
		synchronized( mStateLock )
		{
			if( mMusicState.state == 1 )
			{
				if( mPlaybackID > 0 )
					mPool.pause(mPlaybackID);
			}

			// Set even when not playing, so pausing while stopped marks the player as paused.
			mMusicState.state = 2;
		}
	}
	
	@NativeUse
	public void play()
	{
		synchronized( mStateLock )
		{
			if( mMusicState.state != 1 )
			{
				if( mPlaybackID == 0 )
				{
					// A fresh playback is given the stored volume and looping; the stored position
					// is not reapplied.
					mPlaybackID = mPool.prepare(mMusicID,new PlaybackListener(this));
					if( mPlaybackID > 0 )
					{
						mPool.setVolume(mPlaybackID, mMusicState.volume);
						mPool.setLooping(mPlaybackID, mMusicState.looping);
					}
				}
				if( mPlaybackID > 0 )
					mPool.resume(mPlaybackID);
			}
			mMusicState.state = 1;			
		}	
	}
	
	protected void prepare() {
		if( mMusicID >= 0 )
		{
			mPlaybackID = mPool.prepare(mMusicID, new PlaybackListener(this));
			// A failed prepare leaves mPlayerState unchanged.
			if( mPlaybackID> 0 )
			{
				mPlayerState = PLAYERSTATE_PREPARED;
			}
			
		}
	}
	
	@NativeUse
	public void release()
	{
		reset();
	}
	
	protected void reset() {
		if( mPlayerState != PLAYERSTATE_RESET || mMusicID >= 0 )
		{
			if( mPlaybackID > 0 )
			{
				mPool.release(mPlaybackID);
				mPlaybackID = 0;
			}
			
			if( mMusicID >= 0 )
			{
				mPool.unload(mMusicID);
				mMusicID = -1;
			}
		
			mPlayerState = PLAYERSTATE_RESET;
		}
		
		 // A new MusicState resets volume, looping and position to their defaults.
		 mMusicState = new MusicState(this);
	}
	
	@NativeUse
	public void setLoops(boolean loop) 
	{
		synchronized( mStateLock )
		{
			mMusicState.looping = loop;
			if( mPlaybackID > 0 )
				mPool.setLooping(mPlaybackID, loop);
		}
	}
	
	@NativeUse
	public void setTime(double timeInSecs)
	{
		// The cast truncates, for example 2.0015 s becomes 2001 ms.
		int timeInMilliseconds = (int) (timeInSecs * 1000);
		synchronized( mStateLock )
		{
			mMusicState.position = timeInMilliseconds;
			if( mPlaybackID > 0 )
				mPool.seekTo(mPlaybackID, timeInMilliseconds);
		}
	}
	
	@NativeUse
	public void setVolume(float v) 
	{
		synchronized( mStateLock )
		{
			mMusicState.volume = v;
			
			if( mPlaybackID > 0 )
				mPool.setVolume(mPlaybackID, mMusicState.volume);
			
		}
	}
	@NativeUse
	public void stop()
	{
		synchronized( mStateLock )
		{
			if( mMusicState.state != 0 )
			{
				if( mPlaybackID > 0 )
					mPool.release(mPlaybackID);
				// Clearing the id makes the next play prepare a new playback.
				mPlaybackID = 0;
			}
			
			mMusicState.state = 0;
			mMusicState.position = 0;
		}
	}
}
