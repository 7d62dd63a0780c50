/*
 * Stand-in for Unity Ads 1.x. init fetches and the listener hears onFetchCompleted, or
 * onFetchFailed when a test made the fetch fail. show() plays the video of the zone through to
 * its end: onShow, onVideoStarted, onVideoCompleted(zone, false), onHide.
 */
package com.unity3d.ads.android;

import android.app.Activity;

public final class UnityAds {
	/** A test's own switch: the next fetch fails. */
	public static boolean sFailFetch;

	private static IUnityAdsListener sListener;
	private static boolean sFetched;
	private static String sZone;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		sListener = listener;
		sFetched = !sFailFetch;
		sFailFetch = false;
		if (sFetched)
			listener.onFetchCompleted();
		else
			listener.onFetchFailed();
	}

	public static void changeActivity(Activity activity) {
	}

	public static void setZone(String zoneId) {
		sZone = zoneId;
	}

	public static boolean canShow() {
		return sFetched;
	}

	public static void show() {
		if (!canShow())
			return;
		sListener.onShow();
		sListener.onVideoStarted();
		sListener.onVideoCompleted(sZone, false);
		sListener.onHide();
	}
}
