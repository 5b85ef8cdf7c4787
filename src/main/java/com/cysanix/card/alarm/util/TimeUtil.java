/*
 * Turns time zone data into signed minute offsets and day labels for world clocks. getDiffInt
 * parses a stored GMT offset string. getDiffIntSummerTimeAuto measures the live gap between the
 * device clock and a city clock. getCurrentGMTInt gives the device's own offset. All three return
 * minutes.
 */
package com.cysanix.card.alarm.util;

import android.content.Context;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.db.AlarmCardConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * Hours 6 through 17 count as day; 18 through 5 count as night.
	 */
	public static boolean isDayTime(int _hourOfDay) {
		if (_hourOfDay >= 6 && _hourOfDay < 18) 
			return true;
		else 
			return false;
	}
	
	/**
	 * A new SimpleDateFormat takes the device default time zone, so this returns the device zone
	 * ID; the pattern plays no part.
	 */
	public static String getCurrentCityTimeZoneID() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z Z)");
		
		if (sdf.getTimeZone().getID() == null) {
			return "";
		} else {
			return sdf.getTimeZone().getID();
		}
	}
	
	public static boolean isCurrentCity(String timeZoneID) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z Z)");
		
		if (timeZoneID == null) {
			return false;
		}
		
		if (timeZoneID.equals(sdf.getTimeZone().getID())) {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Positive means past: 1 is yesterday, -1 is tomorrow. Any other value comes back as its
	 * digits, so 3 gives "3".
	 */
	public static String getDiffDay(Context context, int diffDate) {
		String day;
		switch (diffDate) {
		case -1:
			day = context.getString(R.string.tomorrow);
			break;
		case 0:
			day = context.getString(R.string.today);
			break;
		case 1:
			day = context.getString(R.string.yesterday);
			break;
		default:
			day = String.valueOf(diffDate);
			break;
		}
		return day;
	}
	
	public static int getDiffInt(String _gmtDiff, int _summerTimeEnable) {
		int mBaseGmtDiff = 0;
		
		String temp = _gmtDiff.replace("+", "");
		
		// "+9" gives 540 and "+5:30" gives 330. "-3:30" gives -180, then subtracts 30 to reach
		// -210, because the minutes take the sign of the hours.
		if (temp.contains(":")) {
			String[] split = temp.split(":");
			mBaseGmtDiff += Integer.valueOf(split[0]) * 60; // 시간
			
			// 분 부분 처리
			if (mBaseGmtDiff < 0) {
				mBaseGmtDiff -= Integer.valueOf(split[1]);
			} else {
				mBaseGmtDiff += Integer.valueOf(split[1]);
			}
			
		} else {
			mBaseGmtDiff = Integer.valueOf(temp) * 60;
		}
		
		// A setting other than auto counts as whole hours added to the offset, so 1 on "+9" gives
		// 600.
		if (_summerTimeEnable != AlarmCardConstants.SUMMER_TIME_AUTO) {
			// 서머타임 offset 적용
			mBaseGmtDiff += _summerTimeEnable * 60;
		}
		
		return mBaseGmtDiff;
	}
	
	/** 기기 시각 - 도시 시각
	 * @param timeZoneID
	 * @return 분 형식
	 */
	public static int getDiffIntSummerTimeAuto(String timeZoneID) {
		// 현재 도시의 시간 구하기
		Calendar gcal = Calendar.getInstance();
		// An ID that TimeZone.getTimeZone does not know gives the GMT zone.
		TimeZone mTimeZone = TimeZone.getTimeZone(timeZoneID);
		gcal.setTimeZone(mTimeZone);

		// Device time minus city time. For example, device 10:20 and city 01:20 give 540, and
		// device 10:20 and city 06:50 give 210. A city on another date counts a day ahead or
		// behind, so device 01:00 and city 22:00 of the day before give 180.
		Calendar now = Calendar.getInstance();
		// When the years differ, the year difference counts as one day. Device 1 January 01:00 and
		// city 31 December 22:00 give 1, then 24 + 1 - 22 = 3 hours.
		int mFixBaseDay = now.get(Calendar.YEAR) - gcal.get(Calendar.YEAR);
		if (mFixBaseDay == 0) {
			mFixBaseDay = now.get(Calendar.DAY_OF_YEAR) - gcal.get(Calendar.DAY_OF_YEAR);
		}
		int mFixBaseHour = mFixBaseDay * 24 + now.get(Calendar.HOUR_OF_DAY) - gcal.get(Calendar.HOUR_OF_DAY);
		int mFixBaseMinute = now.get(Calendar.MINUTE) - gcal.get(Calendar.MINUTE);
		
		int mBaseGmtDiff = mFixBaseHour * 60; // 시간
		mBaseGmtDiff += mFixBaseMinute;

		return mBaseGmtDiff;
	}
	
	
	/** Device 시간대 가져오기 
	 * @return GMT 시간대
	 */
	public static int getCurrentGMTInt() {
		int mGMTInt = 0;
		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date currentLocalTime = cal.getTime();
		// The formatter uses the device default zone, not the calendar's GMT, so "Z" gives the
		// device offset, such as "+0900" or "-0330".
		SimpleDateFormat date = new SimpleDateFormat("Z");
		String localTime = date.format(currentLocalTime);
		String sign = localTime.substring(0, 1);
		localTime = localTime.replace("+", "").replace("-", "");
		// With the sign removed, the first two digits are hours and the rest are minutes, so
		// "-0330" gives -180 and then -210.
		String hour = localTime.substring(0, 2);
		String minute = localTime.substring(2, localTime.length());
		
		mGMTInt += Integer.valueOf(hour) * 60; // 시간
		if("-".equals(sign)) {
			mGMTInt *= -1;
			mGMTInt -= Integer.valueOf(minute);
		} else if("+".equals(sign)) {
			mGMTInt += Integer.valueOf(minute);
		}

		return mGMTInt;
	}
}
