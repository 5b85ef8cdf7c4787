/*
 * Robolectric tests of the alarm card provider through a ContentResolver, on data that
 * TestEnvironment sets up before each test. The first test walks the row and table URIs through
 * insert, query, update, delete and getType. The second checks that the city search matches in the
 * current locale's language.
 */
package com.cysanix.card.alarm;

import static com.cysanix.card.alarm.TestEnvironment.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardAlarmDatabaseField;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardClockDatabaseField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The provider's URIs and its city search. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCardProviderTest {
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		TestEnvironment.start();
		resolver = app().getContentResolver();
	}

	@After
	public void tearDown() {
		TestEnvironment.stop();
	}

	/**
	 * Reads one column of the search results; sorting makes the asserts independent of the
	 * provider's row order.
	 */
	private List<String> search(String pattern, String column) {
		Uri uri = AlarmCardClockDatabaseField.SEARCH_URI.buildUpon().appendQueryParameter("pattern", pattern).build();
		List<String> names = new ArrayList<String>();
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			while (c.moveToNext()) {
				names.add(c.getString(c.getColumnIndexOrThrow(column)));
			}
		}
		Collections.sort(names);
		return names;
	}

	private int count(Uri uri) {
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void rowAndTableUrisInsertQueryUpdateAndDelete() {
		ContentValues values = new ContentValues();
		values.put("alarm_title", "Gym");
		Uri inserted = resolver.insert(AlarmCardAlarmDatabaseField.CONTENT_URI, values);
		// The new row gets id 4 and the table then holds 4 alarms, so the test data starts with
		// three.
		assertEquals(Uri.parse("content://alarmcard/alarm/4"), inserted);
		// An insert through a row URI is refused with null.
		assertNull(resolver.insert(inserted, values));
		assertEquals(1, count(inserted));
		assertEquals(4, count(AlarmCardAlarmDatabaseField.CONTENT_URI));

		values.put("alarm_title", "Run");
		// An update through the table URI changes nothing. On a row URI the selection adds to the
		// id, so alarm 2, whose title is not Run, is left alone.
		assertEquals(0, resolver.update(AlarmCardAlarmDatabaseField.CONTENT_URI, values, null, null));
		assertEquals(1, resolver.update(inserted, values, null, null));
		assertEquals(0, resolver.update(Uri.parse("content://alarmcard/alarm/2"), values, "alarm_title = ?", new String[] { "Run" }));

		// A delete through the table URI does use its selection, removing the one row retitled
		// Run; a clock row deletes by its row URI.
		assertEquals(1, resolver.delete(AlarmCardAlarmDatabaseField.CONTENT_URI, "alarm_title = ?", new String[] { "Run" }));
		assertEquals(1, resolver.delete(Uri.parse("content://alarmcard/clock/1"), null, null));
		// A path the provider doesn't match gives a null cursor.
		assertNull(resolver.query(Uri.parse("content://alarmcard/other"), null, null, null, null));

		// Table URIs report a directory type, row URIs an item type, and the search URI the
		// wildcard type.
		assertEquals("vnd.android-dir/alarmcard", resolver.getType(AlarmCardClockDatabaseField.CONTENT_URI));
		assertEquals("vnd.android/alarmcard", resolver.getType(inserted));
		assertEquals("*/*", resolver.getType(AlarmCardClockDatabaseField.SEARCH_URI));
	}

	@Test
	public void searchMatchesCityOrCountryInTheLocalesLanguageAmongCitiesNotShown() {
		assertEquals(Collections.singletonList("Hobart"), search("obar", "city_name_english"));
		// Country names match too; Seoul is shown already (user_enable 1), so it is left out.
		assertEquals(Collections.singletonList("Pyongyang"), search("Korea", "city_name_english"));
		// In the default locale the Korean name finds nothing; under the ko qualifier it finds
		// Hobart, and the English fragment no longer matches.
		assertEquals(Collections.emptyList(), search("호바트", "city_name_english"));

		RuntimeEnvironment.setQualifiers("ko");
		assertEquals(Collections.singletonList("Hobart"), search("호바트", "city_name_english"));
		assertEquals(Collections.emptyList(), search("obar", "city_name_english"));
	}
}
