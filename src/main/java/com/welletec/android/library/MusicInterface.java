/*
 * Builds the shared MusicPool from native-supplied PCM data and stores it in a static field that
 * MusicPlayer reads when constructed. release shuts the pool down and clears the field.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.AudioParams;
import com.welletec.android.library.audiostub.MusicPool;

public class MusicInterface {

	public static MusicPool pool;
	
	@NativeUse
	MusicInterface(int[] pcmData)
	{
		AudioParams pcm = new AudioParams(pcmData);
		
		// Requires FatApp.musicFactory, which initialize sets.
		pool = FatApp.musicFactory.createPool(pcm);		
	}
	
	@NativeUse
	void release()
	{	
		if(pool!=null)
		{
			pool.shutdown();
			pool = null;
		}
	}

}
