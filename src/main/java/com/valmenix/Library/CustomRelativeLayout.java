/*
 * Reports size changes of this RelativeLayout to a single listener set through setListener; the
 * listener learns only that the size changed and reads the new size from the view itself.
 */
package com.valmenix.Library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of main.xml. It tells its listener whenever its size changes.
 */
public class CustomRelativeLayout extends RelativeLayout
{
	public interface Listener
	{
		void onViewChanged();
	}

	private Listener	_listener;

	public CustomRelativeLayout( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public void setListener( Listener listener )
	{
		_listener = listener;
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		// super runs first so the view already has its new size when the listener is called; with
		// no listener set, size changes pass silently.
		super.onSizeChanged( w, h, oldw, oldh );
		if ( _listener != null )
			_listener.onViewChanged();
	}
}
