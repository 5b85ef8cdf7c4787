/*
 * Stand-in for the launcher's card framework (com.cysanix.cfw), the host program that loads this
 * plug-in: not rebuilt here, only the members the plug-in calls. L is the framework's debug log.
 */
package com.cysanix.cfw;

public class L {
	private static final String TAG = "cfw";

	public static void d() {
		d("");
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}
}
