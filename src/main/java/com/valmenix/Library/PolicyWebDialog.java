/*
 * Shows two web pages, a usage agreement and a personal information policy, in one overlay added
 * over the activity's content. The constructor builds a full-size RelativeLayout that holds both
 * WebViews. Each WebView is tagged with its type so that the shared WebDialogClient can report its
 * loading state to native code. Callers set a scale, each view's rectangle and both URLs, then
 * call show, and disable blanks both pages and detaches the overlay. Layout and loading work is
 * posted to the UI thread, so these methods can be called from other threads.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;

@SuppressLint("SetJavaScriptEnabled")
public class PolicyWebDialog {

	private static final String TAG = "WebDialog";
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 16;

	// View
	private Activity _activity;
	private RelativeLayout _webViewLayout;
	private WebView _agreementOfUtilizationWebView;
	private WebView _personalInformationPolicyWebView;

	private String _agreementOfUtilizationURL;
	private String _personalInformationPolicyURL;

	private float _scaleX, _scaleY;

	private static final int AGREEMENT_OF_UTILIZATION = 1;
	private static final int PERSONAL_INFORMATION_POLICY = 2;
	
	public PolicyWebDialog(Activity activity) {
		_activity = activity;
		_scaleX = 1.0f;
		_scaleY = 1.0f;
		_webViewLayout = new RelativeLayout(_activity);
		_webViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		_agreementOfUtilizationWebView = new WebView(_activity);
		_agreementOfUtilizationWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// WebDialogClient reads this integer tag back to pick the type it passes to nativeLoading.
		_agreementOfUtilizationWebView.setTag(AGREEMENT_OF_UTILIZATION);
		_agreementOfUtilizationWebView.setWebViewClient(new WebDialogClient());
		_agreementOfUtilizationWebView.getSettings().setJavaScriptEnabled(true);
		_agreementOfUtilizationWebView.getSettings().setLoadWithOverviewMode(true);
		_agreementOfUtilizationWebView.getSettings().setUseWideViewPort(true);
		_agreementOfUtilizationWebView.getSettings().setBuiltInZoomControls(false);
		// Returning true consumes the long press, so the page shows no selection or context
		// actions.
		_agreementOfUtilizationWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

		_personalInformationPolicyWebView = new WebView(_activity);
		_personalInformationPolicyWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		_personalInformationPolicyWebView.setTag(PERSONAL_INFORMATION_POLICY);
		_personalInformationPolicyWebView.setWebViewClient(new WebDialogClient());
		_personalInformationPolicyWebView.getSettings().setJavaScriptEnabled(true);
		_personalInformationPolicyWebView.getSettings().setLoadWithOverviewMode(true);
		_personalInformationPolicyWebView.getSettings().setUseWideViewPort(true);
		_personalInformationPolicyWebView.getSettings().setBuiltInZoomControls(false);
		_personalInformationPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
		
		// The policy view is added second, so it is drawn above the agreement view wherever their
		// rectangles overlap.
		_webViewLayout.addView(_agreementOfUtilizationWebView);
		_webViewLayout.addView(_personalInformationPolicyWebView);
		
		nativeInit();
	}

	/**
	 * The rect setters divide their coordinates by these scales, so call this first; rectangles
	 * that were already applied are not recomputed.
	 */
	public void setScale(float scaleX, float scaleY) {
		_scaleX = scaleX;
		_scaleY = scaleY;
	}

	public void setAgreementOfUtilizationRect(int x, int y, int width, int height) {
		// The math runs on the caller's thread and truncates toward zero: with _scaleX 2, x 301
		// and width 641 become leftMargin 150 and width 320.
		final int newWidth = (int) (width / _scaleX);
		final int newHeight = (int) (height / _scaleY);
		final float newX = x / _scaleX ;
		final float newY = y / _scaleY;
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
				params.leftMargin = (int)newX;
				params.topMargin = (int)newY;
				_agreementOfUtilizationWebView.setLayoutParams(params);
				// Setting the parent's own params again requests a new layout pass, so the child's
				// new margins take effect.
				_webViewLayout.setLayoutParams(_webViewLayout.getLayoutParams());
			}
		});
	}

	public void setPersonalInformationPolicyRect(int x, int y, int width, int height) {
		// Uses the same scaling and truncation as setAgreementOfUtilizationRect, applied to the
		// policy view.
		final int newWidth = (int) (width / _scaleX);
		final int newHeight = (int) (height / _scaleY);
		final float newX = x / _scaleX ;
		final float newY = y / _scaleY;
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
				params.leftMargin = (int)newX;
				params.topMargin = (int)newY;
				_personalInformationPolicyWebView.setLayoutParams(params);
				_webViewLayout.setLayoutParams(_webViewLayout.getLayoutParams());
			}
		});
	}

	/**
	 * The URL is only stored here; show loads it, so a change has no effect until show runs again.
	 */
	public void setAgreementOfUtilizationURL(final String url) {
		_agreementOfUtilizationURL = url;
	}

	public void setPersonalInformationPolicyURL(final String url) {
		_personalInformationPolicyURL = url;
	}

	/**
	 * Each call adds the overlay to the activity again, so disable must detach it before the next
	 * show, because a view that already has a parent cannot be added a second time.
	 */
	public void show() {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_activity.addContentView(_webViewLayout, _webViewLayout.getLayoutParams());
				_agreementOfUtilizationWebView.loadUrl(_agreementOfUtilizationURL);
				_personalInformationPolicyWebView.loadUrl(_personalInformationPolicyURL);
				nativeShow();
			}
		});
	}

	public void disable() throws UnsupportedEncodingException {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Blanking both pages before detaching the overlay stops any further loading of
				// the old pages.
				_agreementOfUtilizationWebView.loadUrl("about:blank");
				_personalInformationPolicyWebView.loadUrl("about:blank");
				((ViewManager) _webViewLayout.getParent()).removeView(_webViewLayout);
				// Runs after the overlay has been removed from its parent.
				nativeDisable();
			}
		});
	}

	// //////////////////////////////////////////////////////////
	// native methods
	// //////////////////////////////////////////////////////////
	private native void nativeInit();
	private native void nativeShow();
	private native void nativeDisable();
	private native void nativeLoading(int agreementType, boolean isLoading);

	/**
	 * Reports the start and end of loading for each view to native code, keyed by the view's tag;
	 * a tag that matches neither type reports nothing.
	 */
	class WebDialogClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The cast and unboxing depend on the integer tag that the constructor sets on both
			// views.
			int tag = (Integer) view.getTag();

			switch (tag) {
			case AGREEMENT_OF_UTILIZATION:
				nativeLoading(AGREEMENT_OF_UTILIZATION, true);
				break;
			case PERSONAL_INFORMATION_POLICY:
				nativeLoading(PERSONAL_INFORMATION_POLICY, true);
				break;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			int tag = (Integer) view.getTag();
			switch (tag) {
			case AGREEMENT_OF_UTILIZATION:
				nativeLoading(AGREEMENT_OF_UTILIZATION, false);
				break;
			case PERSONAL_INFORMATION_POLICY:
				nativeLoading(PERSONAL_INFORMATION_POLICY, false);
				break;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link inside the same WebView rather than handing it to another app, and
			// returning true marks the navigation as handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			System.out.print("Received Error\n");
			System.out.print(failingUrl + "\n");
			System.out.print(description + "\n");
		}
	}
}
