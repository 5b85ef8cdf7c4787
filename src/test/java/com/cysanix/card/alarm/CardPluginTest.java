/*
 * Uses the card plug-in as a launcher and a user would. A Launcher activity is built with the card
 * id, mini card views are tapped, and the full card is opened in a FullCardHost from the intent
 * each tap started. From there the tests use its list menus, popups and dialogs, then check the
 * clock table, the alarm manager and the mini card texts. Each change is followed by tick(), which
 * advances the main looper past one second so the mini cards redraw from the database. launch must
 * run first: openFullCard and the mini card checks read the activity it builds, and fullCard keeps
 * the last full card so that a test can recreate it.
 */
package com.cysanix.card.alarm;

import static com.cysanix.card.alarm.TestEnvironment.app;
import static com.cysanix.card.alarm.TestEnvironment.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardAlarmDatabaseField;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardClockDatabaseField;
import com.cysanix.card.alarm.popup.AlarmGuideActivity;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import standin.FullCardHost;
import standin.Launcher;

/** The card plug-in, used the way the launcher and a user do. */
@RunWith(RobolectricTestRunner.class)
public class CardPluginTest {
	/**
	 * Kept so that a test can pause, stop and destroy the launcher later.
	 */
	private ActivityController<Launcher> launcher;
	private ActivityController<FullCardHost> fullCard;
	private AlarmCardPersister persister;

	@Before
	public void setUp() throws Exception {
		// The environment must be started before the persister is fetched through app().
		TestEnvironment.start();
		persister = AlarmCardPersister.getAlarmCardPersister(app());
	}

	@After
	public void tearDown() {
		TestEnvironment.stop();
	}

	private Activity launch() {
		// The extra carries StartLauncher.CARD_ID. The tick afterwards lets the mini cards draw
		// once before any of their texts are read.
		launcher = Robolectric.buildActivity(Launcher.class, new Intent().putExtra(Launcher.EXTRA_CARD_ID, StartLauncher.CARD_ID)).setup();
		tick();
		return launcher.get();
	}

	/** Lets a second pass, in which the mini cards redraw. */
	private static void tick() {
		// 1100 ms is just over one second, so at least one per-second redraw has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads one int column from the first row with that English city name. The result of
	 * moveToFirst is not checked, so the city must exist in the table.
	 */
	private int clock(String city, String column) {
		try (Cursor c = app().getContentResolver().query(AlarmCardClockDatabaseField.CONTENT_URI, null,
				"city_name_english = ?", new String[] { city }, null)) {
			c.moveToFirst();
			return c.getInt(c.getColumnIndexOrThrow(column));
		}
	}

	/**
	 * Writes 0 to "active". In these tests that is what makes an alarm show as the next alarm and
	 * get scheduled.
	 */
	private void activate(int id) {
		ContentValues values = new ContentValues();
		values.put("active", 0);
		persister.updateAlarm(ContentUris.withAppendedId(AlarmCardAlarmDatabaseField.CONTENT_URI, id), values);
	}

	/**
	 * The tap only starts an intent, so the full card is built from that intent, given a tick, and
	 * its controller is stored in fullCard.
	 */
	private FullCardHost openFullCard(Activity home, int tappedId) {
		home.findViewById(tappedId).performClick();
		Intent full = shadowOf(home).getNextStartedActivity();
		fullCard = Robolectric.buildActivity(FullCardHost.class, full).setup();
		tick();
		return fullCard.get();
	}

	/**
	 * The list has header views, so its adapter is a HeaderViewListAdapter. The CursorAdapter, and
	 * its cursor, sit underneath it.
	 */
	private static Cursor listCursor(Activity host, int listId) {
		ListView list = host.findViewById(listId);
		return ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
	}

	@Test
	public void miniCardsShowTheCityClockInItsLookAndTheNextAlarm() throws Exception {
		Activity home = launch();
		Calendar now = Calendar.getInstance();
		String hour = CalendarStringUtil.getAlarmTimeStringBaseAmPm(now).split(":")[0];
		assertEquals("Hong Kong", text(home, R.id.home_alarm_clock_digital_city_name));
		assertEquals(hour, text(home, R.id.home_alarm_clock_digital_timer_middle_hour));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_alarm_clock_digital_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_alarm_clock_analog_layout).getVisibility());
		int look = TimeUtil.isDayTime(now.get(Calendar.HOUR_OF_DAY)) ? R.drawable.cp_mini_card_bg : R.drawable.cp_mini_card_dark_bg;
		assertEquals(look, shadowOf(home.findViewById(R.id.mini_card_sqaure_layout).getBackground()).getCreatedFromResId());
		assertEquals(look, shadowOf(home.findViewById(R.id.mini_card_rectangle_layout).getBackground()).getCreatedFromResId());
		assertEquals("No alarm set", text(home, R.id.home_alarm_digital_time_bottom));
		assertEquals("No alarm set", text(home, R.id.rectangle_home_alarm_digital_time_bottom));

		activate(2);
		tick();
		Calendar next = persister.getAlarm(2).getAlarmTime();
		int[] shortDays = { R.string.repeat_days_sunday_short, R.string.repeat_days_monday_short, R.string.repeat_days_tuesday_short,
				R.string.repeat_days_wednesday_short, R.string.repeat_days_thursday_short, R.string.repeat_days_friday_short,
				R.string.repeat_days_saturday_short };
		// The day index is DAY_OF_WEEK - 1. A next alarm on a Tuesday (DAY_OF_WEEK 3) picks index
		// 2, the Tuesday short name, before " AM 07:30".
		String expected = app().getString(shortDays[next.get(Calendar.DAY_OF_WEEK) - 1]) + " AM 07:30";
		assertEquals(expected, text(home, R.id.home_alarm_digital_time_bottom));
		assertEquals(expected, text(home, R.id.rectangle_home_alarm_digital_time_bottom));
	}

	@Test
	public void attachingAMiniCardSchedulesTheNextAlarmAndDetachingQuits() {
		activate(3);
		launch();
		runStartedServices();
		AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(persister.getAlarm(3).getAlarmTime().getTimeInMillis() / 1000,
				shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime / 1000);

		// getNextScheduledAlarm already removed the first entry. Scheduling alarm 3 again means
		// the empty list afterwards shows that the quit cancelled it.
		persister.getAlarm(3).schedule(app());
		launcher.pause().stop().destroy();
		runStartedServices();
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void tappingAMiniCardOpensTheFullCardInClockOrAlarmMode() {
		Activity home = launch();
		FullCardHost host = openFullCard(home, R.id.mini_card_sqaure_layout);
		assertTrue(host.findViewById(R.id.cv10_card_alarm_fullcard_tab_clock).isSelected());
		assertEquals(View.VISIBLE, host.findViewById(R.id.main_tab_clock_view_layout).getVisibility());

		// The next-alarm line of the device's own city opens the alarms.
		host = openFullCard(home, R.id.rectangle_home_alarm_digital_timer_bottom_layout);
		assertTrue(host.findViewById(R.id.cv10_card_alarm_fullcard_tab_alarm).isSelected());
		assertEquals(View.VISIBLE, host.findViewById(R.id.main_tab_alarm_view_layout).getVisibility());
	}

	@Test
	public void fullCardClockMenuMovesTheMiniCardCityAndTheMiniCardsFollow() throws Exception {
		Activity home = launch();
		FullCardHost host = openFullCard(home, R.id.mini_card_sqaure_layout);
		ListView clocks = host.findViewById(R.id.main_tab_clock_view_listview);
		// The five enabled cities sit between one extra row before them and one after them, so
		// their positions run from 1 to 5.
		assertEquals(1 + 5 + 1, clocks.getAdapter().getCount());
		int seoul = 0;
		for (int i = 1; i <= 5; i++) {
			View row = clocks.getAdapter().getView(i, null, clocks);
			if (((TextView) row.findViewById(R.id.fullcard_clock_name)).getText().toString().equals("Seoul")) {
				seoul = i;
			}
		}
		clocks.getAdapter().getView(seoul, null, clocks).findViewById(R.id.fullcard_clock_setting_menu_layout).performClick();
		// The latest popup is the row's menu, and its content view holds the items as children;
		// the last child is the show-on-mini-card item.
		ViewGroup items = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		TextView showOnMiniCard = (TextView) items.getChildAt(items.getChildCount() - 1);
		assertEquals(app().getString(R.string.alarm_list_menu_item_minicard_enable), showOnMiniCard.getText().toString());
		showOnMiniCard.performClick();
		assertEquals(1, clock("Seoul", "minicard_enable"));
		assertEquals(0, clock("Hong Kong", "minicard_enable"));
		tick();
		assertEquals("Seoul", text(home, R.id.home_alarm_clock_digital_city_name));
		assertEquals("Seoul", text(home, R.id.rectangle_home_alarm_clock_digital_city_name));

		// Tapping the mini card city's row switches it, and the mini cards, to analog.
		clocks.performItemClick(clocks.getAdapter().getView(seoul, null, clocks), seoul, 0);
		tick();
		assertEquals(1, clock("Seoul", "clock_mode"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_alarm_clock_analog_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rectangle_home_alarm_clock_analog_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_alarm_clock_digital_layout).getVisibility());

		// Deleting the mini card city moves the mini card to the device's city.
		clocks.getAdapter().getView(seoul, null, clocks).findViewById(R.id.fullcard_clock_setting_menu_layout).performClick();
		((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		tick();
		((DialogFragment) host.getFragmentManager().findFragmentByTag("AlarmConfirmDialog")).getDialog().findViewById(R.id.alarm_confirm_ok_view).performClick();
		assertEquals(0, clock("Seoul", "minicard_enable"));
		assertEquals(1, clock("Hong Kong", "minicard_enable"));
	}

	@Test
	public void fullCardClockTickRedrawsEveryRowOnScreenAndARebuildClosesTheSummerTimeDialog() throws Exception {
		// Eight enabled cities give the list more rows, all of which must be redrawn by the tick,
		// none left blank.
		TestEnvironment.enableCities(8);
		Activity home = launch();
		home.findViewById(R.id.mini_card_sqaure_layout).performClick();
		ActivityController<FullCardHost> full = Robolectric.buildActivity(FullCardHost.class, shadowOf(home).getNextStartedActivity()).setup();
		tick();
		ListView clocks = full.get().findViewById(R.id.main_tab_clock_view_listview);
		assertEquals(0, TestEnvironment.rowsLeftBlankByTheTick(clocks));

		clocks.getAdapter().getView(1, null, clocks).findViewById(R.id.fullcard_clock_setting_menu_layout).performClick();
		((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		tick();
		assertTrue(full.get().getFragmentManager().findFragmentByTag("SummerTime") != null);
		full.recreate();
		tick();
		assertEquals(null, full.get().getFragmentManager().findFragmentByTag("SummerTime"));
	}

	@Test
	public void aRebuiltFullCardClosesTheListsItReplacesAndItsDialog() throws Exception {
		Activity home = launch();
		FullCardHost host = openFullCard(home, R.id.mini_card_sqaure_layout);
		Cursor clocks = listCursor(host, R.id.main_tab_clock_view_listview);
		host.findViewById(R.id.cv10_card_alarm_fullcard_tab_alarm).performClick();
		Cursor alarms = listCursor(host, R.id.main_tab_alarm_view_listview);
		host = openFullCard(home, R.id.mini_card_sqaure_layout);
		host.findViewById(R.id.cv10_card_alarm_fullcard_tab_alarm).performClick();
		assertTrue(clocks.isClosed());
		assertTrue(alarms.isClosed());

		ListView list = host.findViewById(R.id.main_tab_alarm_view_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.fullcard_alarm_setting_menu_layout).performClick();
		((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		tick();
		assertTrue(host.getFragmentManager().findFragmentByTag("AlarmConfirmDialog") != null);
		host = fullCard.recreate().get();
		tick();
		assertEquals(null, host.getFragmentManager().findFragmentByTag("AlarmConfirmDialog"));
	}

	@Test
	public void launcherMenuTogglesExecutesTheAppAndShowsTheGuide() {
		Activity home = launch();
		FullCardHost host = openFullCard(home, R.id.home_alarm_digital_timer_bottom_layout);
		// The toggle switches the full card opened in alarm mode, after which the add button
		// starts WorldClockActivity.
		shadowOf(host).clickMenuItem(FullCardHost.MENU_TOGGLE);
		host.findViewById(R.id.cv10_card_alarm_add).performClick();
		assertEquals("com.cysanix.card.alarm.activity.WorldClockActivity",
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		shadowOf(host).clickMenuItem(FullCardHost.MENU_EXECUTE_APP);
		// The execute-app item shows a toast with the fixed text "ExecuteApp pressed".
		assertEquals("ExecuteApp pressed", ShadowToast.getTextOfLatestToast());

		shadowOf(host).clickMenuItem(FullCardHost.MENU_GUIDE);
		Intent guide = shadowOf(host).getNextStartedActivity();
		assertEquals(AlarmGuideActivity.class.getName(), guide.getComponent().getClassName());
		AlarmGuideActivity guideActivity = Robolectric.buildActivity(AlarmGuideActivity.class, guide).setup().get();
		WebView page = guideActivity.findViewById(R.id.wviewItem);
		// The guide activity loads a fixed usage page address into its WebView.
		assertEquals("https://ifapi.example/SKPLServer/usage/com.cysanix.card.alarm/EN", shadowOf(page).getLastLoadedUrl());
	}
}
