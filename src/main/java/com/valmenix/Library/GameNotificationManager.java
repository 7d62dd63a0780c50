package com.valmenix.Library;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

/**
 * Clears the app's notifications from the status bar when the player comes back to the game.
 */
public class GameNotificationManager
{
	private static final String	TAG	= "GameNotificationManager";

	private Activity			_activity;
	boolean						_debugLog;

	public GameNotificationManager( Activity activity, boolean debugLog )
	{
		_activity = activity;
		_debugLog = debugLog;
	}

	public void Pause()
	{
		if ( _debugLog )
			Log.i( TAG, "Pause" );
	}

	public void Resume()
	{
		if ( _debugLog )
			Log.i( TAG, "Resume : clear notifications" );

		( ( NotificationManager ) _activity.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancelAll();
	}
}
