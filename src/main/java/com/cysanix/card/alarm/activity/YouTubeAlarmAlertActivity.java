/*
 * Shows a fired alarm full screen, even over the lock screen, and plays the alarm's YouTube video
 * in a chromeless player at the alarm's own volume. The Alarm comes from the launching intent. Its
 * bell path is used as the video id once the player view finishes initializing. Tapping the player
 * opens a dialog to snooze or stop. Snooze, video end and the back key all go through
 * calculateSnooze, and every path that ends the alarm finishes the activity. The music volume read
 * in onCreate is restored in onStop, and speakerphone mode is switched on while the video plays
 * and off on stop, end or error.
 */
package com.cysanix.card.alarm.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.VideoAlarmAlertDialog;
import com.cysanix.card.alarm.service.AlarmServiceBroadcastReciever;
import com.cysanix.card.alarm.util.AlarmCardPersister;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeAlarmAlertActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener,
		YouTubePlayer.PlayerStateChangeListener, View.OnClickListener {

	private final static String TAG = "YouTubeAlarmAlertActivity";

	/**
	 * Compared against the value the alert dialog reports; any value other than
	 * YOUTUBE_ALARM_SNOOZE is handled as a stop.
	 */
	public static final int YOUTUBE_ALARM_SNOOZE = 1;
	public static final int YOUTUBE_ALARM_STOP = 2;

	/**
	 * Passed to the recovery error dialog and matched again in onActivityResult to retry player
	 * initialization.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 41;

	private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

	private Context mContext;

	private Alarm mAlarm;
	private String mVideoId;

	private YouTubePlayerView mPlayerView;

	/**
	 * Music stream volume as it was before the alarm, restored in onStop.
	 */
	private int mOrigVolume;

	private AudioManager mAudioManager;

	private PhoneStateListener mPhoneStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the alert appear over the keyguard, wake the screen and keep it on while the video
		// plays.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.cv10_card_alarm_youtube_alert);
		mContext = this;
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Read before init so it holds the user's volume; the alarm volume is applied later in
		// onInitializationSuccess.
		mOrigVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		init(getIntent());

		TelephonyManager telManager = (TelephonyManager) mContext
				.getSystemService(TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
	}

	private void init(Intent intent) {
		// The intent must carry a Serializable Alarm under "alarm"; an intent without extras makes
		// getExtras() return null and throws here.
		mAlarm = (Alarm) intent.getExtras().getSerializable("alarm");
		// The bell path is handed to loadVideo unchanged, so it must already be a bare video id,
		// not a URL.
		mVideoId = mAlarm.getBellPath();
		mPlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
		mPlayerView.setOnClickListener(this);

		// Initialization is asynchronous; the result arrives in onInitializationSuccess or
		// onInitializationFailure.
		mPlayerView.initialize(YOUTUBE_API_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
		player.setPlayerStateChangeListener(this);
		// A restored player resumes its own state, so the volume change and the video load only
		// happen on a fresh start.
		if (!wasRestored) {
			// Flags of 0 change the volume without showing the system volume UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mAlarm.getAlarmVolume(), 0);
			player.loadVideo(mVideoId);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		setSpeakerMode(false);

		// The recovery dialog's outcome comes back through onActivityResult with
		// RECOVERY_DIALOG_REQUEST.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = String.format(
					"There was an error initializing the YouTubePlayer (%1$s)",
					errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization if user performed a recovery action
			getYouTubePlayerProvider().initialize(YOUTUBE_API_KEY,
					this);
		}
	}

	public YouTubePlayer.Provider getYouTubePlayerProvider() {
		return mPlayerView;
	}

	@Override
	public void onClick(View v) {
		// Any repeat time above 0 counts as repeating; this flag is passed to the dialog.
		boolean alarmRepeating = mAlarm.getRepeatTime() > 0 ? true
				: false;

		VideoAlarmAlertDialog dialog = new VideoAlarmAlertDialog(mContext,
				mAlarm.getAlarmTitle(), mAlarm.getClockMode(),
				mAlarm.getAlarmInfo(), alarmRepeating);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setYouTubeAlarmAlertDialogListener(new VideoAlarmAlertDialog.YouTubeAlarmAlertDialogListener() {

			@Override
			public void userSelected(int value) {
				Log.d(TAG, "value = " + value);
				// Snooze reschedules or stops depending on the repeat time, while any other choice
				// stops the alarm. Both paths end in finish().
				if (value == YOUTUBE_ALARM_SNOOZE)
					calculateSnooze();
				else {
					callAlarmScheduleService();
					finish();
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, not only on finish, so the user's volume comes back as soon as the
		// alert leaves the screen.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOrigVolume, 0);
		setSpeakerMode(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back snoozes and finishes the activity, then still passes the event to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			calculateSnooze();
		}

		return super.onKeyDown(keyCode, event);
	}

	private String getYouTubeVideoId(String youTubeUrl) {
		String videoId = null;
		if (youTubeUrl != null && youTubeUrl.length() > 0) {
			Uri videoUri = Uri.parse(youTubeUrl);
			videoId = videoUri.getQueryParameter("v");
			if (videoId == null) {
				videoId = parseYoutubeVideoId(youTubeUrl);
			}

		}
		return videoId;
	}

	private String parseYoutubeVideoId(String youTubeUrl) {
		String videoId = null;
		if (youTubeUrl != null && youTubeUrl.trim().length() > 0
				&& youTubeUrl.startsWith("http")) {

			String expression = "^.*((youtu.be"
					+ "\\/)"
					+ "|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
			CharSequence input = youTubeUrl;
			Pattern pattern = Pattern.compile(expression,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(input);
			if (matcher.matches()) {
				String groupIndex1 = matcher.group(7);
				if (groupIndex1 != null && groupIndex1.length() == 11)
					videoId = groupIndex1;
				else if (groupIndex1 != null && groupIndex1.length() == 10)
					videoId = "v" + groupIndex1;
			}
		}
		return videoId;
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoaded(String videoId) {
	}

	@Override
	public void onAdStarted() {
	}

	/**
	 * Playback has begun, so the audio is routed to the speakerphone.
	 */
	@Override
	public void onVideoStarted() {
		setSpeakerMode(true);
	}

	@Override
	public void onVideoEnded() {
		Log.d(TAG, "video Ended");
		// A finished video is treated the same as a snooze.
		setSpeakerMode(false);
		calculateSnooze();
	}

	@Override
	public void onError(YouTubePlayer.ErrorReason reason) {

		setSpeakerMode(false);

		// Videos that cannot be embedded are opened outside the app
		if (YouTubePlayer.ErrorReason.BLOCKED_FOR_APP.equals(reason)
				|| YouTubePlayer.ErrorReason.EMBEDDING_DISABLED.equals(reason)) {
			// The watch URL is rebuilt from the stored id so an outside app or browser can play
			// it.
			Uri uri = Uri.parse("http://www.youtube.com/watch?v=" + mVideoId);

			startVideoByWeb(uri);
		}
	}

	private void startVideoByWeb(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Marks a one-shot alarm inactive first, then broadcasts its id. The type is "alarm_remove"
	 * when it has no repeat days and "alarm_add" otherwise.
	 */
	private void callAlarmScheduleService() {
		inActiveAlarm();

		Intent intent = new Intent(mContext,
				AlarmServiceBroadcastReciever.class);
		intent.putExtra("alarm_id", mAlarm.getId());
		String alarm_add_remove_type = (mAlarm.getRepeatDays().length == 0) ? "alarm_remove"
				: "alarm_add";
		intent.putExtra("alarm_add_remove_type", alarm_add_remove_type);
		sendBroadcast(intent, null);
	}

	/**
	 * A repeat time above 0 reschedules the alarm through repeatSchedule; otherwise the alarm is
	 * handled exactly like a stop. Either way the activity finishes.
	 */
	private void calculateSnooze() {
		boolean isRepeating = (mAlarm.getRepeatTime() > 0) ? true
				: false;

		if (isRepeating) {
			mAlarm.repeatSchedule(this);
			finish();
		} else {
			callAlarmScheduleService();
			finish();
		}
	}

	/**
	 * On sets MODE_IN_CALL together with speakerphone; off returns to MODE_NORMAL with
	 * speakerphone off.
	 */
	private void setSpeakerMode(boolean on) {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		if (on) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(on);
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(on);
		}
	}

	private void inActiveAlarm() {
		// One-shot alarms are marked inactive once handled
		if (mAlarm.getRepeatDays().length == 0) {
			AlarmCardPersister alarmCardPersister = AlarmCardPersister
					.getAlarmCardPersister(mContext.getApplicationContext());
			ContentValues cv = new ContentValues();
			cv.put("active", AlarmCardConstants.ALARM_INACTIVE);
			// Updates only the row at CONTENT_URI/id, setting its "active" column to
			// ALARM_INACTIVE.
			alarmCardPersister.updateAlarm(
					ContentUris
							.withAppendedId(
									AlarmCardConstants.AlarmCardAlarmDatabaseField.CONTENT_URI,
									mAlarm.getId()), cv);
		}
	}
}
