/*
 * Immutable sound limits; AudioPool sizes its SoundPool's stream count with maxPlayers.
 */
package com.welletec.android.library.audiostub;

public class SoundLimits
{
	public final int maxPlayers;
	public final int maxBuffers;
	public final int extraLimit;

	public SoundLimits(int maxPlayers, int maxBuffers, int extraLimit)
	{
		this.maxPlayers = maxPlayers;
		this.maxBuffers = maxBuffers;
		this.extraLimit = extraLimit;
	}
}
