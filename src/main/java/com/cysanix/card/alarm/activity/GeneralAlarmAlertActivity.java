/*
 * Shows a full-screen alarm over the lock screen that plays the alarm's bell through a bound media
 * playback service, vibrates, or both, and shows a digital or analog clock refreshed once a
 * second. onCreate reads the Alarm from the intent in init and starts the one-second ticker.
 * onStart binds the service and starts playback one second later, and onStop stops playback,
 * unbinds and restores the music volume. The snooze button, back key, two-minute timeout and music
 * completion all end in calculateSnooze, while the stop buttons go through
 * callAlarmScheduleService. A phone-state listener silences the alarm on an incoming call and
 * restarts it when the line is idle.
 */
package com.cysanix.card.alarm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.player.IMediaPlaybackService;
import com.cysanix.card.alarm.player.IMediaPlaybackServiceCallback;
import com.cysanix.card.alarm.service.AlarmServiceBroadcastReciever;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.util.PlayerUtil;
import com.cysanix.card.alarm.view.AnalogClockView;

import java.util.Calendar;
import java.util.HashMap;

public class GeneralAlarmAlertActivity extends Activity{
	private static final String TAG = "GeneralAlarmAlertActivity";
	
	private Context mContext;
	
	/**
	 * Chooses the layout: only CLOCK_MODE_DIGITAL shows the digital views, and any other value,
	 * including the default 0 when no alarm was passed, shows the analog views.
	 */
	private int mClockMode;
	private int mAlarmInfo;
	/**
	 * VIBRATE_TYPE_ALARM or MIX binds the playback service in onStart, and VIBRATE or MIX gets the
	 * vibrator in init, so MIX both rings and vibrates.
	 */
	private int mVibrateType;
	/**
	 * DEFAULT and YOUTUBE bells snooze after the ticker's two-minute timeout, while MUSIC snoozes
	 * when the playback service reports completion.
	 */
	private int mBellType;
	private AudioManager mAudioManager;
	
	private Handler mHandler;
	private Vibrator mVibrator;
	private boolean mIsRunning; // Alarm Clock On
	/**
	 * Music stream volume captured in onCreate before startPlayback overwrites it with the alarm's
	 * volume; onStop writes it back.
	 */
	private int mOrigVolume;
	/**
	 * Counts ticker runs, one per second, so reaching 120 means two minutes of ringing.
	 */
	private int mTimerCount;
	
	/**
	 * Set only when onStart binds the service; onStop passes it to unbindFromService.
	 */
	private PlayerUtil.ServiceToken mToken;
	
	private Alarm mAlarm;
	/**
	 * The "bell_path" extra; when non-empty, calculateSnooze copies it into the alarm's bell path
	 * before rescheduling, so the snoozed alarm keeps that path.
	 */
	private String mYouTubePath;
	
	private AlarmFontManager mAlarmFontManager;
	private HashMap<String, Integer> mWeatherIconMapInGeneral = new HashMap<String, Integer>();
	
	// Media Player
	private IMediaPlaybackService mService = null;

	private PhoneStateListener mCallStateListener;

	// Digital Layout Component
	private LinearLayout mDigitalLayout;
	private ImageView mDigitalSnoozeIcon;
	private TextView mDigitalTitle;
	private TextView mDigitalCurrentDate;
	private TextView mDigitalCurrentTime;
	private TextView mDigitalAmPm;
	private TextView mDigitalSnooze;
	private TextView mDigitalStop;
	
	// Analog Layout Component
	private LinearLayout mAnalogLayout;

	private ImageView mAnalogSnoozeIcon;
	private TextView mAnalogCurrentDate;
	private AnalogClockView mAnalogClockView;
	private ImageView mAnalogBellIcon;
	private TextView mAnalogAmPm;
	private TextView mAnalogSnooze;
	private TextView mAnalogStop;
	
	/**
	 * Clock ticker that updates the date and time each second and reposts itself while mIsRunning
	 * is set. For example, on the 120th run with a DEFAULT bell, calculateSnooze clears
	 * mIsRunning. The post at the end of that run still happens, but the queued run then finds the
	 * flag false and stops.
	 */
	private Runnable mAlarmClockRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mIsRunning) {
				if (mBellType == AlarmCardConstants.BELL_TYPE_DEFAULT || mBellType == AlarmCardConstants.BELL_TYPE_YOUTUBE) {
					mTimerCount++;
					if (mTimerCount == 120) {
						Log.d(TAG, "two minutes completed");
						calculateSnooze();
					}
				}
				setDate();
				// Reposting every second keeps the loop alive; stopRepeatingTask removes the
				// pending post.
				mHandler.postDelayed(mAlarmClockRunnable, 1000);
			}
		}
	};
	
	/**
	 * Called by the playback service when the track ends. A MUSIC bell snoozes. Any other bell is
	 * reopened and played again, so a short tone loops until the timeout or a user action.
	 */
	private IMediaPlaybackServiceCallback mCallback = new IMediaPlaybackServiceCallback.Stub() {

		@Override
		public void onCompleted() throws RemoteException {
			if (mBellType == AlarmCardConstants.BELL_TYPE_MUSIC) {
				Log.d(TAG, "onCompleted");
				calculateSnooze();
			} else {
				startPlayback(mAlarm.getBellPath(), mAlarm.getAlarmVolume());
			}
		}
	};
	
	/**
	 * Tracks the binding to the playback service: registers mCallback on connect, and on
	 * disconnect unregisters it, clears mService and closes the alert.
	 */
	private ServiceConnection mOsc = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder obj) {
			// Registers the callback only on the first connection while mService is unset, so it
			// is not added twice.
			if (mService == null) {
				mService = IMediaPlaybackService.Stub.asInterface(obj);
				try {
					mService.registerCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mService != null) {
				try {
					mService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mService = null;
			GeneralAlarmAlertActivity.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets the alert appear over the lock screen, wake the display and keep it on while
		// ringing.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.cv10_card_alarm_general_alert);
		mContext = this;
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext.getApplicationContext());
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mOrigVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mTimerCount = 0;
		
		mHandler = new Handler();
		
		TelephonyManager telManager= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Must run before onStart, which reads mVibrateType and mAlarm set here.
		init(getIntent());
		
		// When a call ends (idle), playback restarts after one second; when a call rings, the bell
		// and vibration stop.
		mCallStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state)
				{
					case TelephonyManager.CALL_STATE_IDLE:
						Log.d(getClass().getSimpleName(), "Call State Idle");
						
						try {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									startPlayback(
											mAlarm.getBellPath(),
											mAlarm.getAlarmVolume());
								}
							}, 1000);
						} catch (IllegalStateException e) {
						}
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						Log.d(getClass().getSimpleName(), "Incoming call: "
								+ incomingNumber);
						
						try {
							stopPlayback();
						} catch (IllegalStateException e) {
						}
						break;
					default:
						break;
				} 
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Registered for call-state changes only; onDestroy unregisters with LISTEN_NONE.
		telManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// With VIBRATE_TYPE_VIBRATE alone nothing is bound, mService stays null, and startPlayback
		// only vibrates.
		if(mVibrateType == AlarmCardConstants.VIBRATE_TYPE_ALARM || mVibrateType == AlarmCardConstants.VIBRATE_TYPE_MIX){
			mToken = PlayerUtil.bindToService(this, mOsc);
		}
		registerReceiver();
		
		// The one-second delay gives the binding time to connect, because startPlayback skips
		// sound while mService is still null.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startPlayback(
						mAlarm.getBellPath(),
						mAlarm.getAlarmVolume());
			}
		}, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Stops sound, unbinds and drops mService so later calls don't use the old binder, then
		// restores the volume and normal audio mode.
		stopPlayback();
		PlayerUtil.unbindFromService(mToken);
		mService = null;
		
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOrigVolume, 0);
		setSpeakerMode(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts as snooze: sound stops, then calculateSnooze reschedules or, when repeat time
		// is 0, deactivates and finishes like stop.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopPlayback();
			calculateSnooze();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requires extras carrying a Serializable "alarm" under that key. mAlarm is read without a
	 * null check further down and in the playback paths.
	 */
	private void init(Intent intent) {
		Bundle bundle = intent.getExtras();
		mYouTubePath = bundle.getString("bell_path");
		mAlarm = (Alarm) bundle.getSerializable("alarm");
		
		if (mAlarm != null) {
			mClockMode = mAlarm.getClockMode();
			mAlarmInfo = mAlarm.getAlarmInfo();
			mVibrateType = mAlarm.getVibrateType();
			mBellType = mAlarm.getBellType();
		}
		Log.d(TAG, "mBellType = " + mBellType);
		Log.d(TAG, "mYouTubePath = " + mYouTubePath);

		mDigitalLayout = (LinearLayout)findViewById(R.id.general_alert_digital);
		mDigitalSnoozeIcon = (ImageView)findViewById(R.id.general_alarm_alert_snooze_icon_digital);
		mDigitalTitle = (TextView)findViewById(R.id.general_alarm_alert_title_digital);
		mDigitalCurrentDate = (TextView)findViewById(R.id.general_alarm_alert_date_digital);
		mDigitalCurrentTime = (TextView)findViewById(R.id.general_alarm_alert_time_digital);
		mDigitalAmPm = (TextView)findViewById(R.id.general_alarm_alert_ampm_digital);
		mDigitalSnooze = (TextView)findViewById(R.id.general_alarm_alert_snooze_digital);
		mDigitalStop = (TextView)findViewById(R.id.general_alarm_alert_stop_digital);
		
		mDigitalCurrentDate.setTypeface(mAlarmFontManager.getFontSkpGo());
		mDigitalCurrentTime.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mDigitalSnooze.setTypeface(mAlarmFontManager.getFontLatoBol());
		mDigitalStop.setTypeface(mAlarmFontManager.getFontLatoBol());
		
		if (mAlarm != null) {
			mDigitalTitle.setText(mAlarm.getAlarmTitle());
		}
		
		// Draws the snooze icon above views that overlap it in the same parent.
		mDigitalSnoozeIcon.bringToFront();
		mDigitalSnooze.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopPlayback();
				calculateSnooze();
			}
		});
		
		// Stop path: silence, halt the ticker, deactivate or reschedule through the receiver,
		// reset the speaker and close the alert.
		mDigitalStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopPlayback();
				stopRepeatingTask();
				callAlarmScheduleService();
				setSpeakerMode(false);
				finish();	
			}
		});	
		
		mAnalogLayout = (LinearLayout)findViewById(R.id.general_alert_analog);
		mAnalogSnoozeIcon = (ImageView)findViewById(R.id.general_alarm_alert_snooze_icon_analog);
		mAnalogCurrentDate = (TextView)findViewById(R.id.general_alarm_alert_upper_analog);
		mAnalogClockView = (AnalogClockView)findViewById(R.id.general_alarm_alert_middle_analog);
		mAnalogClockView.setPinDrawableType(0);
		mAnalogBellIcon = (ImageView)findViewById(R.id.general_alarm_alert_bottom_icon_analog);
		mAnalogAmPm = (TextView)findViewById(R.id.general_alarm_alert_bottom_analog);
		mAnalogSnooze = (TextView)findViewById(R.id.general_alarm_alert_snooze_analog);
		mAnalogStop = (TextView)findViewById(R.id.general_alarm_alert_stop_analog);
		
		mAnalogCurrentDate.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAnalogAmPm.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAnalogSnooze.setTypeface(mAlarmFontManager.getFontLatoBol());
		mAnalogStop.setTypeface(mAlarmFontManager.getFontLatoBol());
		
		mAnalogSnoozeIcon.bringToFront();
		mAnalogSnooze.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopPlayback();
				calculateSnooze();
			}
		});
		
		mAnalogStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopPlayback();
				stopRepeatingTask();
				callAlarmScheduleService();
				setSpeakerMode(false);
				finish();	
			}
		});
		
		if (mClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL) {
			mDigitalLayout.setVisibility(View.VISIBLE);
			mAnalogLayout.setVisibility(View.GONE);
		} else {
			mAnalogLayout.setVisibility(View.VISIBLE);
			mDigitalLayout.setVisibility(View.GONE);
		}
		
		// mVibrator stays null for other vibrate types, so startPlayback and stopPlayback skip
		// vibration.
		if (mVibrateType == AlarmCardConstants.VIBRATE_TYPE_VIBRATE || mVibrateType == AlarmCardConstants.VIBRATE_TYPE_MIX) {
			mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		}
		

		// The snooze buttons are shown only when the alarm has a repeat time greater than zero.
		boolean isSnooze = mAlarm.getRepeatTime() > 0;
		
		if (isSnooze) {
			mDigitalSnooze.setVisibility(View.VISIBLE);
			mAnalogSnooze.setVisibility(View.VISIBLE);
		} else {
			mDigitalSnooze.setVisibility(View.GONE);
			mAnalogSnooze.setVisibility(View.GONE);
		}
		
		// The first run is immediate, so the clock text is filled before the first one-second
		// delay.
		startRepeatingTask();
	}
	
	/**
	 * Builds the "date weekday" text from the current time. The digital view also gets the AM/PM
	 * time string, while the analog view gets the Calendar and is invalidated so it redraws its
	 * hands. Both views set the morning or afternoon label from Calendar.AM_PM.
	 */
	private void setDate() {
		Calendar calendar = Calendar.getInstance();
		StringBuffer dateStringBuffer = new StringBuffer();
		dateStringBuffer.append(CalendarStringUtil.getAlarmDateString(calendar));
		dateStringBuffer.append(" ");
		dateStringBuffer.append(CalendarStringUtil.getAlarmWeekDay(mContext, calendar));
		
		if (mClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL) {
			mDigitalCurrentDate.setText(dateStringBuffer.toString());
			mDigitalCurrentTime.setText(CalendarStringUtil.getAlarmTimeStringBaseAmPm(calendar));
			int amPm = calendar.get(Calendar.AM_PM);
			if (amPm == Calendar.AM) {
				mDigitalAmPm.setText(mContext.getResources().getString(R.string.alarm_time_morning));
			} else {
				mDigitalAmPm.setText(mContext.getResources().getString(R.string.alarm_time_afternoon));
			}
		} else {
			mAnalogCurrentDate.setText(dateStringBuffer.toString());
			mAnalogClockView.setCalendar(calendar);
			mAnalogClockView.invalidate();
			int amPm = calendar.get(Calendar.AM_PM);
			if (amPm == Calendar.AM) {
				mAnalogAmPm.setText(mContext.getResources().getString(R.string.alarm_time_morning));
			} else {
				mAnalogAmPm.setText(mContext.getResources().getString(R.string.alarm_time_afternoon));
			}
		}
	}
	
	/**
	 * Sets the music stream to mAlarm's volume, not the alarmVolume argument, which only goes to
	 * openFileBasedOnVolume. It stops whatever is playing with the speaker off, opens and plays
	 * the bell, and then turns the speaker on.
	 */
	private void startPlayback(String bellPath, int alarmVolume) {
		mAudioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC,
				mAlarm.getAlarmVolume(),
				0);
		
		try {
			if (mService != null) {
				mService.stop();
				setSpeakerMode(false);
				mService.openFileBasedOnVolume(bellPath, alarmVolume);
				mService.play();
				setSpeakerMode(true);
			}
			
			if (mVibrator != null) {
				// Pattern {0, 100, 1000} with repeat index 0 vibrates at once for 100 ms, pauses
				// 1000 ms, and loops from the start until cancel.
				mVibrator.vibrate(new long[] {0, 100, 1000}, 0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops service playback and vibration; each step is skipped when its service or vibrator is
	 * absent.
	 */
	private void stopPlayback() {
		Log.d(TAG, "stopPlayback");
		
		
		try {
			if (mService != null) {
				mService.stopBasedOnVolume();
			}
			if (mVibrator != null) {
				mVibrator.cancel();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void startRepeatingTask() {
		// The flag must be set before the first run, because the runnable does nothing while it is
		// false.
		mIsRunning = true;
		mAlarmClockRunnable.run();
	}
	
	private void stopRepeatingTask() {
		mIsRunning = false;
		mHandler.removeCallbacks(mAlarmClockRunnable);
	}
	
	/**
	 * Sends an ordered broadcast asking for current weather. The final result receiver only logs
	 * the temperature, sky states and location. getResultExtras(true) supplies an empty bundle
	 * when no receiver added any, so each value then logs as null.
	 */
	private void registerReceiver() {
		Intent intent = new Intent("com.cysanix.card.weather.action.REQUEST_CURRENT_WEATHER");
		mContext.sendOrderedBroadcast(intent,
				null,
				new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						Bundle extras = getResultExtras(true);
						String temperature = (String) extras.get("com.cysanix.card.weather.extra.TEMPERATURE");
						String skyStateK = (String) extras.get("com.cysanix.card.weather.extra.SKY_STATE_KOREAN");
						String skyStateE = (String) extras.get("com.cysanix.card.weather.extra.SKY_STATE_ENGLISH");
						String location = (String) extras.get("com.cysanix.card.weather.extra.LOCATION_NAME");
						
						Log.d(TAG, "temp = " + temperature);
						Log.d(TAG, "stateK = " + skyStateK);
						Log.d(TAG, "stateE = " + skyStateE);
						Log.d(TAG, "location = " + location);
					}
				},
				null,
				RESULT_OK,
				null,
				null);
	}
	
	/**
	 * Deactivates a one-off alarm in the database, then tells AlarmServiceBroadcastReciever to
	 * remove it, or to add it again when it has repeat days. For example, an alarm with no repeat
	 * days sends "alarm_remove".
	 */
	private void callAlarmScheduleService() {
		inActiveAlarm();
		Intent intent = new Intent(mContext, AlarmServiceBroadcastReciever.class);
		intent.putExtra("alarm_id", mAlarm.getId());
		intent.putExtra("alarm_add_remove_type", mAlarm.getRepeatDays().length == 0 ? "alarm_remove" : "alarm_add");
		sendBroadcast(intent, null);
	}
	
	/**
	 * Stops the ticker and applies any YouTube bell path to the alarm. With a repeat time above 0,
	 * for example 5, repeatSchedule registers the snooze; at 0 the alarm is handled like stop.
	 * Both branches close the activity.
	 */
	private void calculateSnooze() {
		stopRepeatingTask();
		if (mYouTubePath != null && !mYouTubePath.isEmpty()) {
			Log.d(TAG, "snooze check mYouTubePath = " + mYouTubePath);
			mAlarm.setBellPath(mYouTubePath);
		}

		boolean isSnooze = mAlarm.getRepeatTime() > 0;
		
		if (isSnooze) {
			mAlarm.repeatSchedule(this);
			finish();
		} else {
			callAlarmScheduleService();
			finish();
		}
		
	}

    /**
     * AudioManager와 Speaker 상태를 설정한다.
     */
    private void setSpeakerMode(boolean enabled) {
        // Enabled uses in-call mode with the loudspeaker forced on while the bell plays; disabled
        // returns to normal mode with the speakerphone off.
        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (enabled) {
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setSpeakerphoneOn(true);
        } else {
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(false);
        }
    }
	
	/**
	 * Writes active = ALARM_INACTIVE only for one-off alarms; repeating alarms keep their stored
	 * state. A null mAlarm writes nothing.
	 */
	private void inActiveAlarm() {
		
		if(mAlarm != null){
			boolean isSingleAlarm = (mAlarm.getRepeatDays().length == 0);
			if (isSingleAlarm) { // 반복 알람이 설정되어 있는지 여부, true: 반복 알람이 아님, 즉 비활성화시켜야함 
				AlarmCardPersister persister = AlarmCardPersister.getAlarmCardPersister(mContext.getApplicationContext());
				
				ContentValues cv = new ContentValues(); // 값을 담기 위해서 ContentValues 객체 생성
				cv.put("active", AlarmCardConstants.ALARM_INACTIVE);
				// Targets the single row whose id is appended to the alarm table's content URI.
				persister.updateAlarm(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardAlarmDatabaseField.CONTENT_URI, mAlarm.getId()), cv);
			}
		}
	}
}
