/*
 * Drives FullCardActivity, the standalone app's start screen, through Robolectric the way a user
 * would. setUp fills the stores with TestEnvironment.start and takes the AlarmCardPersister. Each
 * test then opens the activity, waits for the alarm or clock list, and taps rows, popup menus and
 * dialogs. It checks the rows on screen, the persister's alarms, the clock table read through its
 * content URI, and the AlarmManager shadow. The helpers rely on the controller and activity fields
 * that open sets, and on idling the main looper so posted work lands before each assertion.
 * tearDown stops the environment after every test.
 */
package com.cysanix.card.alarm;

import static com.cysanix.card.alarm.TestEnvironment.app;
import static com.cysanix.card.alarm.TestEnvironment.waitFor;
import static com.cysanix.card.alarm.TestEnvironment.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.card.alarm.activity.AlarmSetActivity;
import com.cysanix.card.alarm.activity.WorldClockActivity;
import com.cysanix.card.alarm.app.FullCardActivity;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardAlarmDatabaseField;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardClockDatabaseField;
import com.cysanix.card.alarm.util.AlarmCardPersister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The standalone app, used the way a user does from its start screen. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneAppTest {
	private ActivityController<FullCardActivity> controller;
	private FullCardActivity activity;
	/**
	 * Used to insert, read back and schedule alarms directly, around what the UI does.
	 */
	private AlarmCardPersister persister;

	@Before
	public void setUp() throws Exception {
		TestEnvironment.start();
		persister = AlarmCardPersister.getAlarmCardPersister(app());
	}

	@After
	public void tearDown() {
		TestEnvironment.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starting the app again inside a test replaces controller and activity with a new instance.
	 */
	private ListView open(final int listId, final int rows) throws Exception {
		controller = Robolectric.buildActivity(FullCardActivity.class).setup();
		activity = controller.get();
		return list(listId, rows);
	}

	/** Waits until the list shows this many rows (headers and footers not counted). */
	private ListView list(final int listId, final int rows) throws Exception {
		final ListView list = activity.findViewById(listId);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Header and footer views are left out and the count must match exactly. That lets
				// this also wait for a row to disappear after a delete, not only for rows to
				// arrive.
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
		return list;
	}

	private static View row(ListView list, int position) {
		// Inflates a fresh row at that adapter position. On the clock list, position 0 is the
		// header and city rows start at 1.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void clickMenuItem(String title) {
		// Reads the most recent popup, which is the one the last menu tap opened. Every child of
		// its content view is treated as a TextView.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
				items.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		// A missing title fails the test with the title it looked for.
		throw new AssertionError("no menu item " + title);
	}

	private String[] menuItems() {
		// Returns the item titles in display order, so a test can check how many entries the menu
		// offers.
		ViewGroup items = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		String[] titles = new String[items.getChildCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((TextView) items.getChildAt(i)).getText().toString();
		}
		return titles;
	}

	private void confirm(String tag, int okId) {
		// These dialogs live in the framework fragment manager, not the support one. tag names the
		// dialog and okId its confirm button.
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		dialog.getDialog().findViewById(okId).performClick();
		idle();
	}

	private int clock(String city, String column) {
		// Matches the clock row by its English city name and closes the cursor through
		// try-with-resources. A city with no row leaves moveToFirst false, so getInt throws.
		try (Cursor c = app().getContentResolver().query(AlarmCardClockDatabaseField.CONTENT_URI, null,
				"city_name_english = ?", new String[] { city }, null)) {
			c.moveToFirst();
			return c.getInt(c.getColumnIndexOrThrow(column));
		}
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void alarmTabListsTheStoredAlarmsOrTheEmptyView() throws Exception {
		// TestEnvironment stores three alarms. Row 1 is shown at 07:30 AM with the second default
		// title and an every-day repeat, and its box starts unchecked.
		ListView list = open(R.id.main_tab_alarm_view_listview, 3);
		View second = row(list, 1);
		assertEquals("AM", text(second, R.id.fullcard_alarm_am_pm));
		assertEquals("07:30", text(second, R.id.fullcard_alarm_time));
		assertEquals(app().getString(R.string.alarm_default_2) + ", Every day", text(second, R.id.fullcard_alarm_title));
		assertFalse(((CheckBox) second.findViewById(R.id.fullcard_alarm_active_check)).isChecked());

		// Deleting every alarm through the provider and opening again checks that the empty layout
		// replaces the list.
		app().getContentResolver().delete(AlarmCardAlarmDatabaseField.CONTENT_URI, null, null);
		open(R.id.main_tab_alarm_view_listview, 0);
		final View empty = activity.findViewById(R.id.main_tab_alarm_empty_layout);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, activity.findViewById(R.id.main_tab_alarm_view_listview).getVisibility());
	}

	@Test
	public void addButtonAndRowsOpenTheAlarmEditor() throws Exception {
		ListView list = open(R.id.main_tab_alarm_view_listview, 3);
		activity.findViewById(R.id.cv10_card_alarm_add).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmSetActivity.class.getName(), editor.getComponent().getClassName());
		// A new alarm is opened with id -1. The default 0 in getIntExtra makes a missing extra
		// fail rather than pass.
		assertEquals(-1, editor.getIntExtra("id", 0));

		// A row tap opens the same editor with that alarm's stored id; row 2 holds id 3.
		list.performItemClick(row(list, 2), 2, list.getAdapter().getItemId(2));
		editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmSetActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(3, editor.getIntExtra("id", 0));
	}

	@Test
	public void lastAlarmScrollsClearOfTheAddButton() throws Exception {
		// Four copies of alarm 1 bring the list from 3 to 7 rows.
		for (int i = 0; i < 4; i++) {
			persister.insertAlarm(persister.getAlarm(1));
		}
		ListView list = open(R.id.main_tab_alarm_view_listview, 7);
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		int[] row = new int[2];
		int[] add = new int[2];
		// getChildAt takes an index among the visible children, so the last row's adapter position
		// 6 is offset by the first visible position.
		View last = list.getChildAt(6 - list.getFirstVisiblePosition());
		last.getLocationInWindow(row);
		activity.findViewById(R.id.cv10_card_alarm_add).getLocationInWindow(add);
		// Compares window coordinates: the bottom of the last row must not reach below the top of
		// the add button.
		assertTrue(row[1] + last.getHeight() <= add[1]);
	}

	@Test
	public void onOffBoxActivatesAndSchedulesOrStops() throws Exception {
		ListView list = open(R.id.main_tab_alarm_view_listview, 3);
		CheckBox box = row(list, 0).findViewById(R.id.fullcard_alarm_active_check);
		box.performClick();
		// Runs the services the tap started before the AlarmManager shadow is read.
		runStartedServices();
		assertEquals(0, persister.getAlarm(1).getAlarmActive());
		// Both times are divided by 1000 so they compare to the second.
		assertEquals(persister.getAlarm(1).getAlarmTime().getTimeInMillis() / 1000,
				shadowOf(alarmManager()).getNextScheduledAlarm().triggerAtTime / 1000);

		// Scheduling the persister's copy directly puts the row in the checked state, so the
		// second tap tests turning the alarm off.
		persister.getAlarm(1).schedule(app());
		// The row is inflated again so that it reflects the new state.
		box = row(list, 0).findViewById(R.id.fullcard_alarm_active_check);
		assertTrue(box.isChecked());
		box.performClick();
		runStartedServices();
		assertEquals(1, persister.getAlarm(1).getAlarmActive());
		assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
	}

	@Test
	public void rowMenuDeletesTheAlarmAfterConfirming() throws Exception {
		ListView list = open(R.id.main_tab_alarm_view_listview, 3);
		// Scheduling alarm 2 first lets the test check that deleting it also leaves no
		// AlarmManager entry.
		persister.getAlarm(2).schedule(app());
		row(list, 1).findViewById(R.id.fullcard_alarm_setting_menu_layout).performClick();
		clickMenuItem(app().getString(R.string.alarm_list_menu_item_alarm_delete));
		confirm("AlarmConfirmDialog", R.id.alarm_confirm_ok_view);
		// Waiting for exactly two rows confirms the removal. The former third alarm now sits at
		// position 1.
		list(R.id.main_tab_alarm_view_listview, 2);
		assertEquals(app().getString(R.string.alarm_default_3) + ", Every day", text(row(list, 1), R.id.fullcard_alarm_title));
		runStartedServices();
		assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
	}

	@Test
	public void clockTabShowsTheCitiesAndTappingSwitchesDigitalAndAnalog() throws Exception {
		open(R.id.main_tab_alarm_view_listview, 3);
		activity.findViewById(R.id.cv10_card_alarm_fullcard_tab_clock).performClick();
		// Five city rows follow the header at position 0. The header shows the city of the default
		// time zone as local time.
		ListView list = list(R.id.main_tab_clock_view_listview, 5);
		final View header = list.getAdapter().getView(0, null, list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The header's city name is filled in after the list appears, so the test waits
				// for it.
				return text(header, R.id.fullcard_clock_name).equals("Hong Kong");
			}
		});
		assertEquals("Local time", text(header, R.id.fullcard_clock_diff_time));

		int position = 0;
		// Seoul's row is found by name, so the test does not depend on row order.
		for (int i = 1; i <= 5; i++) {
			if (text(row(list, i), R.id.fullcard_clock_name).equals("Seoul")) {
				position = i;
			}
		}
		View seoul = row(list, position);
		// Seoul's row reads Tomorrow when its day of month differs from the local one, and Today
		// otherwise.
		boolean seoulIsTomorrow = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Seoul")).get(java.util.Calendar.DAY_OF_MONTH)
				!= java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
		assertEquals((seoulIsTomorrow ? "Tomorrow" : "Today") + ", 1 hour ahead", text(seoul, R.id.fullcard_clock_diff_time));
		assertEquals(View.VISIBLE, seoul.findViewById(R.id.fullcard_clock_digitalclockview_layout).getVisibility());

		// Tapping a city row switches it from digital to analog and stores clock_mode 1.
		list.performItemClick(row(list, position), position, 0);
		// Final copies of the list and position, for the anonymous Callable below.
		final ListView clocks = list;
		final int seoulPosition = position;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(clocks, seoulPosition).findViewById(R.id.fullcard_clock_analogclockview_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(1, clock("Seoul", "clock_mode"));

		// Tapping the header stores analog mode for the local city as well.
		header.performClick();
		assertEquals(1, clock("Hong Kong", "clock_mode"));
		// The header shows the stored mode when the app opens again.
		open(R.id.main_tab_alarm_view_listview, 3);
		activity.findViewById(R.id.cv10_card_alarm_fullcard_tab_clock).performClick();
		list = list(R.id.main_tab_clock_view_listview, 5);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.fullcard_clock_analogclockview_layout).getVisibility());
	}

	@Test
	public void clockTickRedrawsEveryRowOnScreenAndAHeaderWithoutCityIgnoresTaps() throws Exception {
		// Eight more cities on top of the five give the 13 rows awaited below.
		TestEnvironment.enableCities(8);
		open(R.id.main_tab_alarm_view_listview, 3);
		activity.findViewById(R.id.cv10_card_alarm_fullcard_tab_clock).performClick();
		// Zero means the clock tick redraws every row on screen and leaves none blank.
		assertEquals(0, TestEnvironment.rowsLeftBlankByTheTick(list(R.id.main_tab_clock_view_listview, 13)));

		// No city of the sheet lies in this zone, so the header query finds none.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		open(R.id.main_tab_alarm_view_listview, 3);
		activity.findViewById(R.id.cv10_card_alarm_fullcard_tab_clock).performClick();
		ListView list = list(R.id.main_tab_clock_view_listview, 13);
		// A tap on a header without a city must do nothing. The test passes if idling runs the
		// tap's work without an exception.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
	}

	@Test
	public void clockMenuDeletesASetsSummerTimeAndPlusOpensThePicker() throws Exception {
		open(R.id.main_tab_alarm_view_listview, 3);
		activity.findViewById(R.id.cv10_card_alarm_fullcard_tab_clock).performClick();
		final ListView list = list(R.id.main_tab_clock_view_listview, 5);
		int paris = 0;
		// Paris is found by name among the five city rows.
		for (int i = 1; i <= 5; i++) {
			if (text(row(list, i), R.id.fullcard_clock_name).equals("Paris")) {
				paris = i;
			}
		}
		row(list, paris).findViewById(R.id.fullcard_clock_setting_menu_layout).performClick();
		// A city row's menu offers exactly two items, summer time and delete.
		assertEquals(2, menuItems().length);
		clickMenuItem(app().getString(R.string.alarm_list_menu_item_summertime_set));
		DialogFragment summer = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SummerTime");
		ListView choices = summer.getDialog().findViewById(R.id.alarm_summer_time_list);
		// Picks position 2 in the summer time list before confirming. Per the assertion below,
		// this stores summer_time_enable as 1 and shows the row's summer time icon.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		confirm("SummerTime", R.id.alarm_summer_time_ok_view);
		final int parisPosition = paris;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, parisPosition).findViewById(R.id.fullcard_clock_summertime_icon_imageview).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(1, clock("Paris", "summer_time_enable"));

		row(list, paris).findViewById(R.id.fullcard_clock_setting_menu_layout).performClick();
		// Deleting a city keeps its row in the clock table with user_enable set to 0, and drops it
		// from the list, which then shows four cities.
		clickMenuItem(app().getString(R.string.alarm_list_menu_item_city_delete));
		confirm("AlarmConfirmDialog", R.id.alarm_confirm_ok_view);
		list(R.id.main_tab_clock_view_listview, 4);
		assertEquals(0, clock("Paris", "user_enable"));

		// On the clock tab, the same add button opens WorldClockActivity with the section extra
		// set to the world_clock_index string.
		activity.findViewById(R.id.cv10_card_alarm_add).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorldClockActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(app().getString(R.string.world_clock_index), picker.getStringExtra("section"));
	}

	@Test
	public void recreatedAppShowsOneCardAndBackClosesIt() throws Exception {
		open(R.id.main_tab_alarm_view_listview, 3);
		// recreate destroys and rebuilds the activity. The container must then hold a single card,
		// not one per creation.
		activity = controller.recreate().get();
		list(R.id.main_tab_alarm_view_listview, 3);
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
