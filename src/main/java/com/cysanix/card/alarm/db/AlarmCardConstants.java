package com.cysanix.card.alarm.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Shared column names, URIs, intent keys and integer codes. The integer codes are stored in the
 * database, so changing one changes the meaning of rows already written.
 */
public class AlarmCardConstants {

	public static class AlarmCardAlarmDatabaseField implements BaseColumns {
		
		/**
		 * The "alarmcard" authority and path must match what AlarmCardProvider registers in its
		 * UriMatcher. The provider's notifyChange also compares URIs against this string as a
		 * prefix.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://alarmcard/alarm");
		
		/**
		 * Table Name
		 */
		public static final String ALARM_TABLE = "alarm";
		
		/**
		 * Alarm 활성화 실패한 Alarm Data를 다시 불러오기 위한 Layout정보를 담아두는 필드명
		 */
		public static final String ALARM_INFO = "alarm_info";
		
		/**
		 * Alarm 활성화 되었는지 여부를 표시
		 */
		public static final String ACTIVE = "active";
		
		/**
		 * 눈금 형식인지 숫자 형식인지 구분
		 */
		public static final String CLOCK_MODE = "clock_mode";
		
		/**
		 * 알람 타이틀
		 */
		public static final String ALARM_TITLE = "alarm_title";
		
		/**
		 * 알람 시간 설정
		 */
		public static final String ALARM_TIME = "alarm_time";
		
		/**
		 * 알람이 반복되는 요일 설정
		 */
		public static final String REPEAT_DAYS = "repeat_days";
		
		/**
		 * 알람이 반복되는 시간 설정
		 */
		public static final String REPEAT_TIME = "repeat_time";
		
		/**
		 * 벨 소리 타이틀
		 */
		public static final String BELL_TITLE = "bell_title";
		
		/**
		 * bell_type
		 * 0. Default
		 * 1. Music
		 * 2. YouTube
		 * 3. Video
		 */
		public static final String BELL_TYPE = "bell_type";
		
		/**
		 * 벨 소리 URI 경로
		 */
		public static final String DATA = "_data";
		
		/**
		 * 알람 볼륨 설정
		 */
		public static final String ALARM_VOLUME = "alarm_volume";
		
		/**
		 * 진동 시에만 거는지, bell 재생과 함께 진동을 설정하는지에 대한 타입
		 */
		public static final String VIBRATE_TYPE = "vibrate_type";
		
		/**
		 * 반복 횟수를 처리하기 위한 필드
		 */
		public static final String REPEAT_COUNT = "repeat_count";
	}
	
	public static class AlarmCardClockDatabaseField implements BaseColumns {
		
		public static final Uri CONTENT_URI = Uri.parse("content://alarmcard/clock");
		/**
		 * No table is named "search". The provider serves this URI from the clock table and reads
		 * the text from the SEARCH_PATTERN query parameter.
		 */
		public static final Uri SEARCH_URI = Uri.parse("content://alarmcard/search");
		
		public static final String CLOCK_TABLE = "clock";
		
		/**
		 * 해당 국가의 도시명 한국어 버전
		 */
		public static final String CITY_NAME_KOREA = "city_name_korea";
		
		/**
		 * 해당 국가의 도시명 영어 버전
		 */
		public static final String CITY_NAME_ENGLISH = "city_name_english";
		
		/**
		 * 해당 국가의 국가명 한국어 버전
		 */
		public static final String COUNTRY_NAME_KOREA = "country_name_korea";
		
		/**
		 * 해당 국가의 국가명 영어 버전
		 */
		public static final String COUNTRY_NAME_ENGLISH = "country_name_english";
		
		/**
		 * 해당 국가의 GMT 시간차 필드
		 */
		public static final String GMT_DIFF = "gmt_diff";
		
		/**
		 * 서머타임 처리 필드
		 */
		public static final String SUMMER_TIME_ENABLE = "summer_time_enable";
		
		/**
		 * 사용자가 삭제할 수 있는 데이터인지 여부를 판별하는 필드
		 * 0: 사용자가 삭제할 수 없음, 미니카드에 있는 디폴트 Record는 삭제 불가
		 * 1: 사용자가 삭제할 수 있음
		 */
		public static final String USER_ENABLE = "user_enable";
		
		/**
		 * TimeZone ID 저장 필드
		 */
		public static final String TIMEZONE_ID = "timezone_id";
		
		/**
		 * MinicardEnable
		 * 미니카드에 표시되는지 여부
		 */
		public static final String MINICARD_ENABLE = "minicard_enable";
		
		/**
		 * ClockMode
		 * 0: 디지털 시계 형태
		 * 1: 아날로그 형태
		 */
		public static final String CLOCK_MODE = "clock_mode";
	}
	
	public static final String ALARM_ADD = "alarm_add";
	
	public static final String ALARM_REMOVE = "alarm_remove";
	
	public static final String ALARM_ADD_REMOVE_TYPE = "alarm_add_remove_type";
	
	public static final String ALARM_SERVICE_TYPE = "alarm_service_type";
	
	public static final String ALARM_SERVICE_TYPE_START = "alarm_service_type_start";
	
	public static final String ALARM_SERVICE_TYPE_QUIT = "alarm_service_type_quit";
	
	public static final String ALARM_ID = "alarm_id";
		
	/**
	 * Intent actions and extras are matched by exact string, so the sending and receiving sides
	 * must use identical values.
	 */
	public static final String WEATHER_INFO_GET_ACTION = "com.cysanix.card.weather.action.REQUEST_CURRENT_WEATHER";
	
	public static final String WEATHER_INFO_RECEIVE_ACTION = "com.cysanix.card.alarm.action.RECEIVE_CURRENT_WEATHER";
	 
	public static final String WEATHER_INFO_GET_TEMPERATURE = "com.cysanix.card.weather.extra.TEMPERATURE";
	
	public static final String WEATHER_INFO_GET_LOCATION_NAME = "com.cysanix.card.weather.extra.LOCATION_NAME";
	
	public static final String WEATHER_INFO_GET_STATE_KOREAN = "com.cysanix.card.weather.extra.SKY_STATE_KOREAN";
	
	public static final String WEATHER_INFO_GET_STATE_ENGLISH = "com.cysanix.card.weather.extra.SKY_STATE_ENGLISH";
	
	public static final String BELL_PATH = "bell_path";
	
	// for world clock searching
	public static final String SEARCH_PATTERN = "pattern";
	
	// for Alarm Info 필드
	public static final int ALARM_INFO_ON = 0;
	/**
	 * ON is 0 and OFF is 1. The alarm_info column defaults to 0, so a row inserted without this
	 * field counts as ON.
	 */
	public static final int ALARM_INFO_OFF = 1;
	
	// for Clock Mode
	public static final int CLOCK_MODE_DIGITAL = 0;
	/**
	 * Matches the clock_mode column default of 0 in both tables, so rows default to digital.
	 */
	public static final int CLOCK_MODE_ANALOG = 1;
	
	// for Summer Time Enable 필드
	public static final int SUMMER_TIME_AUTO = -1;
	/**
	 * AUTO (-1) is the summer_time_enable column default.
	 */
	public static final int SUMMER_TIME_DISABLE = 0;
	public static final int SUMMER_TIME_ONE_HOUR_ENABLE = 1;
	public static final int SUMMER_TIME_TWO_HOURS_ENABLE = 2;
	
	// for Minicard Enable 필드
	public static final int WORLD_CLOCK_MINICARD_ENABLE = 1;
	public static final int WORLD_CLOCK_MINICARD_DISABLE = 0;
	
	// for User Enable 필드
	public static final int WORLD_CLOCK_USER_ENABLE = 1;
	public static final int WORLD_CLOCK_USER_DISABLE = 0;
	
	// for Active 필드
	public static final int ALARM_ACTIVE = 0;
	/**
	 * ACTIVE is 0, and the active column defaults to 0, so a new row is active unless set
	 * otherwise. The default alarms are written with INACTIVE.
	 */
	public static final int ALARM_INACTIVE = 1;
	
	// for Vibrate type
	public static final int VIBRATE_TYPE_VIBRATE = 0;
	/**
	 * VIBRATE_TYPE_ALARM (1) is the vibrate_type column default.
	 */
	public static final int VIBRATE_TYPE_ALARM = 1;
	public static final int VIBRATE_TYPE_MIX = 2;

	// for Bell type
	public static final int BELL_TYPE_DEFAULT = 0;
	public static final int BELL_TYPE_MUSIC = 1;
	public static final int BELL_TYPE_YOUTUBE = 2;
	public static final int BELL_TYPE_VIDEO = 3;
	
	
	// 세계 시계 기본지역(5개)에 대한 인덱스 정보
	public static final int  WORLD_CLOCK_SEOUL = 286;
	public static final int  WORLD_CLOCK_SAN_FRANCISCO = 280;
	public static final int  WORLD_CLOCK_NEWYORK = 40;
	public static final int	 WORLD_CLOCK_PARIS = 553;
	public static final int  WORLD_CLOCK_BEIJING = 217;
	
	// pin type information
	public static final int PINTYPE_MINICARD_SQUARE = 0;
	public static final int PINTYPE_MINICARD_RECTANGLE = 1;
	public static final int PINTYPE_FULLCARD = 2;
	public static final int PINTYPE_LIST = 5;
	
	// Repeat time
	public static final int REPEAT_TIME_NONE = 0;
	/**
	 * Values are minutes, for example 15 means a 15-minute repeat. The repeat_time column defaults
	 * to 5, and the default alarms use 15.
	 */
	public static final int REPEAT_TIME_FIVE_MINUTES = 5;
	public static final int REPEAT_TIME_TEN_MINUTES = 10;
	public static final int REPEAT_TIME_FIFTEEN_MINUTES = 15;
	public static final int REPEAT_TIME_TWENTY_MINUTES = 20;
	public static final int REPEAT_TIME_THIRTY_MINUTES = 30;
	public static final int REPEAT_TIME_ONE_HOUR = 60;
	
	/**
	 * Must stay equal to the alarm_volume column default of 7 in createAlarmTable.
	 */
	public static final int DEFAULT_ALARM_VOLUME = 7;
	
	// for Default Set ID
	public static final int ALARM_DEFAULT_SET_ONE = 1;
	public static final int ALARM_DEFAULT_SET_TWO = 2;
	public static final int ALARM_DEFAULT_SET_THREE = 3;
}
