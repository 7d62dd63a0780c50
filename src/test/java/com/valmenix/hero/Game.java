package com.valmenix.hero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.valmenix.Library.Sound;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as Android's launcher does and reads what it and the stand-in engine printed.
 */
public final class Game
{
	private static final ByteArrayOutputStream	console	= new ByteArrayOutputStream();

	static
	{
		final PrintStream out = System.out;
		System.setOut( new PrintStream( new OutputStream()
		{
			public void write( int b )
			{
				console.write( b );
				out.write( b );
			}

			public void write( byte[] b, int off, int len )
			{
				console.write( b, off, len );
				out.write( b, off, len );
			}
		}, true ) );
	}

	/** Launches the activity that the launcher intent resolves to, through onResume. */
	public static ActivityController<? extends Activity> start() throws ClassNotFoundException
	{
		Intent launcher = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER )
				.setPackage( RuntimeEnvironment.getApplication().getPackageName() );
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity( launcher, 0 );
		Class<? extends Activity> cls = Class.forName( info.activityInfo.name ).asSubclass( Activity.class );
		return Robolectric.buildActivity( cls, launcher.setClassName( info.activityInfo.packageName, info.activityInfo.name ) ).setup();
	}

	public static GameActivity launch() throws ClassNotFoundException
	{
		return ( GameActivity ) start().get();
	}

	/** Starts the sound's music from the test asset; the media shadow stands in for the decoder. */
	public static void playMusic( Sound sound ) throws InterruptedException
	{
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 60000, 0 ) );
		sound.LoadMusic( "assets/Sound/beep.wav" );
		sound.PlayMusic( 1 );
		heard( "" );
	}

	/** A web server on 127.0.0.1 that answers path with status, a Location header where one is given, and body. */
	public static HttpServer serve( String path, int status, String location, byte[] body ) throws IOException
	{
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( path, exchange -> {
			if ( location != null )
				exchange.getResponseHeaders().add( "Location", location );
			exchange.sendResponseHeaders( status, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		return server;
	}

	public static String url( HttpServer server, String path )
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A small PNG image. */
	public static byte[] png()
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap( 8, 8, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, png );
		return png.toByteArray();
	}

	/** How many printed lines so far contain text. */
	public static int count( String text )
	{
		synchronized ( console )
		{
			return console.toString().split( java.util.regex.Pattern.quote( text ), -1 ).length - 1;
		}
	}

	/** Forgets what was printed so far. */
	public static void clear()
	{
		synchronized ( console )
		{
			console.reset();
		}
	}

	/** Whether a printed line so far contains text, waiting as until does. */
	public static boolean heard( String text ) throws InterruptedException
	{
		return until( () -> {
			synchronized ( console )
			{
				return console.toString().contains( text );
			}
		} );
	}

	/** Idles the main looper until condition holds, waiting up to five seconds for other threads; says whether it held. */
	public static boolean until( BooleanSupplier condition ) throws InterruptedException
	{
		for ( int i = 0; i < 250; i++ )
		{
			shadowOf( Looper.getMainLooper() ).idle();
			if ( condition.getAsBoolean() )
				return true;
			Thread.sleep( 20 );
		}
		return false;
	}
}
