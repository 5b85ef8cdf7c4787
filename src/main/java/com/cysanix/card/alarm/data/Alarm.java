/*
 * A serializable alarm record holding its time, repeat weekdays, repeat interval in minutes, bell,
 * volume, vibration and display settings. getAlarmTime moves the stored calendar forward to the
 * next valid firing time each time it is read, so reads have side effects. schedule and
 * repeatSchedule each pass a trigger time to setAlarm, which registers a broadcast PendingIntent
 * with AlarmManager. That PendingIntent is keyed by mId and carries this object serialized as the
 * "alarm" extra. RepeatDays orders the weekdays to match Calendar.DAY_OF_WEEK minus one.
 */
package com.cysanix.card.alarm.data;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.service.AlarmAlertBroadcastReciever;
import com.cysanix.card.alarm.util.CalendarStringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class Alarm implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "Alarm";

    private int mId;
    private int mAlarmActive = AlarmCardConstants.ALARM_ACTIVE;
    /**
     * Shared and mutated: getAlarmTime adds days to this object directly.
     */
    private Calendar mAlarmTime = Calendar.getInstance();
    private String mAlarmTitle = "";
    /**
     * An empty array means a one-shot alarm. Any entries make getAlarmTime search for a matching
     * weekday.
     */
    private RepeatDays[] mRepeatDays = {};
    private int mRepeatTime = 5; // 반복설정 분값 ex) 5분 후 다시 알람 울림
    private String mBellTitle = "";
    private int mBellType;
    private String mBellPath = "";
    private int mAlarmVolume;
    private int mVibrateType = 1;
    private int mAlarmInfo = AlarmCardConstants.ALARM_INFO_ON;
    private int mClockMode = AlarmCardConstants.CLOCK_MODE_DIGITAL;

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getAlarmActive() {
        return mAlarmActive;
    }

    public void setAlarmActive(int mAlarmActive) {
        this.mAlarmActive = mAlarmActive;
    }

    /**
     * For a repeating alarm, a past time moves one day ahead, then keeps moving a day at a time
     * until its weekday is in the repeat set. For example, 07:00 Monday with only WEDNESDAY set,
     * read at 08:00 Monday, becomes Tuesday and then Wednesday. The loop ends within seven steps
     * because the set is non-empty. A one-shot alarm moves at most one day. Adding zero days
     * leaves it unchanged.
     */
    public Calendar getAlarmTime() {
        Log.d(TAG,"getAlarmTime1");
        if (getRepeatDays().length != 0) {
            if (mAlarmTime.before(Calendar.getInstance())) {
                Log.d(TAG,"getAlarmTime2");
                mAlarmTime.add(Calendar.DATE, 1);
            }

            Log.d(TAG,"getAlarmTime3");
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the
            // RepeatDays ordinal.
            while (!Arrays.asList(getRepeatDays()).contains(RepeatDays.values()[mAlarmTime.get(Calendar.DAY_OF_WEEK) - 1])) {
                Log.d(TAG,"getAlarmTime4");
                mAlarmTime.add(Calendar.DATE, 1);
            }
            Log.d(TAG,"getAlarmTime5");
        } else {
            if (mAlarmTime.before(Calendar.getInstance())) {
                Log.d(TAG,"getAlarmTime6");
                mAlarmTime.add(Calendar.DATE, 1);
            }else {
                Log.d(TAG,"getAlarmTime7");
                mAlarmTime.add(Calendar.DATE, 0);
            }
        }
        return mAlarmTime;
    }

    public void setAlarmTime(Calendar mAlarmTime) {
        Log.d(TAG, "setAlarmTime" + mAlarmTime.toString());
        // Keeps the caller's Calendar reference, so getAlarmTime's later date shifts also change
        // the caller's object.
        this.mAlarmTime = mAlarmTime;
    }

    public String getAlarmTitle() {
        // A null title reads as an empty string. The bell title below does the same.
        return mAlarmTitle == null ? "" : mAlarmTitle;
    }

    public void setAlarmTitle(String mAlarmTitle) {
        this.mAlarmTitle = mAlarmTitle;
    }

    public RepeatDays[] getRepeatDays() {
        return mRepeatDays;
    }

    public void setRepeatDays(RepeatDays[] mRepeatDays) {
        this.mRepeatDays = mRepeatDays;
    }

    public int getRepeatTime() {
        Log.d(TAG, "RepeatTime getRepeatTime mRepeatTime = " + mRepeatTime);
        return mRepeatTime;
    }

    public void setRepeatTime(int mRepeatTime) {
        Log.d(TAG, "RepeatTime setRepeatTime mRepeatTime = " + mRepeatTime);
        this.mRepeatTime = mRepeatTime;
    }

    public String getBellTitle() {
        return mBellTitle == null ? "" : mBellTitle;
    }

    public void setBellTitle(String mBellTitle) {
        this.mBellTitle = mBellTitle;
    }

    public int getBellType() {
        return mBellType;
    }

    public void setBellType(int mBellType) {
        this.mBellType = mBellType;
    }

    public String getBellPath() {
        return mBellPath;
    }

    public void setBellPath(String mBellPath) {
        this.mBellPath = mBellPath;
    }

    public int getAlarmVolume() {
        return mAlarmVolume;
    }

    public void setAlarmVolume(int mAlarmVolume) {
        this.mAlarmVolume = mAlarmVolume;
    }

    public int getVibrateType() {
        return mVibrateType;
    }

    public void setVibrateType(int mVibrateType) {
        this.mVibrateType = mVibrateType;
    }

    public int getAlarmInfo() {
        return mAlarmInfo;
    }

    public void setAlarmInfo(int mAlarmInfo) {
        this.mAlarmInfo = mAlarmInfo;
    }

    public int getClockMode() {
        return mClockMode;
    }

    public void setClockMode(int mClockMode) {
        this.mClockMode = mClockMode;
    }


    /**
     * Expects "hour:minute" text. A missing colon throws ArrayIndexOutOfBoundsException and
     * non-numeric parts throw NumberFormatException. The date stays today, and getAlarmTime moves
     * it forward if the time has already passed.
     */
    public void setAlarmTime(String time) {
        String[] timeSplitArray = time.split(":");
        int hour = Integer.parseInt(timeSplitArray[0]);
        int min = Integer.parseInt(timeSplitArray[1]);

        // 오늘 날짜에 {시, 분}만 설정
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, min);
        mCalendar.set(Calendar.SECOND, 0);

        setAlarmTime(mCalendar);
    }

    public String getAlarmTimeString() {
        return CalendarStringUtil.getAlarmTimeString(mAlarmTime);
    }

    // Add dayOfWeek to repeat days
    public void addDay(RepeatDays day) {
        if (!isSelectedDay(day)) {
            List<RepeatDays> result = new LinkedList<RepeatDays>();
            for(RepeatDays dayOfWeek : getRepeatDays()){
                result.add(dayOfWeek);
            }

            result.add(day);
            setRepeatDays(result.toArray(new RepeatDays[result.size()]));
        }
    }

    // Remove day of week from weeks
    public void removeDay(RepeatDays day) {
        // Drops every entry equal to day. An absent day still produces a new array with the same
        // contents.
        List<RepeatDays> result = new LinkedList<RepeatDays>();
        for(RepeatDays dayOfWeek : getRepeatDays()){
            if(!dayOfWeek.equals(day))
                result.add(dayOfWeek);
        }

        setRepeatDays(result.toArray(new RepeatDays[result.size()]));
    }

    public boolean isSelectedDay(RepeatDays day) {
        boolean isSelectedDay = false;
        for (RepeatDays dayOfWeek : getRepeatDays()){
            if (dayOfWeek.equals(day))
                isSelectedDay = true;
        }

        return isSelectedDay;
    }


    // 반복요일수가 있는지 판단하는 함수 **********
    public boolean isValidRepeatDay()
    {
        if ( getRepeatDays().length > 0)
        {
            return true;
        }

        return false;
    }


    /**
     * 알람 스케줄링 하는 함수
     */
    public void schedule(Context context) {
        // Marks the alarm active before scheduling. getAlarmTime may roll the stored date forward
        // here.
        setAlarmActive(AlarmCardConstants.ALARM_ACTIVE);
        setAlarm(context, getAlarmTime().getTimeInMillis());
    }


    public void repeatSchedule(Context context)
    {
        // now +
        Calendar scheduled = Calendar.getInstance();
        // Snooze time counts from now and ignores mAlarmTime. A value of 0 schedules it for the
        // current moment.
        scheduled.add(Calendar.MINUTE, mRepeatTime);

        setAlarm(context, scheduled.getTimeInMillis());
    }

    @SuppressLint("InlinedApi")
	private void setAlarm(Context context, long firstTime) {

        // The request code is mId and FLAG_CANCEL_CURRENT is set, so scheduling the same id again
        // replaces the earlier PendingIntent. The intent carries this object as it is at this
        // call.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, AlarmAlertBroadcastReciever.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        myIntent.putExtra("alarm", this);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // API 21 and up uses setAlarmClock, passing the same broadcast intent as the
        // AlarmClockInfo show intent. API 19 to 20 uses setExact, and older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(firstTime, pendingIntent);
            alarmManager.setAlarmClock(info, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);
        }

        // Calling getAlarmTime here can also advance mAlarmTime as a side effect.
        Log.d(TAG, "schedule RepeatTime alarmTime =" + getAlarmTime().getTimeInMillis());
        Log.d(TAG, "schedule RepeatTime repeatTime =" + getAlarmRepeatTimeInMills());

    }


    /**
     * 알람 반복시간을 밀리초로 반환하는 함수
     */
    public long getAlarmRepeatTimeInMills() {
        Log.d(TAG, "RepeatTime getAlarmRepeatTimeInMills1 mRepeatTime = " + mRepeatTime);
        // Maps 0, 5, 10, 15, 20, 30 and 60 minutes to milliseconds. Any other value falls back to
        // five minutes, so 25 gives 300000. repeatSchedule uses mRepeatTime directly rather than
        // this value.
        long retVal = 5 * 60 * 1000;

        if (mRepeatTime == 0) {
            Log.d(TAG, "RepeatTime getAlarmRepeatTimeInMills2 mRepeatTime = " + mRepeatTime);
            retVal = 0;
        } else if (mRepeatTime == 5) {
            Log.d(TAG, "RepeatTime getAlarmRepeatTimeInMills3 mRepeatTime = " + mRepeatTime);
            retVal = 5 * 60 * 1000;
        } else if (mRepeatTime == 10) {
            Log.d(TAG, "RepeatTime getAlarmRepeatTimeInMills4 mRepeatTime = " + mRepeatTime);
            retVal = 10 * 60 * 1000;
        } else if (mRepeatTime == 15) {
            Log.d(TAG, "RepeatTime getAlarmRepeatTimeInMills5 mRepeatTime = " + mRepeatTime);
            retVal = 15 * 60 * 1000;
        } else if (mRepeatTime == 20) {
            Log.d(TAG, "RepeatTime getAlarmRepeatTimeInMills6 mRepeatTime = " + mRepeatTime);
            retVal = 20 * 60 * 1000;
        } else if (mRepeatTime == 30) {
            Log.d(TAG, "RepeatTime getAlarmRepeatTimeInMills7 mRepeatTime = " + mRepeatTime);
            retVal = 30 * 60 * 1000;
        } else if (mRepeatTime == 60) {
            Log.d(TAG, "RepeatTime getAlarmRepeatTimeInMills8 mRepeatTime = " + mRepeatTime);
            retVal = 60 * 60 * 1000;
        }

        return retVal;
    }

    /**
     * Declaration order must stay Sunday first: getAlarmTime indexes values() by DAY_OF_WEEK minus
     * one.
     */
    public enum RepeatDays {
        SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

        @Override
        public String toString() {
            switch (this) {
                case SUNDAY:
                    return "Sunday";
                case MONDAY:
                    return "Monday";
                case TUESDAY:
                    return "Tuesday";
                case WEDNESDAY:
                    return "Wednesday";
                case THURSDAY:
                    return "Thursday";
                case FRIDAY:
                    return "Friday";
                case SATURDAY:
                    return "Saturday";
                default:
                    return super.toString();
            }
        }
    }
}
