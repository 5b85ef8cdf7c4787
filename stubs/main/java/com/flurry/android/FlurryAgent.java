/*
 * Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt here): only the members
 * the app calls. Events go to the device log instead of a server.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sLogEnabled;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	public static void logEvent(String event) {
		logEvent(event, null);
	}

	/**
	 * Unlike Flurry, nothing is recorded; with logging off, events vanish.
	 */
	public static void logEvent(String event, Map<String, String> params) {
		if (sLogEnabled) {
			Log.d(TAG, event + (params == null ? "" : " " + params));
		}
	}
}
