/*
 * Carries one sound's path, frame count and sample rate; AudioPool loads the path and takes the
 * sound's length in ms as frames * 1000 / rate.
 */
package com.welletec.android.library.audiostub;

import com.welletec.android.library.NativeUse;

/**
 * A sound the engine hands to SoundInterface.bufferData: the file's path, its length in frames
 * and its sample rate.
 */
public class SoundDataProxy
{
	public final String mName;
	public final int mNumFrames;
	public final int mRate;

	@NativeUse
	public SoundDataProxy(String name, int numFrames, int rate)
	{
		mName = name;
		mNumFrames = numFrames;
		mRate = rate;
	}
}
