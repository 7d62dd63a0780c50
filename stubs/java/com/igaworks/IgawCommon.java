/*
 * Stand-in for IGAWorks' analytics: it sends nothing and records each call with its value in
 * sSent, so that a test can read what was sent.
 */
package com.igaworks;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class IgawCommon {
	public static final List<String> sSent = new ArrayList<String>();

	public static void startApplication(Context context) {
		sSent.add("startApplication");
	}

	public static void startSession(Activity activity) {
		sSent.add("startSession");
	}

	public static void endSession() {
		sSent.add("endSession");
	}
}
