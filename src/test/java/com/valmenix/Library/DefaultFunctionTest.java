/*
 * Runs DefaultFunction's calls inside a game launched under Robolectric and checks what they
 * visibly do: ads shown and loaded, banner visibility, analytics events, the exit dialog, started
 * intents, country, network and device lookups, and native callbacks read from printed output.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.igaworks.IgawCommon;
import com.unity3d.ads.android.UnityAds;
import com.valmenix.hero.Game;
import com.valmenix.hero.GameActivity;
import com.valmenix.hero.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;

@RunWith( RobolectricTestRunner.class )
public class DefaultFunctionTest
{
	private GameActivity	game;
	private DefaultFunction	df;

	@Before
	public void launch() throws Exception
	{
		// Qualifiers are set before launch so the activity starts with hdpi resources and density,
		// on which the dpToPx check at the end of deviceInfo depends.
		RuntimeEnvironment.setQualifiers( "hdpi" );
		game = Game.launch();
		// The static instance the launched activity leaves behind.
		df = DefaultFunction._this;
		// Startup output is forgotten so that heard matches only what each test itself causes.
		Game.clear();
	}

	@Test
	public void crossAdShowsTheInterstitialAndLoadsTheNext() throws Exception
	{
		df.ShowCrossAd();
		// Game.heard idles the main looper here so the posted ad work runs before the assertions.
		Game.heard( "" );
		assertEquals( 1, df.mInterstitialAd.mShown );
		// Once the interstitial is shown, another is loaded for next time.
		assertTrue( df.mInterstitialAd.isLoaded() );
	}

	@Test
	public void videoAdCompletesThroughUnityElseAdColony() throws Exception
	{
		df.ViewVideoAd();
		assertTrue( Game.heard( "DefaultFunction.nativeDefaultAdComplete(true)" ) );

		// With UnityAds.sFailFetch set, InitAd reports a false completion, yet ViewVideoAd still
		// ends with true through the other video source.
		UnityAds.sFailFetch = true;
		df.InitAd();
		assertTrue( Game.heard( "DefaultFunction.nativeDefaultAdComplete(false)" ) );
		// Cleared so that the later true cannot be matched by output from the first call.
		Game.clear();
		df.ViewVideoAd();
		assertTrue( Game.heard( "DefaultFunction.nativeDefaultAdComplete(true)" ) );
	}

	@Test
	public void bannerAreaOpensAndCloses() throws Exception
	{
		df.OpenAd();
		Game.heard( "" );
		// Banner visibility changes through posted UI work, hence the looper idle before each
		// check.
		assertEquals( View.VISIBLE, game.findViewById( R.id.Admob ).getVisibility() );
		df.CloseAd();
		Game.heard( "" );
		assertEquals( View.GONE, game.findViewById( R.id.Admob ).getVisibility() );
	}

	@Test
	public void eventsReachAnalytics() throws Exception
	{
		df.EventFirst( "tutorial" );
		df.EventRetent( "day2" );
		df.EventBuy( "gem" );
		Game.heard( "" );
		// Each event reaches IgawCommon as its kind and argument joined by a colon.
		assertTrue( IgawCommon.sSent.containsAll( java.util.Arrays.asList( "firstTimeExperience:tutorial", "retention:day2", "buy:gem" ) ) );
	}

	@Test
	public void exitDialogFallsBackToDefaultTextsAndYesFinishes() throws Exception
	{
		// Empty texts make the dialog fall back to Exit, No and Yes.
		df.FinishBack( "", "", "" );
		Game.heard( "" );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Exit", shadowOf( dialog ).getMessage().toString() );
		assertEquals( "No", dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).getText().toString() );
		assertEquals( "Yes", dialog.getButton( AlertDialog.BUTTON_POSITIVE ).getText().toString() );
		// No closes the dialog without finishing; Yes on a freshly opened dialog finishes the
		// activity.
		dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
		Game.heard( "" );
		assertFalse( game.isFinishing() );
		df.FinishBack( "", "", "" );
		Game.heard( "" );
		ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		Game.heard( "" );
		assertTrue( game.isFinishing() );
	}

	@Test
	public void openWebViewsTheUrlAndExitGameFinishes()
	{
		df.OpenWeb( "https://example.com/news" );
		// OpenWeb starts a VIEW intent carrying the address unchanged; ExitGame finishes at once,
		// with no dialog.
		Intent started = shadowOf( game ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, started.getAction() );
		assertEquals( "https://example.com/news", started.getDataString() );
		df.ExitGame();
		assertTrue( game.isFinishing() );
	}

	@Test
	public void countryComesFromTheNetworkElseTheLocaleElseZZ()
	{
		TelephonyManager tm = ( TelephonyManager ) game.getSystemService( Context.TELEPHONY_SERVICE );
		shadowOf( tm ).setNetworkCountryIso( "kr" );
		// The network's ISO code is upper-cased; when it is empty the locale's country is used,
		// and a locale with no country, such as English, gives ZZ.
		assertEquals( "KR", df.GetCountryCode() );
		shadowOf( tm ).setNetworkCountryIso( "" );
		game.getResources().getConfiguration().locale = java.util.Locale.FRANCE;
		assertEquals( "FR", df.GetCountryCode() );
		game.getResources().getConfiguration().locale = java.util.Locale.ENGLISH;
		assertEquals( "ZZ", df.GetCountryCode() );
	}

	@Test
	public void deviceInfo() throws Exception
	{
		ConnectivityManager cm = ( ConnectivityManager ) game.getSystemService( Context.CONNECTIVITY_SERVICE );
		shadowOf( cm ).setNetworkInfo( ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED ) );
		// A connected Wi-Fi network gives Wifi; when it is disconnected the text is 3G.
		assertEquals( "Wifi", df.GetDeviceNetwork() );
		shadowOf( cm ).setNetworkInfo( ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED ) );
		assertEquals( "3G", df.GetDeviceNetwork() );

		String ip = df.GetIPAddress();
		// The address may be empty; otherwise it has to be a non-loopback IPv4 address.
		assertTrue( ip, ip.isEmpty() || InetAddress.getByName( ip ) instanceof Inet4Address && !InetAddress.getByName( ip ).isLoopbackAddress() );

		// Called on the test's main thread the advertising id comes back empty; called from a
		// separate thread it is a 36-character id.
		assertEquals( "", df.GetADID() );
		String[] adid = new String[1];
		Thread worker = new Thread( () -> adid[0] = df.GetADID() );
		worker.start();
		worker.join();
		assertEquals( 36, adid[0].length() );

		// At hdpi the scale is 1.5, so 3 dp is 4.5 px, and the result is expected rounded up to 5.
		assertEquals( 5, df.dpToPx( 3 ) );
	}
}
