/*
 * Relays a broadcast to AlarmService by copying the service type, alarm id and add/remove type
 * into a start-service intent. The defaults (start, add, id -1) apply only when the broadcast
 * carries no extras at all.
 */
package com.cysanix.card.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysanix.card.alarm.log.Log;

public class AlarmServiceBroadcastReciever extends BroadcastReceiver {
	private static final String TAG = "AlarmServiceBroadcastReciever";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle;
		String serviceType = "alarm_service_type_start";
		String addRemoveAlarmType = "alarm_add";
		int alarmId = -1;
		Log.d(TAG, "onReceived");
		bundle = intent.getExtras();
		// When extras exist but a key is missing, getString gives null and getInt gives 0. For
		// example, a missing add/remove type arrives in AlarmService as a present null extra,
		// which that service treats as a cancel.
		if(bundle!= null){
			serviceType = bundle.getString("alarm_service_type");
			alarmId = bundle.getInt("alarm_id");
			addRemoveAlarmType = bundle.getString("alarm_add_remove_type");
		}

		Intent alarmServiceintent = new Intent(context, AlarmService.class);
		alarmServiceintent.putExtra("alarm_service_type", serviceType);
		alarmServiceintent.putExtra("alarm_id", alarmId);
		alarmServiceintent.putExtra("alarm_add_remove_type", addRemoveAlarmType);
		
		// Every broadcast produces a start command, even when all three values are defaults.
		context.startService(alarmServiceintent);
	}
}
