/* Stand-in for AdColony 2.x's reward of one watched video. */
package com.jirbo.adcolony;

public final class AdColonyV4VCReward {
	private final boolean mSuccess;

	AdColonyV4VCReward(boolean success) {
		mSuccess = success;
	}

	public boolean success() {
		return mSuccess;
	}
}
