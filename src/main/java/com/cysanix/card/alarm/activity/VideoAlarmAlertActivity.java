/*
 * Shows an alarm as a full-screen video over the lock screen, playing the alarm's bell path at the
 * alarm's own music-stream volume and routing sound through the speakerphone once the video is
 * prepared. Touching the video opens a dialog whose choice either snoozes or stops. The video
 * finishing or the back key also takes the snooze path. Snoozing reschedules through the Alarm
 * when it has a repeat time, and otherwise falls to the stop path, which deactivates a one-shot
 * alarm in the database and broadcasts an add or remove request. onStop restores the volume saved
 * in onCreate and leaves speaker mode.
 */
package com.cysanix.card.alarm.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.VideoAlarmAlertDialog;
import com.cysanix.card.alarm.service.AlarmServiceBroadcastReciever;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.view.VideoFullView;

public class VideoAlarmAlertActivity extends Activity {

	private static final String TAG = "VideoAlarmAlertActivity";
	private Context mContext;
	private AudioManager mAudioManager;
	/**
	 * Music-stream volume saved before init overrides it, and written back in onStop.
	 */
	private int mOrigVolume;
	private String mVideoPath;

	private Alarm mAlarm;
	private VideoFullView mPlayerView;
	private PhoneStateListener mPhoneStateListener;

	/**
	 * Values the dialog reports in userSelected; any value other than VIDEO_ALARM_SNOOZE is
	 * handled as a stop.
	 */
	public final static int VIDEO_ALARM_SNOOZE = 1;
	public final static int VIDEO_ALARM_STOP = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 아래 속성을 추가해줘야 화면이 켜져 있으면서 잠금화면 위로 팝업 */
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.cv10_card_alarm_video_alert);

		mContext = this;

		/** Setting AudioManager */
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Must be read before init(), since init sets the stream to the alarm volume; reading it
		// later would save the alarm volume instead.
		mOrigVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		init(getIntent());

		/** 전화 리스너 셋팅 */
		TelephonyManager telephoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener only calls the superclass, so call-state changes trigger nothing here;
		// onDestroy unregisters it with LISTEN_NONE.
		mPhoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
			}

		};

		telephoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	private void init(Intent intent) {

		// The launching intent must carry an Alarm under the "alarm" extra; every later handler
		// reads mAlarm.
		mAlarm = (Alarm) intent.getExtras().getSerializable("alarm");
		mVideoPath = mAlarm.getBellPath();

		mPlayerView = (VideoFullView) findViewById(R.id.video_view);

		mPlayerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same repeat-time test as calculateSnooze, handed to the dialog as hasRepeatTime.
				final boolean hasRepeatTime = (mAlarm.getRepeatTime() > 0 ? true : false);

				VideoAlarmAlertDialog dialog = new VideoAlarmAlertDialog(mContext, mAlarm.getAlarmTitle(), mAlarm.getClockMode(), mAlarm.getAlarmInfo(), hasRepeatTime);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setYouTubeAlarmAlertDialogListener(new VideoAlarmAlertDialog.YouTubeAlarmAlertDialogListener() {
					@Override
					public void userSelected(int value) {
						Log.d(TAG, "value = " + value);

						if (value == VIDEO_ALARM_SNOOZE) {
							calculateSnooze();
						} else {
							callAlarmScheduleService();
							finish();
						}
					}
				});

				dialog.show();
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});

		mPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Speaker mode is switched on when playback is ready and off again in onCompletion
				// and onStop.
				setSpeakerMode(true);
			}
		});

		mPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				setSpeakerMode(false);
				// Reaching the end of the video counts as a snooze, not a stop.
				calculateSnooze();
			}
		});

		// Flag 0 changes the volume without showing any volume UI; it is set before playback
		// starts.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAlarm.getAlarmVolume(), 0);
		mPlayerView.setVideoPath(mVideoPath);
		mPlayerView.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop also runs when the screen is merely hidden, so the volume and audio mode are
		// restored even if the alarm was not answered.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOrigVolume, 0);
		setSpeakerMode(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// There is no return, so super.onKeyDown still runs after the snooze path has called
		// finish().
		case KeyEvent.KEYCODE_BACK:
			calculateSnooze();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void callAlarmScheduleService() {
		// The database deactivation is written before the broadcast is sent.
		inActiveAlarm();

		/** 알람 등록서비스 동작 */
		Intent alarmServiceIntent = new Intent(mContext, AlarmServiceBroadcastReciever.class);
		alarmServiceIntent.putExtra("alarm_id", mAlarm.getId());
		// An alarm with no repeat days is a one-shot and is sent as "alarm_remove"; any repeat day
		// makes it "alarm_add".
		alarmServiceIntent.putExtra("alarm_add_remove_type", (mAlarm.getRepeatDays().length == 0) ? "alarm_remove" : "alarm_add");
		sendBroadcast(alarmServiceIntent, null);
	}

	private void calculateSnooze() {
		// For example, a repeat time of 5 calls repeatSchedule and closes; a repeat time of 0 is
		// handled exactly like a stop.
		final boolean hasRepeatTime = (mAlarm.getRepeatTime() > 0 ? true : false);
		if (hasRepeatTime) {
			mAlarm.repeatSchedule(this);
			finish();
		} else {
			/** 알람 제거 서비스 동작 */
			callAlarmScheduleService();
			finish();
		}
	}
	
	private void setSpeakerMode(boolean isSpeakerMode) {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		if (isSpeakerMode) {
			// MODE_IN_CALL combined with speakerphone on; the false branch returns to MODE_NORMAL
			// with the speaker off.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		}
	}

	private void inActiveAlarm() {
		// Only one-shot alarms (no repeat days) are marked inactive; repeating alarms keep their
		// active flag.
		if (mAlarm.getRepeatDays().length == 0) {
			final AlarmCardPersister alarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext.getApplicationContext());
			/** 1회성 알람 DB 비활성화 */
			ContentValues values = new ContentValues();
			values.put("active", AlarmCardConstants.ALARM_INACTIVE);
			alarmCardPersister.updateAlarm(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardAlarmDatabaseField.CONTENT_URI, mAlarm.getId()), values);
		}
	}
}
