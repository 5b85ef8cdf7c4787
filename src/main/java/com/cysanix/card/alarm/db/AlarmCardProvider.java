/*
 * Exposes the alarm and clock tables as content URIs under the authority alarmcard, with a
 * UriMatcher turning each URI into a table and, for item URIs, a row id. Queries go through
 * SQLiteQueryBuilder, except the search URI, which runs a fixed LIKE query on the clock table
 * chosen by locale. Insert, delete and update each run in a transaction, and after a change they
 * notify observers of the table's base CONTENT_URI rather than the URI that was passed in. Insert
 * accepts only base URIs, update only item URIs, and delete either.
 */
package com.cysanix.card.alarm.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardAlarmDatabaseField;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardClockDatabaseField;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.util.LocaleUtil;

public class AlarmCardProvider extends ContentProvider {
	
	/**
	 * Logging TAG
	 */
	private static final String TAG = "AlarmCardProvider";
	
	/**
	 * UriMatcher 지정 번호들...
	 */
	private final static int ALARM_CARD_ALL = 0;
	/**
	 * Codes returned by sURLMatcher; an unmatched URI yields UriMatcher.NO_MATCH, which falls to
	 * each switch's default branch.
	 */
	private final static int ALARM_CARD_ID = 1;
	private final static int CLOCK_CARD_ALL = 2;
	private final static int CLOCK_CARD_ID = 3;
	private final static int CLOCK_SEARCH = 4;
	
	/**
	 * Type Name 규칙 지정
	 * alarmcard/alarm  -> ALARM_CARD_ALL             => vnd.android-dir
	 * alarmcard/alarm/2  -> ALARM_CARD_ID => vnd.android
	 * alarmcard/clock  -> CLOCK_CARD_ALL             => vnd.android-dir
	 * alarmcard/clock/2  -> CLOCK_CARD_ID => vnd.android
	 */
	private static final String VND_ANDROID_DIR_ALARMCARD = "vnd.android-dir/alarmcard";
	private static final String VND_ANDROID_ALARMCARD = "vnd.android/alarmcard";
	
	/**
	 * The # wildcard matches only a numeric segment, so for the ID codes getLastPathSegment
	 * returns digits that are pasted straight into a where clause.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		sURLMatcher.addURI("alarmcard", "alarm", ALARM_CARD_ALL);
		sURLMatcher.addURI("alarmcard", "alarm/#", ALARM_CARD_ID);
		sURLMatcher.addURI("alarmcard", "clock", CLOCK_CARD_ALL);
		sURLMatcher.addURI("alarmcard", "clock/#", CLOCK_CARD_ID);
		sURLMatcher.addURI("alarmcard", "search", CLOCK_SEARCH);
	}
	
	/**
	 * The shared AlarmCardDatabaseHelper singleton; the database itself is opened on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private SQLiteOpenHelper mOpenHelper;
	
	@Override
	public boolean onCreate() {
		mOpenHelper = AlarmCardDatabaseHelper.getInstance(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor ret = null;
		
		// An unmatched URI returns null from the default branch without opening the database.
		int match = sURLMatcher.match(uri);
		
		switch(match) {
		case ALARM_CARD_ALL:
			qb.setTables(AlarmCardAlarmDatabaseField.ALARM_TABLE);
			break;
			
		case ALARM_CARD_ID:
			qb.setTables(AlarmCardAlarmDatabaseField.ALARM_TABLE);
			qb.appendWhere(AlarmCardAlarmDatabaseField._ID + "=" + uri.getLastPathSegment());
			break;
			
		case CLOCK_CARD_ALL:
		// The search URI only shares the clock table setting; the builder goes unused for it, and
		// projection, selection, selectionArgs and sortOrder are ignored.
		case CLOCK_SEARCH:
			qb.setTables(AlarmCardClockDatabaseField.CLOCK_TABLE);
			break;
			
		case CLOCK_CARD_ID:
			qb.setTables(AlarmCardClockDatabaseField.CLOCK_TABLE);
			qb.appendWhere(AlarmCardClockDatabaseField._ID + "=" + uri.getLastPathSegment());
			break;
			
		default:
			return ret;
		}
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		if(match == CLOCK_SEARCH) {
			// The pattern parameter is wrapped for LIKE, so seo becomes %seo%; if the parameter is
			// absent, StringBuilder appends the text null, giving %null%.
			String searchString = new StringBuilder(String.valueOf('%')).append(uri.getQueryParameter(AlarmCardConstants.SEARCH_PATTERN)).
					append('%').toString();
			
			// Korean locales search the Korean city and country names, others the English ones;
			// the same pattern is bound to both placeholders.
			if(LocaleUtil.isKorea(getContext())) {
				ret = db.rawQuery(SEARCH_QUERY_KO, new String[] { searchString, searchString });
			} else {
				ret = db.rawQuery(SEARCH_QUERY_EN, new String[] { searchString, searchString });
			}
		} else {
			ret = qb.query(db, projection, selection, selectionArgs, null/*groupBy*/, null/*having*/, sortOrder);
		}
		
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		
		return ret;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db;
		Uri res = null;
		
		String table = AlarmCardAlarmDatabaseField.ALARM_TABLE;
		
		int match = sURLMatcher.match(uri);
		
		switch(match) {
		case ALARM_CARD_ALL:
			res = AlarmCardAlarmDatabaseField.CONTENT_URI;
			break;
			
		case CLOCK_CARD_ALL:
			table = AlarmCardClockDatabaseField.CLOCK_TABLE;
			res = AlarmCardClockDatabaseField.CONTENT_URI;
			break;
			
		default:
			return null;
		}
		
		db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		
		try {
			// Null values make this copy throw inside the try, which is logged and answered with
			// null.
			ContentValues finalValues = new ContentValues(values);
			
			long rowId = db.insert(table, null, finalValues);
			
			// 삽입 실패 시 변경 알림 없이 null 반환
			if(rowId <= 0) {
				return null;
			}
			res = Uri.parse(res + "/" + rowId);
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			// Exceptions are logged, not rethrown. Because the transaction was not marked
			// successful, it is rolled back, and null is returned without a change notice.
			Log.e(TAG, t.getMessage());
			return null;
		} finally {
			db.endTransaction();
		}
		
		notifyChange(uri);
		
		return res;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db;
		int count = 0;
		
		String table = AlarmCardAlarmDatabaseField.ALARM_TABLE;
		int match = sURLMatcher.match(uri);
		String finalSelection = null;
		 
		switch(match) {
		case ALARM_CARD_ALL:
			break;
		
		case  ALARM_CARD_ID:
			finalSelection = AlarmCardAlarmDatabaseField._ID + "=" + uri.getLastPathSegment();
			break;
			
		case CLOCK_CARD_ALL:
			table = AlarmCardClockDatabaseField.CLOCK_TABLE;
			break;
			
		case CLOCK_CARD_ID:
			table = AlarmCardClockDatabaseField.CLOCK_TABLE;
			finalSelection = AlarmCardClockDatabaseField._ID + "=" + uri.getLastPathSegment();
			break;
			
		default:
			return count;
		}
		
		// The caller's selection comes first and the id clause second, so active=0 and _id=3 give
		// active=0 AND _id=3; the id clause has no placeholders, so selectionArgs bind only to the
		// caller's part.
		finalSelection = concatSelections(selection, finalSelection);
		
		db = mOpenHelper.getWritableDatabase();
		
		db.beginTransaction();
		
		try {
			// If delete throws, count keeps its starting 0, so no change is announced.
			count = db.delete(table, finalSelection, selectionArgs);
			db.setTransactionSuccessful();
		} catch(Throwable t) {
			Log.e(TAG, t.getMessage());
		} finally {
			db.endTransaction();
		}
		
		if(count > 0) {
			notifyChange(uri);
		}
		
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db;
		int count = 0;
		
		String table = AlarmCardAlarmDatabaseField.ALARM_TABLE;
		int match = sURLMatcher.match(uri);
		String finalSelection = null;
		
		switch(match) {
		case ALARM_CARD_ID:
			finalSelection = AlarmCardAlarmDatabaseField._ID + "=" + uri.getLastPathSegment();
			break;
			
		case CLOCK_CARD_ID:
			table = AlarmCardClockDatabaseField.CLOCK_TABLE;
			finalSelection = AlarmCardClockDatabaseField._ID + "=" + uri.getLastPathSegment();
			break;
			
		default:
			return count;
		}
		
		ContentValues finalValues = new ContentValues(values);
		
		finalSelection = concatSelections(selection, finalSelection);
		
		db = mOpenHelper.getWritableDatabase();
		
		db.beginTransaction();
		
		try {
			count = db.update(table, finalValues, finalSelection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage());
		} finally {
			db.endTransaction();
		}
		
		if(count > 0) {
			notifyChange(uri);
		}
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		int match = sURLMatcher.match(uri);
		String type = null;
		
		switch(match) {
		case ALARM_CARD_ALL:
		case CLOCK_CARD_ALL:
			type = VND_ANDROID_DIR_ALARMCARD;
			break;
			
		case ALARM_CARD_ID:
		case CLOCK_CARD_ID:
			type = VND_ANDROID_ALARMCARD;
			break;
			
		default:
			type = "*/*";
			break;
		}
		
		return type;
	}
	
	/**
	 * Returns selection2 when selection1 is empty, selection1 when only selection2 is empty, and
	 * null when both are empty, which makes delete and update apply to every row.
	 */
	private static String concatSelections(String selection1, String selection2) {
		if(!TextUtils.isEmpty(selection1)) {
			if(TextUtils.isEmpty(selection2)) {
				selection2 = selection1;
			} else {
				selection2 = new StringBuilder(String.valueOf(selection1)).append(" AND ").append(selection2).toString();
			}
		}
		return selection2;
	}
	
	private void notifyChange(Uri uri) {
		if(uri.toString().startsWith(AlarmCardAlarmDatabaseField.CONTENT_URI.toString())) {
			getContext().getContentResolver().notifyChange(AlarmCardAlarmDatabaseField.CONTENT_URI, null);
		} else if(uri.toString().startsWith(AlarmCardClockDatabaseField.CONTENT_URI.toString())) {
			getContext().getContentResolver().notifyChange(AlarmCardClockDatabaseField.CONTENT_URI, null);
		}
	}
	 
	/**======================================================== 조회 관련 SQL 실행문 =======================================================*/
	
	private static final String SEARCH_QUERY_KO = "SELECT * from clock WHERE (" +
			"(city_name_korea LIKE ? OR country_name_korea LIKE ?) AND (user_enable == 0))";
	
	/**
	 * Both searches return only rows with user_enable 0 and test the city or the country name
	 * against the same pattern.
	 */
	private static final String SEARCH_QUERY_EN = "SELECT * from clock WHERE (" +
			"(city_name_english LIKE ? OR country_name_english LIKE ?) AND (user_enable == 0))";
}
