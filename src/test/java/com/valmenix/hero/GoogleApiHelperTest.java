/*
 * Tests GoogleApiHelper as created by a launched GameActivity. Sign-in, error handling,
 * achievements, scores and the Games screens are exercised through the static fields of
 * GoogleApiClient, GooglePlayServicesUtil, Games and Plus, which the tests set and read. Launch
 * signs in at once, and the results are checked through the native callbacks that Game.heard and
 * Game.count find. That static state is shared between tests. @Before empties the stored steps and
 * scores, and @After puts back a signed-in player with Play services available.
 */
package com.valmenix.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.valmenix.Library.GoogleApiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith( RobolectricTestRunner.class )
public class GoogleApiHelperTest
{
	@Before
	public void nothingStored()
	{
		Games.sSteps.clear();
		Games.sScores.clear();
		Game.clear();
	}

	@After
	public void signedInPlayerWithPlayServices()
	{
		// Restored after each test so that a test that failed sign-in or removed Play services
		// does not affect the next one.
		GoogleApiClient.sSignedIn = true;
		GooglePlayServicesUtil.sAvailability = ConnectionResult.SUCCESS;
	}

	@Test
	public void launchSignsInAndLogoutSignsOut() throws Exception
	{
		GameActivity game = Game.launch();
		assertTrue( Game.heard( "GoogleApiHelper.nativeSignInSuccessCallback()" ) );
		assertTrue( game._googleApiHelper.googleApiConnected() );
		assertEquals( Plus.PLAYER_ID, game._googleApiHelper.getUserID() );

		// Logging out disconnects and leaves an empty user id.
		game._googleApiHelper.googleApiLogout();
		assertFalse( game._googleApiHelper.googleApiConnected() );
		assertEquals( "", game._googleApiHelper.getUserID() );
	}

	@Test
	public void failureWithResolutionIsResolvedOnLogin() throws Exception
	{
		// The failure carries a PendingIntent, so it has a resolution; launch then leaves the
		// helper disconnected until login.
		GoogleApiClient.failNextConnect( new ConnectionResult( ConnectionResult.SIGN_IN_REQUIRED, PendingIntent.getActivity(
				RuntimeEnvironment.getApplication(), 0, new Intent( "sign-in" ), PendingIntent.FLAG_IMMUTABLE ) ) );
		GameActivity game = Game.launch();
		Game.heard( "" );
		assertFalse( game._googleApiHelper.googleApiConnected() );

		// Login starts that resolution with request code 0. The result passed back to
		// onActivityResult decides the outcome: canceled gives the cancel callback, OK gives
		// success and a connection.
		game._googleApiHelper.googleApiLogin();
		assertEquals( 0, shadowOf( game ).getLastIntentSenderRequest().requestCode );
		game.onActivityResult( 0, Activity.RESULT_CANCELED, null );
		assertTrue( Game.heard( "GoogleApiHelper.nativeSignInCancelCallback()" ) );

		game._googleApiHelper.googleApiLogin();
		game.onActivityResult( 0, Activity.RESULT_OK, null );
		assertTrue( Game.heard( "GoogleApiHelper.nativeSignInSuccessCallback()" ) );
		assertTrue( game._googleApiHelper.googleApiConnected() );
	}

	@Test
	public void failureWithoutResolutionShowsTheErrorAndReportsIt() throws Exception
	{
		// Error 7 has no resolution. It is reported to the native side with its code and shown in
		// a dialog whose message contains the code.
		GoogleApiClient.failNextConnect( new ConnectionResult( 7, null ) );
		Game.launch();
		assertTrue( Game.heard( "GoogleApiHelper.nativeSignInErrorCallback(7)" ) );
		assertTrue( shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString().contains( "7" ) );
	}

	@Test
	public void missingPlayServicesShowAnErrorThatFinishesTheGameWhenCanceled() throws Exception
	{
		// With Play services missing, canceling the error dialog finishes the activity.
		GooglePlayServicesUtil.sAvailability = ConnectionResult.SERVICE_MISSING;
		GameActivity game = Game.launch();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Game.heard( "" );
		assertTrue( game.isFinishing() );
	}

	@Test
	public void achievementsIncreaseByDeltaOrToATotal() throws Exception
	{
		// Starting from 30 stored steps: 50 with false leaves 50, 250 with true leaves 150, then
		// 40 with false and 0 with true keep 150.
		Games.sSteps.put( "ach", 30 );
		GoogleApiHelper helper = Game.launch()._googleApiHelper;
		Game.heard( "nativeSignInSuccessCallback" );

		helper.IncrementAchievements( "ach", 50, false );
		assertEquals( 50, ( int ) Games.sSteps.get( "ach" ) );
		assertFalse( Games.sUnlocked.contains( "ach" ) );
		helper.IncrementAchievements( "ach", 250, true );
		assertEquals( 150, ( int ) Games.sSteps.get( "ach" ) );
		helper.IncrementAchievements( "ach", 40, false );
		helper.IncrementAchievements( "ach", 0, true );
		assertEquals( 150, ( int ) Games.sSteps.get( "ach" ) );
		// Every one of the four calls reports the increase callback, even when the steps do not
		// change.
		assertEquals( 4, Game.count( "GoogleApiHelper.nativeIncreaseAchievementCallback()" ) );

		helper.UnlockAchievements( "ach" );
		assertTrue( Games.sUnlocked.contains( "ach" ) );
	}

	@Test
	public void firstScoreLoadsThenSubmitsAndIncreaseModeAdds() throws Exception
	{
		// In increase mode the stored 1200 is read first and 300 added, giving 1500; a second 200
		// gives 1700.
		Games.sScores.put( "board", 1200L );
		GoogleApiHelper helper = Game.launch()._googleApiHelper;
		helper.SubmitScore( "board", 300, true );
		assertTrue( Game.heard( "GoogleApiHelper.nativeSubmitScoreCallback()" ) );
		assertEquals( 1500L, ( long ) Games.sScores.get( "board" ) );
		helper.SubmitScore( "board", 200, true );
		assertEquals( 1700L, ( long ) Games.sScores.get( "board" ) );

		// With false, 500 is stored as given; the three submits give three callbacks.
		helper.SubmitScore( "new", 500, false );
		Game.heard( "" );
		assertEquals( 500L, ( long ) Games.sScores.get( "new" ) );
		assertEquals( 3, Game.count( "GoogleApiHelper.nativeSubmitScoreCallback()" ) );
	}

	@Test
	public void screensStartForResult() throws Exception
	{
		GameActivity game = Game.launch();
		// Achievements open with request code 1 and all leaderboards with 2; a single leaderboard
		// passes its id in the LEADERBOARD_ID extra.
		game._googleApiHelper.ShowAllAchievements();
		IntentForResult started = shadowOf( game ).getNextStartedActivityForResult();
		assertEquals( "com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction() );
		assertEquals( 1, started.requestCode );
		game._googleApiHelper.ShowAllLeaderboards();
		assertEquals( 2, shadowOf( game ).getNextStartedActivityForResult().requestCode );
		game._googleApiHelper.ShowLeaderboard( "board" );
		assertEquals( "board", shadowOf( game ).getNextStartedActivityForResult().intent.getStringExtra( "com.google.android.gms.games.LEADERBOARD_ID" ) );
	}
}
