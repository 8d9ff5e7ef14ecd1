/*
 * Stored by MusicPool.load under a music id; prepare later reads filename to open a new
 * MediaPlayer.
 */
package com.welletec.android.library.audiostub;

/**
 * The music file MusicPlayer names: a path that MediaPlayer.setDataSource takes.
 */
public class MusicDataProxy
{
	final String filename;

	public MusicDataProxy(String filename)
	{
		this.filename = filename;
	}
}
