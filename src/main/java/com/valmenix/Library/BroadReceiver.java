package com.valmenix.Library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmenix.hero.GameActivity;

/**
 * Resumes the sound when the user unlocks the screen, unless the activity is paused. GameActivity
 * sets _pause in onPause and clears it in onResume.
 */
public class BroadReceiver extends BroadcastReceiver
{
	public static boolean	_pause	= false;

	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( Intent.ACTION_USER_PRESENT.equals( intent.getAction() ) && !_pause && GameActivity._thisActivity != null )
		{
			GameActivity._thisActivity.resumeSound();
		}
	}
}
