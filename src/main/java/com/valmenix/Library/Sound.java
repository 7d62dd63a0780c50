/*
 * Plays background music through a MediaPlayer and short effects through a SoundPool, both loaded
 * from app assets. Music is prepared asynchronously: PlayMusic posts PrepareMusic, and onPrepared
 * starts playback and sets up optional looping. Pause, resume and rotate each rebuild the player
 * from _currentPath. Effects are addressed by the slot index that LoadEffect returns, and three
 * arrays share that index for the load ID, the playing stream ID and whether the effect should be
 * playing. Each volume is the master level multiplied by the music or effect level.
 */
package com.valmenix.Library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;

import java.io.IOException;

public class Sound implements MediaPlayer.OnPreparedListener {

	// variables
	public static Sound _thisSound = null;
	/**
	 * The most streams the SoundPool plays at the same time.
	 */
	public static final int soundPoolCount = 20;
	/**
	 * Valid effect slots are 0 to 127; LoadEffect does not check this range.
	 */
	public static final int _effectCount = 128;

	private int[] _effectID = new int[_effectCount];
	private int[] _effectPool = new int[_effectCount];
	/**
	 * 1 while an effect should be playing, 0 after StopEffect or StopAllEffect; ResumeAllEffect
	 * resumes only slots marked 1.
	 */
	private int[] _effectStatus = new int[_effectCount];
	private MediaPlayer music = null;

	public MediaPlayer _mediaPlayer;

	public float _masterVolume = 1.0f;
	public float _musicVolume = 1.0f;
	public float _effectVolume = 1.0f;

	public boolean _pauseMusic = false;
	public int _currentEffectIndex = 0;

	public int _systemVolume = 1;

	public Context _context;

	// object
	private SoundPool sounds;
		
	 /**
	  * Playback position that RotateMusic saves and onPrepared seeks back to when _rotatePause is
	  * set.
	  */
	 int _currentPos;
	String _currentPath = "";
	/**
	 * Any non-zero value makes onPrepared install a listener that restarts the track at the end; 0
	 * plays it once.
	 */
	int _currentLoop = 1;
	boolean _rotatePause = false;
	
	/**
	 * PauseEffect sets this so that Resume leaves effects paused until ResumeEffect runs.
	 */
	public boolean _nativePause = false;
	
	private Handler _handler;
	
	// native
	private native void nativeSoundCallBack();
	private native void nativeSoundMusicEndCallBack();

	// constructor
	public Sound(Context context) {
		_thisSound = this;

		_context = context;

		nativeSoundCallBack();

		for (int i = 0; i < _effectCount; i++) {
			_effectID[i] = -1;
		}

		for (int i = 0; i < _effectCount; i++) {
			_effectPool[i] = 0;
		}

		for (int i = 0; i < _effectCount; i++) {
			_effectStatus[i] = 0;
		}

		sounds = new SoundPool(soundPoolCount, AudioManager.STREAM_MUSIC, 0);
		music = new MediaPlayer();

		((AudioManager)_context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
		_systemVolume = ((AudioManager) _context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
		System.out.println("start system sound : " + _systemVolume);
		
		_handler = new Handler();
	}

	public void LoadMusic( String path )
	{
		_currentPath = path;
	}
	
	/**
	 * Always releases the old player and builds a new one for _currentPath, so every play, resume
	 * and rotate starts from a freshly prepared player.
	 */
	public void PrepareMusic() {
		if (music != null) {
			if (music.isPlaying())
				music.stop();
			
			music.release();
			music = null;
		}
		String filePath = _currentPath;
		try {
			System.out.println("file : " + filePath);
			music = new MediaPlayer();
			
			// Removes "assets/" wherever it appears, so "assets/bgm/a.ogg" is opened as
			// "bgm/a.ogg" through the AssetManager.
			filePath = filePath.replace("assets/", "");
			
			AssetManager am = _context.getAssets();
			
			
			AssetFileDescriptor fd = am.openFd(filePath);
			if(fd != null)
			{
				// The offset and length pick out this asset's bytes within the file that the
				// descriptor refers to.
				music.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();

				music.setOnPreparedListener( this );
				music.prepareAsync();
			}
			else
			{
				System.out.println("sound fd is NULL : " + filePath);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();	
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Kept so that the posted Runnable starts the player that has just finished preparing.
		_mediaPlayer = mp;
		
		_handler.post(new Runnable() {
			public void run() {

				// Seeking before start makes a rotation continue from the saved position instead
				// of from 0.
				if( _rotatePause )
				{
					_mediaPlayer.seekTo(_currentPos);
					_rotatePause = false;
				}
				
				_mediaPlayer.start();
				
				 if(_currentLoop!=0)
				 {
					 System.out.println("set loop");
					 _mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								System.out.println("loop");
								 mp.seekTo(0);
								 mp.start();
							}
						});
				 }
				
				
			}
		});
		((AudioManager)_context.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
	}
	
	// play music
	public void PlayMusic( int loop ) {
		// While music is paused, play requests are dropped and the loop setting is left unchanged.
		if( _pauseMusic )
			return;

		if( _currentPath.length() <= 0 )
			return;

		try {
			_currentLoop = loop;
			
			// Preparation is posted to the Handler's thread, so this method returns before the new
			// player exists.
			_handler.post(new Runnable() {
				
				public void run() {
					PrepareMusic();
					System.out.println( "play music ok" );
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// kill sound, clear memory
	public void StopMusic() {
		if (music != null) {
			// A player that is still preparing is released too, so it never starts.
			if (music.isPlaying())
				music.stop();
			music.reset();
			music.release();
			music = null;

			_currentPath = "";
			System.out.println("stop music");
		}
	}

	/**
	 * Pausing throws the player away; ResumeMusic rebuilds it from _currentPath, so playback
	 * restarts from 0 unless RotateMusic saved a position.
	 */
	public void PauseMusic() {
		if (music != null) {
			if (music.isPlaying()) {
				_pauseMusic = true;
				music.stop();
				music.reset();
				music.release();
				music = null;
				
				
				System.out.println("pause music");
			}
		}
	}

	public void ResumeMusic() {
		if (_pauseMusic) {
			_pauseMusic = false;
			
			// StopMusic clears the path, so after a stop nothing is rebuilt here.
			if( _currentPath.length() > 0 )
			{
				_handler.post(new Runnable() {
					 
					public void run() {
						PrepareMusic();
						System.out.println( "resume music ok" );
					}
				});
			}
			

		}
	}
	
	/**
	 * Saves the position, then pauses and resumes in that order; PauseMusic sets _pauseMusic, and
	 * ResumeMusic needs that flag before it rebuilds the player, which onPrepared then seeks.
	 */
	public void RotateMusic()
	{
		if (music != null) {
			if (music.isPlaying()) {
			   _rotatePause = true;
				_currentPos = music.getCurrentPosition();

				PauseMusic();
				ResumeMusic();
			}
		}
	}

	public void MusicPlayEndCallback() {
		nativeSoundMusicEndCallBack();
	}

	/**
	 * Applies both levels again, for example master 0.5 with music 0.8 gives a music volume of
	 * 0.4.
	 */
	public void SetMasterVolume( float force )
	{
		_masterVolume = force;
		
		// music volume change
		SetMusicVolume(_musicVolume);
		
		// effect volume change
		SetEffectVolume(_effectVolume);
	}
	
	

	// set volume
	public void SetMusicVolume(float force) {
		_musicVolume = force;

		if (music != null) {
			float volume = _masterVolume * _musicVolume;

			System.out.println("music volume change : " + volume);
			music.setVolume(volume, volume);
		}
	}

	// effect
	public void SetEffectVolume(float force) {
		_effectVolume = force;

		float volume = _masterVolume * _effectVolume;
		for (int i = 0; i < _effectCount; i++) {
			// Only slots with a playing stream are updated; other effects get the current volume
			// when PlayEffect starts them.
			if (_effectPool[i] > 0)
				sounds.setVolume(_effectPool[i], volume, volume);
		}
	}

	// load effect
	public int LoadEffect(String path) {
		
		// Opens assets by the same path rule as PrepareMusic; SoundPool loads the sample
		// asynchronously.
		String filePath = path.replace("assets/", "");
		AssetManager am = _context.getAssets();
		try {
			AssetFileDescriptor fd = am.openFd(filePath);
			_effectID[_currentEffectIndex] = sounds.load(fd, 1);
			fd.close();
		} catch (IOException e) {
			System.out.println("effect sound error");
			System.out.println(e);
		}
		// A failed load keeps its own id with no sound (-1), so it plays nothing.
		_currentEffectIndex++;

		// Returns the slot index just used: the first call returns 0 and the next returns 1.
		return _currentEffectIndex - 1;
	}

	// play
	public void PlayEffect(int id, int loop) {

		// With loop -1, which means loop forever, a slot that already has a stream resumes it
		// instead of starting a second copy; any other loop value starts a new stream and replaces
		// the slot's stream ID.
		if (loop == -1 && _effectPool[id] > 0) {
			System.out.println("already play effect");
			sounds.resume(_effectPool[id]);
			_effectStatus[id] = 1;
		} else {

			float volume = _masterVolume * _effectVolume;

			// SoundPool.play returns 0 on failure, and every check on _effectPool then treats the
			// slot as not playing.
			_effectPool[id] = sounds.play(_effectID[id], volume, volume, 1, loop, 1f);
			_effectStatus[id] = 1;
		}

	}

	// stop
	public void StopEffect(int id) {
		// Pauses rather than stops, so a looping effect can continue later through PlayEffect with
		// loop -1.
		if (_effectPool[id] > 0) {
			sounds.pause(_effectPool[id]);
			_effectStatus[id] = 0;
		}
	}

	public void StopAllEffect() {
		if(sounds == null) return;
		
		for (int i = 0; i < _effectCount; i++) {
			if (_effectPool[i] > 0) {
				// The stream IDs stay in _effectPool after the stop.
				sounds.stop(_effectPool[i]);
			}

			_effectStatus[i] = 0;
		}
	}

	// kill all
	public void release() {
		
		// Effects are stopped before the pool is released, and sounds then becomes null, which the
		// pause and resume methods check.
		if(sounds != null)
		{
			StopAllEffect();
			sounds.release();
			sounds = null;
		}
		
		if(music != null)
		{
			// StopMusic releases the player and clears music.
			StopMusic();
		}

		_handler = null;
		
	}
	
	public void	PauseEffect()
	{
		// The flag is set before pausing, so a Resume that comes later does not restart effects.
		_nativePause = true;
		PauseAllEffect();
	}
	
	public void	ResumeEffect()
	{
		_nativePause = false;
		ResumeAllEffect();
	}

	public void PauseAllEffect() {
		if(sounds != null){
			for (int i = 0; i < _effectCount; i++) {
				if (_effectPool[i] > 0)
					sounds.pause(_effectPool[i]);
			}
		}
	}

	public void ResumeAllEffect() 
	{
		if(sounds != null){
			for (int i = 0; i < _effectCount; i++) {
				if (_effectPool[i] > 0) {
					if (_effectStatus[i] == 1)
						sounds.resume(_effectPool[i]);
				}
			}
		}
	}

	public void Pause() {
		PauseAllEffect();
		PauseMusic();
	}

	/**
	 * Effects stay paused if PauseEffect was called, while music resumes whenever PauseMusic
	 * paused it.
	 */
	public void Resume() {
		if( !_nativePause )
			ResumeAllEffect();
		
		ResumeMusic();
	}

	public void Vibration() {
		Vibrator vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 200 ms; the app needs the VIBRATE permission.
		vibrator.vibrate(200L);
	}

}
