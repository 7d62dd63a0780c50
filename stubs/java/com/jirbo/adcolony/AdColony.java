/* Stand-in for AdColony 2.x: configure records the zones, and V4VC listeners hear rewards. */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdColony {
	static final List<String> sZones = new ArrayList<String>();
	static final List<AdColonyV4VCListener> sListeners = new ArrayList<AdColonyV4VCListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		sZones.clear();
		sZones.addAll(Arrays.asList(zoneIds));
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		sListeners.add(listener);
	}
}
