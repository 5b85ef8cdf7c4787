/*
 * Drives a square home-screen mini card that shows a clock for the selected city, or the device
 * zone when none is selected, and the next active alarm. onCreateView inflates the layout and init
 * binds views, fonts and click handlers, then runs two runnables that the host hands in
 * beforehand. setAlarmClock is the redraw entry point: it picks digital or analog, day or night
 * styling, and for the device's own zone shows the earliest active alarm, while for another zone
 * it shows the day and time offset. onAttach and onDetach send broadcasts to
 * AlarmServiceBroadcastReciever and stop the handler callbacks, and onDestroy drops every view
 * reference.
 */
package com.cysanix.card.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.card.alarm.controller.ClockUIDataController;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.service.AlarmServiceBroadcastReciever;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.util.LocaleUtil;
import com.cysanix.card.alarm.util.TimeUtil;
import com.cysanix.card.alarm.view.AnalogClockView;
import com.cysanix.cfw.MiniCard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A MiniCard whose view fields are valid only between onCreateView and onDestroy, and whose
 * Activity is valid only between onAttach and onDestroy.
 */
public class AlarmMiniCardSquare extends MiniCard {
	private static final String TAG = "AlarmMiniCardSquare";

	private AlarmCardPersister mAlarmCardPersister;

	/**
	 * Set in onAttach and used to send the service broadcasts and to reach the application context
	 * in getNext, so both need the card to be attached first.
	 */
	private Activity mActivity;

	private RelativeLayout mBackgroundLayout;
	private FrameLayout mHomeAlarmClockAnalogView;
	private TextView mHomeAlarmDigitalCityName;
	private TextView mHomeAlarmAnalogCityName;
	private TextView mHomeAlarmDigitalToday;
	private TextView mHomeAlarmDigitalTimeBottom;
	private TextView mHomeAlarmAnalogTimeBottomOtherCity;
	private TextView mHomeAlarmDigitalClockTimeHour;
	private TextView mHomeAlarmDigitalClockTimeDot;
	private TextView mHomeAlarmDigitalClockTimeMin;
	private TextView mHomeAlarmDigitalBottomDay;
	private TextView mHomeAlarmAnalogTimeBottomCurrentCity;
	private TextView mHomeAnalogClock12Hour;
	private TextView mHomeAnalogClock3Hour;
	private TextView mHomeAnalogClock6Hour;
	private TextView mHomeAnalogClock9Hour;

	private RelativeLayout mHomeDigitalClockLayout;
	private RelativeLayout mHomeAnalogClockLayout;
	private AnalogClockView mHomeAnalogClockView;

	private AlarmCardContext mAlarmCardContext = null;

	private ImageView mHomeAlarmDigitalBellIcon;
	private ImageView mHomeAlarmAnalogBellIconCurrentCity;

	private LinearLayout mHomeAlarmDigitalBottomLayout;
	private RelativeLayout mHomeAlarmAnalogBottomLayout;

	private ClockUIDataController mClockUIDataController;

	/**
	 * Set to true when the repeating task starts and false when it stops; other code can read it
	 * through isRunning.
	 */
	private boolean mIsRunning;
	private ViewGroup mRootLayout = null;

	/**
	 * The handler and runnable come from setAlarmClockMiniCardRunnable; init runs the runnable
	 * directly and onDetach removes its pending posts from this handler.
	 */
	private Handler mAlarmClockMiniCardHandler;
	private Runnable mAlarmClockMiniCardRunnable;

	/**
	 * Supplied through setSearchWorldClockInfoMinicardEnableRunnable and handled the same way as
	 * the pair above.
	 */
	private Handler mSearchWorldClockInfoMinicardEnableHandler;
	private Runnable mSearchWorldClockInfoMinicardEnableRunnable;
	private AlarmFontManager mAlarmFontManager;

	/**
	 * Last clock mode recorded by setAlarmClock; -1 means no mode has been recorded yet.
	 */
	private int mClockMode = -1;

	/**
	 * Keeps the card context, which holds the selected world-clock city and the full card, and
	 * builds the controller used for time-zone offsets and date text.
	 */
	public AlarmMiniCardSquare(AlarmCardContext sampleCardContext) {
		super(sampleCardContext);

		mAlarmCardContext = sampleCardContext;

		mAlarmCardPersister = AlarmCardPersister
				.getAlarmCardPersister(mContext);
		mClockUIDataController = new ClockUIDataController();
	}

	public int getCardLayout() {
		return R.layout.cv10_card_alarm_mini_card_sqaure;
	}

	public void update() {
		Log.d(TAG, "update()");
	}

	/**
	 * The view from super.onCreateView is kept as mRootLayout, and the font manager is fetched
	 * before init because init applies typefaces right away.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");

		mRootLayout = (ViewGroup) super.onCreateView(inflater, container,
				savedInstanceState);
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext);

		init();

		return mRootLayout;
	}

	/**
	 * Finds every view by id, sets fonts and click listeners, then starts both runnables. Both
	 * runnables must already be set, because their run methods are called here without a null
	 * check.
	 */
	private void init() {

		mBackgroundLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.mini_card_sqaure_layout);

		mHomeAlarmClockAnalogView = (FrameLayout) mRootLayout
				.findViewById(R.id.home_alarm_clock_analog_view);
		mHomeAlarmDigitalBottomLayout = (LinearLayout) mRootLayout
				.findViewById(R.id.home_alarm_digital_timer_bottom_layout);
		mHomeAlarmAnalogBottomLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.home_alarm_analog_timer_bottom_layout);

		mHomeAlarmDigitalCityName = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_digital_city_name);
		mHomeAlarmAnalogCityName = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_analog_city_name);
		mHomeAlarmDigitalToday = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_digital_today);

		mHomeAlarmDigitalClockTimeHour = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_digital_timer_middle_hour);
		mHomeAlarmDigitalClockTimeDot = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_digital_timer_middle_dot);
		mHomeAlarmDigitalClockTimeMin = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_digital_timer_middle_min);
		mHomeDigitalClockLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.home_alarm_clock_digital_layout);
		mHomeAnalogClockLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.home_alarm_clock_analog_layout);
		mHomeAnalogClockView = (AnalogClockView) mRootLayout
				.findViewById(R.id.home_alarm_clock_analogClockView);
		mHomeAlarmDigitalBellIcon = (ImageView) mRootLayout
				.findViewById(R.id.home_alarm_digital_timer_bottom_icon);
		mHomeAlarmDigitalBottomDay = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_digital_timer_bottom_day);
		mHomeAlarmDigitalTimeBottom = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_digital_time_bottom);
		mHomeAlarmAnalogBellIconCurrentCity = (ImageView) mRootLayout
				.findViewById(R.id.home_alarm_analog_timer_bottom_icon_current_city);
		mHomeAlarmAnalogTimeBottomOtherCity = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_analog_time_bottom_other_city);
		mHomeAlarmAnalogTimeBottomCurrentCity = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_analog_time_bottom_current_city);
		mHomeAnalogClock12Hour = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_analog_12_hour);
		mHomeAnalogClock3Hour = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_analog_3_hour);
		mHomeAnalogClock6Hour = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_analog_6_hour);
		mHomeAnalogClock9Hour = (TextView) mRootLayout
				.findViewById(R.id.home_alarm_clock_analog_9_hour);

		mHomeAlarmDigitalCityName.setTypeface(mAlarmFontManager.getFontSkpGo());
		mHomeAlarmAnalogCityName.setTypeface(mAlarmFontManager.getFontSkpGo());
		mHomeAlarmDigitalClockTimeHour.setTypeface(mAlarmFontManager
				.getFontLatoReguler());
		mHomeAlarmDigitalClockTimeDot.setTypeface(mAlarmFontManager
				.getFontLatoReguler());
		mHomeAlarmDigitalClockTimeMin.setTypeface(mAlarmFontManager
				.getFontLatoReguler());
		mHomeAlarmDigitalTimeBottom.setTypeface(mAlarmFontManager
				.getFontSkpGo());
		mHomeAlarmAnalogTimeBottomOtherCity.setTypeface(mAlarmFontManager
				.getFontSkpGo());
		mHomeAlarmAnalogTimeBottomCurrentCity.setTypeface(mAlarmFontManager
				.getFontSkpGo());

		// A tap on the card body always opens the full card with alarm mode off.
		mBackgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback callback = getCallback();
				callback.onShowFullCard(mAlarmCardContext);

				((AlarmFullCard) mAlarmCardContext.getFullCard())
						.setAlarmMode(false);
			}
		});

		// A tap on the bottom strip opens the full card in alarm mode only when the shown city is
		// the device's own zone, where the strip lists the next alarm; for another city it opens
		// with alarm mode off.
		mHomeAlarmDigitalBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback callback = getCallback();
				callback.onShowFullCard(mAlarmCardContext);

				if (isCurrentCity()) {
					((AlarmFullCard) mAlarmCardContext.getFullCard())
							.setAlarmMode(true);
				} else {
					((AlarmFullCard) mAlarmCardContext.getFullCard())
							.setAlarmMode(false);
				}
			}
		});

		// Same rule as the digital bottom strip, applied to the analog layout.
		mHomeAlarmAnalogBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback callback = getCallback();
				callback.onShowFullCard(mAlarmCardContext);

				if (isCurrentCity()) {
					((AlarmFullCard) mAlarmCardContext.getFullCard())
							.setAlarmMode(true);
				} else {
					((AlarmFullCard) mAlarmCardContext.getFullCard())
							.setAlarmMode(false);
				}
			}
		});

		// Both runnables run synchronously on the calling thread, once, before onCreateView
		// returns.
		startSearchWorldClockMinicardEnable();
		startRepeatingTask();
	}

	/**
	 * Must be called before onCreateView, since init runs the runnable and onDetach removes its
	 * callbacks from the handler.
	 */
	public void setAlarmClockMiniCardRunnable(
			Handler alarmClockMiniCardHandler,
			Runnable alarmClockMiniCardRunnable) {
		mAlarmClockMiniCardHandler = alarmClockMiniCardHandler;
		mAlarmClockMiniCardRunnable = alarmClockMiniCardRunnable;
	}

	/**
	 * Must be called before onCreateView for the same reason as setAlarmClockMiniCardRunnable.
	 */
	public void setSearchWorldClockInfoMinicardEnableRunnable(
			Handler searchWorldClockInfoMinicardEnableHandler,
			Runnable searchWorldClockInfoMinicardEnableRunnable) {
		mSearchWorldClockInfoMinicardEnableHandler = searchWorldClockInfoMinicardEnableHandler;
		mSearchWorldClockInfoMinicardEnableRunnable = searchWorldClockInfoMinicardEnableRunnable;
	}

	/**
	 * Refreshes the whole card for the requested mode. It needs the views bound by init, so it
	 * works only between onCreateView and onDestroy.
	 */
	public void setAlarmClock(boolean isDigitalMode) {

		setLocation();

		// Stays 0 when no city is selected, so the clock then shows the device's local time.
		int diffMinute = 0;
		Calendar calendar = Calendar.getInstance();

		// The controller receives the selected city's zone id, summer-time flag and GMT offset
		// along with this calendar and returns a minute difference. The same calendar is then read
		// for the hour and passed to the mode method.
		if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null) {
			diffMinute = mClockUIDataController
					.getDiffMinuteWithSetCalendar(mAlarmCardContext
							.getWorldClockInfoMinicardEnalble().getTimezoneId(),
							mAlarmCardContext
									.getWorldClockInfoMinicardEnalble()
									.getSummerTimeEnable(), mAlarmCardContext
									.getWorldClockInfoMinicardEnalble()
									.getGmtDiff(), calendar, null);
		} else {
			Log.d(TAG, "mAlarmCardContext.getWorldClockInfoMinicardEnalble() is NULL");
		}

		// The hour from 0 to 23 picks day or night styling through TimeUtil.isDayTime.
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

		if (isDigitalMode) {
			setAlarmClockDigitalMode(hourOfDay, calendar, diffMinute);
		} else {
			setAlarmClockAnalogMode(hourOfDay, calendar, diffMinute);
		}

		// Shows one clock layout and hides the other before the root is invalidated.
		changeClockMode(isDigitalMode);

		// The root is invalidated when no mode has been recorded yet or when the requested mode
		// differs from the recorded one. In that second case the new mode is recorded, so a repeat
		// call in the same mode skips the invalidate.
		if (mClockMode == -1) {
			mRootLayout.invalidate();
		} else if (mClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL && !isDigitalMode) {
			mRootLayout.invalidate();

			mClockMode = AlarmCardConstants.CLOCK_MODE_ANALOG;
		} else if (mClockMode == AlarmCardConstants.CLOCK_MODE_ANALOG && isDigitalMode) {
			mRootLayout.invalidate();

			mClockMode = AlarmCardConstants.CLOCK_MODE_DIGITAL;
		}
	}

	/**
	 * Fills the digital layout. Day or night picks the background, text colours and bell icon;
	 * then the time is written, and the bottom strip shows either the next alarm or the date and
	 * time offset for another city.
	 */
	private void setAlarmClockDigitalMode(int hourOfDay, Calendar calendar,
			int diffMinute) {
		// Both branches set the same group of views, so whichever style was shown before is fully
		// overwritten on each refresh.
		if (TimeUtil.isDayTime(hourOfDay)) {
			Log.d(TAG, "DigitalMode : isDayTime TRUE");
			mBackgroundLayout.setBackgroundResource(R.drawable.cp_mini_card_bg);
			mHomeAlarmDigitalCityName.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
			mHomeAlarmDigitalClockTimeHour.setTextColor(mContext
					.getResources().getColor(R.color.alarm_default_text));
			mHomeAlarmDigitalClockTimeDot.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
			mHomeAlarmDigitalClockTimeMin.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
			mHomeAlarmDigitalToday.setTextColor(mContext
					.getResources()
					.getColor(R.color.alarm_digital_clock_today_daytime));
			mHomeAlarmDigitalTimeBottom
					.setTextColor(mContext.getResources().getColor(
							R.color.alarm_digital_clock_alarm_time_daytime));
			mHomeAlarmDigitalBellIcon.setImageResource(R.drawable.icon_alarm_01);

		} else {
			Log.d(TAG, "DigitalMode : isDayTime FALSE");
			mBackgroundLayout
					.setBackgroundResource(R.drawable.cp_mini_card_dark_bg);
			mHomeAlarmDigitalCityName.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAlarmDigitalClockTimeHour.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAlarmDigitalClockTimeDot.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAlarmDigitalClockTimeMin.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAlarmDigitalToday.setTextColor(mContext
					.getResources()
					.getColor(R.color.alarm_digital_clock_today_night));
			mHomeAlarmDigitalTimeBottom
					.setTextColor(mContext.getResources().getColor(
							R.color.alarm_digital_clock_alarm_time_night));
			mHomeAlarmDigitalBellIcon.setImageResource(R.drawable.icon_alarm_02);
		}

		// The formatted time is split on ':' into hour and minute. The string must hold at least
		// one colon, or reading index 1 throws.
		String[] timeArray = CalendarStringUtil
				.getAlarmTimeStringBaseAmPm(calendar).split(":");
		Log.d(TAG, timeArray[0] + ":" + timeArray[1]);
		mHomeAlarmDigitalClockTimeHour.setText(timeArray[0]);
		mHomeAlarmDigitalClockTimeMin.setText(timeArray[1]);

		// For the device's own zone, the today label and bell are shown and the day-difference
		// text is hidden. For other cities it is the reverse.
		if (isCurrentCity()) {
			mHomeAlarmDigitalToday.setVisibility(View.VISIBLE);
			mHomeAlarmDigitalBellIcon.setVisibility(View.VISIBLE);
			mHomeAlarmDigitalBottomDay.setVisibility(View.GONE);

			// Null means no stored alarm is active.
			Alarm alarm = getNext();

			if (alarm == null) {
				mHomeAlarmDigitalTimeBottom.setText(mContext
						.getString(R.string.alarm_empty));
			} else {
				Calendar alarmCalendar = alarm.getAlarmTime();
				String strAmPm;

				// The morning or afternoon word comes from the alarm's AM_PM field, not from the
				// card's current time.
				if (alarmCalendar.get(Calendar.AM_PM) == Calendar.AM) {
					strAmPm = mContext.getResources().getString(
							R.string.alarm_time_morning);
				} else {
					strAmPm = mContext.getResources().getString(
							R.string.alarm_time_afternoon);
				}

				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an
				// index from 0 to 6 into RepeatDays.values(). The short weekday name, the am/pm
				// word and the time fill the description format.
				mHomeAlarmDigitalTimeBottom.setText(mContext.getString(
						R.string.alarm_time_description,
						getRepeatDaysResString(mContext, Alarm.RepeatDays
								.values()[alarmCalendar
										.get(Calendar.DAY_OF_WEEK) - 1]),
						strAmPm, CalendarStringUtil

						.getAlarmTimeStringBaseAmPm(alarmCalendar)));

			}
		} else {
			mHomeAlarmDigitalToday.setVisibility(View.GONE);
			mHomeAlarmDigitalBellIcon.setVisibility(View.GONE);
			mHomeAlarmDigitalBottomDay.setVisibility(View.VISIBLE);

			// A fresh device-time calendar to compare against the shown city's calendar.
			Calendar currentCalendar = Calendar.getInstance();
			int diffDate = 0;
			// The first nonzero difference among year, month and day of month decides, as device
			// date minus shown city date. For example, a device on the 3rd and a city on the 2nd
			// in the same month give 1. Zero is passed when all three match.
			diffDate = currentCalendar.get(Calendar.YEAR)
					- calendar.get(Calendar.YEAR);

			if (diffDate == 0) {
				diffDate = currentCalendar.get(Calendar.MONTH)
						- calendar.get(Calendar.MONTH);
			}

			if (diffDate == 0) {
				diffDate = currentCalendar.get(Calendar.DAY_OF_MONTH)
						- calendar.get(Calendar.DAY_OF_MONTH);
			}

			// TimeUtil turns the signed difference into the day label shown in the bottom strip.
			mHomeAlarmDigitalBottomDay.setText(TimeUtil.getDiffDay(mContext,
					diffDate));

			// The controller writes the date and time text for the city into the bottom time view.
			// The null arguments leave its other target views unset.
			mClockUIDataController.setDateTimeData(mContext, null, null,
					mHomeAlarmDigitalTimeBottom, calendar, diffMinute, null);

			// The day label is already shown in its own view, so its text plus ", " is removed
			// from the front part. For example, a text of "X, Y" with a day label of "X" becomes
			// "Y". If the pattern is absent, the text stays unchanged.
			String onlyDiffTime = mHomeAlarmDigitalTimeBottom.getText()
					.toString()
					.replace(mHomeAlarmDigitalBottomDay.getText() + ", ", "");
			mHomeAlarmDigitalTimeBottom.setText(onlyDiffTime);
		}
	}

	/**
	 * Fills the analog layout. The card background is cleared and the dial itself carries the day
	 * or night image, the hour numerals switch colour, and the bottom strip follows the same
	 * current-city rule as digital mode.
	 */
	private void setAlarmClockAnalogMode(int hourOfDay, Calendar calendar,
			int diffMinute) {
		if (TimeUtil.isDayTime(hourOfDay)) {
			Log.d(TAG, "AnalogMode : isDayTime TRUE");
			// Both branches clear the card background, since a digital refresh may have set one
			// and here the dial image carries the look.
			mBackgroundLayout.setBackground(null);
			mHomeAlarmClockAnalogView
					.setBackgroundResource(R.drawable.analog_s_daytime_clock_bg);

			mHomeAnalogClock12Hour.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
			mHomeAnalogClock3Hour.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
			mHomeAnalogClock6Hour.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
			mHomeAnalogClock9Hour.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
		} else {
			Log.d(TAG, "AnalogMode : isDayTime FALSE");
			mBackgroundLayout.setBackground(null);

			mHomeAlarmClockAnalogView
					.setBackgroundResource(R.drawable.analog_s_night_clock_bg);

			mHomeAnalogClock12Hour.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAnalogClock3Hour.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAnalogClock6Hour.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAnalogClock9Hour.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
		}

		// The clock view gets pin type 0 and the same calendar used for the text, and is then
		// redrawn so the hands match.
		mHomeAnalogClockView.setPinDrawableType(0);
		mHomeAnalogClockView.setCalendar(calendar);
		mHomeAnalogClockView.invalidate();

		// Only one of the two bottom text views is visible at a time: the current-city view shows
		// the next alarm and the other-city view shows the date offset.
		if (isCurrentCity()) {
			mHomeAlarmAnalogTimeBottomCurrentCity.setVisibility(View.VISIBLE);
			mHomeAlarmAnalogTimeBottomOtherCity.setVisibility(View.GONE);
			mHomeAlarmAnalogBellIconCurrentCity.setVisibility(View.VISIBLE);

			Alarm alarm = getNext();
			if (alarm == null) {
				mHomeAlarmAnalogTimeBottomCurrentCity.setText(mContext
						.getString(R.string.alarm_empty));
			} else {
				Calendar alarmCalendar = alarm.getAlarmTime();
				String strAmPm;

				if (alarmCalendar.get(Calendar.AM_PM) == Calendar.AM) {
					strAmPm = mContext.getResources().getString(
							R.string.alarm_time_morning);
				} else {
					strAmPm = mContext.getResources().getString(
							R.string.alarm_time_afternoon);
				}

				mHomeAlarmAnalogTimeBottomCurrentCity.setText(mContext.getString(
						R.string.alarm_time_description,
						getRepeatDaysResString(mContext, Alarm.RepeatDays
								.values()[alarmCalendar
										.get(Calendar.DAY_OF_WEEK) - 1]),
						strAmPm, CalendarStringUtil

						.getAlarmTimeStringBaseAmPm(alarmCalendar)));

			}
		} else {
			mHomeAlarmAnalogTimeBottomCurrentCity.setVisibility(View.GONE);
			mHomeAlarmAnalogTimeBottomOtherCity.setVisibility(View.VISIBLE);
			mHomeAlarmAnalogBellIconCurrentCity.setVisibility(View.GONE);

			Calendar currentCalendar = Calendar.getInstance();
			int diffDate = 0;
			// Same rule as the digital branch: device minus city, with year first, then month,
			// then day of month.
			diffDate = currentCalendar.get(Calendar.YEAR)
					- calendar.get(Calendar.YEAR);

			if (diffDate == 0) {
				diffDate = currentCalendar.get(Calendar.MONTH)
						- calendar.get(Calendar.MONTH);
			}

			if (diffDate == 0) {
				diffDate = currentCalendar.get(Calendar.DAY_OF_MONTH)
						- calendar.get(Calendar.DAY_OF_MONTH);
			}

			// Sets the day label first; setDateTimeData below is then given this same view. Unlike
			// digital mode, nothing strips a prefix afterwards.
			mHomeAlarmAnalogTimeBottomOtherCity.setText(TimeUtil.getDiffDay(
					mContext, diffDate));

			mClockUIDataController.setDateTimeData(mContext, null, null,
					mHomeAlarmAnalogTimeBottomOtherCity, calendar, diffMinute,
					null);
		}
	}

	/**
	 * True only when a city is selected and its zone id equals the device's current-city zone id.
	 * With no city selected the result is false, so the card then takes the other-city path.
	 */
	private boolean isCurrentCity() {
		if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null
				&& TimeUtil
						.getCurrentCityTimeZoneID()
						.equals(mAlarmCardContext
								.getWorldClockInfoMinicardEnalble()
								.getTimezoneId())) {
			return true;
		}

		return false;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	public void setIsRunning(boolean mIsRunning) {
		this.mIsRunning = mIsRunning;
	}

	/**
	 * Exactly one of the two clock layouts is visible after each call.
	 */
	private void changeClockMode(boolean isDigitalMode) {
		if (isDigitalMode) {
			mHomeDigitalClockLayout.setVisibility(View.VISIBLE);
			mHomeAnalogClockLayout.setVisibility(View.GONE);
		} else {
			mHomeDigitalClockLayout.setVisibility(View.GONE);
			mHomeAnalogClockLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records attachment for isOn, keeps the Activity, and sends the plain service broadcast. The
	 * Activity must be stored before callAlarmScheduleService, which uses it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach()");
		isOnAttached = true;

		mActivity = activity;
		callAlarmScheduleService();
	}

	/**
	 * Read by isOn; set in onAttach and cleared in onDetach.
	 */
	private boolean isOnAttached = false;
	/**
	 * Reports true while detached or when no viewer is present. Only when attached with a viewer
	 * does it return the viewer's own state.
	 */
	public boolean isOn() {
		boolean isOn = true;

		if (isOnAttached) {
			if (mCardViewer == null) {
				Log.e("isOn", "mCardViewer is null");
			} else {
				isOn = mCardViewer.isOn();
			}
		}

		return isOn;
	}

	/**
	 * Sends the quit broadcast, then removes pending posts of both runnables and clears the
	 * running flag.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach()");
		isOnAttached = false;

		quitAlarmScheduleService();

		stopSearchWorldClockMinicardEnable();
		stopRepeatingTask();
	}

	/**
	 * Drops all view, Activity and font references before the superclass teardown. Calls to
	 * setAlarmClock after this would dereference null views.
	 */
	@Override
	public void onDestroy() {
		mRootLayout = null;
		mBackgroundLayout = null;
		mHomeAlarmClockAnalogView = null;
		mHomeAlarmDigitalBottomLayout = null;
		mHomeAlarmAnalogBottomLayout = null;
		mHomeAlarmDigitalClockTimeHour = null;
		mHomeAlarmDigitalClockTimeDot = null;
		mHomeAlarmDigitalClockTimeMin = null;
		mHomeDigitalClockLayout = null;
		mHomeAnalogClockLayout = null;
		mHomeAnalogClockView = null;
		mHomeAlarmDigitalCityName = null;
		mHomeAlarmDigitalToday = null;
		mHomeAlarmAnalogCityName = null;
		mHomeAlarmDigitalTimeBottom = null;
		mHomeAlarmAnalogTimeBottomOtherCity = null;
		mHomeAlarmDigitalBellIcon = null;
		mHomeAlarmDigitalBottomDay = null;
		mHomeAlarmAnalogBellIconCurrentCity = null;
		mHomeAnalogClock12Hour = null;
		mHomeAnalogClock3Hour = null;
		mHomeAnalogClock6Hour = null;
		mHomeAnalogClock9Hour = null;
		mActivity = null;
		mAlarmFontManager = null;
		super.onDestroy();
	}

	/**
	 * The broadcast carries no extra, which distinguishes it from the quit broadcast below. It
	 * uses mActivity, so it needs onAttach to have run.
	 */
	private void callAlarmScheduleService() {
		Intent alarmServiceIntent = new Intent(mContext,
				AlarmServiceBroadcastReciever.class);
		mActivity.sendBroadcast(alarmServiceIntent, null);
	}

	/**
	 * Marked with the alarm_service_type extra set to the quit value. Failures are only logged, so
	 * detaching continues even if the send throws.
	 */
	private void quitAlarmScheduleService() {
		try {
			Intent alarmServiceIntent = new Intent(mContext,
					AlarmServiceBroadcastReciever.class);
			alarmServiceIntent.putExtra("alarm_service_type",
					"alarm_service_type_quit");
			mActivity.sendBroadcast(alarmServiceIntent, null);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * The flag is set before the runnable runs, so the runnable sees the card as running on its
	 * first pass.
	 */
	private void startRepeatingTask() {
		setIsRunning(true);
		mAlarmClockMiniCardRunnable.run();
	}

	/**
	 * Clears the flag and removes queued posts of the runnable from its handler. A run already in
	 * progress is not interrupted.
	 */
	private void stopRepeatingTask() {
		setIsRunning(false);
		mAlarmClockMiniCardHandler.removeCallbacks(mAlarmClockMiniCardRunnable);
	}

	/**
	 * Runs the runnable once directly; any later runs depend on what the runnable itself posts.
	 */
	private void startSearchWorldClockMinicardEnable() {
		mSearchWorldClockInfoMinicardEnableRunnable.run();
	}

	private void stopSearchWorldClockMinicardEnable() {
		mSearchWorldClockInfoMinicardEnableHandler
				.removeCallbacks(mSearchWorldClockInfoMinicardEnableRunnable);
	}

	/**
	 * Both city-name views get the same text. With no selected city, the name comes from the
	 * default time zone; otherwise the Korean or English city name is chosen by locale.
	 */
	private void setLocation() {
		if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() == null) {
			// A new SimpleDateFormat uses the default time zone, so its id is the device zone; the
			// pattern itself is never used to format anything here.
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss (z Z)");

			// This one zone id maps to a localized location string, and every other zone shows its
			// raw id.
			if (df.getTimeZone().getID().equals("Asia/Seoul")) {
				mHomeAlarmDigitalCityName.setText(R.string.alarm_location);
				mHomeAlarmAnalogCityName.setText(R.string.alarm_location);
			} else {
				mHomeAlarmDigitalCityName.setText(df.getTimeZone().getID());
				mHomeAlarmAnalogCityName.setText(df.getTimeZone().getID());
			}
		} else {
			if (LocaleUtil.isKorea(mContext)) {
				mHomeAlarmDigitalCityName.setText(mAlarmCardContext
						.getWorldClockInfoMinicardEnalble().getCityK());
				mHomeAlarmAnalogCityName.setText(mAlarmCardContext
						.getWorldClockInfoMinicardEnalble().getCityK());
			} else {

				mHomeAlarmDigitalCityName.setText(mAlarmCardContext
						.getWorldClockInfoMinicardEnalble().getCityE());
				mHomeAlarmAnalogCityName.setText(mAlarmCardContext
						.getWorldClockInfoMinicardEnalble().getCityE());
			}
		}
	}

	/**
	 * Returns the active alarm with the smallest alarm time in milliseconds, or null when none is
	 * active or the persister returns null.
	 */
	private Alarm getNext() {
		Log.d(TAG, "getNext()");

		// The TreeSet orders alarms by time ascending. Alarms with equal times compare as 0, so
		// only the first one added is kept, and the first element is the earliest.
		Set<Alarm> alarmQueue = new TreeSet<Alarm>(new Comparator<Alarm>() {

			@Override
			public int compare(Alarm lhs, Alarm rhs) {
				int retValue = 0;
				// The difference is reduced to -1, 0 or 1 rather than cast to int, so large gaps
				// in milliseconds cannot overflow the int result.
				long resultTimeInMillis = lhs.getAlarmTime().getTimeInMillis()
						- rhs.getAlarmTime().getTimeInMillis();

				if (resultTimeInMillis > 0) {
					retValue = 1;
				} else if (resultTimeInMillis < 0) {
					retValue = -1;
				} else {
					retValue = 0;
				}

				return retValue;
			}
		});

		// A persister is looked up through the Activity's application context, so this method
		// needs the card to be attached.
		AlarmCardPersister alarmCardPersister = AlarmCardPersister
				.getAlarmCardPersister(mActivity.getApplicationContext());

		List<Alarm> alarms = alarmCardPersister.getAllAlarms();

		// A null list is treated the same as an empty one.
		if (alarms != null) {
			for (Alarm alarm : alarms) {
				// Only alarms whose active value equals ALARM_ACTIVE take part in the choice.
				if (alarm.getAlarmActive() == AlarmCardConstants.ALARM_ACTIVE) {
					Log.d(TAG, "alarm.getAlarmActive() : " + alarm.getId());
					alarmQueue.add(alarm);
				}
			}
		}

		Alarm alarm;

		// A new iterator is made for the check and another for the read; both start at the first,
		// earliest element.
		if (alarmQueue.iterator().hasNext()) {
			Log.d(TAG, "alarmQueue.iterator().hasNext()");
			alarm = alarmQueue.iterator().next();
		} else {
			alarm = null;
		}

		return alarm;
	}

	/**
	 * Maps a RepeatDays value to its short weekday string. Monday's string is the default, so a
	 * value matching none of the seven branches returns the Monday label.
	 */
	private String getRepeatDaysResString(Context context,
			Alarm.RepeatDays d) {
		String ret = context.getString(R.string.repeat_days_monday_short);

		if (d == Alarm.RepeatDays.MONDAY) {
			ret = context.getString(R.string.repeat_days_monday_short);
		} else if (d == Alarm.RepeatDays.TUESDAY) {
			ret = context.getString(R.string.repeat_days_tuesday_short);
		} else if (d == Alarm.RepeatDays.WEDNESDAY) {
			ret = context.getString(R.string.repeat_days_wednesday_short);
		} else if (d == Alarm.RepeatDays.THURSDAY) {
			ret = context.getString(R.string.repeat_days_thursday_short);
		} else if (d == Alarm.RepeatDays.FRIDAY) {
			ret = context.getString(R.string.repeat_days_friday_short);
		} else if (d == Alarm.RepeatDays.SATURDAY) {
			ret = context.getString(R.string.repeat_days_saturday_short);
		} else if (d == Alarm.RepeatDays.SUNDAY) {
			ret = context.getString(R.string.repeat_days_sunday_short);
		}

		return ret;
	}
}
