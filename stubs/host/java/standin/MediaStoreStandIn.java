// Stand-in for the device (not part of the app): the media store, a ContentProvider for the
// authority "media" that keeps audio and video rows in an in-memory SQLite database.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Understands content://media/VOLUME/audio/media[/ID] and content://media/VOLUME/video/media[/ID]
 * with VOLUME "internal", "external" or "external_primary" (the last two name the same, single
 * external volume). Projections, selections, arguments and sort orders go to SQLite unchanged.
 */
public class MediaStoreStandIn extends ContentProvider {
	private static final String AUDIO_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
			+ " _display_name TEXT, title TEXT, title_key TEXT, artist TEXT, album TEXT, duration INTEGER,"
			+ " date_added INTEGER, mime_type TEXT, is_alarm INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
			+ " is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0";
	private static final String VIDEO_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
			+ " _display_name TEXT, title TEXT, duration INTEGER, date_added INTEGER, datetaken INTEGER,"
			+ " mime_type TEXT";

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE internal_audio (" + AUDIO_COLUMNS + ")");
		mDb.execSQL("CREATE TABLE external_audio (" + AUDIO_COLUMNS + ")");
		mDb.execSQL("CREATE TABLE external_video (" + VIDEO_COLUMNS + ")");
		return true;
	}

	/** The table for a collection or item URI; IllegalArgumentException for any other URI. */
	private static String table(Uri uri) {
		List<String> s = uri.getPathSegments();
		if ((s.size() == 3 || s.size() == 4) && "media".equals(s.get(2))) {
			String volume = s.get(0);
			String kind = s.get(1);
			if (volume.equals("internal") && kind.equals("audio")) {
				return "internal_audio";
			}
			if ((volume.equals("external") || volume.equals("external_primary"))
					&& (kind.equals("audio") || kind.equals("video"))) {
				return "external_" + kind;
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static boolean isItem(Uri uri) {
		return uri.getPathSegments().size() == 4;
	}

	/** Adds "_id = ID" for an item URI to the caller's selection. */
	private static String where(Uri uri, String selection) {
		if (!isItem(uri)) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mDb.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (isItem(uri)) {
			throw new IllegalArgumentException("Insert into an item URI " + uri);
		}
		// Every table accepts inserts here, internal audio included, while the device's media
		// store does not let apps write to the internal volume.
		long id = mDb.insertOrThrow(table(uri), null, values);
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = mDb.update(table(uri), values, where(uri, selection), selectionArgs);
		if (n > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = mDb.delete(table(uri), where(uri, selection), selectionArgs);
		if (n > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return n;
	}

	@Override
	public String getType(Uri uri) {
		table(uri);
		String kind = uri.getPathSegments().get(1);
		return (isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + kind;
	}
}
