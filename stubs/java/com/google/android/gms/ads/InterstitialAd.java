/*
 * Stand-in for Google Mobile Ads' InterstitialAd. loadAd makes the ad loaded; show() shows a
 * loaded ad once, and its listener then hears it closed (posted, as when the player closes it).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded;
	/** How many times an ad was shown. */
	public int mShown;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mLoaded = mAdUnitId != null;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;
		mShown++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onAdClosed();
			}
		});
	}
}
