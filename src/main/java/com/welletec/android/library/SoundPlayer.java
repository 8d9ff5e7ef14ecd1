/*
 * Holds one player's settings and state, passing volume, looping and rate changes to the owner's
 * pool only once a sound has started (state 2 or higher); settings made earlier are applied by the
 * next play call.
 */
package com.welletec.android.library;

class SoundPlayer {
	SoundPlayer(SoundInterface _owner)
	{
		owner = _owner;
		state = 0;
	}
	public void setVolume(float newVolume)
	{
		volume = newVolume;
		if (state >= 2) {
			owner.mPool.setVolume(soundId, volume);
		}
	}
	public void play(SoundBuffer b)
	{
		buffer = b;
		soundId = buffer.pool.play(buffer.handle, volume, rate, looping);
		state = 2;
		playing = true;
		elapsed = 0;
	}
	public void setLooping(boolean newLooping)
	{
		looping = newLooping;
		if (state >= 2) {
			owner.mPool.setLooping(soundId, looping);
		}
	}
	public boolean hasStopped()
	{
		return owner.mPool.hasStopped(soundId);
	}
	/**
	 * Stopping here only marks the player; the pool sound itself is not told to stop.
	 */
	public void stop() {
		playing = false;
		state = -1;
	}
	public void setRate(float rate) {
		this.rate = rate;
		if (state >= 2) {
			owner.mPool.setPlaybackRate(soundId, rate);
		}
	}

	volatile int state; // 0 free, 1 reserved, >= 2 playing, -1 stopped
	int soundId; // pool.play()
	float volume;
	boolean looping;
	boolean playing;
	int elapsed;
	SoundBuffer buffer;
	final SoundInterface owner;
	float rate;
};
