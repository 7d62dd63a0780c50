/*
 * Tests WebDialog and PolicyWebDialog as a launched game sets them up: URL and rect setters,
 * scale, show, page-load callbacks and disable. Rects are divided by the scale. With scale 2, the
 * rect 10, 20, 800, 600 becomes margins 5 and 10 and a 400 × 300 view. Native side effects are
 * checked through Game.heard.
 */
package com.valmenix.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class WebDialogTest
{
	/** The web views of the layout that a dialog put over the game, in order. */
	private static WebView[] shown( GameActivity game )
	{
		ViewGroup content = game.findViewById( android.R.id.content );
		// The dialog's layout is taken to be the last child added to the content view.
		ViewGroup layout = ( ViewGroup ) content.getChildAt( content.getChildCount() - 1 );
		WebView[] views = new WebView[layout.getChildCount()];
		for ( int i = 0; i < views.length; i++ )
			if ( layout.getChildAt( i ) instanceof WebView )
				views[i] = ( WebView ) layout.getChildAt( i );
		return views;
	}

	@Test
	public void webDialogShowsTheUrlInItsScaledRectUntilDisabled() throws Exception
	{
		GameActivity game = Game.launch();
		Game.clear();
		game._webDialog.setUrl( "https://example.com/event" );
		game._webDialog.setScale( 2, 2 );
		game._webDialog.setRect( 10, 20, 800, 600 );
		game._webDialog.show();
		assertTrue( Game.heard( "WebDialog.nativeShow()" ) );
		WebView web = shown( game )[0];
		assertEquals( "https://example.com/event", shadowOf( web ).getLastLoadedUrl() );
		RelativeLayout.LayoutParams rect = ( RelativeLayout.LayoutParams ) web.getLayoutParams();
		assertEquals( 400, rect.width );
		assertEquals( 300, rect.height );
		assertEquals( 5, rect.leftMargin );
		assertEquals( 10, rect.topMargin );

		// The spinner is the second child beside the web view. It is visible while a page loads
		// and hidden after, and each change is reported as nativeLoading true, then false.
		View spinner = ( ( ViewGroup ) web.getParent() ).getChildAt( 1 );
		shadowOf( web ).getWebViewClient().onPageStarted( web, "https://example.com/event", null );
		assertEquals( View.VISIBLE, spinner.getVisibility() );
		shadowOf( web ).getWebViewClient().onPageFinished( web, "https://example.com/event" );
		assertEquals( View.INVISIBLE, spinner.getVisibility() );
		assertTrue( Game.heard( "WebDialog.nativeLoading(true)\nWebDialog.nativeLoading(false)" ) );

		// Disable detaches the layout from the content view and loads about:blank into the web
		// view.
		game._webDialog.disable();
		assertTrue( Game.heard( "WebDialog.nativeDisable()" ) );
		assertNull( web.getParent().getParent() );
		assertEquals( "about:blank", shadowOf( web ).getLastLoadedUrl() );
	}

	@Test
	public void policyDialogShowsBothPagesInTheirRectsUntilDisabled() throws Exception
	{
		GameActivity game = Game.launch();
		Game.clear();
		game._policyWebDialog.setAgreementOfUtilizationURL( "https://example.com/terms" );
		game._policyWebDialog.setPersonalInformationPolicyURL( "https://example.com/privacy" );
		game._policyWebDialog.setScale( 2, 2 );
		game._policyWebDialog.setAgreementOfUtilizationRect( 0, 0, 400, 200 );
		// At scale 2 the privacy rect's 400 top becomes a 200 margin and its 200 height becomes
		// 100.
		game._policyWebDialog.setPersonalInformationPolicyRect( 0, 400, 400, 200 );
		game._policyWebDialog.show();
		assertTrue( Game.heard( "PolicyWebDialog.nativeShow()" ) );
		WebView[] pages = shown( game );
		assertEquals( "https://example.com/terms", shadowOf( pages[0] ).getLastLoadedUrl() );
		assertEquals( "https://example.com/privacy", shadowOf( pages[1] ).getLastLoadedUrl() );
		assertEquals( 0, ( ( RelativeLayout.LayoutParams ) pages[0].getLayoutParams() ).topMargin );
		assertEquals( 200, ( ( RelativeLayout.LayoutParams ) pages[1].getLayoutParams() ).topMargin );
		assertEquals( 100, pages[1].getLayoutParams().height );

		// Loading callbacks name the page, here 2 for the privacy page.
		shadowOf( pages[1] ).getWebViewClient().onPageStarted( pages[1], "https://example.com/privacy", null );
		assertTrue( Game.heard( "PolicyWebDialog.nativeLoading(2, true)" ) );

		game._policyWebDialog.disable();
		assertTrue( Game.heard( "PolicyWebDialog.nativeDisable()" ) );
		assertNull( pages[0].getParent().getParent() );
	}
}
