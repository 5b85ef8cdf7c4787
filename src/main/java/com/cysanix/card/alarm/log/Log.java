/*
 * Static wrappers over android.util.Log: d and i write only in debug builds, while e always
 * writes. String.valueOf makes a null message log as "null".
 */
package com.cysanix.card.alarm.log;

import com.cysanix.card.alarm.BuildConfig;

/**
 * The app's log: hands each message to android.util.Log while BuildConfig.DEBUG is set.
 */
public class Log {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
