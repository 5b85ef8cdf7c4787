/*
 * Shows a full-screen alarm dialog with a transparent background and either a digital or an analog
 * clock, redrawn once a second by a self-reposting handler task. The constructor stores the alarm
 * settings. onCreate inflates the layout, binds and styles the views in init(), starts the clock
 * loop, then sends an ordered broadcast whose result extras fill the weather views. The snooze and
 * stop buttons report 1 or 2 to the listener and then call dismiss(), which also stops the clock
 * loop.
 */
package com.cysanix.card.alarm.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.view.AnalogClockView;

import java.util.Calendar;
import java.util.HashMap;

public class VideoAlarmAlertDialog extends Dialog {

	private static final String TAG = "VideoAlarmAlertDialog";

	/**
	 * Must be set before any button can be tapped, because every click handler calls it without a
	 * null check.
	 */
	private YouTubeAlarmAlertDialogListener mListener;

	private Context mContext;

	/**
	 * Created in the constructor, so it posts the clock ticks to the looper of the thread that
	 * built the dialog.
	 */
	private Handler mHandler;

	private String mTitle;
	/**
	 * Only CLOCK_MODE_DIGITAL selects the digital layout; any other value shows the analog layout.
	 */
	private int mClockMode;
	private int mAlarmInfo;
	/**
	 * Decides whether the snooze buttons are shown at all.
	 */
	private boolean mHasRepeatTime;

	private AlarmFontManager mAlarmFontManager;

	// weather
	private HashMap<String, Integer> mWeatherIconMapInYoutube 
			= new HashMap<String, Integer>();

	private FrameLayout mWeatherLayout;
	private TextView mWeatherTemperature;
	private TextView mWeatherState;
	private TextView mWeatherLocation;
	private ImageView mWeatherIcon;

	// digital title 
	private LinearLayout mDigitalLayout;
	private ImageView mDigitalSnoozeIcon;
	private TextView mDigitalTitle;
	private TextView mDigitalCurrentDate;
	private TextView mDigitalCurrentTime;
	private TextView mDigitalSnooze;
	private TextView mDigitalStop;

	// analog title
	private FrameLayout mAnalogLayout;
	private ImageView mAnalogSnoozeIcon;
	private TextView mAnalogCurrentDate;
	private AnalogClockView mAnalogClockView;
	private ImageView mAnalogBellIcon;
	private TextView mAnalogAmPm;
	private TextView mAnalogSnooze;
	private TextView mAnalogStop;

	//Thread loop
	private boolean mIsRunning;

	/**
	 * Each tick redraws the clock and reposts itself 1000 ms later, so the loop runs until
	 * mIsRunning is cleared and the pending post is removed.
	 */
	private Runnable mAlarmClockRunnable = new Runnable(){

		public void run(){
			// Checked on every tick, so a run that still fires after stopRepeatingTask does not
			// post another one.
			if(mIsRunning){
				setDate();
				mHandler.postDelayed(mAlarmClockRunnable, 1000);
			}
		}
	};

	public VideoAlarmAlertDialog(Context context, String alarmTitle, 
			int clockMode, int alarmInfo, boolean hasRepeatTime) {
		super(context, R.style.youTubeAlertDialogTheme);

		this.mContext = context;
		this.mTitle = alarmTitle;
		this.mClockMode = clockMode;
		this.mAlarmInfo = alarmInfo;
		this.mHasRepeatTime = hasRepeatTime;

		// Get font manager
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext);

		// Get handler
		mHandler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because the window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		setContentView(R.layout.cv10_card_alarm_alert_dialog);

		// Has to run before the weather request, since the broadcast result writes into the
		// weather views that init() looks up.
		init();

		// Request the current weather
		registerReceiver();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Without this the handler would keep reposting and updating views of a dialog that is no
		// longer shown.
		stopRepeatingTask();
	}

	public void setYouTubeAlarmAlertDialogListener(YouTubeAlarmAlertDialogListener listener) {
		this.mListener = listener;
	}

	public static interface YouTubeAlarmAlertDialogListener {
		void userSelected(int selection);
	}

	// Set text and image to each Views
	private void init() {
		// weather
		mWeatherLayout = (FrameLayout) findViewById(R.id.alert_weather);
		mWeatherTemperature = (TextView) findViewById(R.id.alarm_alert_weather_temperature);
		mWeatherState = (TextView) findViewById(R.id.alarm_alert_weather_info);
		mWeatherLocation = (TextView) findViewById(R.id.alarm_alert_location_info);
		mWeatherIcon = (ImageView) findViewById(R.id.alarm_alert_weather_icon);

		mWeatherTemperature.setTypeface(mAlarmFontManager.getFontLatoLight());
		mWeatherState.setTypeface(mAlarmFontManager.getFontSkpGo());
		mWeatherLocation.setTypeface(mAlarmFontManager.getFontSkpGo());

		// digital
		mDigitalLayout = (LinearLayout) findViewById(R.id.alarm_alert_digital);
		mDigitalSnoozeIcon = (ImageView) findViewById(R.id.alarm_alert_snooze_icon_digital);
		mDigitalTitle = (TextView) findViewById(R.id.alarm_alert_title_digital);
		mDigitalCurrentDate = (TextView) findViewById(R.id.alarm_alert_date_digital);
		mDigitalCurrentTime = (TextView) findViewById(R.id.alarm_alert_time_digital);
		mDigitalSnooze = (TextView) findViewById(R.id.alarm_alert_snooze_digital);
		mDigitalStop = (TextView) findViewById(R.id.alarm_alert_stop_digital);

		mDigitalCurrentDate.setTypeface(mAlarmFontManager.getFontSkpGo());
		mDigitalCurrentTime.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mDigitalSnooze.setTypeface(mAlarmFontManager.getFontLatoBol());
		mDigitalStop.setTypeface(mAlarmFontManager.getFontLatoBol());

		mDigitalSnoozeIcon.bringToFront();

		mDigitalSnooze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 means snooze; the same code is sent by the analog snooze button.
				mListener.userSelected(1);
				dismiss();
			}
		});

		mDigitalStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 2 means stop; the analog stop button sends the same code.
				mListener.userSelected(2);
				dismiss();
			}
		});

		// analog
		mAnalogLayout = (FrameLayout) findViewById(R.id.alarm_alert_analog);
		mAnalogSnoozeIcon = (ImageView) findViewById(R.id.alarm_alert_snooze_icon_analog);
		mAnalogCurrentDate = (TextView) findViewById(R.id.alarm_alert_upper_analog);
		mAnalogClockView = (AnalogClockView) findViewById(R.id.alarm_alert_middle_analog);
		mAnalogClockView.setPinDrawableType(0);
		mAnalogBellIcon = (ImageView) findViewById(R.id.alarm_alert_bottom_icon_analog);
		mAnalogAmPm = (TextView) findViewById(R.id.alarm_alert_bottom_analog);
		mAnalogSnooze = (TextView) findViewById(R.id.alarm_alert_snooze_analog);
		mAnalogStop = (TextView) findViewById(R.id.alarm_alert_stop_analog);

		mAnalogCurrentDate.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAnalogAmPm.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAnalogSnooze.setTypeface(mAlarmFontManager.getFontLatoBol());
		mAnalogStop.setTypeface(mAlarmFontManager.getFontLatoBol());

		mAnalogSnoozeIcon.bringToFront();

		mAnalogSnooze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.userSelected(1);
				dismiss();
			}
		});

		mAnalogStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.userSelected(2);
				dismiss();
			}
		});

		// hide or show clock layout depend on @mClockMode
		if(mClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL) {
			// Only one clock layout is visible, and setDate updates only the views of that mode.
			mDigitalLayout.setVisibility(View.VISIBLE);
			mAnalogLayout.setVisibility(View.GONE);
		} else {
			mAnalogLayout.setVisibility(View.VISIBLE);
			mDigitalLayout.setVisibility(View.GONE);
		}

		// hide weather
		mWeatherLayout.setVisibility(View.GONE);

		// visible or GONE class=btn_alarm_snooze depend on @mHasRepeatTime
		if(mHasRepeatTime) {
			mDigitalSnooze.setVisibility(View.VISIBLE);
			mAnalogSnooze.setVisibility(View.VISIBLE);
		} else {
			mDigitalSnooze.setVisibility(View.GONE);
			mAnalogSnooze.setVisibility(View.GONE);
		}

		// Start Clock
		startRepeatingTask();
	}

	/**
	 * Builds the date line as the date string, a space, then the weekday, and writes the time into
	 * whichever clock mode is active.
	 */
	private void setDate() {
		Calendar current = Calendar.getInstance();
		StringBuffer dateString = new StringBuffer();

		dateString.append(CalendarStringUtil.getAlarmDateString(current));
		dateString.append(" ");
		dateString.append(CalendarStringUtil.getAlarmWeekDay(mContext, current));

		// Digital
		if(mClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL) {
			mDigitalTitle.setText(mTitle);
			mDigitalCurrentDate.setText(dateString.toString());
			mDigitalCurrentTime.setText(CalendarStringUtil.getAlarmTimeStringBaseAmPm(current));
		} else {
			// Analog
			mAnalogCurrentDate.setText(dateString.toString());
			mAnalogClockView.setCalendar(current);
			// setCalendar alone does not redraw the view, so invalidate forces the hands to move
			// on each tick.
			mAnalogClockView.invalidate();

			// Analog bottom AM PM TextView
			int amPmInfo = current.get(Calendar.AM_PM);
			// Calendar.AM selects the morning label; PM, the only other value, selects the
			// afternoon label.
			if(amPmInfo == Calendar.AM) {
				mAnalogAmPm.setText(mContext.getResources().getString(R.string.alarm_time_morning));
			} else {
				mAnalogAmPm.setText(mContext.getResources().getString(R.string.alarm_time_afternoon));
			}
		}
	}

	private void startRepeatingTask(){
		mIsRunning = true;
		// Calls run() directly rather than posting it, so the first update happens synchronously
		// inside init().
		mAlarmClockRunnable.run();
	}

	private void stopRepeatingTask() {
		mIsRunning = false;
		mHandler.removeCallbacks(mAlarmClockRunnable);
	}

	/**
	 * @brief Send an ordered broadcast requesting the current weather and receive the result
	 */
	private void registerReceiver() {
		// The receiver given below is the final result receiver, so it runs after every other
		// receiver and reads the result extras they set.
		Intent i = new Intent("com.cysanix.card.weather.action" +
				".REQUEST_CURRENT_WEATHER");

		// A null scheduler runs the result receiver on the context's main thread. The broadcast
		// starts with RESULT_OK and no initial data or extras.
		mContext.sendOrderedBroadcast(i, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Passing true returns an empty bundle when no receiver set any extras, so each
				// lookup below then yields null.
				Bundle extra = getResultExtras(true);
				String temperature = 
						(String) extra.get("com.cysanix.card.weather.extra.TEMPERATURE");
				String skyStateKor = (String) extra
						.get("com.cysanix.card.weather.extra.SKY_STATE_KOREAN");
				String skyStateEng = (String) extra
						.get("com.cysanix.card.weather.extra.SKY_STATE_ENGLISH");
				String locationName = (String) extra
						.get("com.cysanix.card.weather.extra.LOCATION_NAME");

				Log.d(TAG, "temp = " + temperature);
				Log.d(TAG, "stateK = " + skyStateKor);
				Log.d(TAG, "stateE = " + skyStateEng);
				Log.d(TAG, "location = " + locationName);

				setAlarmWeatherInfo(temperature, skyStateEng, skyStateKor,locationName);
			}
		}, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * @brief Broadcast receive method, After receiving the date necessary for the Weather information.
	 */
	private void setAlarmWeatherInfo(String temp, String skyStateEng, String skyStateKor, String locationName) {
		// Each value overwrites its view only when it is present, so a missing value leaves the
		// view's existing text in place.
		if (temp != null) {
			mWeatherTemperature.setText(temp);
		}

		// Joins the two sky states, for example "Cloudy" and "X" give "Cloudy /  X"; if only one
		// is present it is used alone; if both are null the state view is left unchanged.
		StringBuffer weatherInfo = new StringBuffer();
		if (skyStateEng != null) {
			weatherInfo.append(skyStateEng);
		}

		if (skyStateKor != null) {
			if (skyStateEng != null)
				weatherInfo.append(" /  ");

			weatherInfo.append(skyStateKor);
		}

		if (!weatherInfo.toString().equals("")) {
			mWeatherState.setText(weatherInfo.toString());
		}

		if (locationName != null) {
			mWeatherLocation.setText(locationName);
		}

		// The icon changes only when the English sky state is a key in the map.
		if (mWeatherIconMapInYoutube.containsKey(skyStateEng)) {
			int idx = mWeatherIconMapInYoutube.get(skyStateEng);
			mWeatherIcon.setImageDrawable(mContext.getResources().getDrawable(idx));
		}
	}
}
