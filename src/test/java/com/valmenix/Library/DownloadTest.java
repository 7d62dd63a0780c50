/*
 * Exercises FileDownloader and DownloadManager against local HTTP servers from Game.serve,
 * checking the native callbacks printed for image saves and the stored results and ids of URL
 * downloads.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;
import com.valmenix.hero.Game;
import com.valmenix.hero.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith( RobolectricTestRunner.class )
public class DownloadTest
{
	@Test
	public void imageIsSavedAsPngAndAnythingElseFails() throws Exception
	{
		GameActivity game = Game.launch();
		FileDownloader downloader = new FileDownloader( game );
		HttpServer image = Game.serve( "/a.png", 200, null, Game.png() );
		HttpServer text = Game.serve( "/a.txt", 200, null, "not an image".getBytes() );
		try
		{
			// Arguments are the callback id, the address, a folder under the app's data directory
			// and the file name; the saved file turns up at img/new/a.png there.
			downloader.ImageDownloader( "5", Game.url( image, "/a.png" ), "img/new", "a.png" );
			assertTrue( Game.heard( "FileDownloader.nativeImageDownloadCallback(5, true)" ) );
			File saved = new File( game.getApplicationInfo().dataDir, "img/new/a.png" );
			// A width of 8 shows the saved file decodes as the image Game.png built.
			assertEquals( 8, BitmapFactory.decodeFile( saved.getPath() ).getWidth() );

			// A body that does not decode as an image makes the callback report false for id 6.
			downloader.ImageDownloader( "6", Game.url( text, "/a.txt" ), "img", "b.png" );
			assertTrue( Game.heard( "FileDownloader.nativeImageDownloadCallback(6, false)" ) );
		}
		finally
		{
			image.stop( 0 );
			text.stop( 0 );
		}
	}

	@Test
	public void downloadFollowsTheRedirectAndKeepsTheResultById() throws Exception
	{
		Game.launch();
		byte[] body = "level data".getBytes();
		HttpServer target = Game.serve( "/files/level.bin", 200, null, body );
		// This server answers 302 pointing at the target, so the data arrives only if the redirect
		// is followed.
		HttpServer start = Game.serve( "/start", 302, Game.url( target, "/files/level.bin" ), new byte[0] );
		DownloadManager.DownloadInfo[] done = new DownloadManager.DownloadInfo[1];
		DownloadManager manager = DownloadManager.getInstance( null );
		try
		{
			int id = manager.DownloadURL( "m1", Game.url( start, "/start" ), DownloadManager.DOWNLOAD_TYPE.DOWNLOAD_TYPE_IMAGE_PNG, info -> done[0] = info );
			// The first download in this test is expected to get id 1.
			assertEquals( 1, id );
			Game.until( () -> done[0] != null );
			assertNotNull( done[0] );
			assertArrayEquals( body, done[0].GetData() );
			assertEquals( "m1", done[0].GetMethodID() );

			// The finished info stays stored under its id until RemoveResult; the next id has
			// nothing stored.
			assertEquals( done[0], manager.GetResult( id ) );
			assertNull( manager.GetResult( id + 1 ) );
			manager.RemoveResult( id );
			assertNull( manager.GetResult( id ) );

			done[0] = null;
			manager.DownloadURL( "m2", Game.url( target, "/files/level.bin" ), DownloadManager.DOWNLOAD_TYPE.DOWNLOAD_TYPE_IMAGE_PNG, info -> done[0] = info );
			Game.until( () -> done[0] != null );
			assertArrayEquals( body, done[0].GetData() );

			done[0] = null;
			// An unusable address still calls back, with null data.
			manager.DownloadURL( "m3", "no url", DownloadManager.DOWNLOAD_TYPE.DOWNLOAD_TYPE_IMAGE_PNG, info -> done[0] = info );
			Game.until( () -> done[0] != null );
			assertNull( done[0].GetData() );
		}
		finally
		{
			start.stop( 0 );
			target.stop( 0 );
		}
	}
}
