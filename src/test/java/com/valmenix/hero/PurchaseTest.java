/*
 * Tests InAppPurchaseManager against StandInBillingService, which Robolectric hands out when the
 * app binds to the Play billing component. startWithBilling registers that service, launches the
 * game and initializes the manager. buy starts a purchase of gem and passes the result of the
 * service's purchase screen back through onActivityResult with the request code the activity used.
 */
package com.valmenix.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

@RunWith( RobolectricTestRunner.class )
public class PurchaseTest
{
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own billing service and
	 * no ownership carries over.
	 */
	private final StandInBillingService	billing	= new StandInBillingService( RuntimeEnvironment.getApplication() );

	private GameActivity startWithBilling() throws Exception
	{
		// Registered before launch and Initialize so that the bind to the billing component
		// reaches this service.
		shadowOf( RuntimeEnvironment.getApplication() ).setComponentNameAndServiceForBindService(
				new ComponentName( "com.android.vending", "InAppBillingService" ), billing );
		GameActivity game = Game.launch();
		game._purchaseManager.Initialize();
		Game.heard( "" );
		Game.clear();
		return game;
	}

	/** Buys gem and closes the purchase screen with what the billing service hands back. */
	private int buy( GameActivity game ) throws Exception
	{
		game._purchaseManager.BuyProduct( "gem", "payload-1" );
		Game.heard( "" );
		IntentSenderRequest request = shadowOf( game ).getLastIntentSenderRequest();
		ActivityResult result = billing.closePurchaseScreen();
		game.onActivityResult( request.requestCode, result.getResultCode(), result.getResultData() );
		return request.requestCode;
	}

	@Test
	public void unpaidPurchaseFails() throws Exception
	{
		GameActivity game = startWithBilling();
		// Without letNextPurchaseThrough the purchase screen returns a failure: request code
		// 10001, the failure callback, and nothing owned.
		assertEquals( 10001, buy( game ) );
		assertTrue( Game.heard( "InAppPurchaseManager.nativePurchaseCallbackFailure()" ) );
		assertFalse( billing.owns( "gem" ) );
	}

	@Test
	public void paidPurchaseSucceedsAndStaysOwnedUntilCompleted() throws Exception
	{
		GameActivity game = startWithBilling();
		// Let through, the purchase reports success with order GPA.0000-1, product gem and the
		// purchase JSON, and the service owns gem.
		billing.letNextPurchaseThrough();
		buy( game );
		assertTrue( Game.heard( "nativePurchaseCallbackSuccess(\"GPA.0000-1\", \"gem\", \"{" ) );
		assertTrue( billing.owns( "gem" ) );

		Game.clear();
		// Initializing again reports the owned purchase that has not been completed.
		game._purchaseManager.Initialize();
		assertTrue( Game.heard( "nativePurchaseCallbackSuccess(\"GPA.0000-1\", \"gem\"" ) );

		// Complete consumes gem in the background, so the test waits until the service no longer
		// owns it.
		game._purchaseManager.Complete( "GPA.0000-1" );
		Game.until( () -> !billing.owns( "gem" ) );
		assertFalse( billing.owns( "gem" ) );
	}

	@Test
	public void missingBillingServiceFailsSetupAndPurchase() throws Exception
	{
		// No billing service is registered here, so setup fails and a purchase fails at once.
		GameActivity game = Game.launch();
		Game.clear();
		game._purchaseManager.Initialize();
		assertTrue( Game.heard( "Problem setting up in-app billing" ) );
		game._purchaseManager.BuyProduct( "gem", "payload-1" );
		assertTrue( Game.heard( "InAppPurchaseManager.nativePurchaseCallbackFailure()" ) );
	}
}
