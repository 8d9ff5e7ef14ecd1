/*
 * Holds the engine's integer music parameters; the array reference is stored, not copied.
 */
package com.welletec.android.library.audiostub;

/**
 * The music parameters MusicInterface gets from the engine, kept as given.
 */
public class AudioParams
{
	public final int[] params;

	public AudioParams(int[] params)
	{
		this.params = params;
	}
}
