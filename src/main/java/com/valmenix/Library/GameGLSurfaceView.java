/*
 * Bridges an OpenGL ES 2 view to native code: the renderer forwards surface creation, resizing and
 * each frame, and the pause, resume, back and destroy calls are queued onto the GL thread so
 * native code sees them on the thread it renders on.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GLES 2 view. Its renderer hands surface creation, size changes and each frame to
 * native code; the other native calls also run on the GL thread.
 */
public class GameGLSurfaceView extends GLSurfaceView
{
	public GameGLSurfaceView( Activity activity )
	{
		super( activity );
		// The client version has to be set before setRenderer, which starts the GL thread.
		setEGLContextClientVersion( 2 );
		setRenderer( new Renderer()
		{
			public void onSurfaceCreated( GL10 gl, EGLConfig config )
			{
				nativeSurfaceCreated();
			}

			public void onSurfaceChanged( GL10 gl, int width, int height )
			{
				nativeSurfaceChanged( width, height );
			}

			public void onDrawFrame( GL10 gl )
			{
				nativeDrawFrame();
			}
		} );
	}

	public void Pause()
	{
		// The view's own onPause runs first, then the native pause is queued to run on the GL
		// thread.
		onPause();
		queueEvent( new Runnable()
		{
			public void run()
			{
				nativePause();
			}
		} );
	}

	public void Resume()
	{
		// Rendering is restarted by onResume before the native resume is queued behind it.
		onResume();
		queueEvent( new Runnable()
		{
			public void run()
			{
				nativeResume();
			}
		} );
	}

	public void Back()
	{
		queueEvent( new Runnable()
		{
			public void run()
			{
				nativeBack();
			}
		} );
	}

	/**
	 * Not a View override, so the owner has to call it; it only queues the native teardown on the
	 * GL thread.
	 */
	public void onDestroy()
	{
		queueEvent( new Runnable()
		{
			public void run()
			{
				nativeDestroy();
			}
		} );
	}

	private native void nativeSurfaceCreated();
	private native void nativeSurfaceChanged( int width, int height );
	private native void nativeDrawFrame();
	private native void nativePause();
	private native void nativeResume();
	private native void nativeBack();
	private native void nativeDestroy();
}
