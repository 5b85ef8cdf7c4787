/*
 * Drives WorldClockActivity the way a user would. Each test starts the shared environment, opens
 * the picker with the section extra and polls the main looper until the list's load fills it. The
 * helpers read rows by building views from the adapter, read the index letter shown beside the
 * list, type into the search box and tap by dispatching raw touch events. The tests check the list
 * contents, index jumps in English and Korean, search with its empty text, and that picking a city
 * enables it and closes the picker; the last test checks KoreanChar on its own.
 */
package com.cysanix.card.alarm;

import static com.cysanix.card.alarm.TestEnvironment.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cysanix.card.alarm.activity.WorldClockActivity;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardClockDatabaseField;
import com.cysanix.card.alarm.util.KoreanChar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The world clock picker, used the way a user does, and the rules of its index. */
@RunWith(RobolectricTestRunner.class)
public class WorldClockPickerTest {
	private WorldClockActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// start() runs before any activity opens, because the list reads the clock rows that
		// start() waits for.
		TestEnvironment.start();
	}

	@After
	public void tearDown() {
		TestEnvironment.stop();
	}

	private void open() throws Exception {
		Intent intent = new Intent(app(), WorldClockActivity.class).putExtra("section", app().getString(R.string.world_clock_index));
		activity = Robolectric.buildActivity(WorldClockActivity.class, intent).setup().get();
		list = activity.findViewById(R.id.world_clock_list);
		// Returns once the adapter holds a row, meaning the load has delivered; tests that need
		// more rows wait again with a larger count.
		waitFor(1);
	}

	/** Waits until the list holds at least this many rows, or shows the empty text for 0. */
	private void waitFor(int rows) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Zero is a special case: an empty list can't be told apart from one still loading by its
		// count, so the loop waits for the empty text to become VISIBLE instead.
		while (rows == 0 ? activity.findViewById(R.id.world_clock_empty_textview).getVisibility() != View.VISIBLE
				: list.getAdapter().getCount() < rows) {
			// After 20 s the assertion fails the test instead of looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String cell(int position, int id) {
		// getView with a null convertView builds a fresh row view, so any position can be read,
		// including one that is not on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private String indexLetter() {
		return ((TextView) activity.findViewById(R.id.world_clock_index_value)).getText().toString();
	}

	private void type(String text) throws Exception {
		((EditText) activity.findViewById(R.id.wolrd_clock_search_edit_text)).setText(text);
		// Sleeping before idle() leaves time for work started by the text change to post its
		// result to the main looper; the adapter is read only after that.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsCitiesNotShownOutsideThisZoneSortedWithTheIndexLetter() throws Exception {
		open();
		waitFor(TestEnvironment.sheetRows() - 6);
		// The five shown cities and Hong Kong, the device's zone, are left out.
		assertEquals(TestEnvironment.sheetRows() - 6, list.getAdapter().getCount());
		// Aarhus comes first because the list is sorted by name. The GMT difference text starts
		// with a space and has a space after the plus sign.
		assertEquals("Aarhus", cell(0, R.id.city_name));
		assertEquals("Denmark", cell(0, R.id.country_name));
		assertEquals(" (GMT +1)", cell(0, R.id.gmt_diff));
		assertEquals("A", indexLetter());

		// A tap on T of the index bar jumps to the first city that starts with T, and picks none.
		float y = (list.getHeight() / 26f) * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('T') + 0.5f);
		// The test takes the index bar as 26 equal bands over the list's height and taps the
		// middle of band 19 (T). With a 520 px list, one band is 20 px and y = 20 × 19.5 = 390 px.
		// An x two pixels from the right edge puts the tap on the bar and not on a row.
		tap(list.getWidth() - 2, y);
		int t = list.getFirstVisiblePosition();
		assertTrue(cell(t, R.id.city_name).startsWith("T"));
		// The row before t not starting with T shows that t is the first T city, not just any T
		// city.
		assertFalse(cell(t - 1, R.id.city_name).startsWith("T"));
		assertEquals("T", indexLetter());
		// The picker is not finishing, which shows the index tap picked no city; picking one
		// closes the picker, as tappingACityShowsItAndCloses checks.
		assertFalse(activity.isFinishing());
	}

	private void tap(float x, float y) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// A down at time 0 and an up 50 ms later at the same point make one tap. Moving the looper
		// 500 ms on runs delayed work such as click handling and the scroll.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	@Test
	public void koreanLocaleListsKoreanNamesIndexedByInitialConsonant() throws Exception {
		// The qualifier is set before open(), so the activity is built with the Korean resources.
		RuntimeEnvironment.setQualifiers("ko");
		open();
		assertEquals("ㄱ", indexLetter());
		assertEquals("가보로네", cell(0, R.id.city_name));
		// The Korean index has 14 sections, the basic initial consonants in this order, so ㅅ is
		// section 6; getPositionForSection gives the first row under it.
		int s = ((SectionIndexer) list.getAdapter()).getPositionForSection("ㄱㄴㄷㄹㅁㅂㅅㅇㅈㅊㅋㅌㅍㅎ".indexOf('ㅅ'));
		assertEquals('ㅅ', KoreanChar.getCompatChoseong(cell(s, R.id.city_name).charAt(0)));
		// The row before s having a different initial consonant shows that s is where ㅅ begins.
		assertFalse('ㅅ' == KoreanChar.getCompatChoseong(cell(s - 1, R.id.city_name).charAt(0)));
		// Selecting s + 1, inside the section and not on its first row, checks that the index
		// letter follows the scroll position.
		list.setSelection(s + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ㅅ", indexLetter());

		// Searching by the Korean city name finds the city, and its country is shown in Korean.
		type("도쿄");
		waitFor(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("일본", cell(0, R.id.country_name));
	}

	@Test
	public void typingSearchesShowsTheEmptyTextAndDeleteClears() throws Exception {
		open();
		type("Tok");
		waitFor(3);
		// City or country: Tokyo, Fakaofo (Tokelau) and Vladivostok.
		assertEquals(3, list.getAdapter().getCount());
		// No waitFor here: the narrowed result is read straight after type(), relying on its sleep
		// and idle to deliver it.
		type("Tokyo");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Tokyo", cell(0, R.id.city_name));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wolrd_clock_search_delete).getVisibility());

		type("no such city");
		// Waits for the empty text; the list itself is then GONE, not just empty.
		waitFor(0);
		assertEquals(View.GONE, list.getVisibility());

		// The delete button clears the search text, and the button becomes INVISIBLE, not GONE.
		activity.findViewById(R.id.wolrd_clock_search_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waiting for 100 rows confirms the full list has come back after the search was cleared.
		waitFor(100);
		assertEquals("", ((EditText) activity.findViewById(R.id.wolrd_clock_search_edit_text)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.wolrd_clock_search_delete).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void tappingACityShowsItAndCloses() throws Exception {
		open();
		type("Toronto");
		waitFor(1);
		View row = list.getChildAt(0);
		// Taps the centre of the only row, in the list's own coordinates.
		tap(row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
		assertTrue(activity.isFinishing());
		// The pick is checked in the provider: exactly one Toronto row must now have user_enable =
		// 1.
		try (Cursor c = app().getContentResolver().query(AlarmCardClockDatabaseField.CONTENT_URI, null,
				"city_name_english = ? AND user_enable = 1", new String[] { "Toronto" }, null)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void koreanInitialConsonants() {
		// getCompatChoseong maps a syllable to its initial consonant as a compatibility jamo. The
		// first syllable 가 gives ㄱ and the last, 힣, gives ㅎ; the double consonant of 까 stays ㄲ,
		// and a non-Hangul character comes back unchanged.
		assertEquals('ㅅ', KoreanChar.getCompatChoseong('서'));
		assertEquals('ㄱ', KoreanChar.getCompatChoseong('가'));
		assertEquals('ㄲ', KoreanChar.getCompatChoseong('까'));
		assertEquals('ㅎ', KoreanChar.getCompatChoseong('힣'));
		assertEquals('A', KoreanChar.getCompatChoseong('A'));
		// isCompatChoseong is true for an initial consonant, and false for a vowel such as ㅏ or
		// for a Latin letter.
		assertTrue(KoreanChar.isCompatChoseong('ㅎ'));
		assertFalse(KoreanChar.isCompatChoseong('ㅏ'));
		assertFalse(KoreanChar.isCompatChoseong('A'));
	}
}
