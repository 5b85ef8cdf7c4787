/*
 * Sends alarm-card usage events to CardEventTracker.logEvent. Each Event constant carries a fixed
 * label. One overload sends the label alone. The other adds a one-entry map whose key is that
 * label and whose value is "1" or "0" from isMagazine. A null context skips the send.
 */
package com.cysanix.card.alarm.app.flurry;

import android.content.Context;

import com.cysanix.card.alarm.log.Log;

import java.util.HashMap;

/**
 * 해당 카드에 사용되는 이벤트 정의 클래스
 *
 */
public class AlarmEventTracker {
	public static final String TAG = "AlarmEventTracker";
	public enum Event{
		USER("AlarmCard_FullCard_Using"),
		USER_SOLO("AlarmCard_FullCard_Using_Solo"),
		FIXED_USER("AlarmCard_Lock"),
		CLICK_TOGGLE("AlarmCard_Mode_Change"),
		EXECUTE_GUIDE("AlarmCard_Guide_Click");
		
		/**
		 * The label that is actually logged, kept apart from name(); the debug line prints both.
		 */
		private final String name;
		private Event(String name){
			this.name = name;
		}
	}
	
	public static void sendFlurryEvent(Context context, Event event){
		Log.d(TAG, "sendFlurryEvent() : " + event.name() +" : " + event.name);
		if(context != null && event != null){
			CardEventTracker.logEvent(context, event.name);
		}
	}
	
	public static void sendFlurryEvent(Context context, Event event, boolean isMagazine) {
		Log.d(TAG, "sendFlurryEvent() : " + event.name() + " : " + event.name + " : " + isMagazine);
		if (context != null && event != null) {
			HashMap<String, String> eventHashMap = new HashMap<String, String>(1);
			// For example, CLICK_TOGGLE with isMagazine true sends the map
			// {"AlarmCard_Mode_Change": "1"}.
			eventHashMap.put(event.name, isMagazine ? "1" : "0");
			CardEventTracker.logEvent(context, event.name, eventHashMap);
		}
	}
	
}
