/*
 * Records a pool handle together with the frame count and sample rate taken from the proxy;
 * unloadAndClear releases the handle from the pool and drops the pool reference.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.AudioPool;
import com.welletec.android.library.audiostub.SoundDataProxy;

class SoundBuffer
{
	@SuppressWarnings("unused")
	SoundBuffer(SoundInterface _owner, AudioPool _pool, int _handle, SoundDataProxy proxy)
	{
		owner = _owner;
		pool = _pool;
		handle = _handle;
		frameCount = proxy.mNumFrames;
		sampleRate = proxy.mRate;
	}
	public void waitUntilLoaded()
	{
		pool.waitForLoad(handle);
	}
	void unloadAndClear()
	{
		pool.unload(handle);
		pool = null;
	}
	
	final SoundInterface owner;
	int frameCount;
	int sampleRate;
	int handle;
	AudioPool pool;
}
