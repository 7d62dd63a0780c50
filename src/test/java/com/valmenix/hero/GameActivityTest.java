/*
 * Robolectric tests that drive GameActivity through launch, its lifecycle, key presses, unlock
 * broadcasts, accelerometer events, the device id and the key hash, and then check its manifest
 * entries. Each test gets the activity from the Game helper. It then inspects the activity's
 * public fields, the Robolectric shadows of system services and the lines that Game.heard and
 * Game.count check. The lifecycle tests step the controller in Android order: pause and stop
 * before destroy, start before resume.
 */
package com.valmenix.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.igaworks.IgawCommon;
import com.valmenix.Library.BroadReceiver;
import com.valmenix.Library.CustomRelativeLayout;
import com.valmenix.Library.GameGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.UUID;

@RunWith( RobolectricTestRunner.class )
public class GameActivityTest
{
	/**
	 * System services are read from this application, and the checks expect the activity to see
	 * the same state, as the volume and notification assertions show.
	 */
	private final Application	app	= RuntimeEnvironment.getApplication();

	@Test
	public void launcherStartsTheGame() throws Exception
	{
		Game.clear();
		GameActivity game = Game.launch();

		assertSame( game, GameActivity._thisActivity );
		assertTrue( Game.heard( "Init game ok" ) );
		ViewGroup layout = game.findViewById( R.id.game_layout );
		assertTrue( layout.getChildAt( 0 ) instanceof GameGLSurfaceView );
		// CustomRelativeLayout keeps its listener in the private field _listener, read here by
		// reflection to show the activity registered itself on the flayout view.
		Field listener = CustomRelativeLayout.class.getDeclaredField( "_listener" );
		listener.setAccessible( true );
		assertSame( game, listener.get( game.findViewById( R.id.flayout ) ) );
		assertTrue( IgawCommon.sSent.contains( "startApplication" ) );
		// Each native init line is also the assertion message, so a failure names the line that
		// was not heard.
		for ( String line : new String[] { "StaticFunc.nativeInit()", "Sound.nativeSoundCallBack()", "InAppPurchaseManager.nativePurchaseInit(2)",
				"FileManager.nativeInit()", "FileDownloader.nativeInit()", "WebDialog.nativeInit()", "PolicyWebDialog.nativeInit()",
				"GoogleApiHelper.nativeInitialize()", "TextToImage.nativeTextToImageCallBack()", "DefaultFunction.nativeDeviceInfoInit()" } )
			assertTrue( line, Game.heard( line ) );
	}

	@Test
	public void lifecycleReachesTheHelpersAndDestroyReleasesThem() throws Exception
	{
		ActivityController<?> controller = Game.start();
		GameActivity game = ( GameActivity ) controller.get();
		// The result is ignored; heard is called only for its effect before the connection is
		// read.
		Game.heard( "" );
		assertTrue( game._googleApiHelper.googleApiConnected() );

		Game.clear();
		// Pausing and stopping must reach the native pause, set BroadReceiver._pause, disconnect
		// the Google API and leave endSession as the last IgawCommon event.
		controller.pause().stop();
		assertTrue( Game.heard( "GameGLSurfaceView.nativePause()" ) );
		assertTrue( BroadReceiver._pause );
		assertFalse( game._googleApiHelper.googleApiConnected() );
		assertEquals( "endSession", IgawCommon.sSent.get( IgawCommon.sSent.size() - 1 ) );

		// A notification posted while stopped must be gone after start and resume, so resuming
		// clears the app's notifications.
		NotificationManager notifications = ( NotificationManager ) app.getSystemService( Context.NOTIFICATION_SERVICE );
		notifications.notify( 1, new Notification() );
		controller.start().resume();
		assertTrue( Game.heard( "GameGLSurfaceView.nativeResume()" ) );
		assertTrue( game._googleApiHelper.googleApiConnected() );
		assertEquals( 0, shadowOf( notifications ).size() );
		assertEquals( "startSession", IgawCommon.sSent.get( IgawCommon.sSent.size() - 1 ) );

		// Destroy must clear the static _thisActivity and the helper fields.
		controller.pause().stop().destroy();
		assertTrue( Game.heard( "GameGLSurfaceView.nativeDestroy()" ) );
		assertNull( GameActivity._thisActivity );
		assertNull( game._sound );
		assertNull( game._glView );
		assertNull( game._purchaseManager );
		assertNull( game._defaultFunction );
		// No receiver still registered with the application may be a BroadReceiver, so destroy
		// unregisters it.
		for ( Object r : shadowOf( app ).getRegisteredReceivers() )
			assertFalse( ( ( org.robolectric.shadows.ShadowApplication.Wrapper ) r ).broadcastReceiver instanceof BroadReceiver );
	}

	@Test
	public void keysGoToTheGameTheMusicStreamAndTheSound() throws Exception
	{
		GameActivity game = Game.launch();
		Game.clear();
		// Back returns true and goes to the native side instead of finishing the activity.
		assertTrue( game.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
		assertTrue( Game.heard( "GameGLSurfaceView.nativeBack()" ) );
		assertFalse( game.isFinishing() );

		AudioManager audio = ( AudioManager ) app.getSystemService( Context.AUDIO_SERVICE );
		// Each volume key moves the music stream by one step: 5 up to 6, then two downs to 4, and
		// _systemVolume follows the stream value each time.
		audio.setStreamVolume( AudioManager.STREAM_MUSIC, 5, 0 );
		game.onKeyDown( KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP ) );
		assertEquals( 6, audio.getStreamVolume( AudioManager.STREAM_MUSIC ) );
		assertEquals( 6, game._sound._systemVolume );
		game.onKeyDown( KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN ) );
		game.onKeyDown( KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN ) );
		assertEquals( 4, game._sound._systemVolume );

		Game.playMusic( game._sound );
		assertTrue( game._sound._mediaPlayer.isPlaying() );
		// Home pauses the playing music, which shows in _pauseMusic.
		game.onKeyDown( KeyEvent.KEYCODE_HOME, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME ) );
		assertTrue( game._sound._pauseMusic );
	}

	@Test
	public void unlockResumesTheSoundOnlyWhileTheGameRuns() throws Exception
	{
		ActivityController<?> controller = Game.start();
		GameActivity game = ( GameActivity ) controller.get();
		Game.playMusic( game._sound );

		// While the activity is resumed, USER_PRESENT turns paused music back on.
		game._sound.PauseMusic();
		app.sendBroadcast( new Intent( Intent.ACTION_USER_PRESENT ) );
		Game.heard( "" );
		assertFalse( game._sound._pauseMusic );
		assertTrue( game._sound._mediaPlayer.isPlaying() );

		// After pause, the same broadcast leaves the music paused.
		controller.pause();
		app.sendBroadcast( new Intent( Intent.ACTION_USER_PRESENT ) );
		Game.heard( "" );
		assertTrue( game._sound._pauseMusic );

		// With the keyguard in restricted input mode, resume keeps the music paused; once the mode
		// is off, a pause and resume plays it again.
		shadowOf( ( KeyguardManager ) app.getSystemService( Context.KEYGUARD_SERVICE ) ).setinRestrictedInputMode( true );
		controller.resume();
		assertTrue( game._sound._pauseMusic );
		shadowOf( ( KeyguardManager ) app.getSystemService( Context.KEYGUARD_SERVICE ) ).setinRestrictedInputMode( false );
		controller.pause().resume();
		assertFalse( game._sound._pauseMusic );
	}

	@Test
	public void rotationRestartsTheMusicOncePerOrientationChange() throws Exception
	{
		// The accelerometer is added before the activity starts so that it exists when the
		// activity registers its listener.
		SensorManager sensors = ( SensorManager ) app.getSystemService( Context.SENSOR_SERVICE );
		Sensor accelerometer = ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER );
		shadowOf( sensors ).addSensor( accelerometer );
		ActivityController<?> controller = Game.start();
		GameActivity game = ( GameActivity ) controller.get();
		Game.playMusic( game._sound );
		Game.clear();

		SensorEventListener listener = shadowOf( sensors ).getListeners().get( 0 );
		// Two upright readings, the second slightly tilted, give one "pause & resume sound" line,
		// not two.
		listener.onSensorChanged( SensorEventBuilder.newBuilder( accelerometer, new float[] { 0, 9.8f, 0 } ).build() );
		listener.onSensorChanged( SensorEventBuilder.newBuilder( accelerometer, new float[] { 3, 9f, 0 } ).build() );
		assertEquals( 1, Game.count( "pause & resume sound" ) );
		// After the configuration turns to landscape, a sideways reading adds exactly one more, so
		// the count follows orientation changes rather than events.
		RuntimeEnvironment.setQualifiers( "+land" );
		listener.onSensorChanged( SensorEventBuilder.newBuilder( accelerometer, new float[] { 9.8f, 0, 0 } ).build() );
		assertEquals( 2, Game.count( "pause & resume sound" ) );
		Game.heard( "" );
		assertTrue( game._sound._mediaPlayer.isPlaying() );

		// Pause unregisters the sensor listener and resume registers exactly one again.
		controller.pause();
		assertTrue( shadowOf( sensors ).getListeners().isEmpty() );
		controller.resume();
		assertEquals( 1, shadowOf( sensors ).getListeners().size() );
	}

	@Test
	public void deviceIdIsMadeOnceAndKept()
	{
		// With both ANDROID_ID and a telephony device id set, the expected id is the name-based
		// UUID of the device id's bytes.
		Settings.Secure.putString( app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c" );
		shadowOf( ( TelephonyManager ) app.getSystemService( Context.TELEPHONY_SERVICE ) ).setDeviceId( "358240051111110" );
		String id = GameActivity.getDeviceUUID( app );
		assertEquals( UUID.nameUUIDFromBytes( "358240051111110".getBytes() ).toString(), id );

		// Changing ANDROID_ID after the first call leaves the result unchanged, so the id made the
		// first time is kept.
		Settings.Secure.putString( app.getContentResolver(), Settings.Secure.ANDROID_ID, "other" );
		assertEquals( id, GameActivity.getDeviceUUID( app ) );
	}

	@Test
	public void keyHashIsPrintedPerSigningCertificate() throws Exception
	{
		GameActivity game = Game.launch();
		// The package gets one four-byte certificate. The expected line is "KeyHash:" followed by
		// the Base64 text, with DEFAULT flags and so a trailing newline, of the SHA-1 digest of
		// those bytes.
		byte[] certificate = { 1, 2, 3, 4 };
		shadowOf( app.getPackageManager() ).getInternalMutablePackageInfo( app.getPackageName() ).signatures = new Signature[] { new Signature( certificate ) };
		Game.clear();
		game.getHashKey();
		assertTrue( Game.heard( "KeyHash:" + Base64.encodeToString( MessageDigest.getInstance( "SHA" ).digest( certificate ), Base64.DEFAULT ) ) );
	}

	@Test
	public void manifestDeclaresTheLauncherAndTheInstallReceiver() throws Exception
	{
		PackageManager pm = app.getPackageManager();
		ActivityInfo info = pm.getActivityInfo( new android.content.ComponentName( app, GameActivity.class ), 0 );
		// Masking with handled lets other flags be set too; orientation, screen size and
		// keyboardHidden must be among them, so these changes do not recreate the activity.
		int handled = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
		assertEquals( handled, info.configChanges & handled );
		// The first receiver in the package that matches INSTALL_REFERRER must be InstallReceiver.
		assertEquals( InstallReceiver.class.getName(), pm.queryBroadcastReceivers(
				new Intent( "com.android.vending.INSTALL_REFERRER" ).setPackage( app.getPackageName() ), 0 ).get( 0 ).activityInfo.name );
	}
}
