/*
 * Builds SoundLimits from the engine's limits array; fewer than three entries throw
 * ArrayIndexOutOfBoundsException.
 */
package com.welletec.android.library.audiostub;

public class SoundConfig
{
	public final SoundLimits limits;

	// The order is maxPlayers, maxBuffers, extraLimit, as SoundInterface.getLimits gives it back.
	public SoundConfig(int[] limits)
	{
		this.limits = new SoundLimits(limits[0], limits[1], limits[2]);
	}
}
