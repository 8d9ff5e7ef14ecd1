/*
 * Holds a music player's saved state, starting stopped at position 0, full volume, not looping.
 */
package com.welletec.android.library;

/**
 * What a MusicPlayer keeps between playbacks. state: 0 stopped, 1 playing, 2 paused; position in
 * milliseconds.
 */
class MusicState {

	int state;
	int position;
	float volume;
	boolean looping;

	MusicState(MusicPlayer player)
	{
		state = 0;
		position = 0;
		volume = 1.0f;
		looping = false;
	}
}
