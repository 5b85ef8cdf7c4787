/*
 * Turns Calendar values and alarm repeat-day arrays into display strings, and maps a Calendar's
 * day of week to the Alarm.RepeatDays enum. The time methods build zero-padded strings by hand,
 * one on a 12-hour clock and one on a 24-hour clock. Day names come from string resources through
 * the Context passed in. getRepeatDaysString picks one summary label when the selected days form a
 * known set and otherwise lists short day names in enum order.
 */
package com.cysanix.card.alarm.util;

import android.content.Context;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.data.Alarm.RepeatDays;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class CalendarStringUtil {
    /**
     * Calendar 객체를 받아서 "월.일" 형식의 Date string으로 리턴한다.
     */
    public static String getAlarmDateString(Calendar calendar) {
        StringBuffer time = new StringBuffer();
        // Calendar months are zero-based, hence the +1; neither part is padded, so March 5 gives
        // "3.5".
        time.append(calendar.get(Calendar.MONTH) + 1);
        time.append(".");
        time.append(calendar.get(Calendar.DAY_OF_MONTH));
        return time.toString();
    }

    /**
     * 알람에 사용되는 타임 문자열을 리턴해주는 함수
     */
    public static String getAlarmTimeStringBaseAmPm(Calendar calendar) {
        // AM_PM picks the branch, while the digits come from HOUR_OF_DAY, which runs from 0 to 23.
        int amPm = calendar.get(Calendar.AM_PM);
        StringBuffer time = new StringBuffer();

        // Morning hours are padded to two digits with no AM/PM marker: 09:05 gives "09:05" and
        // 00:30 gives "00:30".
        if (amPm == Calendar.AM) {
            if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
                time.append("0");
            }
            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            time.append(hour);
        } else {
            // Noon stays "12"; later afternoon hours drop 12, so 15:30 becomes "03:30".
            if (calendar.get(Calendar.HOUR_OF_DAY) == 12) {
                String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                time.append(hour);
            } else {
                if (calendar.get(Calendar.HOUR_OF_DAY) - 12 <= 9) {
                    time.append("0");
                }
                String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY) - 12);
                time.append(hour);
            }
        }

        time.append(":");
        // Minutes below 10 get a leading zero, so 7 minutes prints as "07".
        if (calendar.get(Calendar.MINUTE) <= 9) {
            time.append("0");
        }
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        time.append(minute);

        return time.toString();
    }

    public static String getRepeatDaysString(Context context, final Alarm.RepeatDays[] repeatDays) {
        StringBuilder daysStringBuilder = new StringBuilder();
        int length = repeatDays.length;

        // Any array of seven entries counts as daily. The weekday and weekend tests likewise look
        // only at the count and at which days are absent.
        if (length == 7) {
            // 매일
            daysStringBuilder.append(context.getString(R.string.repeat_days_daily));
        } else if (isWeekdays(repeatDays)) {
            // 주중
            daysStringBuilder.append(context.getString(R.string.repeat_days_weekdays));
        } else if (isWeekend(repeatDays)) {
            // 주말
            daysStringBuilder.append(context.getString(R.string.repeat_days_weekend));
        } else if (length == 1) {
            // 하루
            daysStringBuilder.append(context.getString(R.string.repeat_days_day_of_the_week,
                    getRepeatDaysResString(context, repeatDays[0])));
        } else {
            // 선택된 요일만 정렬해서 표시
            Arrays.sort(repeatDays, new Comparator<RepeatDays>() {
                @Override
                public int compare(RepeatDays lhs, RepeatDays rhs) {
                    // Ordinals are small enum positions, so the subtraction cannot overflow.
                    return lhs.ordinal() - rhs.ordinal();
                }
            });

            // The sort reorders the caller's array in place by enum declaration order. Each short
            // name is followed by a space, so the result ends with a trailing space, and an empty
            // array yields an empty string.
            for (RepeatDays day : repeatDays) {
                daysStringBuilder.append(getRepeatDaysResString(context, day)).append(' ');
            }
        }

        return daysStringBuilder.toString();
    }

    private static boolean isWeekdays(Alarm.RepeatDays[] repeatDays) {
        // Exactly five entries, none of them Saturday or Sunday, counts as the working week.
        if (repeatDays.length == 5) {
            for (Alarm.RepeatDays r : repeatDays) {
                if (r == RepeatDays.SATURDAY || r == RepeatDays.SUNDAY) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static boolean isWeekend(Alarm.RepeatDays[] repeatDays) {
        // Exactly two entries with no Monday to Friday value counts as the weekend.
        if (repeatDays.length == 2) {
            for (Alarm.RepeatDays r : repeatDays) {
                if (r == RepeatDays.MONDAY || r == RepeatDays.TUESDAY || r == RepeatDays.WEDNESDAY
                        || r == RepeatDays.THURSDAY || r == RepeatDays.FRIDAY) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static String getRepeatDaysResString(Context context, Alarm.RepeatDays day) {
        // Monday's short name is the starting value, so it is also what any value outside the
        // seven listed days, such as null, returns.
        String ret = context.getString(R.string.repeat_days_monday_short);
        if (day == RepeatDays.MONDAY) {
            ret = context.getString(R.string.repeat_days_monday_short);
        } else if (day == RepeatDays.TUESDAY) {
            ret = context.getString(R.string.repeat_days_tuesday_short);
        } else if (day == RepeatDays.WEDNESDAY) {
            ret = context.getString(R.string.repeat_days_wednesday_short);
        } else if (day == RepeatDays.THURSDAY) {
            ret = context.getString(R.string.repeat_days_thursday_short);
        } else if (day == RepeatDays.FRIDAY) {
            ret = context.getString(R.string.repeat_days_friday_short);
        } else if (day == RepeatDays.SATURDAY) {
            ret = context.getString(R.string.repeat_days_saturday_short);
        } else if (day == RepeatDays.SUNDAY) {
            ret = context.getString(R.string.repeat_days_sunday_short);
        }
        return ret;
    }

    /**
     * 24시간 형식(HH:mm)의 시간 문자열을 리턴한다.
     */
    public static String getAlarmTimeString(Calendar calendar) {
        StringBuffer time = new StringBuffer();
        // append(0) adds the digit 0 as text, so 7:04 becomes "07:04" while 23:45 stays "23:45".
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 9) {
            time.append(0);
        }
        time.append(calendar.get(Calendar.HOUR_OF_DAY));
        time.append(":");
        if (calendar.get(Calendar.MINUTE) <= 9) {
            time.append(0);
        }
        time.append(String.valueOf(calendar.get(Calendar.MINUTE)));
        return time.toString();
    }

    public static String getAlarmWeekDay(Context context, Calendar calendar) {
        StringBuffer time = new StringBuffer();
        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); any other value leaves the
        // string empty.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            time.append(context.getString(R.string.repeat_days_sunday_long));
            break;
        case Calendar.MONDAY:
            time.append(context.getString(R.string.repeat_days_monday_long));
            break;
        case Calendar.TUESDAY:
            time.append(context.getString(R.string.repeat_days_tuesday_long));
            break;
        case Calendar.WEDNESDAY:
            time.append(context.getString(R.string.repeat_days_wednesday_long));
            break;
        case Calendar.THURSDAY:
            time.append(context.getString(R.string.repeat_days_thursday_long));
            break;
        case Calendar.FRIDAY:
            time.append(context.getString(R.string.repeat_days_friday_long));
            break;
        case Calendar.SATURDAY:
            time.append(context.getString(R.string.repeat_days_saturday_long));
            break;
        default:
        }
        return time.toString();
    }

    public static RepeatDays getAlarmWeekDay(Calendar calendar) {
        // SUNDAY is the result when the day-of-week value matches no case.
        RepeatDays repeat = RepeatDays.SUNDAY;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            repeat = RepeatDays.SUNDAY;
            break;
        case Calendar.MONDAY:
            repeat = RepeatDays.MONDAY;
            break;
        case Calendar.TUESDAY:
            repeat = RepeatDays.TUESDAY;
            break;
        case Calendar.WEDNESDAY:
            repeat = RepeatDays.WEDNESDAY;
            break;
        case Calendar.THURSDAY:
            repeat = RepeatDays.THURSDAY;
            break;
        case Calendar.FRIDAY:
            repeat = RepeatDays.FRIDAY;
            break;
        case Calendar.SATURDAY:
            repeat = RepeatDays.SATURDAY;
            break;
        default:
        }
        return repeat;
    }
}
