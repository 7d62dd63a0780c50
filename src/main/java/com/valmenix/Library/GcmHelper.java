package com.valmenix.Library;

import android.app.Activity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages off the main thread and hands the registration id to
 * native code.
 */
public class GcmHelper
{
	private static final String	SENDER_ID	= "YOUR_GCM_SENDER_ID";

	private Activity			_activity;

	public GcmHelper( Activity activity )
	{
		_activity = activity;

		new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					nativeRegistrationId( GoogleCloudMessaging.getInstance( _activity ).register( SENDER_ID ) );
				}
				catch ( IOException e )
				{
					System.out.println( "GCM register error : " + e.getMessage() );
				}
			}
		} ).start();
	}

	private native void nativeRegistrationId( String registrationId );
}
