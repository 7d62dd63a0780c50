/* Stand-in for IGAWorks' adbrix events: each is recorded with its value in IgawCommon.sSent. */
package com.igaworks.adbrix;

import static com.igaworks.IgawCommon.sSent;

public final class IgawAdbrix {
	public static void firstTimeExperience(String name) {
		sSent.add("firstTimeExperience:" + name);
	}

	public static void retention(String name) {
		sSent.add("retention:" + name);
	}

	public static void buy(String name) {
		sSent.add("buy:" + name);
	}
}
