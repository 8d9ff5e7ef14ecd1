/*
 * Manages a fixed set of sound players and 1-based buffer slots over an AudioPool created from the
 * limits array. Callers reserve a player with obtainUnusedPlayer, load data into a slot with
 * bufferData, then start it with play, which hands the player that slot's SoundBuffer. Player
 * state moves from 0 free to 1 reserved to 2 playing, and back to 0 or to -1 when stopped. release
 * frees the pool and drops every array.
 */
package com.welletec.android.library;

import android.util.Log;

import com.welletec.android.library.audiostub.AudioPool;
import com.welletec.android.library.audiostub.SoundConfig;
import com.welletec.android.library.audiostub.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundLimits;

public class SoundInterface
{
    /**
     * Player and buffer counts come from the limits parsed by SoundConfig, and every player slot
     * is created up front.
     */
    @NativeUse
    SoundInterface( int[] limits )
    {
        SoundConfig config = new SoundConfig( limits );
        final int nPlayers = config.limits.maxPlayers;
        m_Limits = config.limits;
        m_Players = new SoundPlayer[nPlayers];
        for( int p = 0; p < nPlayers; ++p ) {
            m_Players[p] = new SoundPlayer( this );
        }
        m_Buffers = new SoundBuffer[config.limits.maxBuffers];
        m_BufferNames = new String[config.limits.maxBuffers];
        mPool = FatApp.musicFactory.createPool(config);
    }
    
    void myOuterLog(String msg)
    {
        Log.i( "SIt", msg );
    }

    @NativeUse
    synchronized boolean hasStopped( int player )
	{
	    // Free (0) and stopped (-1) players answer true at once; reserved or playing ones ask the
	    // pool through their soundId.
	    if( m_Players[player].state <= 0 ) return true;
	    return refreshPlayerState(player);
	}

	@NativeUse
	synchronized int obtainUnusedPlayer()
	{
	    // Scans in index order and takes the first free slot. Players whose sound has finished are
	    // freed along the way; reserved players are kept. Returns -1 when every slot is busy.
	    int result = -1;
	    int nPlayers = m_Limits.maxPlayers;
	    for( int k = 0; k < nPlayers; ++k ) {
	        // Playing or stopped sound ?
	        if( m_Players[k].state != 0 && m_Players[k].state != 1 ) {
                if( refreshPlayerState(k) ) {
                    // Player has stopped, free it.
                    m_Players[k].state = 0;// Free.
                }
	        }
	        // Selected?
            if( m_Players[k].state == 0 ) {
                // Assign it
                m_Players[k].state = 1;// Reserved.
                result = k;
                break;
            }
	    }
	    if( result < 0 ) myOuterLog( "Failed to find unused player" );
        return result;
	}

	@NativeUse
    void bufferData( int buffer, SoundDataProxy dataProxy )
	{
	    --buffer;// Slot 0 is used for 'none' etc.
	    if( buffer < 0 || buffer >= m_Buffers.length ) return;
	    
	    // A null proxy clears the slot and new data replaces it; either way its old sound is unloaded
	    // from the pool.
	    if( dataProxy == null )
	    {
            // Clear buffer?
	        if( m_Buffers[buffer] != null )
	        {
	            m_BufferNames[buffer] = null;

	            m_Buffers[buffer].unloadAndClear();
	            m_Buffers[buffer] = null;
	        }
	    }
	    else
	    {
	        if( m_Buffers[buffer] != null ) m_Buffers[buffer].unloadAndClear();
            m_BufferNames[buffer] = dataProxy.mName;
            // The new SoundBuffer keeps the handle returned by mPool.load, so the slot owns that
            // handle until it is replaced or cleared.
            m_Buffers[buffer] = new SoundBuffer(this, mPool, mPool.load( dataProxy ), dataProxy);
	    }
	}

	@NativeUse
	void release()
	{
	    if( mPool != null ) mPool.release();
	    m_Players = null;
	    m_Buffers = null;
	    m_BufferNames = null;
	}

	@NativeUse
	@SuppressWarnings("unused")
    synchronized boolean play(int player, int buffer)
	{
		boolean ok = false;
	    buffer--;// Slot 0 is used for 'none' etc.
	    if( buffer >= 0 && buffer < m_Buffers.length ) {
	        SoundBuffer b = m_Buffers[buffer];
	        if( b != null ) {
                    // After starting, any other active player with the same pool soundId is marked
                    // stopped (state -1): if player 3 gets soundId 7 and player 1 still holds 7,
                    // player 1 drops to -1. A missing or out-of-range buffer frees the requested
                    // player instead, so a failed play does not leave it reserved.
                    m_Players[player].play( b );
                    int nPlayers = m_Limits.maxPlayers;
                    int thisSound = m_Players[player].soundId;
                    for( int k = 0; k < nPlayers; ++k ) {
                        if( k == player) continue;// Don't kill ourselves!
                        if( m_Players[k].state > 0 ) {
                            if( m_Players[k].soundId == thisSound )
                                m_Players[k].stop();
                        }
                    }
                    ok = true;
	        }
	    }
	    if( !ok ) {
	        // Release player.
	        m_Players[player].state = 0;
	    }    	
	    return ok;
	}

	@NativeUse
    synchronized void stop(int player)
	{
	    // Only started players reach the pool. This stop returns the player to free (0), unlike
	    // SoundPlayer.stop, which leaves it at -1.
	    if( m_Players[player].state >= 2 ) {
	        mPool.stop( m_Players[player].soundId );            
	        m_Players[player].state = 0;
	    }
	}

	@NativeUse
    synchronized void resume(int player)
	{
        // Resume and pause only affect players in state 2 or higher, and they record the outcome
        // in the playing flag.
        if( m_Players[player].state >= 2 ) {
            mPool.resume( m_Players[player].soundId );            
            m_Players[player].playing = true;
        }
	}

	@NativeUse
    void waitOnBuffer(int buffer)
	{
	    --buffer;// Slot 0 is used for 'none' etc.
	    // Buffer indices are 1-based here too; an empty or out-of-range slot returns without
	    // waiting.
	    if( buffer < 0 || buffer >= m_Buffers.length || m_Buffers[buffer] == null ) return;
	    SoundBuffer b = m_Buffers[buffer];
	    b.waitUntilLoaded();
	}

	@NativeUse
    synchronized void pause(int player)
	{
	    if( m_Players[player].state >= 2 ) {
	        mPool.pause( m_Players[player].soundId ); 
	        m_Players[player].playing = false;
	    }
	}

	@NativeUse
    synchronized void setRate( int player, float rate )
	{
	    m_Players[player].setRate(rate);
	}

	@NativeUse
    synchronized void setVolume( int player, float volume )
	{
	    m_Players[player].setVolume(volume);
	}

	@NativeUse
    synchronized void setLooping(int player, boolean looping)
	{
	    m_Players[player].setLooping(looping);
	}

	@NativeUse
    @SuppressWarnings("unused")
    int[] getLimits()
	{
	    // Returned in the order max players, max buffers, extra limit.
	    return new int[]{m_Limits.maxPlayers,m_Limits.maxBuffers,m_Limits.extraLimit};
	}
	
	

    boolean refreshPlayerState( final int k )
    {
        return m_Players[k].hasStopped();
    }
    

	SoundPlayer[] m_Players;
	SoundBuffer[] m_Buffers;
	String[] m_BufferNames;
	AudioPool mPool;
	SoundLimits m_Limits;
}
