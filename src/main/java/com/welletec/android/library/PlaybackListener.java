/*
 * Connects a MediaPlayer's completion callback to its MusicPlayer: onCompletion does nothing but
 * call that player's stop.
 */
package com.welletec.android.library;

import android.media.MediaPlayer;

/**
 * A MediaPlayer reports completion only when its track doesn't loop: the player then stops at
 * position 0, so the next play() prepares it again and starts over.
 */
class PlaybackListener implements MediaPlayer.OnCompletionListener {

	final MusicPlayer player;

	PlaybackListener(MusicPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		player.stop();
	}
}
