/*
 * Robolectric tests that drive AlarmSetActivity by clicks and widget changes, then read what
 * AlarmCardPersister stored and what the shadow AlarmManager scheduled. They cover a new alarm's
 * defaults and save, editing and cancelling a stored alarm, and the sound picker's results for a
 * YouTube video, a missing path and a music file. TestEnvironment sets up fresh data before each
 * test; firstTone is the bell path the editor is expected to pick by default.
 */
package com.cysanix.card.alarm;

import static com.cysanix.card.alarm.TestEnvironment.app;
import static com.cysanix.card.alarm.TestEnvironment.runStartedServices;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysanix.card.alarm.activity.AlarmSetActivity;
import com.cysanix.card.alarm.activity.AlarmSountSelectActivity;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.data.Alarm.RepeatDays;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.view.picker.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

/** The alarm editor, used the way a user does. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {
	private AlarmCardPersister persister;
	private AlarmSetActivity activity;

	@Before
	public void setUp() throws Exception {
		TestEnvironment.start();
		persister = AlarmCardPersister.getAlarmCardPersister(app());
	}

	@After
	public void tearDown() {
		TestEnvironment.stop();
	}

	/**
	 * An id of -1 opens the editor for a new alarm; any other id loads that stored alarm.
	 */
	private void open(int id) {
		activity = Robolectric.buildActivity(AlarmSetActivity.class, new Intent(app(), AlarmSetActivity.class).putExtra("id", id))
				.setup().get();
	}

	/**
	 * A day or snooze choice counts as on when its text takes the alarm_schedule_set_pressed
	 * colour.
	 */
	private boolean lit(int textId) {
		return ((TextView) activity.findViewById(textId)).getCurrentTextColor()
				== app().getResources().getColor(R.color.alarm_schedule_set_pressed);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idling the main looper runs whatever the click posted before the asserts look.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The trigger time of the next alarm the shadow AlarmManager holds.
	 */
	private long scheduledTime() {
		AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime;
	}

	/**
	 * Both arrays run Sunday to Saturday, so an index equals the ordinal from getAlarmWeekDay and
	 * of RepeatDays.
	 */
	private static final int[] DAY_TEXTS = { R.id.repeat_days_sunday_text, R.id.repeat_days_monday_text,
			R.id.repeat_days_tuesday_text, R.id.repeat_days_wednesday_text, R.id.repeat_days_thursday_text,
			R.id.repeat_days_friday_text, R.id.repeat_days_saturday_text };
	private static final int[] DAYS = { R.id.repeat_days_sunday, R.id.repeat_days_monday, R.id.repeat_days_tuesday,
			R.id.repeat_days_wednesday, R.id.repeat_days_thursday, R.id.repeat_days_friday, R.id.repeat_days_saturday };

	@Test
	public void newAlarmStartsFromTheDefaultsAndSaveStoresAndSchedulesIt() {
		open(-1);
		int today = CalendarStringUtil.getAlarmWeekDay(Calendar.getInstance()).ordinal();
		// % 7 wraps Saturday, index 6, round to Sunday, index 0.
		int tomorrow = (today + 1) % 7;
		assertTrue(lit(DAY_TEXTS[today]));
		assertFalse(lit(DAY_TEXTS[tomorrow]));
		assertTrue(lit(R.id.repeat_time_five_minutes_text));
		assertEquals("Argon", text(R.id.alarm_sound_name_default));
		assertEquals(7, ((SeekBar) activity.findViewById(R.id.volume_slider)).getProgress());
		assertFalse(((CheckBox) activity.findViewById(R.id.vibrate_alarm_checkbox)).isChecked());

		TimePicker picker = activity.findViewById(R.id.timepicker);
		picker.setCurrentHour(6);
		picker.setCurrentMinute(45);
		((EditText) activity.findViewById(R.id.alarm_edit_title)).setText("Gym");
		// Clicking a day toggles it: today goes off and tomorrow on, so only tomorrow is stored.
		click(DAYS[today]);
		click(DAYS[tomorrow]);
		click(R.id.repeat_time_ten_minutes);
		((SeekBar) activity.findViewById(R.id.volume_slider)).setProgress(3);
		click(R.id.vibrate_alarm_layout);
		click(R.id.alarm_set_save_layout);
		assertTrue(activity.isFinishing());

		// The three alarms from the test data hold ids 1 to 3, so the new one is 4.
		Alarm saved = persister.getAlarm(4);
		assertEquals(4, saved.getId());
		assertEquals("06:45", saved.getAlarmTimeString());
		assertEquals("Gym", saved.getAlarmTitle());
		assertArrayEquals(new RepeatDays[] { RepeatDays.values()[tomorrow] }, saved.getRepeatDays());
		assertEquals(10, saved.getRepeatTime());
		assertEquals(3, saved.getAlarmVolume());
		// Turning vibrate on stores vibrate type 2; a device tone stores bell type 0 with its
		// path.
		assertEquals(2, saved.getVibrateType());
		assertEquals(0, saved.getBellType());
		assertEquals(TestEnvironment.firstTone, saved.getBellPath());

		// Saving starts a service that does the scheduling; once it runs, the trigger time is
		// compared in whole seconds.
		runStartedServices();
		assertEquals(saved.getAlarmTime().getTimeInMillis() / 1000, scheduledTime() / 1000);

		// A device without alarm tones gives a new alarm no bell.
		app().getContentResolver().delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null);
		open(-1);
		assertEquals(app().getString(R.string.alarm_sound_name_default), text(R.id.alarm_sound_name_default));
	}

	@Test
	public void editingShowsTheStoredAlarmSaveReactivatesItAndCancelKeepsIt() {
		// Alarm 2 is stored at 7:30 with its default title, all seven days and a fifteen-minute
		// snooze.
		open(2);
		TimePicker picker = activity.findViewById(R.id.timepicker);
		assertEquals(7, (int) picker.getCurrentHour());
		assertEquals(30, (int) picker.getCurrentMinute());
		assertEquals(app().getString(R.string.alarm_default_2), text(R.id.alarm_edit_title));
		for (int day : DAY_TEXTS) {
			assertTrue(lit(day));
		}
		assertTrue(lit(R.id.repeat_time_fifteen_minutes_text));

		((EditText) activity.findViewById(R.id.alarm_edit_title)).setText("");
		// An emptied title is saved as the default title, and no snooze as a repeat time of 0; the
		// save schedules the alarm again.
		click(R.id.repeat_time_none);
		click(R.id.alarm_set_save_layout);
		Alarm saved = persister.getAlarm(2);
		assertEquals(0, saved.getAlarmActive());
		assertEquals(app().getString(R.string.alarm_default_title), saved.getAlarmTitle());
		assertEquals(0, saved.getRepeatTime());
		runStartedServices();
		assertEquals(saved.getAlarmTime().getTimeInMillis() / 1000, scheduledTime() / 1000);

		open(3);
		((EditText) activity.findViewById(R.id.alarm_edit_title)).setText("Changed");
		// Cancel drops the title change: alarm 3 keeps its default title and an active value of 1.
		click(R.id.alarm_set_cancel);
		assertTrue(activity.isFinishing());
		assertEquals(app().getString(R.string.alarm_default_3), persister.getAlarm(3).getAlarmTitle());
		assertEquals(1, persister.getAlarm(3).getAlarmActive());
	}

	@Test
	public void soundPickerResultSetsTheBellAndYouTubeTurnsVibrateOff() {
		open(1);
		// Vibrate goes on first, so the YouTube result below has something to switch off.
		click(R.id.vibrate_alarm_layout);
		// The click asks AlarmSountSelectActivity for a result and passes the current bell path
		// along.
		click(R.id.alarm_sound_name_default);
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AlarmSountSelectActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(TestEnvironment.firstTone, asked.intent.getStringExtra("bell_path"));

		// A YouTube result carries bell_type 2 and the video id in data.
		Intent youTube = new Intent().putExtra("bell_title", "Jazz Breakfast").putExtra("bell_type", 2).putExtra("data", "jL0zX9cV8bN");
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, youTube);
		// Idling lets the posted dialog and view changes take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Jazz Breakfast", text(R.id.alarm_sound_name_default));
		// A YouTube bell turns vibrate off, greys its label, makes the checkbox unclickable, opens
		// the confirm dialog and shows the YouTube icon.
		assertFalse(((CheckBox) activity.findViewById(R.id.vibrate_alarm_checkbox)).isChecked());
		assertEquals(app().getResources().getColor(R.color.alarm_disable_text),
				((TextView) activity.findViewById(R.id.vibrate_alarm_textview)).getCurrentTextColor());
		assertFalse(activity.findViewById(R.id.vibrate_alarm_checkbox).isClickable());
		assertNotNull(activity.getFragmentManager().findFragmentByTag("AlarmConfirmDialogForYoutube"));
		assertEquals(R.drawable.icon_youtube_logo,
				shadowOf(activity.findViewById(R.id.alarm_type_icon_imageview).getBackground()).getCreatedFromResId());

		// A result without data is not taken: the label goes back to the Argon default rather than
		// this title, and the icon to the basic bell.
		Intent noPath = new Intent().putExtra("bell_title", "Gone").putExtra("bell_type", 1);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, noPath);
		assertEquals("Argon", text(R.id.alarm_sound_name_default));
		assertEquals(R.drawable.icon_basic_bell,
				shadowOf(activity.findViewById(R.id.alarm_type_icon_imageview).getBackground()).getCreatedFromResId());

		// A music result with bell_type 1 and a path is what the save stores; the save click idles
		// the looper first.
		Intent music = new Intent().putExtra("bell_title", "Rain").putExtra("bell_type", 1).putExtra("data", "/sdcard/Music/Rain.mp3");
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, music);
		click(R.id.alarm_set_save_layout);
		Alarm saved = persister.getAlarm(1);
		assertEquals("Rain", saved.getBellTitle());
		assertEquals(1, saved.getBellType());
		assertEquals("/sdcard/Music/Rain.mp3", saved.getBellPath());
	}
}
