/*
 * Reads and writes two content-provider tables through the Context's ContentResolver: alarm rows
 * under AlarmCardAlarmDatabaseField.CONTENT_URI and world-clock rows under
 * AlarmCardClockDatabaseField.CONTENT_URI. Alarms are copied column by column between Alarm
 * objects and ContentValues or cursors. Repeat days are Java-serialized into a blob on insert and
 * deserialized back on read. World-clock methods find rows by id, by time zone or by the
 * minicard_enable flag, and set that flag. initWorldClockInfoMinicardEnable chains
 * getWorldClockInfoID with an update. One static instance is shared, and it is rebuilt whenever a
 * Context that is not equal to the stored one is passed in.
 */
package com.cysanix.card.alarm.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.data.WorldClockInfo;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardAlarmDatabaseField;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardClockDatabaseField;
import com.cysanix.card.alarm.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class AlarmCardPersister 
{
   

	private static final String TAG = "AlarmCardPersister";

	public static final String ACTION_SEND_SUMMERTIME 	= "com.cysanix.card.alarm.action.SEND_SUMMERTIME";
	public static final String ACTION_SEND_WORLD_CLOCK_MINICARD_ENABLE 	= "com.cysanix.card.alarm.action.SEND_WORLD_CLOCK_MINICARD_ENABLE";

	/**
	 * Shared instance returned by getAlarmCardPersister; it holds the Context it was built with.
	 */
	private static AlarmCardPersister sPersister;

	private final Context mContext;

	private final ContentResolver mContentResolver;


	private AlarmCardPersister(Context context)
	{
		mContext = context;
		mContentResolver = context.getContentResolver();
	}

	public static AlarmCardPersister getAlarmCardPersister(Context context)
	{
		// A Context not equal to the stored one replaces the shared instance, so later callers get
		// the new one.
		if (sPersister == null || !context.equals(sPersister.mContext)) 
		{
			sPersister = new AlarmCardPersister(context);
		}

		return sPersister;
	}

	/**
	 * Returns the Uri the provider gives the new row. Columns are keyed by their literal names,
	 * and the bell path goes into "_data"; the read methods use the same names.
	 */
	public Uri insertAlarm(Alarm c)
	{
		ContentValues values = new ContentValues();

		values.put("active", c.getAlarmActive());
		values.put("alarm_time", c.getAlarmTimeString());
		values.put("alarm_title", c.getAlarmTitle());

		// repeat days are stored as a serialized array
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(c.getRepeatDays());
			byte[] buff = bos.toByteArray();
			values.put("repeat_days", buff);

		}catch(Exception e)
		{

		}

		values.put("repeat_time", c.getRepeatTime());
		values.put("bell_title", c.getBellTitle());
		values.put("bell_type", c.getBellType());
		values.put("_data", c.getBellPath());
		values.put("alarm_volume", c.getAlarmVolume());
		values.put("vibrate_type", c.getVibrateType());
		values.put("alarm_info", c.getAlarmInfo());
		values.put("clock_mode", c.getClockMode());

		return mContentResolver.insert(AlarmCardAlarmDatabaseField.CONTENT_URI, values);
	}

	/**
	 * Logs every alarm row first, then deletes the row whose id is appended to the table Uri.
	 * Returns the number of rows removed.
	 */
	public int deleteAlarm(int id)
	{
		checkAlarmValueForDebug();
		return mContentResolver.delete(ContentUris.withAppendedId(AlarmCardAlarmDatabaseField.CONTENT_URI, id) , null, null);
	}

	/**
	 * The Uri is passed through unchanged, so a table Uri with no selection updates every alarm
	 * row, while an id-appended Uri targets one row.
	 */
	public int updateAlarm(Uri uri,ContentValues values)
	{
		return mContentResolver.update(uri, values, null, null);
	}

	/**
	 * Logs the row count, then the _id and active value of each alarm row.
	 */
	private void checkAlarmValueForDebug()
	{

		Cursor c = null;

		try{
			c = mContentResolver.query(AlarmCardAlarmDatabaseField.CONTENT_URI, null, null, null, null);
			if (c != null) {
				Log.d(TAG, "cursor.getcount = " + c.getCount());
				while (c.moveToNext()) {
					Log.d(TAG, "id = " + c.getInt(c.getColumnIndexOrThrow("_id")));
					Log.d(TAG, "active = " + c.getInt(c.getColumnIndexOrThrow("active")));
				}
			}
		}finally{
			if (c != null) {
				c.close();
			}
		}
	}


	public boolean isNeedAlarmDefaultDatabase()
	{
		return true;
	}



	/**
	 * Builds one Alarm per row in cursor order, reading the same columns that insertAlarm writes.
	 * An empty table gives an empty list.
	 */
	public List<Alarm> getAllAlarms()
	{
		List<Alarm> list = new ArrayList<Alarm>();

		Cursor c = null;

		try{
			c = mContentResolver.query(AlarmCardAlarmDatabaseField.CONTENT_URI, null, null, null, null);

			if (c != null) 
			{
				while (c.moveToNext()) 
				{
					Alarm alam = new Alarm();

					alam.setId(c.getInt(c.getColumnIndexOrThrow("_id")));

					alam.setAlarmActive(c.getInt(c.getColumnIndexOrThrow("active")));
					alam.setAlarmTime(c.getString(c.getColumnIndexOrThrow("alarm_time")));
					alam.setAlarmTitle(c.getString(c.getColumnIndexOrThrow("alarm_title")));

					// A blob that does not deserialize to Alarm.RepeatDays[] leaves the Alarm's
					// repeat days unset. Any decode exception is printed, and the row is still
					// added.
					byte[] day_buff = c.getBlob(c.getColumnIndexOrThrow("repeat_days")); 
					ByteArrayInputStream byte_input = new ByteArrayInputStream(day_buff); 

					try{
						ObjectInputStream object_input = new ObjectInputStream(byte_input); 
						Object object2 = object_input.readObject();
						if(object2 instanceof Alarm.RepeatDays[])
						{
							Alarm.RepeatDays[] returndays = (Alarm.RepeatDays[]) object2; 
							alam.setRepeatDays(returndays);
						}

					}catch (StreamCorruptedException e) {
						e.printStackTrace(); 
					} catch (IOException e) 
					{
						e.printStackTrace(); 
					} catch (ClassNotFoundException e) { 
						e.printStackTrace(); 
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}

					alam.setRepeatTime(c.getInt(c.getColumnIndexOrThrow("repeat_time")));
					alam.setBellTitle(c.getString(c.getColumnIndexOrThrow("bell_title")));
					alam.setBellType(c.getInt(c.getColumnIndexOrThrow("bell_type")));
					alam.setBellPath(c.getString(c.getColumnIndexOrThrow("_data")));
					alam.setAlarmVolume(c.getInt(c.getColumnIndexOrThrow("alarm_volume")));
					alam.setVibrateType(c.getInt(c.getColumnIndexOrThrow("vibrate_type")));
					alam.setAlarmInfo(c.getInt(c.getColumnIndexOrThrow("alarm_info")));
					alam.setClockMode(c.getInt(c.getColumnIndexOrThrow("clock_mode")));
					list.add(alam);

				}
			}
		}catch(Exception e)
		{
			// on failure the alarms read so far are returned
		}finally{
			if (c != null) 
			{
				c.close();
			}
		}
		return list;
	}


	/**
	 * Queries the id-appended Uri. If no row matches, a fresh Alarm with no database values is
	 * returned. If several rows match, the last one's values remain.
	 */
	public Alarm getAlarm(int id)
	{
		Alarm alam = new Alarm();

		Cursor c = null;

		try{
			c = mContentResolver.query(ContentUris.withAppendedId(AlarmCardAlarmDatabaseField.CONTENT_URI, id), null, null, null, null);

			while (c.moveToNext()) 
			{
				alam.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
				alam.setAlarmActive(c.getInt(c.getColumnIndexOrThrow("active")));
				alam.setAlarmTime(c.getString(c.getColumnIndexOrThrow("alarm_time")));
				alam.setAlarmTitle(c.getString(c.getColumnIndexOrThrow("alarm_title")));



				byte[] day_buff = c.getBlob(c.getColumnIndexOrThrow("repeat_days")); 
				ByteArrayInputStream byte_input = new ByteArrayInputStream(day_buff); 

				// Only stream, I/O and class-not-found exceptions are caught here, so any other
				// exception leaves the method after the cursor is closed.
				try{
					ObjectInputStream object_input = new ObjectInputStream(byte_input); 
					Object object2 = object_input.readObject();
					if(object2 instanceof Alarm.RepeatDays[])
					{
						Alarm.RepeatDays[] returndays = (Alarm.RepeatDays[]) object2; 
						alam.setRepeatDays(returndays);
					}

				}catch (StreamCorruptedException e) {
					e.printStackTrace(); 
				} catch (IOException e) {
					e.printStackTrace(); 
				} catch (ClassNotFoundException e) { 
					e.printStackTrace(); 
				}

				alam.setRepeatTime(c.getInt(c.getColumnIndexOrThrow("repeat_time")));
				alam.setBellTitle(c.getString(c.getColumnIndexOrThrow("bell_title")));
				alam.setBellType(c.getInt(c.getColumnIndexOrThrow("bell_type")));
				alam.setBellPath(c.getString(c.getColumnIndexOrThrow("_data")));
				alam.setAlarmVolume(c.getInt(c.getColumnIndexOrThrow("alarm_volume")));
				alam.setVibrateType(c.getInt(c.getColumnIndexOrThrow("vibrate_type")));
				alam.setAlarmInfo(c.getInt(c.getColumnIndexOrThrow("alarm_info")));
				alam.setClockMode(c.getInt(c.getColumnIndexOrThrow("clock_mode")));
			}
		}finally{
			if (c != null) 
			{
				c.close();
			}
		}
		return alam;
	}




	/**
	 * Collects the _id of every world-clock row in cursor order.
	 */
	public ArrayList<Integer> getAllClockIDs()
	{
		final ArrayList<Integer> list = new ArrayList<Integer>();

		Cursor c = null;

		try{
			c = mContentResolver.query(AlarmCardClockDatabaseField.CONTENT_URI, null, null, null, null);

			while (c.moveToNext()) 
			{

				list.add(c.getInt(c.getColumnIndexOrThrow("_id")));
			}
		}finally{
			if (c != null) {
				c.close();
			}
		}
		return list;
	}



	/**
	 * An empty or null current zone falls back to Asia/Seoul. When no row matches, _id is -1, and
	 * the update is sent to the Uri with -1 appended. Returns that id.
	 */
	public int initWorldClockInfoMinicardEnable()
	{
		String timeZoneID = TimeUtil.getCurrentCityTimeZoneID();
		if(timeZoneID == null || "".equals(timeZoneID))
			timeZoneID = "Asia/Seoul";

		int _id = getWorldClockInfoID(timeZoneID);

		ContentValues minicardEnableValues = new ContentValues(1);
		minicardEnableValues.put("minicard_enable", AlarmCardConstants.WORLD_CLOCK_MINICARD_ENABLE);

		mContentResolver.update(ContentUris.withAppendedId(AlarmCardClockDatabaseField.CONTENT_URI, _id), minicardEnableValues, null, null);

		return _id;
	}


	/**
	 * The selection is built by concatenating the int id. Returns null when no row matches or any
	 * exception is thrown; if several rows match, the last one read is kept.
	 */
	public WorldClockInfo getWorldClockInfo(int curId)  {
		Cursor c = null;
		WorldClockInfo returncity = null;

		try 
		{
			c = mContentResolver
					.query(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI,
							null, "_id == " + curId, null, null);

			while (c.moveToNext()) {
				Log.d(TAG, "getWorldClockInfo() curId : " + curId);

				returncity = new WorldClockInfo();

				returncity.setId(c.getInt(c
						.getColumnIndexOrThrow("_id")));
				returncity.setCityK(c
						.getString(c
								.getColumnIndexOrThrow("city_name_korea")));
				returncity.setCityE(c
						.getString(c
								.getColumnIndexOrThrow("city_name_english")));
				returncity.setCountryK(c
						.getString(c
								.getColumnIndexOrThrow("country_name_korea")));
				returncity.setCountryE(c
						.getString(c
								.getColumnIndexOrThrow("country_name_english")));
				returncity.setGmtDiff(c
						.getString(c
								.getColumnIndexOrThrow("gmt_diff")));
				returncity.setTimezoneId(c
						.getString(c
								.getColumnIndexOrThrow("timezone_id")));
				returncity.setClockMode(c
						.getInt(c
								.getColumnIndexOrThrow("clock_mode")));

				returncity.setSummerTimeEnable(c.getInt(c.getColumnIndexOrThrow("summer_time_enable")));


			}
		} catch(Exception e) {
			Log.e(TAG, (e != null) ? e.toString() : "getWorldClockInfo() Exception");
			returncity = null;
		}finally{
			if (c != null) {
				c.close();
			}
		}

		if (returncity == null) 
		{
			Log.d(TAG, "getWorldClockInfo() null");
		}

		return returncity;
	}


	/**
	 * Selects rows whose minicard_enable is the literal 1. If several rows match, the object built
	 * from the last row is returned; null means no match or an exception.
	 */
	public WorldClockInfo getWorldClockInfoMinicardEnable()  {
		Cursor c = null;
		WorldClockInfo returncity = null;

		try 
		{
			c = mContentResolver
					.query(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI,
							null, "minicard_enable == 1", null, null);

			while (c.moveToNext()) {
				Log.d(TAG, "getWorldClockInfoMinicardEnable()");

				returncity = new WorldClockInfo();

				returncity.setId(c.getInt(c
						.getColumnIndexOrThrow("_id")));
				returncity.setCityK(c
						.getString(c
								.getColumnIndexOrThrow("city_name_korea")));
				returncity.setCityE(c
						.getString(c
								.getColumnIndexOrThrow("city_name_english")));
				returncity.setCountryK(c
						.getString(c
								.getColumnIndexOrThrow("country_name_korea")));
				returncity.setCountryE(c
						.getString(c
								.getColumnIndexOrThrow("country_name_english")));
				returncity.setGmtDiff(c
						.getString(c
								.getColumnIndexOrThrow("gmt_diff")));
				returncity.setTimezoneId(c
						.getString(c
								.getColumnIndexOrThrow("timezone_id")));
				returncity.setClockMode(c
						.getInt(c
								.getColumnIndexOrThrow("clock_mode")));

				returncity.setSummerTimeEnable(c.getInt(c.getColumnIndexOrThrow("summer_time_enable")));


			}
		} catch(Exception e) {
			Log.e(TAG, (e != null) ? e.toString() : "getWorldClockInfoMinicardEnable() Exception");
			returncity = null;
		}finally{
			if (c != null) {
				c.close();
			}
		}

		if (returncity == null) 
		{
			Log.d(TAG, "getWorldClockInfoMinicardEnable() null");
		}

		return returncity;
	}

	/**
	 * Returns -1 when nothing matches. If several rows match, the _id of the last row read wins.
	 */
	public int getWorldClockInfoID(String timeZoneID)
	{
		int id = -1;

		if(timeZoneID == null || "".equals(timeZoneID))
			timeZoneID = "Asia/Seoul";

		Cursor c = null;
		try {
			String whereClause = null;

			// Seoul's zone is matched by the city name, as the clock tab's header query does
			if ( "Asia/Seoul".equals(timeZoneID) )
			{
				whereClause = "city_name_english" + " == ";
				whereClause += "'" + "Seoul" + "'";
			}
			else
			{
				// sqlEscapeString wraps the zone ID in single quotes and doubles any quote inside
				// it, so it can be embedded directly in the where clause.
				whereClause = "timezone_id" + " == ";
				whereClause += DatabaseUtils.sqlEscapeString(timeZoneID);
			}

			c = mContentResolver.query(AlarmCardClockDatabaseField.CONTENT_URI,
					null, whereClause, null, null);

			Log.d(TAG, "getWorldClockInfoID(timeZondID) : cursor count(" + c.getCount() + ")");

			while (c.moveToNext()) {
				id = c.getInt(c.getColumnIndexOrThrow("_id"));
			}
		}finally{
			if (c != null) {
				c.close();
			}
		}

		return id;
	}

	/**
	 * True when at least one row has both minicard_enable = 1 and the given _id.
	 */
	public boolean isWorldClockInfoMinicardEnable(int id)
	{
		boolean isEnabled = false;

		Cursor c = null;
		try {
			String whereClause = "minicard_enable = 1 AND _id = " + id;

			c = mContentResolver.query(AlarmCardClockDatabaseField.CONTENT_URI,
					null, whereClause, null, null);

			if (c.getCount() > 0)
			{
				isEnabled = true;
			}
		}finally{
			if (c != null) {
				c.close();
			}
		}

		return isEnabled;
	}

	public void updateWorldClockMinicardEnable(int id, boolean isEnable)
	{
		// Maps the boolean onto the two constants and writes only that column of the id-appended
		// row.
		int minicardEnableMode = isEnable ? AlarmCardConstants.WORLD_CLOCK_MINICARD_ENABLE : AlarmCardConstants.WORLD_CLOCK_MINICARD_DISABLE;

		ContentValues values = new ContentValues();
		values.put("minicard_enable", minicardEnableMode);

		mContentResolver.update(ContentUris.withAppendedId(AlarmCardClockDatabaseField.CONTENT_URI, id), values, null, null);
	}



	/**
	 * minicard_enable and user_enable are put only in the cases below; in every other case those
	 * columns are left to the provider. Returns the new row's Uri.
	 */
	public Uri insertWorldClock(WorldClockInfo worldclockInfo, int currentCityId)  {

		ContentValues values = new ContentValues();

		values.put("city_name_korea", worldclockInfo.getCityK());
		values.put("country_name_korea", worldclockInfo.getCountryK());
		values.put("city_name_english", worldclockInfo.getCityE());
		values.put("country_name_english", worldclockInfo.getCountryE());

		values.put("gmt_diff", worldclockInfo.getGmtDiff());
		values.put("timezone_id", worldclockInfo.getTimezoneId());

		// When the row's zone equals the current zone, minicard_enable is set. Under Asia/Seoul it
		// is set only if currentCityId is WORLD_CLOCK_SEOUL, so a second Asia/Seoul city inserted
		// with another id gets no flag.
		if(TimeUtil.getCurrentCityTimeZoneID().equals(worldclockInfo.getTimezoneId()))
		{
			if(TimeUtil.getCurrentCityTimeZoneID().equals("Asia/Seoul"))
			{
				if(currentCityId == AlarmCardConstants.WORLD_CLOCK_SEOUL)
				{
					values.put("minicard_enable", AlarmCardConstants.WORLD_CLOCK_MINICARD_ENABLE);
				}

			}else
				values.put("minicard_enable", AlarmCardConstants.WORLD_CLOCK_MINICARD_ENABLE);
		}

		if(!TimeUtil.getCurrentCityTimeZoneID().equals(worldclockInfo.getTimezoneId()))
		{
			// For a zone other than the current one, user_enable is set only when currentCityId is
			// one of these five constants.
			if(currentCityId == AlarmCardConstants.WORLD_CLOCK_SEOUL || currentCityId == AlarmCardConstants.WORLD_CLOCK_NEWYORK  || 
					currentCityId == AlarmCardConstants.WORLD_CLOCK_SAN_FRANCISCO || currentCityId == AlarmCardConstants.WORLD_CLOCK_BEIJING || currentCityId == AlarmCardConstants.WORLD_CLOCK_PARIS )
			{
				values.put("user_enable", AlarmCardConstants.WORLD_CLOCK_USER_ENABLE);
			}

		}

		return mContentResolver.insert(AlarmCardClockDatabaseField.CONTENT_URI, values);
	}

	public int updateWorldClock(Uri uri,ContentValues values)
	{	
		return mContentResolver.update(uri, values, null, null);
	}

	/**
	 * A null selection removes every world-clock row; returns the number of rows deleted.
	 */
	public int deleteWorldClockAll()
	{
		return mContentResolver.delete(AlarmCardClockDatabaseField.CONTENT_URI, null, null);
	}


	/**
	 * Logs the row count, then each world-clock row's _id and user_enable.
	 */
	private void checkWorldClockValueForDebug()
	{
		Cursor c = null;
		try{
			c = mContentResolver.query(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, null, null, null, null);

			if (c != null) {
				Log.d(TAG, "cursor.getcount = " +c.getCount());

				while (c.moveToNext()) {
					Log.d(TAG, "id = " + c.getInt(c.getColumnIndexOrThrow("_id")));
					Log.d(TAG, "user enable = " + c.getInt(c.getColumnIndexOrThrow("user_enable")));
				}
			}
		}
		finally{
			if (c != null) {
				c.close();
			}
		}


	}
}
