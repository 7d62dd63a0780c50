/*
 * Drives push messages through the broadcast receiver and GcmIntentService the way the platform
 * would, checks the notifications posted for messages, images, errors and empty intents, and
 * checks that launching the game registers for push.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valmenix.hero.Game;
import com.valmenix.hero.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith( RobolectricTestRunner.class )
public class GcmTest
{
	/**
	 * The application's notification manager, whose shadow records what the service posts.
	 */
	private final NotificationManager	notifications	= ( NotificationManager ) RuntimeEnvironment.getApplication().getSystemService( Context.NOTIFICATION_SERVICE );

	/** Broadcasts the push as GCM does, runs the service that the receiver started, and waits until its worker is done. */
	private void deliver( Intent intent ) throws Exception
	{
		// The broadcast carries the receive action, the package as category and the permission
		// required of senders; idling the main looper then lets the receiver run and start the
		// service.
		RuntimeEnvironment.getApplication().sendBroadcast( intent.setAction( "com.google.android.c2dm.intent.RECEIVE" ).addCategory( "com.valmenix.hero" ), "com.valmenix.hero.permission.C2D_MESSAGE" );
		shadowOf( Looper.getMainLooper() ).idle();
		Intent started = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedService();
		assertEquals( GcmIntentService.class.getName(), started.getComponent().getClassName() );
		// Robolectric does not run a started service by itself, so it is built from the started
		// intent and given a start command.
		GcmIntentService service = Robolectric.buildService( GcmIntentService.class, started ).create().startCommand( 0, 1 ).get();
		assertTrue( Game.until( () -> shadowOf( service ).isStoppedBySelf() ) );
	}

	private static Intent push()
	{
		// fttbar becomes the title, alert the text and badge the notification number.
		return new Intent().putExtra( "fttbar", "Event" ).putExtra( "alert", "Double gold today" ).putExtra( "badge", 3 );
	}

	@Test
	public void messagePostsANotificationThatOpensTheGame() throws Exception
	{
		deliver( push() );
		assertEquals( 1, shadowOf( notifications ).size() );
		Notification n = shadowOf( notifications ).getAllNotifications().get( 0 );
		assertEquals( "Event", n.extras.getString( Notification.EXTRA_TITLE ) );
		assertEquals( "Double gold today", n.extras.getString( Notification.EXTRA_TEXT ) );
		assertEquals( 3, n.number );
		assertTrue( ( n.flags & Notification.FLAG_AUTO_CANCEL ) != 0 );
		assertEquals( GameActivity.class.getName(), shadowOf( n.contentIntent ).getSavedIntent().getComponent().getClassName() );
		assertNull( n.extras.get( Notification.EXTRA_PICTURE ) );
	}

	@Test
	public void imageMakesABigPictureUnlessItCannotBeLoaded() throws Exception
	{
		HttpServer server = Game.serve( "/push.png", 200, null, Game.png() );
		deliver( push().putExtra( "fttimagesrc", Game.url( server, "/push.png" ) ) );
		// The server stops after the first delivery, so the second one cannot load the image and
		// its notification is posted without a picture.
		server.stop( 0 );
		assertNotNull( shadowOf( notifications ).getAllNotifications().get( 0 ).extras.get( Notification.EXTRA_PICTURE ) );

		notifications.cancelAll();
		deliver( push().putExtra( "fttimagesrc", Game.url( server, "/push.png" ) ) );
		assertEquals( 1, shadowOf( notifications ).size() );
		assertNull( shadowOf( notifications ).getAllNotifications().get( 0 ).extras.get( Notification.EXTRA_PICTURE ) );
	}

	@Test
	public void errorsDeletionsAndEmptyIntentsPostNothing() throws Exception
	{
		// Error and deletion message types, and an intent with empty extras, each run the service
		// yet post no notification.
		deliver( push().putExtra( "message_type", "send_error" ) );
		deliver( push().putExtra( "message_type", "deleted_messages" ) );
		deliver( new Intent().putExtras( new Bundle() ) );
		assertFalse( shadowOf( notifications ).size() > 0 );
	}

	@Test
	public void launchRegistersForPush() throws Exception
	{
		// Output is cleared first so only this launch's registration call can match.
		Game.clear();
		Game.launch();
		assertTrue( Game.heard( "GcmHelper.nativeRegistrationId(\"APA91" ) );
	}
}
