/*
 * Sends alarm-card usage events to CardEventTracker, logging each Event constant under its own
 * event string; the second overload also attaches a one-entry map keyed by that same string.
 */
package com.cysanix.card.alarm.flurry;

import android.content.Context;

import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.app.flurry.CardEventTracker;

import java.util.HashMap;

public class AlarmEventTracker {

	public static final String TAG = "AlarmEventTracker";

	public enum Event {
		USER("AlarmCard_FullCard_Using"),
		FIXED_USER("AlarmCard_Lock"),
		CLICK_TOGGLE("AlarmCard_Mode_Change"),
		EXECUTE_GUIDE("AlarmCard_Guide_Click");
		
		/**
		 * Key handed to CardEventTracker; the enum's name() still returns the constant name, such
		 * as USER, and the debug lines print both.
		 */
		private final String name;
		
		private Event(String name) {
			this.name = name;
		}
	}
	
	public static void sendFlurryEvent(Context context, Event event) {
		Log.d(TAG, "sendFlurryEvent() : " + event.name() + " : " + event.name);
		if (context == null || event == null) {
			return;
		}
		CardEventTracker.logEvent(context, event.name);
	}
	
	public static void sendFlurryEvent(Context context, Event event, boolean isOnOff) {
		Log.d(TAG, "sendFlurryEvent() : " + event.name() + " : " + event.name + " : " + isOnOff);
		if (context == null || event == null) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>(1);
		// For example, CLICK_TOGGLE with isOnOff true logs "AlarmCard_Mode_Change" with the map
		// {"AlarmCard_Mode_Change": "1"}.
		map.put(event.name, isOnOff ? "1" : "0");
		CardEventTracker.logEvent(context, event.name, map);
	}

}
