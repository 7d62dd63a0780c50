package com.valmenix.Library;

import android.app.Activity;

/**
 * Holds the main activity for native code's static calls.
 */
public class StaticFunc
{
	public static Activity	_mainActivity;

	public static void SetMainActivity( Activity activity )
	{
		_mainActivity = activity;
		nativeInit();
	}

	private static native void nativeInit();
}
