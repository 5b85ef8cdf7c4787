// Stand-in for the device (not part of the app): gives a Robolectric test the media store and the
// bound playback service that a phone has, and lets the test put sounds and videos on it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.cysanix.card.alarm.player.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.util.DataSource;

/**
 * Call {@link #install()} at the start of each test, then add the rows the test needs. Each added
 * file can be played by MediaPlayer, by path or by content URI, for its duration.
 */
public class Device {
	private static final int TONE_DURATION_MS = 3000;

	private final Application mApp;
	private final MediaPlaybackService mPlaybackService;

	private Device(Application app, MediaPlaybackService playbackService) {
		mApp = app;
		mPlaybackService = playbackService;
	}

	/** Registers the media store (authority "media") and makes bindService reach MediaPlaybackService. */
	public static Device install() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		// The picture MediaStore.Video.Thumbnails hands out for any video.
		Bitmap thumbnail = Bitmap.createBitmap(96, 72, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(Color.rgb(40, 110, 160));
		// Every video gets this one picture, whereas a phone's media store makes each video's
		// thumbnail from its own frames.
		ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
		Intent intent = new Intent(app, MediaPlaybackService.class);
		MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlaybackService.class), service.onBind(intent));
		return new Device(app, service);
	}

	/** The service that bindService hands out. */
	public MediaPlaybackService playbackService() {
		return mPlaybackService;
	}

	/** An internal audio file marked as an alarm tone, as RingtoneManager.TYPE_ALARM lists it. */
	public Uri addAlarmTone(String title) {
		ContentValues v = audio(title, "/system/media/audio/alarms/" + title + ".ogg", "audio/ogg", TONE_DURATION_MS);
		v.put(MediaStore.Audio.Media.IS_ALARM, 1);
		return add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, v, TONE_DURATION_MS);
	}

	/** An internal audio file marked as a ringtone, as RingtoneManager.TYPE_RINGTONE lists it. */
	public Uri addRingtone(String title) {
		ContentValues v = audio(title, "/system/media/audio/ringtones/" + title + ".ogg", "audio/ogg", TONE_DURATION_MS);
		v.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
		return add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, v, TONE_DURATION_MS);
	}

	/** A song on external storage (is_music = 1). */
	public Uri addMusic(String title, String artist, int durationMs) {
		ContentValues v = audio(title, "/sdcard/Music/" + title + ".mp3", "audio/mpeg", durationMs);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		return add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, durationMs);
	}

	/** A video on external storage, taken and added at dateAddedSeconds. */
	public Uri addVideo(String title, int durationMs, long dateAddedSeconds) {
		String path = "/sdcard/Movies/" + title + ".mp4";
		ContentValues v = new ContentValues();
		v.put(MediaStore.Video.Media.DATA, path);
		v.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
		v.put(MediaStore.Video.Media.TITLE, title);
		v.put(MediaStore.Video.Media.DURATION, durationMs);
		v.put(MediaStore.Video.Media.DATE_ADDED, dateAddedSeconds);
		v.put(MediaStore.Video.Media.DATE_TAKEN, dateAddedSeconds * 1000);
		v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v, durationMs);
	}

	@SuppressWarnings("deprecation") // title_key is still what RingtoneManager sorts by
	private static ContentValues audio(String title, String path, String mimeType, int durationMs) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, path);
		v.put(MediaStore.Audio.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.keyFor(title));
		v.put(MediaStore.Audio.Media.DURATION, durationMs);
		v.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		v.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
		return v;
	}

	/** Inserts the row and lets MediaPlayer open it by its path and by its content URI. */
	private Uri add(Uri collection, ContentValues v, int durationMs) {
		Uri row = mApp.getContentResolver().insert(collection, v);
		String path = v.getAsString(MediaStore.MediaColumns.DATA);
		// No file exists at these paths, yet MediaPlayer opens and plays them for the given
		// duration; a real player would fail to open a missing file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, row), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return row;
	}
}
