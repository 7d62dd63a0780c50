/*
 * A Robolectric shadow of SoundPool that appends one text line to calls for each load, play,
 * pause, resume, stop and setVolume it receives. load always returns 7. play goes on to
 * ShadowSoundPool for its stream id; pause, resume, stop and setVolume only record.
 */
package com.valmenix.hero;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's SoundPool, which also records what is asked of it: "load length",
 * "play sound volume loop", "pause stream", "resume stream", "stop stream", "volume stream volume".
 */
@Implements( SoundPool.class )
public class RecordingSoundPool extends ShadowSoundPool
{
	/**
	 * Lines are kept in call order; tests compare and clear this list directly.
	 */
	public final List<String>	calls	= new ArrayList<String>();

	@Implementation
	protected int load( AssetFileDescriptor afd, int priority )
	{
		// The file's length is recorded, not its name, so two loads of one file give the same
		// line.
		calls.add( "load " + afd.getLength() );
		return 7;
	}

	@Implementation
	protected int _play( int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId )
	{
		calls.add( "play " + soundID + " " + leftVolume + " " + loop );
		// Only the left volume is recorded, and the stream id comes from ShadowSoundPool.
		return super._play( soundID, leftVolume, rightVolume, priority, loop, rate, playerIId );
	}

	@Implementation
	protected void pause( int streamID )
	{
		calls.add( "pause " + streamID );
	}

	@Implementation
	protected void resume( int streamID )
	{
		calls.add( "resume " + streamID );
	}

	@Implementation
	protected void stop( int streamID )
	{
		calls.add( "stop " + streamID );
	}

	@Implementation
	protected void setVolume( int streamID, float leftVolume, float rightVolume )
	{
		calls.add( "volume " + streamID + " " + leftVolume );
	}
}
