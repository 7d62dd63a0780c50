/*
 * Tests Sound as a launched game sets it up. Music goes through MediaPlayer, effects go through
 * SoundPool as seen by RecordingSoundPool, and vibration goes through the Vibrator service. Checks
 * read Sound's own fields, the shadows' state and the lines Game.heard and Game.count find.
 */
package com.valmenix.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.valmenix.Library.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class SoundTest
{
	@Test
	public void musicPlaysLoopingPausesResumesAndStops() throws Exception
	{
		Sound sound = Game.launch()._sound;
		Game.playMusic( sound );
		MediaPlayer first = sound._mediaPlayer;
		assertTrue( first.isPlaying() );
		sound.SetMusicVolume( 0.5f );
		assertEquals( 0.5f, shadowOf( first ).getLeftVolume(), 0f );
		// Completing the track leaves it playing, so the music loops.
		shadowOf( first ).invokeCompletionListener();
		assertTrue( first.isPlaying() );

		sound.PauseMusic();
		assertTrue( sound._pauseMusic );
		// Resuming makes a new MediaPlayer instead of restarting the first one.
		sound.ResumeMusic();
		Game.heard( "resume music ok" );
		assertTrue( sound._mediaPlayer != first && sound._mediaPlayer.isPlaying() );

		sound.StopMusic();
		assertFalse( sound._mediaPlayer.isPlaying() );
		// After StopMusic, PlayMusic(1) with nothing loaded gives no "play music ok".
		sound.PlayMusic( 1 );
		Game.clear();
		Game.heard( "" );
		assertFalse( Game.heard( "play music ok" ) );

		// The media takes 1000 ms to prepare. When music is stopped right after playing, idling
		// two seconds gives no "set loop" line.
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 60000, 1000 ) );
		sound.LoadMusic( "assets/Sound/beep.wav" );
		sound.PlayMusic( 1 );
		Game.heard( "play music ok" );
		sound.StopMusic();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 2 ) );
		assertEquals( 0, Game.count( "set loop" ) );
	}

	@Test
	public void effectsReachThePoolWithTheirVolumes() throws Exception
	{
		Sound sound = Game.launch()._sound;
		Field sounds = Sound.class.getDeclaredField( "sounds" );
		sounds.setAccessible( true );
		RecordingSoundPool pool = Shadow.extract( sounds.get( sound ) );

		// Sound numbers effects 0 and 1 by load order, although the pool returns 7 for both.
		int id = sound.LoadEffect( "assets/Sound/beep.wav" );
		assertEquals( 0, id );
		assertEquals( 1, sound.LoadEffect( "assets/Sound/beep.wav" ) );
		// Play volume is master times effect: 0.5 × 0.5 gives 0.25.
		sound.SetMasterVolume( 0.5f );
		sound.SetEffectVolume( 0.5f );
		sound.PlayEffect( id, -1 );
		sound.PlayEffect( id, -1 );
		sound.PauseEffect();
		sound.ResumeEffect();
		sound.StopEffect( id );
		sound.ResumeEffect();
		sound.StopAllEffect();
		// The trace runs: one play, then "resume 1" for the second PlayEffect, "pause 1" and
		// "resume 1" for pause and resume, "pause 1" for StopEffect, nothing for the resume after
		// it, and "stop 1" for StopAllEffect.
		assertEquals( List.of( "load 844", "load 844", "play 7 0.25 -1", "resume 1", "pause 1", "resume 1", "pause 1", "stop 1" ), pool.calls );

		pool.calls.clear();
		// Raising master to 1 sets stream 1 to 1 × 0.5, giving 0.5.
		sound.SetMasterVolume( 1f );
		assertEquals( List.of( "volume 1 0.5" ), pool.calls );
	}

	@Test
	public void vibrationVibrates() throws Exception
	{
		Sound sound = Game.launch()._sound;
		sound.Vibration();
		Vibrator vibrator = ( Vibrator ) sound._context.getSystemService( Context.VIBRATOR_SERVICE );
		assertTrue( shadowOf( vibrator ).isVibrating() );
		// Vibration runs for 200 ms.
		assertEquals( 200, shadowOf( vibrator ).getMilliseconds() );
	}
}
