/*
 * Shared setup and polling helpers for the Robolectric tests. start() must run first in each test:
 * it sets the default zone, clears the database helper singleton, starts the data server, installs
 * the device with two alarm tones and registers the provider, then blocks until every sheet row is
 * in the clock table. stop() puts the saved zone back. The other helpers poll with timeouts while
 * idling the main looper, so work posted to it runs on the test thread.
 */
package com.cysanix.card.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.alarm.db.AlarmCardDatabaseHelper;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardClockDatabaseField;
import com.cysanix.card.alarm.db.AlarmCardProvider;
import com.cysanix.card.alarm.service.AlarmService;
import com.cysanix.card.alarm.util.AlarmCardPersister;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import jxl.Workbook;
import standin.Device;
import standin.YouTubeDataServer;

/**
 * Starts each test on a fresh device and a fresh alarm.db, the way the phone starts the app: the
 * YouTube server stand-in, the device stand-in with two alarm tones, then the app's provider, whose
 * first use creates the database and loads the world clock sheet in the background.
 */
final class TestEnvironment {
	/** The device's zone in tests: one city of the sheet lies in it. */
	static final String ZONE = "Asia/Hong_Kong";
	/**
	 * Set by start() and kept in a static field, so it holds the most recently installed device
	 * until the next start().
	 */
	static Device device;
	/**
	 * Content URI, as a string, of the Argon tone that start() adds first.
	 */
	static String firstTone;
	/**
	 * Default zone from before start(), which stop() puts back; it stays null until start() has
	 * run.
	 */
	private static TimeZone savedZone;

	private TestEnvironment() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Device start() throws Exception {
		// Saved before the change so stop() can undo it. The zone matters because the clock list
		// leaves out the city lying in the device's zone.
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
		// The helper is a process-wide singleton; each test has a new process and application.
		Field instance = AlarmCardDatabaseHelper.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// setAccessible lets the private static field be written, and set(null, null) clears it.
		// The next lookup then builds a helper for this test's application instead of reusing one
		// bound to an earlier test's application and database.
		instance.set(null, null);
		// The server runs before the provider and app code are set up, so the URL property is
		// already set when the app reads it.
		YouTubeDataServer.start();
		device = Device.install();
		// Argon is added first, so its URI becomes firstTone; Bells gives the device a second
		// alarm tone.
		firstTone = device.addAlarmTone("Argon").toString();
		device.addAlarmTone("Bells");
		// Registering the provider under the authority "alarmcard" creates it, and that first use
		// starts the sheet load that waitForClocks waits for.
		Robolectric.setupContentProvider(AlarmCardProvider.class, "alarmcard");
		waitForClocks();
		return device;
	}

	static void stop() {
		TimeZone.setDefault(savedZone);
	}

	static int sheetRows() throws Exception {
		// Gives the row count of the workbook's first sheet, which is the number of clock rows the
		// load must write. The asset is opened anew on each call.
		return Workbook.getWorkbook(app().getAssets().open("World_Clock_ver0.1.xls")).getSheet(0).getRows();
	}

	/** Waits until the background sheet load has written every clock row. */
	static void waitForClocks() throws Exception {
		int rows = sheetRows();
		// Unlike waitFor, this loop never idles the main looper, so it can only end once the load
		// finishes on its own thread.
		long end = System.currentTimeMillis() + 60000;
		// The persister is asked again on each pass, so the count follows the table as it grows,
		// and the loop stops once the count reaches the sheet's row count.
		while (AlarmCardPersister.getAlarmCardPersister(app()).getAllClockIDs().size() < rows) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("clock rows not loaded");
			}
			Thread.sleep(50);
		}
	}

	/** Lets the main thread run until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle() runs everything now due on the main looper, and the short sleep gives other
			// threads time before the condition is checked again.
			idle();
			Thread.sleep(10);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows this many more cities in the clock list than the five it starts with. */
	static void enableCities(int count) {
		ContentValues values = new ContentValues();
		// user_enable = 1 is the flag that puts a city into the clock list.
		values.put("user_enable", 1);
		// Rows are updated by id through their own item URIs, starting from 1; a count of 3
		// updates rows 1, 2 and 3.
		for (int id = 1; id <= count; id++) {
			AlarmCardPersister.getAlarmCardPersister(app()).updateWorldClock(ContentUris.withAppendedId(AlarmCardClockDatabaseField.CONTENT_URI, id), values);
		}
	}

	/** Scrolls the clock list past its header, blanks the time of each row on screen, lets the
	 * clock tick and returns how many of those rows it left blank. */
	static int rowsLeftBlankByTheTick(ListView list) {
		list.setSelection(3);
		// Idling after setSelection lets the list lay out the rows at the new position before
		// their views are read.
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView time = list.getChildAt(i).findViewById(R.id.fullcard_clock_time);
			if (time != null) {
				// Blanking first means any text seen after the tick was written by the tick and
				// not left over from the first layout.
				time.setText("");
			}
		}
		// Moving the main looper's clock 1.1 s forward runs everything scheduled in that span, so
		// a once-a-second tick fires at least once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		int blank = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView time = list.getChildAt(i).findViewById(R.id.fullcard_clock_time);
			// Rows without a time view, such as a header, are skipped here as in the first loop; a
			// row still empty was not redrawn by the tick.
			if (time != null && time.length() == 0) {
				blank++;
			}
		}
		return blank;
	}

	/** Runs what the system would run: each AlarmService start asked for so far (bindService is
	 * recorded there too). */
	static void runStartedServices() {
		idle();
		Intent intent;
		// getNextStartedService removes each intent it returns, so the loop drains the recorded
		// starts and stops on null. Intents for any other service are dropped.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (AlarmService.class.getName().equals(intent.getComponent().getClassName())) {
				// Each recorded start gets a new service instance, created and then started with
				// flags 0 and start id 1, so state held in the service does not carry over from
				// one start to the next.
				Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
			}
		}
	}
}
