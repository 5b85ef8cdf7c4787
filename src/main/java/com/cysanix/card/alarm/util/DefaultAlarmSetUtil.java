/*
 * Supplies default values for a new alarm: the first alarm tone's URI and title from
 * RingtoneManager, a Calendar built from a time string, and a serialized array of all seven repeat
 * days. The two tone methods open their own cursor and close it in finally, so each call queries
 * the ringtone provider again.
 */
package com.cysanix.card.alarm.util;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;

import com.cysanix.card.alarm.data.Alarm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class DefaultAlarmSetUtil {

    /**
     * 알람 default bell
     */
    public static String getDefaultAlarmBellPath(Context context) {
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor ringtoneCursor = null;
        String bell = null;
        try {
            // The cursor must be loaded before getRingtoneUri, whose position refers to its rows.
            // Row 0, the first alarm tone, is the default. Stays null when there are no alarm tones.
            ringtoneCursor = ringtoneManager.getCursor();
            if (ringtoneCursor.moveToFirst()) {
                bell = ringtoneManager.getRingtoneUri(0).toString();
            }
        } finally {
            if (ringtoneCursor != null) {
                ringtoneCursor.close();
            }
        }
        return bell;
    }

    /**
     * default bell 이름 찾기
     */
    public static String getDefaultAlarmBellTitle(Context context) {
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor ringtoneCursor = null;
        // Returns an empty string, not null, when no alarm tone exists, unlike
        // getDefaultAlarmBellPath.
        String bellTitle = "";
        try {
            ringtoneCursor = ringtoneManager.getCursor();
            if (ringtoneCursor.moveToFirst()) {
                bellTitle = ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            }
        } finally {
            if (ringtoneCursor != null) {
                ringtoneCursor.close();
            }
        }
        return bellTitle;
    }

    /**
     * "시:분" 형식의 시간 문자열을 기반으로 Calendar 객체 생성
     * 
     * @return Calendar
     */
    public static Calendar getAlarmTime(String alarmTime) {
        // Expects "H:mm" such as "7:30", which gives today's date at 07:30:00. Input without a
        // colon throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException. Milliseconds keep the value from the current time.
        String hourMinute[] = alarmTime.split(":");
        Calendar newAlarmTime = Calendar.getInstance();
        newAlarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        newAlarmTime.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        newAlarmTime.set(Calendar.SECOND, 0);
        return newAlarmTime;
    }

    /**
     * 알람 default repeat day
     */
    public static byte[] getAlarmRepeatDays() {
        // Every day of the week is selected, and getRepeatDaysString shows a seven-entry array as
        // daily.
        Alarm.RepeatDays[] repeatDays = { Alarm.RepeatDays.SUNDAY, Alarm.RepeatDays.MONDAY, Alarm.RepeatDays.TUESDAY,
                Alarm.RepeatDays.WEDNESDAY, Alarm.RepeatDays.THURSDAY, Alarm.RepeatDays.FRIDAY, Alarm.RepeatDays.SATURDAY
        };
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = null;
        try {
            // The array is Java-serialized into bytes; on an IOException the stack trace is
            // printed and null is returned.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(repeatDays);
            buff = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buff;
    }
}
