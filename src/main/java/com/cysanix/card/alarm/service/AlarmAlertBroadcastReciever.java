/*
 * Handles a fired alarm by taking a wake lock, reading the serialized Alarm from the "alarm"
 * extra, and starting one of three alert activities in a new task, chosen by bell type. A YouTube
 * bell needs a network connection and a title; otherwise it falls back to the general alert with
 * the default bell path, and the YouTube path is passed along as "bell_path". The wake lock is
 * released at the end of onReceive.
 */
package com.cysanix.card.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysanix.card.alarm.activity.GeneralAlarmAlertActivity;
import com.cysanix.card.alarm.activity.VideoAlarmAlertActivity;
import com.cysanix.card.alarm.activity.YouTubeAlarmAlertActivity;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.util.DefaultAlarmSetUtil;
import com.cysanix.card.alarm.util.AlarmExceptionUtil;
import com.cysanix.card.alarm.util.WakeLockUtil;

public class AlarmAlertBroadcastReciever extends BroadcastReceiver {
	private static final String TAG = "AlarmAlertBroadcastReciever";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Keeps the device awake while the alert activity is being launched; the matching release
		// is the last statement.
		WakeLockUtil.lockOn(context);

		Bundle bundle = intent.getExtras();
		// There are no null checks: the intent must carry extras with an Alarm under "alarm".
		Alarm alarm = (Alarm) bundle.getSerializable("alarm");

		Log.d(TAG,"alarm getId = " + alarm.getId());		
		Log.d(TAG,"alarm getAlarmActive= " + alarm.getAlarmActive());
		Log.d(TAG,"alarm getAlarmTimeString = " + alarm.getAlarmTimeString());
		Log.d(TAG,"alarm getAlarmTitle = " + alarm.getAlarmTitle());
		Log.d(TAG,"alarm getRepeatDaysString = " + CalendarStringUtil.getRepeatDaysString(context, alarm.getRepeatDays()));
		Log.d(TAG,"alarm getRepeatTime = " + alarm.getRepeatTime());
		Log.d(TAG,"alarm getBellTitle = " + alarm.getBellTitle());
		Log.d(TAG,"alarm getBellType = " + alarm.getBellType());
		Log.d(TAG,"alarm getBellPath = " + alarm.getBellPath());
		Log.d(TAG,"alarm getAlarmVolume = " + alarm.getAlarmVolume());
		Log.d(TAG,"alarm getVibrateType = " + alarm.getVibrateType());
		Log.d(TAG,"alarm getAlarmInfo = " + alarm.getAlarmInfo());
		Log.d(TAG,"alarm getClockMode = " + alarm.getClockMode());
		
		// 2: YouTube bell
		if( alarm.getBellType() == AlarmCardConstants.BELL_TYPE_YOUTUBE){
			// A null bell title counts as non-empty here, because "".equals(null) is false.
			if (AlarmExceptionUtil.isNetworkConnected(context) 
					&& !"".equals(alarm.getBellTitle())) {
				Intent i = new Intent(context, YouTubeAlarmAlertActivity.class);
				i.putExtra("alarm", alarm);
				// Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else {
				// The YouTube path is saved before the bell path is replaced with the default, so
				// the fallback activity still receives it as "bell_path".
				String youTubePath = alarm.getBellPath();
				alarm.setBellPath(DefaultAlarmSetUtil.getDefaultAlarmBellPath(context));
				Intent i = new Intent(context, GeneralAlarmAlertActivity.class);
				i.putExtra("alarm", alarm);
				i.putExtra("bell_path", youTubePath );
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		// 3: video bell
		} else if (alarm.getBellType() == AlarmCardConstants.BELL_TYPE_VIDEO) {
			Intent i = new Intent(context, VideoAlarmAlertActivity.class);
			i.putExtra("alarm", alarm);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			Intent i = new Intent(context, GeneralAlarmAlertActivity.class);
			i.putExtra("alarm", alarm);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		
		WakeLockUtil.lockOff();
	}

}
