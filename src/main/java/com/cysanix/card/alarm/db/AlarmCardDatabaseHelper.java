/*
 * Builds and upgrades the SQLite database that holds an alarm table and a clock table. One shared
 * helper instance is handed out by getInstance, and the context from the first call is kept for
 * string resources and for ReadExcelUtil. On first creation the tables are built, three inactive
 * default alarms are inserted with fixed ids 1 to 3, and ReadExcelUtil is started. Upgrading from
 * version 1 to 2 rebuilds only the clock table and reruns ReadExcelUtil, leaving alarm rows
 * untouched.
 */
package com.cysanix.card.alarm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.util.DefaultAlarmSetUtil;
import com.cysanix.card.alarm.util.ReadExcelUtil;

/**
 * Reached only through getInstance, since the constructor is private; the provider obtains its
 * database through it.
 */
public class AlarmCardDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "alarm.db";
	
	// 데이터베이스 버전 정보
	private static final int DATABASE_VERSION = 2;

	/**
	 * Lazily created shared instance; it lives for the rest of the process once built.
	 */
	private static AlarmCardDatabaseHelper sInstance = null;
	/**
	 * Used after construction by onCreate, onUpgrade and insertDefaultAlarm for resources and for
	 * ReadExcelUtil.
	 */
	private Context mContext = null;
	
	/**
	 * The thirteen placeholders follow this column order, and insertDefaultAlarm binds them by
	 * position (1 is _id, 5 is repeat_days, 9 is _data, 13 is clock_mode), so reordering the
	 * columns here shifts every value into the wrong column.
	 */
	private String mSql = "INSERT INTO alarm (_id, active, alarm_time, alarm_title, repeat_days, repeat_time, bell_title, bell_type, _data, alarm_volume, vibrate_type, alarm_info, clock_mode) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	private AlarmCardDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Synchronized so two first calls cannot build two helpers; any later call ignores its context
	 * argument and returns the instance built with the first one.
	 */
	static synchronized AlarmCardDatabaseHelper getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new AlarmCardDatabaseHelper(context);
		}
		return sInstance;
	}

	/**
	 * Runs only when the database file does not exist yet; the tables must exist before the
	 * default rows are inserted.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Alarm Table 생성
		createAlarmTable(db);
		
		// Clock Table 생성
		createClockTable(db);
		
		// Explicit ids 1, 2 and 3 give the defaults the lowest ids, and AUTOINCREMENT then numbers
		// later alarms from 4 upward.
		insertDefaultAlarm(db, AlarmCardConstants.ALARM_DEFAULT_SET_ONE);
		insertDefaultAlarm(db, AlarmCardConstants.ALARM_DEFAULT_SET_TWO);
		insertDefaultAlarm(db, AlarmCardConstants.ALARM_DEFAULT_SET_THREE);
		
		// ReadExcelUtil receives only the context, not the db being created here.
		ReadExcelUtil readExcelUtil = new ReadExcelUtil(mContext);
		readExcelUtil.startReadExcel();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		// Only an old version of 1 with a new version of 2 does anything; every other pair leaves
		// the schema as it is.
		switch(oldV) {
		case 1:
			if(newV == 2) {
				// The drop must come first because createClockTable uses IF NOT EXISTS and would
				// otherwise keep the old table and its columns.
				dropClockTable(db);
				createClockTable(db);
				
				// Excel Local DB Create
				ReadExcelUtil excelUtil = new ReadExcelUtil(mContext);
				excelUtil.startReadExcel();
			}
			break;
		default:
			break;
		}
	}
	
	/**============================================== 테이블 생성 관련 메서드 ===========================================**/
	
	/**
	 * Alarm 테이블 생성
	 * @param db
	 */
	private void createAlarmTable(SQLiteDatabase db) {
		// Columns left out of an insert take these defaults; for example a row inserted without
		// active gets 0, which is ALARM_ACTIVE, and a missing alarm_volume gets 7.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.ALARM_TABLE + " ( "
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField._ID					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "	// ID
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.ACTIVE					+ " INTEGER DEFAULT 0, "	// active/inactive
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.ALARM_TIME				+ " TEXT, "					// Alarm Time
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.ALARM_TITLE			+ " TEXT, "					// Alarm Title
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.REPEAT_DAYS			+ " BLOB, "					// Alarm Repeat Days(Blob)
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.REPEAT_TIME			+ " INTEGER DEFAULT 5, "						// Alarm Repeat Time
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.BELL_TITLE				+ " TEXT, "					// Bell Title
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.BELL_TYPE				+ " INTEGER" + 0 + ", "		// Bell Type
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.DATA					+ " TEXT, "					// Path
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.ALARM_VOLUME			+ " INTEGER DEFAULT 7, "		// Alarm Volume
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.VIBRATE_TYPE			+ " INTEGER DEFAULT 1, "		// 진동 발생시키는 유형 선택
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.ALARM_INFO				+ " INTEGER DEFAULT 0, "		// Alarm Info Layout
				+ AlarmCardConstants.AlarmCardAlarmDatabaseField.CLOCK_MODE				+ " INTEGER DEFAULT 0)");			// 디지털/아날로그 구분
	}
	 
	/**
	 * Clock 테이블 생성
	 * @param db
	 */
	private void createClockTable(SQLiteDatabase db) {
		// A row inserted without summer_time_enable gets -1, which is SUMMER_TIME_AUTO, and
		// without user_enable gets 0, WORLD_CLOCK_USER_DISABLE.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ AlarmCardConstants.AlarmCardClockDatabaseField.CLOCK_TABLE	+ " ( "
				+ AlarmCardConstants.AlarmCardClockDatabaseField._ID					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "	// ID
				+ AlarmCardConstants.AlarmCardClockDatabaseField.CITY_NAME_KOREA			+ " TEXT, "						// 해당 국가의 도시명 한국어 버전
				+ AlarmCardConstants.AlarmCardClockDatabaseField.COUNTRY_NAME_KOREA			+ " TEXT, "						// 해당 국가의 국가명 한국어 버전
				+ AlarmCardConstants.AlarmCardClockDatabaseField.CITY_NAME_ENGLISH		+ " TEXT, "						// 해당 국가의 도시명 영어 버전
				+ AlarmCardConstants.AlarmCardClockDatabaseField.COUNTRY_NAME_ENGLISH		+ " TEXT, "						// 해당 국가의 국가명 영어 버전
				+ AlarmCardConstants.AlarmCardClockDatabaseField.GMT_DIFF				+ " TEXT, "						// 해당 국가의 GMT 시간차 필드
				+ AlarmCardConstants.AlarmCardClockDatabaseField.SUMMER_TIME_ENABLE		+ " INTEGER DEFAULT -1, "				// Summer Time Enable 필드
				+ AlarmCardConstants.AlarmCardClockDatabaseField.USER_ENABLE			+ " INTEGER DEFAULT 0, "			// 사용자가 삭제 가능하게 할 것인지 차단할 것인지 여부
				+ AlarmCardConstants.AlarmCardClockDatabaseField.TIMEZONE_ID			+ " TEXT, "
				+ AlarmCardConstants.AlarmCardClockDatabaseField.MINICARD_ENABLE		+ " INTEGER DEFAULT 0, "
				+ AlarmCardConstants.AlarmCardClockDatabaseField.CLOCK_MODE				+ " INTEGER DEFAULT 0)");
	}
	
	/**================================================ 테이블 삭제 관련 메서드 =============================================**/
	
	private void drop(SQLiteDatabase db) {
		dropAlarmTable(db);
		dropClockTable(db);
	}
	
	/**
	 * IF EXISTS keeps the statement from failing when the table was never created.
	 */
	private void dropAlarmTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + AlarmCardConstants.AlarmCardAlarmDatabaseField.ALARM_TABLE);
	}
	
	private void dropClockTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + AlarmCardConstants.AlarmCardClockDatabaseField.CLOCK_TABLE);
	}
	
	/**==================================================== 디폴트 알람 값 처리 ======================================================**/
	
	/**
	 * 디폴트 알람 값을 DB에 넣는 메소드로서, 디폴트 알람이 먼저 화면에 Display되기 위해서 고유한 ID 값을 디폴트 알람 번호로 사용한다.
	 * 디폴트 알람은 비활성 상태로 저장된다.
	 */
	private void insertDefaultAlarm(SQLiteDatabase db, int alarmId) {
		// A statement is compiled on each call and closed at the end, after its single insert.
		SQLiteStatement insertStatnment = db.compileStatement(mSql);
		// Parameters left unbound stay NULL; for an alarmId other than 1, 2 or 3, parameters 1 to
		// 4 stay unbound, so SQLite assigns the id and the time and title are NULL.
		insertStatnment.clearBindings();
		
		if(alarmId == AlarmCardConstants.ALARM_DEFAULT_SET_ONE) {
			// Numbers are bound as strings; the INTEGER columns store them as integers through
			// SQLite type affinity, so "1" becomes 1.
			insertStatnment.bindString(1, Integer.toString(AlarmCardConstants.ALARM_DEFAULT_SET_ONE));
			insertStatnment.bindString(2, Integer.toString(AlarmCardConstants.ALARM_INACTIVE));
			// The resource string is turned into a time by DefaultAlarmSetUtil and then into the
			// stored text form by CalendarStringUtil.
			insertStatnment.bindString(3, CalendarStringUtil.getAlarmTimeString(DefaultAlarmSetUtil.getAlarmTime(mContext.getString(R.string.alarm_default_time_1))));
			insertStatnment.bindString(4, mContext.getString(R.string.alarm_default_1));
		} else if(alarmId == AlarmCardConstants.ALARM_DEFAULT_SET_TWO) {
			insertStatnment.bindString(1, Integer.toString(AlarmCardConstants.ALARM_DEFAULT_SET_TWO));
			insertStatnment.bindString(2, Integer.toString(AlarmCardConstants.ALARM_INACTIVE));
			insertStatnment.bindString(3, CalendarStringUtil.getAlarmTimeString(DefaultAlarmSetUtil.getAlarmTime(mContext.getString(R.string.alarm_default_time_2))));
			insertStatnment.bindString(4, mContext.getString(R.string.alarm_default_2));
		} else if(alarmId == AlarmCardConstants.ALARM_DEFAULT_SET_THREE) {
			insertStatnment.bindString(1, Integer.toString(AlarmCardConstants.ALARM_DEFAULT_SET_THREE));
			insertStatnment.bindString(2, Integer.toString(AlarmCardConstants.ALARM_INACTIVE));
			insertStatnment.bindString(3, CalendarStringUtil.getAlarmTimeString(DefaultAlarmSetUtil.getAlarmTime(mContext.getString(R.string.alarm_default_time_3))));
			insertStatnment.bindString(4, mContext.getString(R.string.alarm_default_3));
		}
		
		// 기본 알람
		insertStatnment.bindBlob(5, DefaultAlarmSetUtil.getAlarmRepeatDays());
		// All three defaults repeat every 15 minutes, overriding the column default of 5.
		insertStatnment.bindString(6, Integer.toString(AlarmCardConstants.REPEAT_TIME_FIFTEEN_MINUTES));
		
		String title = DefaultAlarmSetUtil.getDefaultAlarmBellTitle(mContext);
		
		insertStatnment.bindString(7, title);
		insertStatnment.bindString(8, Integer.toString(AlarmCardConstants.BELL_TYPE_DEFAULT));
		// With no alarm tones there is no path, and the cleared binding leaves _data NULL.
		String path = DefaultAlarmSetUtil.getDefaultAlarmBellPath(mContext);
		if(path != null) {
			insertStatnment.bindString(9, path);
		}
		// Volume 7, vibrate type 1 (alarm), alarm info 0 (on) and clock mode 0 (digital) are bound
		// explicitly even though most match the column defaults.
		insertStatnment.bindString(10, Integer.toString(AlarmCardConstants.DEFAULT_ALARM_VOLUME));
		insertStatnment.bindString(11, Integer.toString(AlarmCardConstants.VIBRATE_TYPE_ALARM));
		insertStatnment.bindString(12, Integer.toString(AlarmCardConstants.ALARM_INFO_ON));
		insertStatnment.bindString(13, Integer.toString(AlarmCardConstants.CLOCK_MODE_DIGITAL));
		
		// The returned row id is not needed, because the id was bound explicitly above.
		insertStatnment.executeInsert();
		insertStatnment.close();
	}
}
