/*
 * Shows a web page in a WebView placed over the activity's content, with a large spinner centred
 * on top while each page loads. The constructor builds the layout and calls nativeInit, setScale
 * and setRect position the view, setUrl stores the address, show attaches the layout and loads it,
 * and disable blanks and detaches it. Each of show, disable and nativeLoading also reports to
 * native code. View changes are posted with runOnUiThread, so they run on the UI thread whichever
 * thread calls them.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("unused")
@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
public class WebDialog {
	private static final String	TAG							= "WebDialog";
    private static final float DEFAULT_HDIP_DENSITY_SCALE = 16.0f;
	
	private String				  _url;

	private WebView				  _webView;
	private RelativeLayout        _webViewLayout;
	private Activity			  _activity;
	private ProgressBar           _progressBar;
	// Both scales start at 1, so setRect uses raw values until setScale is called.
	private float				  _scaleX;
	private float				  _scaleY;
    
	public WebDialog(Activity activity)
	{
		_activity 				 	 = activity;
		_scaleX						 = 1;
		_scaleY						 = 1;
		
		// initialize layout
		_webViewLayout = new RelativeLayout(_activity);
		_webViewLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// initialize webview
        _webView = new WebView(_activity);
        _webView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        _webView.setWebViewClient(new WebDialogClient());
        _webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setLoadWithOverviewMode(true);
		_webView.getSettings().setUseWideViewPort(true);
		_webView.getSettings().setBuiltInZoomControls(false);		
		_webViewLayout.addView(_webView);	
		
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		_progressBar = new ProgressBar(_activity,null,android.R.attr.progressBarStyleLargeInverse);
		_progressBar.setLayoutParams(param);
		_progressBar.setVisibility(View.INVISIBLE);
		_webViewLayout.addView(_progressBar);
		
		nativeInit();
	}
	
	public void setScale(float sx, float sy)
	{
		_scaleX = sx;
		_scaleY = sy;
	}
	
	// Divides the rectangle by the current scale, so setScale must come first; with scale 2, x 100
	// and cx 400 give leftMargin 50 and width 200, with fractions truncated.
	public void setRect(int x, int y, int cx, int cy)
	{
		final int newWidth = (int) (cx / _scaleX);
		final int newHeight = (int) (cy / _scaleY);
		final float newX = x / _scaleX;
		final float newY = y / _scaleY;
		
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(newWidth, newHeight);
				
				relParam.leftMargin = (int) newX;
				relParam.topMargin = (int) newY;
				_webView.setLayoutParams(relParam);
			}
		});
	}
	
	// Only stored; show reads it, so it must be set before show.
	public void setUrl(String url)
	{
		_url = url;
	}
	
	// The layout can have only one parent, so disable must detach it before show is called again.
	public void show()
	{
		_activity.runOnUiThread(new Runnable() {	
			@Override
			public void run()
			{
				_activity.addContentView(_webViewLayout, _webViewLayout.getLayoutParams());
				// load page
				_webView.loadUrl(_url);
				
				nativeShow();
			}
		});
	}
	
	// about:blank replaces the current page before the layout is removed. The parent check means
	// nothing is removed if the layout was never attached.
	public void disable() throws UnsupportedEncodingException
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_webView.loadUrl("about:blank");
				_webView.clearView();
				if(_webViewLayout.getParent() != null)
					((ViewManager) _webViewLayout.getParent()).removeView(_webViewLayout);
				nativeDisable();
			}
		});
	}
    
	
	private native void nativeShow();
	private native void nativeDisable();
	private native void nativeLoading(boolean isLoading);
	private native void nativeInit();
	
	// Keeps the spinner and the native loading flag in step with page loads.
	class WebDialogClient extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			
			_progressBar.setVisibility(View.VISIBLE);
			nativeLoading(true);
		}
	
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			
			_progressBar.setVisibility(View.INVISIBLE);
			nativeLoading(false);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Opens every link in this same WebView, and returning true stops the system from
			// handling it.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Errors are only printed to standard output; the page and spinner are left as they
			// are.
			System.out.print("Received Error\n");
			System.out.print(failingUrl + "\n");
			System.out.print(description + "\n");
		}
	}
}
