/*
 * Keeps one partial wake lock for the whole process. The first lockOn creates it and later calls
 * reuse it.
 */
package com.cysanix.card.alarm.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {

	static private PowerManager.WakeLock mPower = null;

	static public void lockOn(Context context) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		if (mPower == null) {
			mPower = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ALARM_CARD");
		}
		mPower.acquire();
	}

	/**
	 * Releases only while the lock is held, so calling it with no earlier lockOn does nothing.
	 */
	static public void lockOff() {
		try {
			if (mPower == null) {
				return;
			}
			if (mPower.isHeld()) {
				mPower.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
