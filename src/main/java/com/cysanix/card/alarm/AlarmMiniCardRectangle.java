/*
 * Renders a small card that shows a clock for either the device's own zone or a chosen world city,
 * in digital or analog form. When the shown city is the device's current zone, it also shows the
 * earliest active stored alarm; otherwise it shows how the city's date and time differ from local.
 * onCreateView gets the root from MiniCard, and init binds views, applies fonts and click
 * handlers, then runs two handler/runnable pairs. Those pairs come from
 * setAlarmClockMiniCardRunnable and setSearchWorldClockInfoMinicardEnableRunnable, which must be
 * called before onCreateView and onDetach. setAlarmClock is the refresh entry point. onAttach
 * stores the activity that getNext and the service broadcasts rely on, and onDetach sends a quit
 * broadcast and removes pending runnables.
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

public class AlarmMiniCardRectangle extends MiniCard {
	private static final String TAG = "AlarmMiniCardRectangle";

	private AlarmFontManager mAlarmFontManager;

	/**
	 * True from onAttach until onDetach; isOn only asks mCardViewer while this is set.
	 */
	private boolean isOnAttached;
	/**
	 * Set in onAttach and never cleared; the broadcasts and getNext all go through it, so none of
	 * them may run before the first onAttach.
	 */
	private Activity mActivity;
    
	/**
	 * Typed holder that supplies the selected world-clock info (possibly null) and the full card
	 * whose alarm mode the click handlers set.
	 */
	private AlarmCardContext mAlarmCardContext = null;
	/**
	 * Root returned by MiniCard.onCreateView; every view field is looked up from it in init, and
	 * onDestroy sets it to null.
	 */
	private ViewGroup mRootLayout = null;

	private RelativeLayout mBackgroundLayout;

	private FrameLayout mHomeAlarmClockAnalogView;
	private LinearLayout mHomeAlarmDigitalLayout;
	private TextView mHomeAlarmAnalogDay;
	private LinearLayout mHomeAlarmAnalogLayout;
	private AnalogClockView mHomeAnalogClockView;
	private RelativeLayout mHomeAnalogClockLayout;
	private LinearLayout mHomeDigitalClockView;
	private TextView mHomeAlarmDigitalCityName;
	private TextView mHomeAlarmDigitalDay;
	private TextView mHomeAlarmAnalogCityName;
	private TextView mHomeAlarmClockDigitalTimeMin;
	private TextView mHomeAlarmClockDigitalTimeDot;
	private TextView mHomeAlarmClockDigitalTimeHour;

	private ImageView mHomeAlarmDigitalBellIcon;
	private ImageView mHomeAlarmAnalogBellIcon;

	private TextView mHomeAlarmDigitalTimeBottom;
	private TextView mHomeAlarmAnalogTimeBottom;

	// -1: not set, 0: digital, 1: analog
	private int mClockMode = -1;

	/**
	 * Set to true in startRepeatingTask and to false in stopRepeatingTask; read only through
	 * isRunning.
	 */
	private boolean mIsRunning;
	/**
	 * Each handler/runnable pair is run once directly in init and has its pending posts removed
	 * from that handler in onDetach; a pair left unset makes those calls throw
	 * NullPointerException.
	 */
	private Handler mAlarmClockMiniCardHandler;
	private Runnable mAlarmClockMiniCardRunnable;
	private Handler mSearchWorldClockInfoMinicardEnableHandler;
	private Runnable mSearchWorldClockInfoMinicardEnableRunnable;

	private AlarmCardPersister mAlarmCardPersister;
	/**
	 * Supplies the city's minute offset and writes the other-city date/time text into the bottom
	 * TextView.
	 */
	private ClockUIDataController mClockUIDataController;

	/**
	 * Keeps the holder as an AlarmCardContext so the world-clock info and the full card stay
	 * reachable without casting.
	 */
	public AlarmMiniCardRectangle(AlarmCardContext holder) {
		super(holder);
		mAlarmCardContext = holder;
		mAlarmCardPersister = AlarmCardPersister
				.getAlarmCardPersister(mContext);
		mClockUIDataController = new ClockUIDataController();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        mRootLayout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // A tap handled by the root always opens the full card in non-alarm mode; the three
        // listeners in init pick the mode from isCurrentCity instead.
        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Callback callback = getCallback();
                callback.onShowFullCard(mAlarmCardContext);
                ((AlarmFullCard) mAlarmCardContext.getFullCard()).setAlarmMode(false);
            }
        });
        // Must be assigned before init runs, because init applies the typefaces from this manager.
        mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext);
        init();
        return mRootLayout;
    }

	/**
	 * Binds every view by id, applies fonts and click handlers, and starts the two runnables only
	 * after all references are set.
	 */
	private void init() {
		mBackgroundLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.mini_card_rectangle_layout);

		mHomeAlarmClockAnalogView = (FrameLayout) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_analog_view);
		mHomeAlarmDigitalLayout = (LinearLayout) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_digital_timer_bottom_layout);
		mHomeAlarmAnalogDay = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_analog_day);
		mHomeAlarmAnalogLayout = (LinearLayout) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_analog_timer_bottom_layout);
		mHomeAlarmDigitalCityName = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_digital_city_name);
		mHomeAlarmAnalogCityName = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_analog_city_name);
		mHomeAlarmDigitalDay = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_digital_day);
		mHomeAlarmClockDigitalTimeHour = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_digital_timer_middle_hour);
		mHomeAlarmClockDigitalTimeDot = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_digital_timer_middle_dot);
		mHomeAlarmClockDigitalTimeMin = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_digital_timer_middle_min);
		mHomeDigitalClockView = (LinearLayout) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_digital_view);
		mHomeAnalogClockLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_analog_layout);
		mHomeAnalogClockView = (AnalogClockView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_clock_analog_timer_middle);

		mHomeAlarmDigitalBellIcon = (ImageView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_digital_timer_bottom_icon);
		mHomeAlarmAnalogBellIcon = (ImageView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_analog_timer_bottom_icon);

		mHomeAlarmDigitalTimeBottom = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_digital_time_bottom);
		mHomeAlarmAnalogTimeBottom = (TextView) mRootLayout
				.findViewById(R.id.rectangle_home_alarm_analog_time_bottom);

		// City names and bottom alarm texts use one font, and the large hour, colon and minute
		// digits use another.
		mHomeAlarmDigitalCityName.setTypeface(mAlarmFontManager
				.getFontSkpGo());
		mHomeAlarmAnalogCityName.setTypeface(mAlarmFontManager
				.getFontSkpGo());
		mHomeAlarmClockDigitalTimeHour.setTypeface(mAlarmFontManager
				.getFontLatoReguler());
		mHomeAlarmClockDigitalTimeDot.setTypeface(mAlarmFontManager
				.getFontLatoReguler());
		mHomeAlarmClockDigitalTimeMin.setTypeface(mAlarmFontManager
				.getFontLatoReguler());
		mHomeAlarmDigitalTimeBottom.setTypeface(mAlarmFontManager
				.getFontSkpGo());
		mHomeAlarmAnalogTimeBottom.setTypeface(mAlarmFontManager
				.getFontSkpGo());

		// Background, digital bottom row and analog bottom row share one rule: the full card opens
		// in alarm mode only when the shown city is the device's current zone.
		mBackgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Callback callback = getCallback();
				callback.onShowFullCard(mAlarmCardContext);
				if (isCurrentCity()) {
					((AlarmFullCard) mAlarmCardContext.getFullCard()).setAlarmMode(true);
				} else {
					((AlarmFullCard) mAlarmCardContext.getFullCard()).setAlarmMode(false);
				}
			}
		});
		mHomeAlarmDigitalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Callback callback = getCallback();
				callback.onShowFullCard(mAlarmCardContext);
				if (isCurrentCity()) {
					((AlarmFullCard) mAlarmCardContext.getFullCard()).setAlarmMode(true);
				} else {
					((AlarmFullCard) mAlarmCardContext.getFullCard()).setAlarmMode(false);
				}
			}
		});
		mHomeAlarmAnalogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Callback callback = getCallback();
				callback.onShowFullCard(mAlarmCardContext);
				if (isCurrentCity()) {
					((AlarmFullCard) mAlarmCardContext.getFullCard()).setAlarmMode(true);
				} else {
					((AlarmFullCard) mAlarmCardContext.getFullCard()).setAlarmMode(false);
				}
			}
		});
		// The search runnable runs before the repeating clock task, and both run synchronously on
		// this thread.
		startSearchWorldClockMinicardEnable();
		startRepeatingTask();
	}

	// Runnable Handler 세팅
	public void setAlarmClockMiniCardRunnable(Handler alarmClockMiniCardHandler,
			Runnable alarmClockMiniCardRunnable) {
		mAlarmClockMiniCardHandler = alarmClockMiniCardHandler;
		mAlarmClockMiniCardRunnable = alarmClockMiniCardRunnable;
	}

	public void setSearchWorldClockInfoMinicardEnableRunnable(
			Handler searchWorldClockInfoMinicardEnableHandler, Runnable searchWorldClockInfoMinicardEnableRunnable) {
		mSearchWorldClockInfoMinicardEnableHandler = searchWorldClockInfoMinicardEnableHandler;
		mSearchWorldClockInfoMinicardEnableRunnable = searchWorldClockInfoMinicardEnableRunnable;
	}

	/**
	 * The calendar starts at local now, and myMin stays 0 when no world-clock info is selected.
	 * The same calendar is then read for the hour and passed to the mode-specific fill, which for
	 * another city compares it with a fresh local calendar.
	 */
	public void setAlarmClock(boolean isDigitalMode) {
		/* set LocationName */
		setLocation();

		int myMin = 0, hour;
		Calendar calendar = Calendar.getInstance();

		if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null) {
			myMin = mClockUIDataController.getDiffMinuteWithSetCalendar(
					mAlarmCardContext.getWorldClockInfoMinicardEnalble()
							.getTimezoneId(), mAlarmCardContext
							.getWorldClockInfoMinicardEnalble()
							.getSummerTimeEnable(), mAlarmCardContext
							.getWorldClockInfoMinicardEnalble().getGmtDiff(),
					calendar, null);
		}
		// HOUR_OF_DAY (0 to 23) is the value passed to TimeUtil.isDayTime to choose the light or
		// dark card background.
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (TimeUtil.isDayTime(hour)) {
			mBackgroundLayout.setBackgroundResource(R.drawable.cp_mini_card_bg);
		} else {
			mBackgroundLayout
					.setBackgroundResource(R.drawable.cp_mini_card_dark_bg);
		}

		// Text and images are filled before changeClockMode swaps visibility, so the newly shown
		// view already holds current data.
		if (isDigitalMode) {
			setAlarmClockDigitalMode(hour, calendar, myMin);
		} else {
			setAlarmClockAnalogMode(hour, calendar, myMin);
		}

		changeClockMode(isDigitalMode);
		// When mClockMode is -1, the root is invalidated without a mode being stored. When the
		// stored mode differs from the request, the root is invalidated and the stored mode is
		// replaced.
		if (mClockMode == -1) {
			mRootLayout.invalidate();
		} else if (mClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL && isDigitalMode == false) {
			mRootLayout.invalidate();
			mClockMode = AlarmCardConstants.CLOCK_MODE_ANALOG;
		} else if (mClockMode == AlarmCardConstants.CLOCK_MODE_ANALOG && isDigitalMode == true) {
			mRootLayout.invalidate();
			mClockMode = AlarmCardConstants.CLOCK_MODE_DIGITAL;
		}
	}

	/**
	 * Daytime uses the default and daytime colours with icon_alarm_01; otherwise white digits,
	 * night colours and icon_alarm_02 are used.
	 */
	private void setAlarmClockDigitalMode(int hour, Calendar calendar, int myMin) {
		if (TimeUtil.isDayTime(hour)) {
			mHomeAlarmDigitalCityName.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
			mHomeAlarmClockDigitalTimeHour
					.setTextColor(mContext.getResources().getColor(
							R.color.alarm_default_text));
			mHomeAlarmClockDigitalTimeDot.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_default_text));
			mHomeAlarmClockDigitalTimeMin
					.setTextColor(mContext.getResources().getColor(
							R.color.alarm_default_text));
			mHomeAlarmDigitalDay
					.setTextColor(mContext.getResources()
							.getColor(R.color.alarm_digital_clock_today_daytime));
			mHomeAlarmDigitalTimeBottom.setTextColor(mContext.getResources()
					.getColor(
							R.color.alarm_digital_clock_alarm_time_daytime));
			mHomeAlarmDigitalBellIcon.setImageResource(R.drawable.icon_alarm_01);
		} else {
			mHomeAlarmDigitalCityName.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAlarmClockDigitalTimeHour.setTextColor(mContext
					.getResources().getColor(android.R.color.white));
			mHomeAlarmClockDigitalTimeDot.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAlarmClockDigitalTimeMin.setTextColor(mContext.getResources()
					.getColor(android.R.color.white));
			mHomeAlarmDigitalDay
					.setTextColor(mContext.getResources().getColor(
							R.color.alarm_digital_clock_today_night));
			mHomeAlarmDigitalTimeBottom.setTextColor(mContext.getResources()
					.getColor(R.color.alarm_digital_clock_alarm_time_night));
			mHomeAlarmDigitalBellIcon.setImageResource(R.drawable.icon_alarm_02);
		}

		// The formatted time must contain a colon, or reading index 1 throws. For example, "7:05"
		// fills the hour view with "7" and the minute view with "05".
		String[] nowTime = CalendarStringUtil.getAlarmTimeStringBaseAmPm(
				calendar).split(":");
		mHomeAlarmClockDigitalTimeHour.setText(nowTime[0]);
		mHomeAlarmClockDigitalTimeMin.setText(nowTime[1]);
		// In the device's own zone the row shows a bell, "today" and the next alarm; for another
		// city the bell is hidden and the day offset and time are shown.
		if (isCurrentCity()) {
			mHomeAlarmDigitalBellIcon.setVisibility(View.VISIBLE);
			mHomeAlarmDigitalDay.setText(R.string.today);
			Alarm nearestAlarm = getNext();
			// getNext returns null when no alarm is active, and the alarm_empty text is shown
			// instead.
			if (nearestAlarm == null) {
				mHomeAlarmDigitalTimeBottom.setText(mContext
						.getString(R.string.alarm_empty));
			} else {
				Calendar neCal = nearestAlarm.getAlarmTime();
				String strAmPm = null;
				// Calendar.AM selects the morning label; every other AM_PM value selects the
				// afternoon label.
				int ampm = neCal.get(Calendar.AM_PM);

				if (ampm == Calendar.AM) {
					strAmPm = mContext.getResources().getString(
							R.string.alarm_time_morning);
				} else {
					strAmPm = mContext.getResources().getString(
							R.string.alarm_time_afternoon);
				}
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes
				// RepeatDays.values() from 0 to 6. For example, Tuesday gives 3, which becomes
				// index 2, so the label is right only if RepeatDays is declared starting with
				// Sunday.
				mHomeAlarmDigitalTimeBottom
						.setText(mContext
								.getString(R.string.alarm_time_description,
										getRepeatDaysResString(
												mContext,
												Alarm.RepeatDays.values()[neCal
														.get(Calendar.DAY_OF_WEEK) - 1]),
										strAmPm, CalendarStringUtil
												.getAlarmTimeStringBaseAmPm(neCal)));
			}
		} else {
			mHomeAlarmDigitalBellIcon.setVisibility(View.GONE);
			// diffDate is the first non-zero difference of year, then month, then day of month,
			// taken as local minus shown city. For example, local the 3rd against city the 4th
			// gives -1.
			Calendar nowCal = Calendar.getInstance();
			int diffDate = nowCal.get(Calendar.YEAR)
					- calendar.get(Calendar.YEAR);
			if (diffDate == 0) {
				diffDate = nowCal.get(Calendar.MONTH)
						- calendar.get(Calendar.MONTH);
			}
			if (diffDate == 0) {
				diffDate = nowCal.get(Calendar.DAY_OF_MONTH)
						- calendar.get(Calendar.DAY_OF_MONTH);
			}
			mHomeAlarmDigitalDay.setText(TimeUtil.getDiffDay(mContext, diffDate));
			// The controller writes the full date-time text into the bottom view. The lines below
			// then remove every occurrence of the day label followed by ", ", so a text "D, T"
			// with day label D becomes "T"; text without that prefix is left unchanged.
			mClockUIDataController.setDateTimeData(mContext, null, null,
					mHomeAlarmDigitalTimeBottom, calendar, myMin, null);
			String onlyDiffTime = mHomeAlarmDigitalTimeBottom.getText()
					.toString();
			onlyDiffTime = onlyDiffTime.replace(mHomeAlarmDigitalDay.getText()
					+ ", ", "");
			mHomeAlarmDigitalTimeBottom.setText(onlyDiffTime);
		}
	}

	/**
	 * Only the analog face background changes between day and night; the card background and bell
	 * image are set the same in both branches.
	 */
	private void setAlarmClockAnalogMode(int hour, Calendar calendar, int myMin) {
		if (TimeUtil.isDayTime(hour)) {
			mBackgroundLayout.setBackgroundResource(R.drawable.cp_mini_card_bg);
			mHomeAlarmClockAnalogView
					.setBackgroundResource(R.drawable.analog_r_daytime_clock_bg);
			mHomeAlarmAnalogBellIcon.setImageResource(R.drawable.icon_alarm_01);
		} else {
			mBackgroundLayout.setBackgroundResource(R.drawable.cp_mini_card_bg);
			mHomeAlarmClockAnalogView
					.setBackgroundResource(R.drawable.analog_r_night_clock_bg);
			mHomeAlarmAnalogBellIcon.setImageResource(R.drawable.icon_alarm_01);
		}

		mHomeAnalogClockView.setPinDrawableType(1);
		// The analog view gets the same calendar used for the text, and invalidate makes it redraw
		// with that time.
		mHomeAnalogClockView.setCalendar(calendar);
		mHomeAnalogClockView.invalidate();

		// Same split as the digital mode: next alarm for the device's own zone, day offset and
		// stripped time text for any other city.
		if (isCurrentCity()) {
			mHomeAlarmAnalogBellIcon.setVisibility(View.VISIBLE);
			mHomeAlarmAnalogDay.setText(R.string.today);
			Alarm nearestAlarm = getNext();
			if (nearestAlarm == null) {
				mHomeAlarmAnalogTimeBottom.setText(mContext
						.getString(R.string.alarm_empty));
			} else {
				Calendar neCal = nearestAlarm.getAlarmTime();
				String strAmPm = null;
				int ampm = neCal.get(Calendar.AM_PM);

				if (ampm == Calendar.AM) {
					strAmPm = mContext.getResources().getString(
							R.string.alarm_time_morning);
				} else {
					strAmPm = mContext.getResources().getString(
							R.string.alarm_time_afternoon);
				}
				mHomeAlarmAnalogTimeBottom
						.setText(mContext
								.getString(R.string.alarm_time_description,
										getRepeatDaysResString(
												mContext,
												Alarm.RepeatDays.values()[neCal
														.get(Calendar.DAY_OF_WEEK) - 1]),
										strAmPm, CalendarStringUtil
												.getAlarmTimeStringBaseAmPm(neCal)));
			}
		} else {
			mHomeAlarmAnalogBellIcon.setVisibility(View.GONE);
			// diffDate is the first non-zero difference of year, month, then day of month, local
			// minus shown city, as in the digital mode.
			Calendar nowCal = Calendar.getInstance();
			int diffDate = nowCal.get(Calendar.YEAR)
					- calendar.get(Calendar.YEAR);
			if (diffDate == 0) {
				diffDate = nowCal.get(Calendar.MONTH)
						- calendar.get(Calendar.MONTH);
			}
			if (diffDate == 0) {
				diffDate = nowCal.get(Calendar.DAY_OF_MONTH)
						- calendar.get(Calendar.DAY_OF_MONTH);
			}
			mHomeAlarmAnalogDay.setText(TimeUtil.getDiffDay(mContext, diffDate));
			// The day-label prefix is stripped from the controller's text here as well, leaving
			// only the time part.
			mClockUIDataController.setDateTimeData(mContext, null, null,
					mHomeAlarmAnalogTimeBottom, calendar, myMin, null);
			String onlyDiffTime = mHomeAlarmAnalogTimeBottom.getText()
					.toString();
			onlyDiffTime = onlyDiffTime.replace(
					mHomeAlarmAnalogDay.getText() + ", ", "");
			mHomeAlarmAnalogTimeBottom.setText(onlyDiffTime);
		}
	}

	/**
	 * Returns false when no world-clock info is selected, so the local fallback shown by
	 * setLocation's null branch still takes the other-city path. It returns true only when the
	 * info's zone id equals TimeUtil's current city zone id exactly.
	 */
	private boolean isCurrentCity() {
		return (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null && TimeUtil
				.getCurrentCityTimeZoneID().equals(
						mAlarmCardContext
								.getWorldClockInfoMinicardEnalble()
								.getTimezoneId()));
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	public void setIsRunning(boolean mIsRunning) {
		this.mIsRunning = mIsRunning;
	}

	/**
	 * Exactly one of the digital and analog containers is visible after each call.
	 */
	private void changeClockMode(boolean isDigitalMode) {
		if (isDigitalMode) {
			mHomeDigitalClockView.setVisibility(View.VISIBLE);
			mHomeAnalogClockLayout.setVisibility(View.GONE);
		} else {
			mHomeDigitalClockView.setVisibility(View.GONE);
			mHomeAnalogClockLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Layout whose ids init looks up, so any renamed id there must change in both places.
	 */
	public int getCardLayout() {
		return R.layout.cv10_card_alarm_mini_card_rectangle;
	}

	public void update() {
		Log.d(TAG, "update()");
	}

	/**
	 * The attach flag and activity are stored before the start broadcast, which is sent with no
	 * extras.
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
	 * The quit broadcast is sent first, while mActivity is still set, and then the pending posts
	 * of both runnables are removed from their handlers.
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

	/* Destroy internal resources and objects. */
	@Override
	public void onDestroy() {
		mRootLayout = null;
		mBackgroundLayout = null;
		mHomeAlarmClockAnalogView = null;
		mHomeAlarmDigitalLayout = null;
		mHomeAlarmAnalogDay = null;
		mHomeAlarmAnalogLayout = null;
		mHomeAlarmClockDigitalTimeHour = null;
		mHomeAlarmClockDigitalTimeDot = null;
		mHomeAlarmClockDigitalTimeMin = null;
		mHomeDigitalClockView = null;
		mHomeAnalogClockLayout = null;
		mHomeAnalogClockView = null;
		mHomeAlarmDigitalCityName = null;
		mHomeAlarmDigitalDay = null;
		mHomeAlarmAnalogCityName = null;
		mHomeAlarmDigitalTimeBottom = null;
		mHomeAlarmAnalogTimeBottom = null;
		mHomeAlarmDigitalBellIcon = null;
		mHomeAlarmAnalogBellIcon = null;

		super.onDestroy();
	}

	/* Alarm service related methods start */
	private void callAlarmScheduleService() {
		Intent i = new Intent(mContext, AlarmServiceBroadcastReciever.class);
		mActivity.sendBroadcast(i, null);
	}

	/**
	 * Any exception is logged and swallowed, so onDetach still goes on to remove both runnables.
	 */
	private void quitAlarmScheduleService() {
		try {
			Intent i = new Intent(mContext,
					AlarmServiceBroadcastReciever.class);
			i.putExtra("alarm_service_type", "alarm_service_type_quit");
			mActivity.sendBroadcast(i, null);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * The running flag is already true when the runnable first executes, and that first pass runs
	 * directly rather than through the handler.
	 */
	private void startRepeatingTask() {
		setIsRunning(true);
		mAlarmClockMiniCardRunnable.run();
	}

	/**
	 * The flag is cleared first, then only posts of this runnable still queued on this handler are
	 * removed; a pass already running completes.
	 */
	private void stopRepeatingTask() {
		setIsRunning(false);
		mAlarmClockMiniCardHandler.removeCallbacks(mAlarmClockMiniCardRunnable);
	}

	private void startSearchWorldClockMinicardEnable() {
		mSearchWorldClockInfoMinicardEnableRunnable.run();
	}

	private void stopSearchWorldClockMinicardEnable() {
		mSearchWorldClockInfoMinicardEnableHandler
				.removeCallbacks(mSearchWorldClockInfoMinicardEnableRunnable);
	}

	/* Alarm service related methods end */

	private void setLocation() {
		// With no selected city, the zone comes from a new SimpleDateFormat, whose zone is the
		// default one; its pattern is never used to format anything. Asia/Seoul is shown as the
		// alarm_location string and any other zone as its raw id. With a selected city, the Korean
		// or English city name is chosen by LocaleUtil.isKorea.
		if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() == null) {
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss (z Z)");
			if (df.getTimeZone().getID().equals("Asia/Seoul")) {
				mHomeAlarmDigitalCityName
						.setText(R.string.alarm_location);
				mHomeAlarmAnalogCityName
						.setText(R.string.alarm_location);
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
	 * Returns the active alarm with the smallest stored alarm time, compared by stored millis
	 * only, not against the current moment. Alarms at 08:00 and 07:00 give the 07:00 one. A null
	 * or all-inactive list gives null. The persister is reached through mActivity, so onAttach
	 * must have run.
	 */
	private Alarm getNext() {
		Log.d(TAG, "getNext()");

		// The comparator returns 0 for equal times, so the TreeSet keeps only the first of several
		// alarms with the same time.
		Set<Alarm> alarmQueue = new TreeSet<Alarm>(new Comparator<Alarm>() {
			@Override
			public int compare(Alarm lhs, Alarm rhs) {
				int res = 0;
				// The long difference is reduced to its sign rather than cast to int, which could
				// overflow and flip the order for far-apart times.
				long diff = (lhs.getAlarmTime().getTimeInMillis() - rhs
						.getAlarmTime().getTimeInMillis());
				if (diff > 0)
					res = 1;
				else if (diff < 0)
					res = -1;
				return res;
			}
		});

		List<Alarm> list = AlarmCardPersister.getAlarmCardPersister(
				mActivity.getApplicationContext()).getAllAlarms();
		if (list != null) {
			for (Alarm a : list) {
				if (a.getAlarmActive() == AlarmCardConstants.ALARM_ACTIVE) {
					Log.d(TAG, "alarm.getAlarmActive() : "+a.getId());
					alarmQueue.add(a);
				}
			}
		}
		Alarm nextAlarm = null;
		// A TreeSet iterates in ascending order, so the first element is the earliest alarm.
		if (alarmQueue.iterator().hasNext()) {
			Log.d(TAG, "alarmQueue.iterator().hasNext()");
			nextAlarm = alarmQueue.iterator().next();
		}
		return nextAlarm;
	}

	/**
	 * A null or unmatched day falls back to the Monday short label that ret is initialised with.
	 */
	private String getRepeatDaysResString(Context context,
			Alarm.RepeatDays day) {
		String ret = context.getString(R.string.repeat_days_monday_short);
		if (day == Alarm.RepeatDays.MONDAY) {
			ret = context.getString(R.string.repeat_days_monday_short);
		} else if (day == Alarm.RepeatDays.TUESDAY) {
			ret = context.getString(R.string.repeat_days_tuesday_short);
		} else if (day == Alarm.RepeatDays.WEDNESDAY) {
			ret = context.getString(R.string.repeat_days_wednesday_short);
		} else if (day == Alarm.RepeatDays.THURSDAY) {
			ret = context.getString(R.string.repeat_days_thursday_short);
		} else if (day == Alarm.RepeatDays.FRIDAY) {
			ret = context.getString(R.string.repeat_days_friday_short);
		} else if (day == Alarm.RepeatDays.SATURDAY) {
			ret = context.getString(R.string.repeat_days_saturday_short);
		} else if (day == Alarm.RepeatDays.SUNDAY) {
			ret = context.getString(R.string.repeat_days_sunday_short);
		}
		return ret;
	}

	/**
	 * Before onAttach or after onDetach this reports true; while attached it returns
	 * mCardViewer.isOn(), or true with an error log when mCardViewer is null.
	 */
	public boolean isOn() {
		boolean on = true;
		if (isOnAttached) {
			if (mCardViewer == null) {
				Log.e("isOn", "mCardViewer is null");
			} else {
				on = mCardViewer.isOn();
			}
		}
		return on;
	}
}
