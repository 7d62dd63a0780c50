/*
 * Stand-in for AdColony 2.x's video-for-virtual-currency ad. show() plays it in the first
 * configured zone and rewards the V4VC listeners, with success when a zone was configured.
 */
package com.jirbo.adcolony;

import java.util.ArrayList;

public final class AdColonyV4VCAd {
	public void show() {
		AdColonyV4VCReward reward = new AdColonyV4VCReward(!AdColony.sZones.isEmpty());
		for (AdColonyV4VCListener l : new ArrayList<AdColonyV4VCListener>(AdColony.sListeners))
			l.onAdColonyV4VCReward(reward);
	}
}
