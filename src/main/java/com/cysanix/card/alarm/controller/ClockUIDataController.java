/*
 * Fills one world-clock row from a city's time zone ID, GMT offset string, summer-time setting and
 * clock mode. setDateTime creates one Calendar and passes it through each step.
 * getDiffMinuteWithSetCalendar sets its zone or shifts its fields so they read as city time, and
 * returns a minute offset. setDateTimeData writes the AM/PM label, the time and the day/offset
 * text. setViewByClockMode shows the digital or the analog layout with a day or night background,
 * and the analog clock gets the same calendar. The calendar is mutated in place, so the offset
 * step must run before any step reads its fields.
 */
package com.cysanix.card.alarm.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.util.TimeUtil;
import com.cysanix.card.alarm.view.AnalogClockView;

import java.util.Calendar;
import java.util.TimeZone;

public class ClockUIDataController {

    public void setDateTime(Context context, TextView timeZoneHeader, TextView timeZone
            , TextView timeDiff, ImageView summerTimeIcon, ViewGroup digitalClockViewLayout, ViewGroup analogClockViewLayout, AnalogClockView analogClock
            , String gmtId, int useSummerTime, int clockMode, String timeZoneId) {

        Calendar calendar = Calendar.getInstance();
        // Must come first: it changes the calendar's zone and fields, and both the text and the
        // views read them afterwards.
        int diff = getDiffMinuteWithSetCalendar(timeZoneId, useSummerTime, gmtId, calendar, summerTimeIcon);
        setDateTimeData(context, timeZoneHeader, timeZone, timeDiff, calendar, diff, timeZoneId);
        setViewByClockMode(digitalClockViewLayout, analogClockViewLayout, clockMode, calendar);

        if (analogClock != null) {
            analogClock.setCalendar(calendar);
            analogClock.invalidate();
        }
    }

    public void setDateTimeData(Context context, TextView timeZoneHeader, TextView timeZone
            , TextView timeDiff, Calendar calendar, int diff, String timeZoneId) {
        int amPm = calendar.get(Calendar.AM_PM);

        // The AM/PM label comes from the calendar's own zone, so it is the city's morning or
        // afternoon, not the device's.
        if (timeZoneHeader != null) { // 上下午
            if ( amPm == Calendar.AM )
                timeZoneHeader.setText(context.getResources().getString(R.string.alarm_time_morning));
            else
                timeZoneHeader.setText(context.getResources().getString(R.string.alarm_time_afternoon));
        }


        if (timeZone != null) {
            timeZone.setText(CalendarStringUtil.getAlarmTimeStringBaseAmPm(calendar));
        }

        if (timeDiff != null) {
            String diffString = "";
            String diffDate = "";

            // The current city gets the plain "now" label instead of a day difference.
            if (TimeUtil.isCurrentCity(timeZoneId)) {
                diffDate = context.getString(R.string.now);
            } else {
                Calendar currentCalendar = Calendar.getInstance();
                // Only the first differing field is used: year, then month, then day of month. It
                // is positive when the city's date is behind the local date.
                int diffDay = currentCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
                if (diffDay == 0) {
                    diffDay = currentCalendar.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
                }

                if (diffDay == 0) {
                    diffDay = currentCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
                }

                diffDate = TimeUtil.getDiffDay(context, diffDay);
            }

            // Java division truncates toward zero, so hour and min always share diff's sign. For
            // example, -330 gives hour -5 and min -30, which is why Math.abs is applied before
            // formatting.
            int hour = diff / 60;
            int min = diff % 60;

            String changeTimeString = "";
            if (diff != 0) {
                // A positive diff picks the "slow" word and a negative one the "fast" word. A zero
                // diff adds no offset text, so only the date label is shown.
                if (diff > 0) {
                    changeTimeString = context.getString(R.string.slow);
                } else {
                    changeTimeString = context.getString(R.string.fast);
                }

                // Whole-hour offsets use a template that takes only the hour: 60 selects
                // clock_diff_date_time_one and 180 selects clock_diff_date_time_other. An offset
                // such as 90 uses clock_diff_date_time2 with 1 and 30.
                if (min == 0) {
                    int timeDiffStringId = R.string.clock_diff_date_time_other;

                    //	不足2小时时使用单数形式
                    if (Math.abs(hour) < 2) {

                        timeDiffStringId = R.string.clock_diff_date_time_one;
                    }

                    diffString += ", " + String.format(context.getResources().getString(timeDiffStringId)
                            , String.valueOf(Math.abs(hour)), changeTimeString);
                } else {
                    diffString += ", " + String.format(context.getResources().getString(R.string.clock_diff_date_time2)
                            , String.valueOf(Math.abs(hour)), String.valueOf(Math.abs(min)), changeTimeString);
                }
            }

            // diffString is empty or starts with ", ", so it reads as a suffix to the day label.
            diffDate += diffString;
            timeDiff.setText(diffDate);
        }
    }

    private void setViewByClockMode(ViewGroup digitalClockViewLayout, ViewGroup analogClockViewLayout, int clockMode, Calendar calendar) {
        // Both layouts must be present. If either is null, neither the visibility nor the
        // background changes.
        if (digitalClockViewLayout != null && analogClockViewLayout != null) {
            if (clockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL) {
                digitalClockViewLayout.setVisibility(View.VISIBLE);
                analogClockViewLayout.setVisibility(View.GONE);
            } else {
                digitalClockViewLayout.setVisibility(View.GONE);
                analogClockViewLayout.setVisibility(View.VISIBLE);
            }


            // HOUR_OF_DAY is read in the calendar's zone, so the background follows the city's day
            // or night.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (TimeUtil.isDayTime(hour)) {
                analogClockViewLayout.setBackgroundResource(R.drawable.list_clock_daytime_bg);
            } else {
                analogClockViewLayout.setBackgroundResource(R.drawable.list_clock_night_bg);
            }
        }
    }

    /**
     * Returns a minute offset and leaves the calendar reading as city time. The summer-time path
     * keeps the real zone and takes its offset from TimeUtil.getDiffIntSummerTimeAuto. The other
     * path parses the GMT offset string, pins the calendar to GMT, shifts it by that offset and
     * returns TimeUtil.getCurrentGMTInt() minus the offset. For example, if getCurrentGMTInt gives
     * 540 and the offset parses to 60, the result is 480.
     */
    public int getDiffMinuteWithSetCalendar(String timeZoneId, int useSummerTime, String gmtDiffString, Calendar calendar, ImageView summerTimeIcon) {

        int diff = 0;
        TimeZone tz = null;

        // With a null or empty ID the calendar keeps the default zone and tz stays null, so the
        // summer-time path cannot be taken.
        boolean isTimeZoneIdNullOrEmpty = (timeZoneId == null || "".equals(timeZoneId));
        if (isTimeZoneIdNullOrEmpty == false) {
            tz = TimeZone.getTimeZone(timeZoneId);
            calendar.setTimeZone(tz);
        }

        boolean isSummerTime = (AlarmCardConstants.SUMMER_TIME_AUTO == useSummerTime && tz != null && tz.inDaylightTime(calendar.getTime()));
        if (isSummerTime) {
            diff = TimeUtil.getDiffIntSummerTimeAuto(timeZoneId);
            if (summerTimeIcon != null) {
                summerTimeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            diff = 0;
            if (gmtDiffString != null && ! "".equals(gmtDiffString)) {
                diff = TimeUtil.getDiffInt(gmtDiffString, useSummerTime);
            }

            // With the zone fixed to GMT, adding the offset in minutes moves the instant so that
            // its GMT fields show the city's wall-clock time.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            calendar.add(Calendar.MINUTE, diff);

            diff = TimeUtil.getCurrentGMTInt() - diff;

            // On this path the icon follows useSummerTime alone. The summer-time path above only
            // ever shows it and never hides it.
            if (summerTimeIcon != null) {
                if (useSummerTime > 0) {
                    summerTimeIcon.setVisibility(View.VISIBLE);
                } else {
                    summerTimeIcon.setVisibility(View.GONE);
                }
            }
        }
        return diff;
    }
}
