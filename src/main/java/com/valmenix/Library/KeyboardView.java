package com.valmenix.Library;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;

/**
 * The text field that native code opens over the game. GetEnable is true while one is open.
 */
public class KeyboardView
{
	private Activity	_activity;
	private boolean		_enable	= false;

	public KeyboardView( Activity activity )
	{
		_activity = activity;
	}

	public boolean GetEnable()
	{
		return _enable;
	}

	public void HideTextFieldView() throws UnsupportedEncodingException
	{
		_enable = false;
		InputMethodManager imm = ( InputMethodManager ) _activity.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( _activity.getWindow().getDecorView().getWindowToken(), 0 );
	}
}
