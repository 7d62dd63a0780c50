/*
 * Runs the game as one full-screen activity. onCreate loads the native "Game" library, builds the
 * sound, purchase, file, keyboard, dialog and Google helpers, and puts the GL surface view into
 * the game layout. The lifecycle callbacks then pass pause, resume, start and stop on to those
 * helpers, and switch the orientation sensor off and on with them. A static reference to the live
 * instance is set at creation and cleared in onDestroy, which also releases the helpers and ends
 * the process. Immersive mode is set at startup, set again when the bars return, and set again on
 * regaining focus.
 */
package com.valmenix.hero;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.valmenix.Library.BroadReceiver;
import com.valmenix.Library.CustomRelativeLayout;
import com.valmenix.Library.DefaultFunction;
import com.valmenix.Library.FileDownloader;
import com.valmenix.Library.FileManager;
import com.valmenix.Library.GameGLSurfaceView;
import com.valmenix.Library.GameNotificationManager;
import com.valmenix.Library.GcmHelper;
import com.valmenix.Library.GoogleApiHelper;
import com.valmenix.Library.InAppPurchaseManager;
import com.valmenix.Library.KeyboardView;
import com.valmenix.Library.PolicyWebDialog;
import com.valmenix.Library.Sound;
import com.valmenix.Library.StaticFunc;
import com.valmenix.Library.TextToImage;
import com.valmenix.Library.WebDialog;
import com.igaworks.IgawCommon;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Implements CustomRelativeLayout.Listener so the root layout found in onCreate can report to
 * onViewChanged.
 */
public class GameActivity extends Activity implements CustomRelativeLayout.Listener
{

	// -------------------------------------------
	public static GameActivity	_thisActivity	= null;
	/**
	 * Created in onCreate and released and nulled in onDestroy, which is why most uses below check
	 * for null first.
	 */
	protected Sound				_sound;
	protected TextToImage		_textToImage;
	protected FileDownloader	_fileDownloader;

	protected FileManager		_fileManager;
	protected DefaultFunction	_defaultFunction;

	String						hackMsg;

	protected KeyboardView		_keyboardView;
	protected WebDialog			_webDialog;
	protected PolicyWebDialog	_policyWebDialog;
	protected InputMethodManager _inputMethodManager	= null;
	protected BroadReceiver		_receiver;

	Handler						handler				= new Handler();

	// -------- inapp purchase --------
	protected InAppPurchaseManager _purchaseManager;

	// ------- notification --------
	protected GameNotificationManager _notificationManager;

	// ---------- Google Service Client ----------------
	protected GoogleApiHelper		_googleApiHelper;

	// ---------- for gcm -------------------
	protected GcmHelper			_gcmHelper;

	/**
	 * Key under which getDeviceUUID stores its id in the "preferences" file.
	 */
	private static final String	PREF_UDID = "udid";

	// ---------------------------------------
	// OpenGL view
	protected GameGLSurfaceView	_glView;

	/**
	 * Called from onCreate after the GL view and file manager exist. Each helper gets this
	 * activity as its context.
	 */
	protected void initDefault()
	{
		_fileDownloader = new FileDownloader( this );
		_keyboardView = new KeyboardView( this );
		_webDialog = new WebDialog( this );
		_policyWebDialog = new PolicyWebDialog( this );
	}

	/**
	 * Builds the notification, Google API and messaging helpers. Of these, savedInstanceState goes
	 * only to the Google API helper.
	 */
	protected void initGoogle( Bundle savedInstanceState )
	{
		_notificationManager = new GameNotificationManager( this, false );

		_googleApiHelper = new GoogleApiHelper( this, savedInstanceState );

		_gcmHelper = new GcmHelper( this );

	}

	// ---------------------------------------
	protected void InitSystemUI()
	{
		// The immersive sticky flags exist only from KitKat on, so older versions keep just the
		// window flags set in onCreate.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );

			final View decorView = getWindow().getDecorView();
			// When the system shows the bars again, the FULLSCREEN bit is missing from visibility,
			// and the listener sets the same six flags again.
			decorView.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange( int visibility )
				{
					if ( ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 )
						decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
				}
			} );
		}
	}

	/**
	 * Enabled in InitOrientationEvent and onResume, disabled in onPause.
	 */
	private OrientationEventListener	_orientationListener;
	/**
	 * Last orientation seen by the listener. Its start value of -1 matches none of the constants
	 * getScreenOrientation returns, so the first sensor callback always counts as a change.
	 */
	private int							_orientation;

	void InitOrientationEvent()
	{
		_orientation = -1;
		// The sensor runs at its fastest rate, but the degree argument is ignored. RotateMusic
		// runs only when the orientation computed from the display changes.
		_orientationListener = new OrientationEventListener( this, SensorManager.SENSOR_DELAY_FASTEST )
		{
			public void onOrientationChanged( int degree )
			{
				int now = getScreenOrientation();

				if ( _orientation != now )
				{
					_sound.RotateMusic();

					_orientation = now;
					System.out.println( "pause & resume sound" );
				}
			}
		};

		// If the device cannot report orientation, the listener stays off and RotateMusic is never
		// called from here.
		if ( _orientationListener.canDetectOrientation() )
			_orientationListener.enable();
		else
			_orientationListener.disable();
	}

	/**
	 * Turns the display rotation into an ActivityInfo orientation constant. The device's natural
	 * orientation is inferred from the current width and height.
	 */
	private int getScreenOrientation()
	{
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( dm );
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;

		// Device whose natural orientation is portrait
		if ( ( rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ) && height > width ||
				( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ) && width > height )
		{
			// Example: a phone at ROTATION_90 reporting 1920x1080 is wide while turned, so it is
			// naturally portrait, and the result is LANDSCAPE.
			switch ( rotation )
			{
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;

				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;

				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;

				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;

				default:
					Log.e( "GameActivity", "Unknown screen orientation. " + "Defaulting to portrait." );
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		}
		else
		{
			// Here the natural orientation is landscape. For example, a tablet at ROTATION_0 with
			// 1280x800 gives LANDSCAPE, and at ROTATION_90 it gives PORTRAIT.
			switch ( rotation )
			{
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;

				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;

				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;

				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;

				default:
					Log.e( "GameActivity", "Unknown screen orientation. " + "Defaulting to landscape." );
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}

		return orientation;
	}

	/**
	 * Required by CustomRelativeLayout.Listener. The layout's change reports are ignored.
	 */
	@Override
	public void onViewChanged()
	{

	}

	/**
	 * Repeats the immersive flags from InitSystemUI each time the window gains focus. Losing focus
	 * changes nothing.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus )
		{
			getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
		}
	}

	public void onCreate( Bundle savedInstanceState )
	{

		super.onCreate( savedInstanceState );
		System.out.println( "Noti Test" );
		// The static references are set before any helper is built, so they are already in place
		// when each helper constructor runs.
		_thisActivity = this;
		DefaultFunction._activity = this;
		// Throws UnsatisfiedLinkError if the native library cannot be loaded, and onCreate stops
		// here.
		System.loadLibrary( "Game" );
		StaticFunc.SetMainActivity( this );
		// Window features must be requested before setContentView, which follows below.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		requestWindowFeature( Window.FEATURE_ACTION_BAR );

		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView( R.layout.main );

		InitSystemUI();

		_receiver = new BroadReceiver();
		// Listens for USER_PRESENT, sent when the user unlocks the device. onDestroy unregisters
		// it.
		registerReceiver( _receiver, new IntentFilter( "android.intent.action.USER_PRESENT" ) );

		_inputMethodManager = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );

		_sound = new Sound( this );
		_purchaseManager = new InAppPurchaseManager( this, 2 );
		// Created now but only added to game_layout further down.
		_glView = new GameGLSurfaceView( this );
		_fileManager = new FileManager( this );
		initDefault();
		initGoogle( savedInstanceState );

		getHashKey();
		System.out.println( "Init game start : " + getPackageName() );

		_textToImage = new TextToImage( this );
		System.out.println( getFilesDir().getAbsolutePath() );
		System.out.println( Environment.getExternalStorageDirectory() );
		// The root layout reports view changes to this activity through onViewChanged.
		CustomRelativeLayout detector = findViewById( R.id.flayout );
		detector.setListener( this );

		_defaultFunction = new DefaultFunction( this );
		FacebookSdk.sdkInitialize( this );
		FacebookSdk.setIsDebugEnabled( true );

		RelativeLayout layout = findViewById( R.id.game_layout );
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT );
		// Both dimensions fill the parent, so the GL view covers the whole game layout.
		layout.addView( _glView, param );

		IgawCommon.startApplication( this );

		// Ads are set up only after the GL view is in the layout and the analytics SDK has
		// started.
		_defaultFunction.InitAd();

		// Set up last, after _sound exists, because the listener's callback calls
		// _sound.RotateMusic without a null check.
		InitOrientationEvent();

		System.out.println( "Init game ok" );
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		System.out.println( "new intent" );
		// Replaces the stored intent, so later getIntent calls see the newest one instead of the
		// launch intent.
		setIntent( intent );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Pass on the activity result to the helper for handling
		if ( _googleApiHelper == null || !_googleApiHelper.onActivityResult( requestCode, resultCode, data ) )
		{
			// not handled, so handle it ourselves
			if ( requestCode == 10001 &&
					_purchaseManager.handleActivityResult( requestCode, resultCode, data ) )
			{
				System.out.println( "onActivityResult handled by IABUtil." );
			}
			else
			{
				// NON-IABUTIL HANDLING
				super.onActivityResult( requestCode, resultCode, data );
			}
		}
	}

	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate. Any failure is caught and only
	 * printed, so startup goes on.
	 */
	public void getHashKey()
	{
		String packageName = getPackageName();

		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(
					packageName,
					PackageManager.GET_SIGNATURES );
			for ( Signature signature : info.signatures )
			{
				// A new digest for each signature, so each printed hash covers one certificate
				// only.
				MessageDigest md = MessageDigest.getInstance( "SHA" );
				md.update( signature.toByteArray() );
				System.out.println( "Package:" + packageName );
				System.out.println( "KeyHash:" + Base64.encodeToString( md.digest(), Base64.DEFAULT ) );
			}
		}
		catch ( Exception e )
		{
			System.out.println( "Error : " + e.toString() );
		}
	}

	// Returns the stored device id, creating and saving one on first use
	public static String getDeviceUUID( final Context context )
	{
		// Once an id is stored it is reused as it is, so later changes to ANDROID_ID do not affect
		// it.
		final SharedPreferences prefs = context.getSharedPreferences( "preferences", Context.MODE_PRIVATE );
		final String id = prefs.getString( PREF_UDID, "" );
		final UUID uuid;
		if ( id != null && !id.isEmpty() )
		{
			// UUID.fromString throws IllegalArgumentException if the stored text is not a valid
			// UUID.
			uuid = UUID.fromString( id );
		}
		else
		{
			final String androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
			try
			{
				// When ANDROID_ID differs from the fixed value here, a name-based UUID is made
				// from its UTF-8 bytes, so the same ID always gives the same UUID.
				if ( !"9774d56d682e549c".equals( androidId ) )
				{
					uuid = UUID.nameUUIDFromBytes( androidId.getBytes( "utf8" ) );
				}
				else
				{
					// Otherwise the telephony device id is turned into a UUID the same way. A
					// random UUID is used when that id is null.
					final String deviceId = ( (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE ) ).getDeviceId();
					uuid = deviceId != null ? UUID.nameUUIDFromBytes( deviceId.getBytes( "utf8" ) ) : UUID.randomUUID();
				}
			}
			catch ( UnsupportedEncodingException e )
			{
				// The checked encoding exception is wrapped so the method needs no throws clause.
				throw new RuntimeException( e );
			}

			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString( PREF_UDID, uuid.toString() );
			// commit writes synchronously, so later calls find the id and take the stored branch.
			editor.commit();
		}
		return uuid.toString();
	}

	/**
	 * Always returns true, so touch is never turned off from here.
	 */
	public boolean enableTouch()
	{
		return true;
	}

	/**
	 * In this class, called only from onResume and only when the screen is not locked.
	 */
	public void resumeSound()
	{
		if ( _sound != null )
		{
			_sound.Resume();
		}
	}

	// -------------------------------------------
	protected void onStart()
	{

		super.onStart();

		if ( _googleApiHelper != null )
		{
			_googleApiHelper.onStart();
		}

	}

	protected void onStop()
	{
		super.onStop();

		if ( _googleApiHelper != null )
		{
			_googleApiHelper.onStop();
		}

		System.out.println( "----------------------------------------------------" );
		System.out.println( "onStop" );
		System.out.println( "----------------------------------------------------" );
	}

	protected void onPause()
	{
		super.onPause();
		// Hides the text field if it is shown. The encoding exception it declares is only printed,
		// so pausing carries on.
		if ( _keyboardView != null && _keyboardView.GetEnable() )
		{
			try
			{
				_keyboardView.HideTextFieldView();
			}
			catch ( UnsupportedEncodingException e )
			{
				e.printStackTrace();
			}
		}

		// Static flag shared with BroadReceiver. It stays true from here until onResume clears it.
		BroadReceiver._pause = true;

		if ( _sound != null )
		{
			_sound.Pause();
		}

		if ( _glView != null )
		{
			_glView.Pause();
		}

		if ( _notificationManager != null )
		{
			_notificationManager.Pause();
		}

		if ( _defaultFunction != null )
		{
			_defaultFunction.Pause();
		}

		// The sensor stays off while paused and is turned on again in onResume.
		if ( _orientationListener != null )
		{
			_orientationListener.disable();
		}

		if ( _googleApiHelper != null )
		{
			_googleApiHelper.onPause();
		}

		// Pairs with activateApp in onResume.
		AppEventsLogger.deactivateApp( this );

		System.out.println( "----------------------------------------------------" );
		System.out.println( "onPause" );
		System.out.println( "----------------------------------------------------" );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if ( _googleApiHelper != null )
		{
			_googleApiHelper.onResume();
		}

		// Cleared before the helpers resume, ending the paused span begun in onPause.
		BroadReceiver._pause = false;

		System.out.println( "----------------------------------------------------" );
		System.out.println( "onResume" );
		System.out.println( "----------------------------------------------------" );

		if ( _glView != null )
		{
			_glView.Resume();
		}

		if ( _notificationManager != null )
		{
			_notificationManager.Resume();
		}

		if ( _defaultFunction != null )
		{
			_defaultFunction.Resume();
		}

		if ( _orientationListener != null )
		{
			_orientationListener.enable();
		}

		AppEventsLogger.activateApp( this );

		KeyguardManager keyguardManager = ( KeyguardManager ) getSystemService( Context.KEYGUARD_SERVICE );

		// While the keyguard is up, sound stays paused. resumeSound runs here only when the device
		// is not locked.
		if ( keyguardManager.inKeyguardRestrictedInputMode() )
			System.out.println( "lock!" );
		else
		{
			System.out.println( "no lock" );
			resumeSound();
		}
	}

	/**
	 * Tears down in turn the sound, purchases, GL view and default functions, then the receiver,
	 * nulling each helper after release.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		System.out.println( "----------------------------------------------------" );
		System.out.println( "onDestroy " );
		System.out.println( "----------------------------------------------------" );

		_thisActivity = null;
		System.out.println( "Sound" );
		if ( _sound != null )
		{
			_sound.StopAllEffect();
			_sound.release();
			_sound = null;
		}

		System.out.println( "PurchaseManager" );
		if ( _purchaseManager != null )
		{
			_purchaseManager.release();
			_purchaseManager = null;
		}

		System.out.println( "GLView" );
		if ( _glView != null )
		{
			_glView.onDestroy();
			_glView = null;
		}

		System.out.println( "Default Function" );
		if ( _defaultFunction != null )
		{
			_defaultFunction.Destroy();
			_defaultFunction = null;
		}

		System.out.println( "Else" );

		System.out.println( "Unregister Receiver" );
		if ( _receiver != null )
			unregisterReceiver( _receiver );

		System.out.println( "Kill Process" );
		// Ends the whole process after cleanup, so static state such as BroadReceiver._pause does
		// not outlive this instance.
		android.os.Process.killProcess( android.os.Process.myPid() );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Keys handled below are consumed by returning true. Only the default case passes to the
		// superclass.
		boolean ret = true;

		System.out.println( "+-------------------------------" );
		System.out.println( "onKeyDown\t " );
		System.out.println( "+-------------------------------" );

		AudioManager audio = ( AudioManager ) getSystemService( Context.AUDIO_SERVICE );

		switch ( keyCode )
		{
			// Back first closes an open text field. Only when none is open does the GL view get
			// the back event.
			case KeyEvent.KEYCODE_BACK:

				if ( _keyboardView != null && _keyboardView.GetEnable() )
				{
					try
					{
						_keyboardView.HideTextFieldView();
					}
					catch ( UnsupportedEncodingException e )
					{
						e.printStackTrace();
					}
				}
				else
				{
					if ( _glView != null )
						_glView.Back();
				}
				break;

			case KeyEvent.KEYCODE_HOME:
				// Home only pauses sound. The key is still reported as consumed.
				if ( _sound != null )
				{
					_sound.Pause();
				}
				break;

			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				// The volume keys are handled here rather than by the system: the music stream is
				// raised directly and the new level is copied into _sound._systemVolume.
				audio.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );

				if ( _sound != null )
					_sound._systemVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );

				break;
			}

			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				// Same as volume up, but lowering the music stream by one step.
				audio.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI );

				if ( _sound != null )
					_sound._systemVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );

				break;
			}

			default:
				ret = super.onKeyDown( keyCode, event );
				break;
		}

		return ret;
	}

	/**
	 * Ends the activity with finish, which leads to onDestroy and so to the process kill there.
	 */
	public void finishApp()
	{
		finish();
	}

}
