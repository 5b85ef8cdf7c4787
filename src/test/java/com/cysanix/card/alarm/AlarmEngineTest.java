/*
 * Drives the alarm engine end to end under Robolectric, judging it by what reaches the shadowed
 * AlarmManager, the started activities, the playback service, the vibrator and the music stream.
 * Scheduling tests send broadcasts to AlarmServiceBroadcastReciever and then run the services it
 * started. Firing tests call Alarm.schedule, send the scheduled PendingIntent themselves, and
 * build the activity from the intent the receiver started. TestEnvironment.start must run before
 * anything touches app(), and tearDown stops it again, because every test expects the three
 * default alarms with ids 1 to 3.
 */
package com.cysanix.card.alarm;

import static com.cysanix.card.alarm.TestEnvironment.app;
import static com.cysanix.card.alarm.TestEnvironment.idle;
import static com.cysanix.card.alarm.TestEnvironment.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cysanix.card.alarm.activity.GeneralAlarmAlertActivity;
import com.cysanix.card.alarm.activity.VideoAlarmAlertActivity;
import com.cysanix.card.alarm.activity.YouTubeAlarmAlertActivity;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardAlarmDatabaseField;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardClockDatabaseField;
import com.cysanix.card.alarm.player.IMediaPlaybackService;
import com.cysanix.card.alarm.service.AlarmServiceBroadcastReciever;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.view.AlertCircleView;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The alarm engine's jobs: the database's first use, scheduling, firing, snooze and stop. */
@RunWith(RobolectricTestRunner.class)
public class AlarmEngineTest {
	/**
	 * Reads and writes the alarm and clock tables through content URIs. It is fetched anew in
	 * every setUp, after the environment has started.
	 */
	private AlarmCardPersister persister;
	/**
	 * Its shadow records every set and cancel, and the tests read that record as the schedule.
	 */
	private AlarmManager alarmManager;

	@Before
	public void setUp() throws Exception {
		TestEnvironment.start();
		persister = AlarmCardPersister.getAlarmCardPersister(app());
		alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void tearDown() {
		TestEnvironment.stop();
	}

	/**
	 * The explicit class on the intent delivers the broadcast to the receiver. runStartedServices
	 * then executes the services the receiver started, so the alarm manager is up to date on
	 * return. The intent passed in is changed in place.
	 */
	private void sendSchedule(Intent extras) {
		app().sendBroadcast(extras.setClass(app(), AlarmServiceBroadcastReciever.class));
		runStartedServices();
	}

	/**
	 * The receiver reads the alarm to act on from "alarm_id", and whether to set or cancel it from
	 * "alarm_add_remove_type" ("alarm_add" or "alarm_remove").
	 */
	private static Intent scheduleIntent(int id, String type) {
		return new Intent().putExtra("alarm_id", id).putExtra("alarm_add_remove_type", type);
	}

	/**
	 * Recovers the Alarm that was serialized under "alarm" into the PendingIntent's saved intent.
	 * This is how a test tells which alarm a schedule entry belongs to.
	 */
	private Alarm scheduledAlarm(ScheduledAlarm scheduled) {
		return (Alarm) shadowOf(scheduled.operation).getSavedIntent().getSerializableExtra("alarm");
	}

	/**
	 * Writes only the "active" column of one alarm row. In these tests 0 makes an alarm a
	 * candidate for the next active alarm, while the defaults carry 1.
	 */
	private void setActive(int id, int active) {
		ContentValues values = new ContentValues();
		values.put("active", active);
		persister.updateAlarm(ContentUris.withAppendedId(AlarmCardAlarmDatabaseField.CONTENT_URI, id), values);
	}

	/** Fires the alarm the way AlarmManager does and returns the activity the receiver asked for. */
	private Intent fire(Alarm alarm) throws Exception {
		// Robolectric's getNextScheduledAlarm also removes the entry it returns, so the schedule
		// no longer holds it. Sending the operation does what AlarmManager would do at the trigger
		// time. idle() then runs the main looper so the receiver can start its alert activity
		// before that activity is read.
		alarm.schedule(app());
		PendingIntent operation = shadowOf(alarmManager).getNextScheduledAlarm().operation;
		operation.send();
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Changes only the in-memory copy of alarm 1; the database row keeps its own values. The
	 * volume is fixed at 4 so the tone test can find it on the music stream.
	 */
	private Alarm storedAlarm(int bellType, int vibrateType, int repeatTime) {
		Alarm alarm = persister.getAlarm(1);
		alarm.setBellType(bellType);
		alarm.setVibrateType(vibrateType);
		alarm.setRepeatTime(repeatTime);
		alarm.setAlarmVolume(4);
		return alarm;
	}

	@Test
	public void firstUseCreatesDefaultAlarmsAndTheClockRows() throws Exception {
		List<Alarm> alarms = persister.getAllAlarms();
		assertEquals(3, alarms.size());
		String[] times = { "07:00", "07:30", "08:00" };
		int[] titles = { R.string.alarm_default_1, R.string.alarm_default_2, R.string.alarm_default_3 };
		for (int i = 0; i < 3; i++) {
			Alarm alarm = alarms.get(i);
			assertEquals(i + 1, alarm.getId());
			assertEquals(1, alarm.getAlarmActive());
			assertEquals(times[i], alarm.getAlarmTimeString());
			assertEquals(app().getString(titles[i]), alarm.getAlarmTitle());
			assertEquals(7, alarm.getRepeatDays().length);
			assertEquals(15, alarm.getRepeatTime());
			assertEquals("Argon", alarm.getBellTitle());
			assertEquals(0, alarm.getBellType());
			assertEquals(TestEnvironment.firstTone, alarm.getBellPath());
		}

		// The clock table has one row per row of the city sheet that TestEnvironment reads. Only
		// five of those rows have user_enable = 1.
		assertEquals(TestEnvironment.sheetRows(), persister.getAllClockIDs().size());
		Set<String> shown = new HashSet<String>();
		try (Cursor c = app().getContentResolver().query(AlarmCardClockDatabaseField.CONTENT_URI, null, "user_enable = 1", null, null)) {
			while (c.moveToNext()) {
				shown.add(c.getString(c.getColumnIndexOrThrow("city_name_english")));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("New York", "Beijing", "San Francisco", "Seoul", "Paris")), shown);
		// The city shown on the mini card is the one whose zone is the device's zone.
		assertEquals(TestEnvironment.ZONE, persister.getWorldClockInfoMinicardEnable().getTimezoneId());
	}

	@Test
	public void scheduleBroadcastAddsAndRemovesAnAlarm() {
		sendSchedule(scheduleIntent(2, "alarm_add"));
		List<ScheduledAlarm> scheduled = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		Alarm expected = persister.getAlarm(2);
		// Dividing both values by 1000 compares them in whole seconds. This ignores any
		// millisecond part that differs between the time computed here and the one the service
		// scheduled.
		assertEquals(expected.getAlarmTime().getTimeInMillis() / 1000, scheduled.get(0).triggerAtTime / 1000);
		assertEquals(2, scheduledAlarm(scheduled.get(0)).getId());

		// Removing cancels the same PendingIntent, so the shadow's list ends up empty rather than
		// holding a second entry.
		sendSchedule(scheduleIntent(2, "alarm_remove"));
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void scheduleBroadcastWithoutExtrasSetsTheNextActiveAlarmAndQuitCancelsAll() {
		setActive(3, 0);
		setActive(2, 0);
		app().sendBroadcast(new Intent(app(), AlarmServiceBroadcastReciever.class));
		runStartedServices();
		ScheduledAlarm next = shadowOf(alarmManager).getNextScheduledAlarm();
		assertEquals(2, scheduledAlarm(next).getId());
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

		sendSchedule(scheduleIntent(2, "alarm_add"));
		sendSchedule(scheduleIntent(3, "alarm_add"));
		// The quit type cancels both alarms that were scheduled just before, whatever their ids.
		sendSchedule(new Intent().putExtra("alarm_service_type", "alarm_service_type_quit"));
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void toneAlarmOpensTheGeneralAlertWhichPlaysAndVibrates() throws Exception {
		Alarm alarm = storedAlarm(0, 2, 15);
		alarm.setClockMode(1);
		Intent started = fire(alarm);
		assertEquals(GeneralAlarmAlertActivity.class.getName(), started.getComponent().getClassName());

		GeneralAlarmAlertActivity activity = Robolectric.buildActivity(GeneralAlarmAlertActivity.class, started).setup().get();
		// Advances the main looper one second so that work the alert posted runs before playback
		// and vibration are checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.general_alert_analog).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.general_alert_digital).getVisibility());
		// Binds the playback service directly through onBind and asks the AIDL stub whether it is
		// playing.
		assertTrue(IMediaPlaybackService.Stub.asInterface(TestEnvironment.device.playbackService().onBind(null)).isPlaying());
		assertTrue(shadowOf((android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * The view must already be laid out, because Bitmap.createBitmap throws for a width or height
	 * of 0.
	 */
	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The clock draws its hands, and a second later they have moved on. */
	private static void assertClockTicks(View clock) throws Exception {
		Bitmap before = drawn(clock);
		assertFalse(before.sameAs(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(before.sameAs(drawn(clock)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void analogAlertsShowAClockThatTicksAndNoSnoozeWithoutRepeatTime() throws Exception {
		// A repeat time of 0 means no snooze, so each alert hides its snooze button.
		Alarm alarm = storedAlarm(0, 1, 0);
		alarm.setClockMode(1);
		GeneralAlarmAlertActivity general = Robolectric.buildActivity(GeneralAlarmAlertActivity.class, fire(alarm)).setup().get();
		assertClockTicks(general.findViewById(R.id.general_alarm_alert_middle_analog));
		assertEquals(View.GONE, general.findViewById(R.id.general_alarm_alert_snooze_analog).getVisibility());

		// The video alert shows its dialog, with the clock, when the video is touched.
		Alarm video = storedAlarm(3, 1, 0);
		video.setClockMode(1);
		video.setBellPath("/sdcard/Movies/Sunrise.mp4");
		VideoAlarmAlertActivity videoActivity = Robolectric.buildActivity(VideoAlarmAlertActivity.class, fire(video)).setup().get();
		// An ACTION_DOWN at (10, 10) is enough to open the dialog. idle() lets it show before
		// ShadowDialog.getLatestDialog reads it.
		videoActivity.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertClockTicks(dialog.findViewById(R.id.alarm_alert_middle_analog));
		assertEquals(View.GONE, dialog.findViewById(R.id.alarm_alert_snooze_analog).getVisibility());
	}

	@Test
	public void aStoppedAlertLetsGoOfTheCallStateAndItsAnimation() throws Exception {
		ActivityController<GeneralAlarmAlertActivity> controller =
				Robolectric.buildActivity(GeneralAlarmAlertActivity.class, fire(storedAlarm(0, 0, 10))).setup();
		AlertCircleView circle = new AlertCircleView(controller.get(), null);
		((ViewGroup) controller.get().findViewById(android.R.id.content)).addView(circle);
		// The animator is a private Thread field, so it is read by reflection in order to join it
		// later.
		java.lang.reflect.Field animator = AlertCircleView.class.getDeclaredField("mAnimator");
		animator.setAccessible(true);
		Thread thread = (Thread) animator.get(circle);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		controller.get().findViewById(R.id.general_alarm_alert_stop_digital).performClick();
		// Pause, stop and destroy run in the order a real finish would. The circle is then
		// detached as well, and join waits at most one second before the thread is checked.
		controller.pause().stop().destroy();
		((ViewGroup) circle.getParent()).removeView(circle);
		thread.join(1000);
		assertFalse(thread.isAlive());

		// A call that ends later does not bring the bell back.
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing followed by idle is a call that starts and ends. The two seconds of looper time
		// give any listener still registered the chance to restart the vibrator.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void videoAndYouTubeAlarmsOpenTheirScreensAndYouTubeFallsBackWithoutNetwork() throws Exception {
		Alarm video = storedAlarm(3, 1, 5);
		video.setBellPath("/sdcard/Movies/Sunrise.mp4");
		Intent started = fire(video);
		assertEquals(VideoAlarmAlertActivity.class.getName(), started.getComponent().getClassName());
		VideoAlarmAlertActivity videoActivity = Robolectric.buildActivity(VideoAlarmAlertActivity.class, started).setup().get();
		VideoView view = videoActivity.findViewById(R.id.video_view);
		// The VideoView gets the alarm's bell path unchanged.
		assertEquals("/sdcard/Movies/Sunrise.mp4", shadowOf(view).getVideoPath());

		Alarm youTube = storedAlarm(2, 1, 5);
		youTube.setBellTitle("Morning song");
		youTube.setBellPath("abcdefghijk");
		started = fire(youTube);
		assertEquals(YouTubeAlarmAlertActivity.class.getName(), started.getComponent().getClassName());
		YouTubeAlarmAlertActivity youTubeActivity = Robolectric.buildActivity(YouTubeAlarmAlertActivity.class, started).setup().get();
		assertEquals("abcdefghijk", ((YouTubePlayerView) youTubeActivity.findViewById(R.id.youtube_player_view)).getVideoId());

		// A null active network makes the device appear offline for the following fire.
		shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		started = fire(youTube);
		assertEquals(GeneralAlarmAlertActivity.class.getName(), started.getComponent().getClassName());
		// The fallback alarm carries the first alarm tone as its bell path, while the YouTube id
		// travels separately under the "bell_path" extra.
		Alarm fallback = (Alarm) started.getSerializableExtra("alarm");
		assertEquals(TestEnvironment.firstTone, fallback.getBellPath());
		assertEquals("abcdefghijk", started.getStringExtra("bell_path"));

		// A device without alarm tones has no default bell to fall back on.
		app().getContentResolver().delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null);
		started = fire(youTube);
		assertNull(((Alarm) started.getSerializableExtra("alarm")).getBellPath());
	}

	@Test
	public void snoozeReschedulesFromNowAndStopEndsAOneShotAlarm() throws Exception {
		Alarm alarm = storedAlarm(0, 1, 20);
		ActivityController<GeneralAlarmAlertActivity> controller =
				Robolectric.buildActivity(GeneralAlarmAlertActivity.class, fire(alarm)).setup();
		// Drops any entry already queued while the alert opened, so the next call returns the one
		// Snooze sets.
		shadowOf(alarmManager).getNextScheduledAlarm();
		long before = System.currentTimeMillis();
		controller.get().findViewById(R.id.general_alarm_alert_snooze_digital).performClick();
		ScheduledAlarm snooze = shadowOf(alarmManager).getNextScheduledAlarm();
		assertTrue(Math.abs(snooze.triggerAtTime - (before + 20 * 60 * 1000)) < 5000);
		assertTrue(controller.get().isFinishing());

		// A one-shot alarm without snooze: Snooze acts as Stop, which ends it.
		Alarm oneShot = storedAlarm(0, 1, 0);
		oneShot.setRepeatDays(new Alarm.RepeatDays[0]);
		setActive(1, 0);
		controller = Robolectric.buildActivity(GeneralAlarmAlertActivity.class, fire(oneShot)).setup();
		controller.get().findViewById(R.id.general_alarm_alert_snooze_digital).performClick();
		assertTrue(controller.get().isFinishing());
		assertEquals(1, persister.getAlarm(1).getAlarmActive());
		runStartedServices();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

		// A repeating alarm's Stop schedules it again for its next day.
		Alarm repeating = storedAlarm(0, 1, 10);
		controller = Robolectric.buildActivity(GeneralAlarmAlertActivity.class, fire(repeating)).setup();
		shadowOf(alarmManager).getNextScheduledAlarm();
		controller.get().findViewById(R.id.general_alarm_alert_stop_digital).performClick();
		runStartedServices();
		ScheduledAlarm again = shadowOf(alarmManager).getNextScheduledAlarm();
		assertNotNull(again);
		assertEquals(persister.getAlarm(1).getAlarmTime().getTimeInMillis() / 1000, again.triggerAtTime / 1000);
	}
}
