/*
 * Checks the rules the engine and clocks rest on, without a database: Alarm's next-time
 * calculation, repeat-day editing and snooze length, the texts from CalendarStringUtil and
 * ClockUIDataController, and TimeUtil's offset arithmetic. The time tests build calendars relative
 * to the real current moment. The helpers therefore pick times that are surely past or surely
 * still ahead today, and count calendar days instead of comparing fixed dates. The only shared
 * state touched is the JVM default time zone, which gmtOffsetsAndDayNames restores in a finally
 * block.
 */
package com.cysanix.card.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cysanix.card.alarm.controller.ClockUIDataController;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.data.Alarm.RepeatDays;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules the alarm engine and the clocks rest on: next alarm time, repeat days, snooze length, texts and offsets. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
	/**
	 * The application context supplies the English strings that the text tests compare against.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Today at 00:00:00.000 (already past) or at 23:59:59.999 (still ahead). */
	private static Calendar today(boolean ahead) {
		// Only the time fields change and the date stays today's. With ahead true, the time is
		// past only during the last millisecond of the day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, ahead ? 23 : 0);
		c.set(Calendar.MINUTE, ahead ? 59 : 0);
		c.set(Calendar.SECOND, ahead ? 59 : 0);
		c.set(Calendar.MILLISECOND, ahead ? 999 : 0);
		return c;
	}

	/**
	 * Counts calendar days by stepping a copy of from forward one day at a time until its year and
	 * day of year match to. The time of day is ignored, so 23:00 today to 00:30 tomorrow counts 1.
	 * to must not fall on an earlier date than from, or the loop never ends.
	 */
	private static int daysBetween(Calendar from, Calendar to) {
		Calendar a = (Calendar) from.clone();
		int days = 0;
		while (a.get(Calendar.YEAR) != to.get(Calendar.YEAR) || a.get(Calendar.DAY_OF_YEAR) != to.get(Calendar.DAY_OF_YEAR)) {
			a.add(Calendar.DATE, 1);
			days++;
		}
		return days;
	}

	@Test
	public void oneShotAlarmRingsTodayIfStillAheadElseTomorrow() {
		Calendar now = Calendar.getInstance();
		Alarm ahead = new Alarm();
		ahead.setAlarmTime(today(true));
		assertEquals(0, daysBetween(now, ahead.getAlarmTime()));

		Alarm past = new Alarm();
		past.setAlarmTime(today(false));
		assertEquals(1, daysBetween(now, past.getAlarmTime()));
	}

	@Test
	public void repeatingAlarmMovesToItsNextRepeatDay() {
		Calendar now = Calendar.getInstance();
		Calendar inThreeDays = (Calendar) now.clone();
		inThreeDays.add(Calendar.DATE, 3);

		Alarm alarm = new Alarm();
		alarm.setAlarmTime(today(true));
		alarm.setRepeatDays(new RepeatDays[] { CalendarStringUtil.getAlarmWeekDay(inThreeDays) });
		Calendar next = alarm.getAlarmTime();
		assertEquals(3, daysBetween(now, next));
		assertEquals(inThreeDays.get(Calendar.DAY_OF_WEEK), next.get(Calendar.DAY_OF_WEEK));

		// Today is a repeat day but its time has passed: a week later.
		Alarm weekly = new Alarm();
		weekly.setAlarmTime(today(false));
		weekly.setRepeatDays(new RepeatDays[] { CalendarStringUtil.getAlarmWeekDay(now) });
		assertEquals(7, daysBetween(now, weekly.getAlarmTime()));
	}

	@Test
	public void repeatDaysAreAddedOnceAndRemoved() {
		Alarm alarm = new Alarm();
		alarm.addDay(RepeatDays.FRIDAY);
		alarm.addDay(RepeatDays.MONDAY);
		alarm.addDay(RepeatDays.FRIDAY);
		assertArrayEquals(new RepeatDays[] { RepeatDays.FRIDAY, RepeatDays.MONDAY }, alarm.getRepeatDays());
		assertTrue(alarm.isSelectedDay(RepeatDays.MONDAY));

		alarm.removeDay(RepeatDays.FRIDAY);
		assertArrayEquals(new RepeatDays[] { RepeatDays.MONDAY }, alarm.getRepeatDays());
		alarm.removeDay(RepeatDays.MONDAY);
		assertFalse(alarm.isValidRepeatDay());
	}

	@Test
	public void snoozeLengthFallsBackToFiveMinutes() {
		Alarm alarm = new Alarm();
		alarm.setRepeatTime(0);
		assertEquals(0, alarm.getAlarmRepeatTimeInMills());
		alarm.setRepeatTime(30);
		assertEquals(30 * 60 * 1000, alarm.getAlarmRepeatTimeInMills());
		alarm.setRepeatTime(7);
		assertEquals(5 * 60 * 1000, alarm.getAlarmRepeatTimeInMills());
	}

	@Test
	public void repeatDaysTextNamesDailyWeekdaysWeekendOneDayOrTheSortedDays() {
		assertEquals("Every day", CalendarStringUtil.getRepeatDaysString(context, RepeatDays.values()));
		assertEquals("Weekdays", CalendarStringUtil.getRepeatDaysString(context, new RepeatDays[] {
				RepeatDays.MONDAY, RepeatDays.TUESDAY, RepeatDays.WEDNESDAY, RepeatDays.THURSDAY, RepeatDays.FRIDAY }));
		assertEquals("Weekends", CalendarStringUtil.getRepeatDaysString(context,
				new RepeatDays[] { RepeatDays.SUNDAY, RepeatDays.SATURDAY }));
		assertEquals("Every Tue", CalendarStringUtil.getRepeatDaysString(context, new RepeatDays[] { RepeatDays.TUESDAY }));
		assertEquals("Sun Wed Fri ", CalendarStringUtil.getRepeatDaysString(context,
				new RepeatDays[] { RepeatDays.FRIDAY, RepeatDays.SUNDAY, RepeatDays.WEDNESDAY }));
	}

	@Test
	public void timeTextsAreZeroPaddedAndTwelveHourForAmPm() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 7);
		c.set(Calendar.MINUTE, 5);
		assertEquals("07:05", CalendarStringUtil.getAlarmTimeString(c));
		assertEquals("07:05", CalendarStringUtil.getAlarmTimeStringBaseAmPm(c));
		c.set(Calendar.HOUR_OF_DAY, 12);
		assertEquals("12:05", CalendarStringUtil.getAlarmTimeStringBaseAmPm(c));
		c.set(Calendar.HOUR_OF_DAY, 21);
		c.set(Calendar.MINUTE, 40);
		assertEquals("21:40", CalendarStringUtil.getAlarmTimeString(c));
		assertEquals("09:40", CalendarStringUtil.getAlarmTimeStringBaseAmPm(c));
		c.set(Calendar.MONTH, Calendar.MARCH);
		c.set(Calendar.DAY_OF_MONTH, 5);
		assertEquals("3.5", CalendarStringUtil.getAlarmDateString(c));
	}

	@Test
	public void clockDifferenceNamesTheDayAndTheHoursAheadOrBehind() {
		TextView text = new TextView(context);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		new ClockUIDataController().setDateTimeData(context, null, null, text, tomorrow, -60, "Asia/Seoul");
		assertEquals("Tomorrow, 1 hour ahead", text.getText().toString());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		new ClockUIDataController().setDateTimeData(context, null, null, text, yesterday, 150, "America/Sao_Paulo");
		assertEquals("Yesterday, 2 h 30 min behind", text.getText().toString());
		new ClockUIDataController().setDateTimeData(context, null, null, text, Calendar.getInstance(), 180, "Asia/Dubai");
		assertEquals("Today, 3 hours behind", text.getText().toString());
	}

	@Test
	public void gmtOffsetsAndDayNames() {
		// The offset string is turned into minutes: "+9" gives 540, "-3:30" gives -210 and "+5:45"
		// gives 345. With 1 as the second argument, an hour is added, so "-5" gives -300 + 60 =
		// -240.
		assertEquals(540, TimeUtil.getDiffInt("+9", -1));
		assertEquals(-210, TimeUtil.getDiffInt("-3:30", -1));
		assertEquals(345, TimeUtil.getDiffInt("+5:45", -1));
		assertEquals(-240, TimeUtil.getDiffInt("-5", 1));
		TimeZone device = TimeZone.getDefault();
		try {
			// Pacific/Marquesas is UTC-9:30 all year, so the result is -570 on any date.
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas"));
			assertEquals(-570, TimeUtil.getCurrentGMTInt());
			// Half an hour apart, whatever the time: device minus city.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"));
			// Asia/Dhaka at +6:00 minus Asia/Kolkata at +5:30 is 30 minutes. Neither zone changes
			// its offset during the year.
			assertEquals(30, TimeUtil.getDiffIntSummerTimeAuto("Asia/Kolkata"));
		} finally {
			TimeZone.setDefault(device);
		}
		// -1 names tomorrow and 1 names yesterday; any other difference comes back as its number
		// in text. Hour 6 counts as daytime and hour 18 does not.
		assertEquals("Tomorrow", TimeUtil.getDiffDay(context, -1));
		assertEquals("Yesterday", TimeUtil.getDiffDay(context, 1));
		assertEquals("2", TimeUtil.getDiffDay(context, 2));
		assertTrue(TimeUtil.isDayTime(6));
		assertFalse(TimeUtil.isDayTime(18));
	}
}
