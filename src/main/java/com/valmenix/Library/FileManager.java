package com.valmenix.Library;

import android.app.Activity;

/**
 * Holds the activity for native code, which reaches the app's files through it.
 */
public class FileManager
{
	public static Activity	_activity;

	public FileManager( Activity activity )
	{
		_activity = activity;
		nativeInit();
	}

	private native void nativeInit();
}
