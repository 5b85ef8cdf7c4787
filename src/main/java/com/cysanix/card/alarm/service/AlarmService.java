/*
 * Keeps the AlarmManager schedule in step with the stored alarms. Each start command reads the
 * service type, an optional alarm id and an add/remove type. A quit command cancels every active
 * alarm and stops the service. With no target alarm, it schedules the earliest active alarm, or
 * cancels all and stops if there is none. With a target alarm, it either schedules or cancels that
 * alarm. The service cannot be bound.
 */
package com.cysanix.card.alarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.util.AlarmCardPersister;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AlarmService extends Service {
	private static final String TAG = "AlarmService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		super.onCreate();
	}

	/**
	 * Returns the active alarm with the earliest alarm time, or null if none is active. Because
	 * the TreeSet uses this comparator for equality, alarms with identical times collapse to one
	 * entry.
	 */
	private Alarm getNext() {
		Log.d(TAG, "getNext()");
		Alarm nextAlarm = null;
		Set<Alarm> alarmQueue = new TreeSet<Alarm>(new Comparator<Alarm>() {
			@Override
			public int compare(Alarm lhs, Alarm rhs) {
				long diff = lhs.getAlarmTime().getTimeInMillis() - rhs.getAlarmTime().getTimeInMillis();
				// Returns the sign of the long difference instead of casting it to int, so large
				// millisecond gaps cannot overflow into the wrong order.
				return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
			}
		});

		List<Alarm> alarmList = AlarmCardPersister.getAlarmCardPersister(getApplicationContext()).getAllAlarms();

		if(alarmList != null) {
			for(Alarm alarm:alarmList) {
				// 0: active
				if(alarm.getAlarmActive() == AlarmCardConstants.ALARM_ACTIVE) {
					Log.d(TAG, "alarm.getAlarmActive() : "+alarm.getId());
					alarmQueue.add(alarm);
				}
			}
		}

		if (alarmQueue.iterator().hasNext()) {
			Log.d(TAG, "alarmQueue.iterator().hasNext()");
			nextAlarm = alarmQueue.iterator().next();
		}

		return nextAlarm;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// -1 means "no specific alarm"; alarmAddRemoveType defaults to adding when the extra is
		// absent.
		int alarmId = -1;
		Alarm targetAlarm = null;
		String alarmAddRemoveType = "alarm_add";

		// The intent must carry extras, since getExtras() is dereferenced directly.
		String serviceType = intent.getExtras().getString("alarm_service_type");

		if(intent.hasExtra("alarm_id")){
			alarmId = intent.getExtras().getInt("alarm_id");			
			if(alarmId != -1){
			targetAlarm = AlarmCardPersister.getAlarmCardPersister(getApplicationContext()).getAlarm(alarmId);
			}
		}
		if(intent.hasExtra("alarm_add_remove_type")){
			alarmAddRemoveType = intent.getExtras().getString("alarm_add_remove_type");
		}

		Log.d(TAG, "alarmService serviceType = " + serviceType);
		Log.d(TAG, "alarmService startId = " + startId);

		if(serviceType != null && serviceType.equals("alarm_service_type_quit")){
			Log.d(TAG, "service quit startId:" + startId);
			cancelAlarmManagerAll();
			this.stopSelf(startId);
		}else if( targetAlarm == null){
			Alarm alarm = getNext();
			if (alarm != null) {
				Log.d(TAG, "alarm schdule id:" + alarm.getId());
				alarm.schedule(this);
			} else {
				cancelAlarmManagerAll();
				this.stopSelf(startId);
			}
		}else{
			Log.d(TAG, "alarm schdule id:" + targetAlarm.getId());
			// Any other value, including null, cancels the target alarm.
			if("alarm_add".equals(alarmAddRemoveType)) {
				targetAlarm.schedule(this);
			} else {
				cancelAlarmManager(alarmId);
			}
		}
		// If the process is killed, the service is not recreated until another start command
		// arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Matching ignores extras, so a blank Alarm is enough here. The cancel matches only if the
	 * alarm was scheduled with this receiver class and its id as the request code.
	 */
	private void cancelAlarmManager(int alarmId) {
		Log.d(TAG, "alarm cancel");

		Intent myIntent = new Intent(this, AlarmAlertBroadcastReciever.class);
		Alarm alarm = new Alarm();
		myIntent.putExtra("alarm", alarm);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
				alarmId, 
				myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = 
				(AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Cancels by the ids of currently active alarms only, so an alarm already marked inactive is
	 * skipped.
	 */
	private void cancelAlarmManagerAll() {
		Log.d(TAG, "alarm cancel all");
		Intent myIntent = new Intent(this, AlarmAlertBroadcastReciever.class);
		Alarm alarm = new Alarm();
		myIntent.putExtra("alarm", alarm);

		List<Alarm> alarmList = AlarmCardPersister.getAlarmCardPersister(getApplicationContext()).getAllAlarms();

		if(alarmList != null) {
			for(Alarm alarmExisted:alarmList) {
				// 0: active
				if(alarmExisted.getAlarmActive() == AlarmCardConstants.ALARM_ACTIVE) {
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
							alarmExisted.getId() , 
							myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

					AlarmManager alarmManager = 
							(AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

					alarmManager.cancel(pendingIntent);
				}
			}
		}
	}
}
