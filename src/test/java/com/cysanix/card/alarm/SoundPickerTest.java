/*
 * Drives AlarmSountSelectActivity through Robolectric the way a user would. Each test prepares
 * media, either with TestEnvironment.start plus items added to the returned Device, or with
 * Device.install alone. It then opens the picker with a "bell_path" extra, switches to a tab,
 * waits for that tab's list to fill, taps rows and closes the picker to read back the result
 * Intent. The helpers share the controller and activity fields that open sets, so open must run
 * before tab, pick or waitForEmptyText. Results are read from the bell_type, bell_title and data
 * extras, where bell_type is 0 for default tones, 1 for music, 2 for YouTube and 3 for video.
 */
package com.cysanix.card.alarm;

import static com.cysanix.card.alarm.TestEnvironment.app;
import static com.cysanix.card.alarm.TestEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.alarm.activity.AlarmSountSelectActivity;
import com.cysanix.card.alarm.player.IMediaPlaybackService;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.Device;
import standin.MediaStoreStandIn;
import standin.YouTubeDataServer;

/** The sound picker and its four tabs, used the way a user does. */
@RunWith(RobolectricTestRunner.class)
public class SoundPickerTest {
	/**
	 * Kept alongside activity so a test can drive the lifecycle itself, as the failing-query test
	 * does to pause, stop and destroy. A second open in one test replaces both fields.
	 */
	private ActivityController<AlarmSountSelectActivity> controller;
	private AlarmSountSelectActivity activity;

	@After
	public void tearDown() {
		TestEnvironment.stop();
	}

	/**
	 * setup takes the activity through create, start and resume. bellPath may be null when nothing
	 * should be preselected. A path that matches a listed item makes that row start checked, as
	 * the default and music tests assert.
	 */
	private void open(String bellPath) {
		controller = Robolectric.buildActivity(AlarmSountSelectActivity.class,
				new Intent(app(), AlarmSountSelectActivity.class).putExtra("bell_path", bellPath)).setup();
		activity = controller.get();
	}

	/** Shows the tab and waits until its list has the given number of rows. */
	private ListView tab(String tag, int listId, final int rows) throws Exception {
		// Switching tabs commits the fragment transaction on the main looper. Idling lets the
		// fragment attach before findFragmentByTag is asked for it; without the idle that lookup
		// can return null.
		android.support.v4.app.FragmentTabHost host = activity.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// rows is a lower bound, not an exact count, because lists that load in pages may already
		// hold more rows by the time the wait ends.
		final ListView list = fragment.getView().findViewById(listId);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is checked for null first because it may be set only after the tab's
				// query finishes.
				return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
			}
		});
		return list;
	}

	private static View row(ListView list, int position) {
		// Inflates a fresh row from the adapter instead of reading an on-screen child, so any
		// position can be inspected even when the list has not laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(ListView list, int position) {
		// performItemClick calls the list's item click listener for that position. Idling
		// afterwards runs work the listener posted, such as starting or stopping a preview.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the picker and returns what it hands back. */
	private Intent pick() {
		// Asserting isFinishing makes a cancel button that stopped closing fail here, instead of
		// later with a null result.
		activity.findViewById(R.id.alarm_select_cancel).performClick();
		assertTrue(activity.isFinishing());
		// Null when no row was picked, as closeAndBackReturnTheLastPickOrCancel shows.
		return shadowOf(activity).getResultIntent();
	}

	private boolean playing() throws Exception {
		// Calls onBind(null) on the device's playback service directly instead of going through
		// bindService, then asks the AIDL interface whether a preview is playing.
		return IMediaPlaybackService.Stub.asInterface(TestEnvironment.device.playbackService().onBind(null)).isPlaying();
	}

	@Test
	public void youTubeTabListsPagesSearchesAndPicksAVideo() throws Exception {
		TestEnvironment.start();
		open(null);
		// The YouTube tab's logo carries the tab's word.
		assertEquals("YouTube", text(activity.getWindow().getDecorView(), R.id.tabs_title_logo_textview));
		// 8 + 1 is eight video rows plus the loading footer, which the adapter counts as a row
		// after them.
		final ListView list = tab("tab_youtube", R.id.alarm_youtube_sound_select_listview, 8 + 1);
		View first = row(list, 0);
		assertEquals("Morning Birds at the Lake", text(first, R.id.playname));
		assertEquals("Nature Sounds", text(first, R.id.channeltitle));
		assertEquals("3:12", text(first, R.id.playtime));
		assertEquals("152,300 views", text(first, R.id.view_count));

		// Scrolling to the end loads the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() >= 10;
			}
		});

		// A search that finds nothing empties the list.
		((EditText) activity.findViewById(R.id.alarm_youtube_sound_select_search_edittext)).setText("no such video");
		((Button) activity.findViewById(R.id.alarm_youtube_sound_select_search_button)).performClick();
		// An exact count of 0 is awaited, so the old rows and the footer must both be gone.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		// The next frame draws the emptied list without a throw, and no footer stays on as a child.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup has laid it out.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(0, list.getChildCount());

		((EditText) activity.findViewById(R.id.alarm_youtube_sound_select_search_edittext)).setText("piano");
		((Button) activity.findViewById(R.id.alarm_youtube_sound_select_search_button)).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A count of 2 + 1 alone is not enough. The wait also holds until row 1 no longer
				// shows 00:00, so the duration assertion below reads a filled-in value.
				return list.getAdapter().getCount() == 2 + 1 && !"00:00".equals(text(row(list, 1), R.id.playtime));
			}
		});
		assertEquals("Birdsong Piano Duet", text(row(list, 1), R.id.playname));
		assertEquals("4:44", text(row(list, 1), R.id.playtime));

		// The thumbnail asks for the YouTube player app, when the phone has one.
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "com.example.player";
		player.activityInfo.name = "Player";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(YouTubeStandalonePlayer.ACTION_PLAY), player);
		row(list, 0).findViewById(R.id.video_image).performClick();
		// Row 0's thumbnail is tapped, so the video id is row 0's, not the one picked later. If
		// the tap started nothing, this lookup gives null and the test throws.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("bK9dLm2pQzX", asked.getStringExtra("video_id"));

		// The loading footer after the rows picks nothing.
		tap(list, 2);
		tap(list, 1);
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.youtube_sound_select)).isChecked());
		Intent pick = pick();
		// For a YouTube pick, data holds the video id rather than a file path.
		assertEquals(2, pick.getIntExtra("bell_type", -1));
		assertEquals("Birdsong Piano Duet", pick.getStringExtra("bell_title"));
		assertEquals("kZ9xC8vB7nM", pick.getStringExtra("data"));
	}

	@Test
	public void youTubeTabWithoutNetworkShowsTheErrorAndItsDialog() throws Exception {
		TestEnvironment.start();
		// Must come before open, because the network state is read when the activity is created.
		// Setting no active network makes the error layout and dialog appear at once.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.alarm_youtube_sound_select_network_error_layout).getVisibility());
		// The latest shown dialog is tied to the network error through its title text.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app().getString(R.string.cv10_common_exception_network_error_title),
				((TextView) dialog.findViewById(R.id.card_alarm_title)).getText().toString());
	}

	@Test
	public void defaultTabMergesTonesByTitlePreviewsAndPicks() throws Exception {
		Device device = TestEnvironment.start();
		// TestEnvironment.start provides two tones, Argon and Bells. Adding Chime makes three, and
		// it sorts last by title.
		device.addRingtone("Chime");
		// Opening with TestEnvironment.firstTone leaves row 0 checked, as asserted below.
		open(TestEnvironment.firstTone);
		ListView list = tab("tab_default", R.id.alarm_default_sound_select_listview, 3);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Argon", text(row(list, 0), R.id.default_sound_select_title));
		assertEquals("Chime", text(row(list, 2), R.id.default_sound_select_title));
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.default_sound_select)).isChecked());

		// The first tap on a row starts its preview and a second tap on the same row stops it. The
		// pick itself survives the stop.
		tap(list, 2);
		assertTrue(playing());
		tap(list, 2);
		assertFalse(playing());
		Intent pick = pick();
		assertEquals(0, pick.getIntExtra("bell_type", -1));
		assertEquals("Chime", pick.getStringExtra("bell_title"));
		assertEquals("/system/media/audio/ringtones/Chime.ogg", pick.getStringExtra("data"));
	}

	@Test
	public void defaultTabWithoutTonesShowsTheEmptyText() throws Exception {
		// Only Device.install runs here, not TestEnvironment.start, so the default tab finds no
		// tones and shows its empty text.
		Device.install();
		open(null);
		waitForEmptyText("tab_default", R.id.alarm_default_sound_select_empty_textview);
	}

	/** Shows the tab and waits until its list gives way to its empty text. */
	private void waitForEmptyText(String tag, int emptyId) throws Exception {
		android.support.v4.app.FragmentTabHost host = activity.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		final View empty = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(emptyId);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A media store whose queries fail, so that ContentResolver.query gives no cursor. */
	public static class FailingMediaStore extends MediaStoreStandIn {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Returning null whatever the URI makes all three media tabs see a failed query at
			// once.
			return null;
		}
	}

	@Test
	public void tabsWhoseMediaQueryFailsShowTheEmptyTextAndClose() throws Exception {
		// Only the YouTube data server starts here, not the whole TestEnvironment.
		YouTubeDataServer.start();
		// "media" is the MediaStore authority, so every MediaStore query in the app reaches
		// FailingMediaStore.
		Robolectric.buildContentProvider(FailingMediaStore.class).create("media");
		open(null);
		waitForEmptyText("tab_default", R.id.alarm_default_sound_select_empty_textview);
		waitForEmptyText("tab_music", R.id.alarm_music_sound_select_empty_textview);
		waitForEmptyText("tab_video", R.id.alarm_video_select_empty_textview);
		// Running the lifecycle through to destroy checks that tabs which never got a cursor shut
		// down without throwing.
		controller.pause().stop().destroy();
	}

	@Test
	public void musicTabPreviewsAndPicksASong() throws Exception {
		Device device = TestEnvironment.start();
		// Songs list by title, so Rain comes before Sunny Day. Opening with Sunny Day's path
		// checks row 1.
		device.addMusic("Sunny Day", "The Band", 180000);
		device.addMusic("Rain", "Cloud Nine", 200000);
		open("/sdcard/Music/Sunny Day.mp3");
		ListView list = tab("tab_music", R.id.alarm_music_sound_select_listview, 2);
		assertEquals("Rain", text(row(list, 0), R.id.music_sound_select_title));
		assertEquals("Cloud Nine", text(row(list, 0), R.id.music_sound_select_player));
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.music_sound_select)).isChecked());

		// A tap both previews the song and selects it, as the result below shows.
		tap(list, 0);
		assertTrue(playing());
		Intent pick = pick();
		assertEquals(1, pick.getIntExtra("bell_type", -1));
		assertEquals("Rain", pick.getStringExtra("bell_title"));
		assertEquals("/sdcard/Music/Rain.mp3", pick.getStringExtra("data"));
	}

	@Test
	public void videoTabShowsThumbnailTitleDurationAndDateAndPicksAVideo() throws Exception {
		Device device = TestEnvironment.start();
		// addVideo returns the row's Uri. The second video's DATE_TAKEN is then set to null
		// through that Uri, to cover a video without a date.
		device.addVideo("Sunrise", 125000, 1700000000L);
		ContentValues noDate = new ContentValues();
		noDate.putNull(MediaStore.Video.Media.DATE_TAKEN);
		app().getContentResolver().update(device.addVideo("Twilight", 60000, 1700000000L), noDate, null, null);
		open(null);
		final ListView list = tab("tab_video", R.id.alarm_video_select_listview, 2);
		// Thumbnails arrive after the rows do, so the test waits for row 0's image before reading
		// its texts.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) row(list, 0).findViewById(R.id.video_image)).getDrawable() != null;
			}
		});
		View row = row(list, 0);
		assertEquals("Sunrise", text(row, R.id.video_title));
		// 125000 ms is 125 s, which is shown as minutes and seconds: 02:05.
		assertEquals("Duration 02:05", text(row, R.id.video_duration));
		assertTrue(text(row, R.id.video_date).startsWith("2023.11."));
		// A null DATE_TAKEN shows as an empty date rather than a made-up one.
		assertEquals("", text(row(list, 1), R.id.video_date));

		tap(list, 0);
		Intent pick = pick();
		assertEquals(3, pick.getIntExtra("bell_type", -1));
		assertEquals("/sdcard/Movies/Sunrise.mp4", pick.getStringExtra("data"));
	}

	@Test
	public void closeAndBackReturnTheLastPickOrCancel() throws Exception {
		TestEnvironment.start();
		open(null);
		// Closing without any tap gives no Intent and RESULT_CANCELED.
		assertNull(pick());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		// A second open replaces controller and activity with a fresh picker.
		open(null);
		ListView list = tab("tab_default", R.id.alarm_default_sound_select_listview, 2);
		tap(list, 1);
		// Back also finishes the picker. After a tap it returns RESULT_OK with that row's title,
		// Bells, the second tone.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Bells", shadowOf(activity).getResultIntent().getStringExtra("bell_title"));
	}
}
