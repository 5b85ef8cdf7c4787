/*
 * Screen that creates a new alarm or edits an existing one, keeping all edits in one shared Alarm
 * object until the user saves. onCreate loads the alarm by id from the persister, or builds a
 * default one. It then looks up and wires every view, and only after that copies the alarm's
 * values into those views. Each click, text and seek-bar listener writes its change straight into
 * that alarm. Choosing a sound runs a child activity whose result replaces the bell fields and
 * re-enables or disables the vibrate controls. Saving copies the picker time in, inserts or
 * updates the database row, broadcasts the id to the scheduling receiver and closes the screen.
 */
package com.cysanix.card.alarm.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.AlarmConfirmDialog;
import com.cysanix.card.alarm.service.AlarmServiceBroadcastReciever;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.app.util.AppUtils;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.view.picker.TimePicker;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class AlarmSetActivity extends Activity {

	private static final String TAG = "AlarmSetActivity";						

	/**
	 * Id of the row being edited; -1 means no row yet, so saving inserts and then stores the new
	 * row id here.
	 */
	private int mAlarmId;
	/**
	 * Working alarm shared by every listener on this screen; it is written to the database only by
	 * the save click.
	 */
	private Alarm mAlarm;
	private Context mContext;
	private AlarmFontManager mAlarmFontManager;									// FontManager
	private AlarmCardPersister mAlarmCardPersister;								// 알람DB관리 객체
	public static final String RESPONSE_FIELD_BELL_TITLE = "bell_title";		// 벨종류 정보 필드명 - 보이는 벨
	public static final String RESPONSE_FIELD_BELL_TYPE = "bell_type";			// 벨종류 정보 필드명 - 벨종류 
	public static final String RESPONSE_FIELD_DATA = "data";					// 벨종류 정보 필드명 - 데이터(path)
	/**
	 * Request code passed to startActivityForResult for the sound picker and matched again in
	 * onActivityResult.
	 */
	private static final int SOUND_SELECT_ACTIVITY_REQUEST = 0;

	// 시간설정
	private TextView mAlarmSetSave;
	private FrameLayout mAlarmSetSaveLayout;
	private FrameLayout mAlarmSetCancel;
	private TimePicker mTimePicker;
	
	// 알람 설정 스케줄뷰
	private View mAlarmScheduleSetView;
	private EditText mAlarmScheduleSetViewEdit;
	
	// 알람 반복요일
	private FrameLayout mAlarmScheduleRepeatDaysSunday;		// 매주일요일
	private TextView mAlarmScheduleRepeatDaysSundayText;		// 일
	private FrameLayout mAlarmScheduleRepeatDaysMonday;		// 매주월요일
	private TextView mAlarmScheduleRepeatDaysMondayText;	// 월
	private FrameLayout mAlarmScheduleRepeatDaysTuesday;	// 매주화요일
	private TextView mAlarmScheduleRepeatDaysTuesdayText;	// 화
	private FrameLayout mAlarmScheduleRepeatDaysWednesday;	// 매주수요일
	private TextView mAlarmScheduleRepeatDaysWednesdayText;	// 수
	private FrameLayout mAlarmScheduleRepeatDaysThursday;	// 매주목요일
	private TextView mAlarmScheduleRepeatDaysThursdayText;	// 목
	private FrameLayout mAlarmScheduleRepeatDaysFriday;	// 매주금요일
	private TextView mAlarmScheduleRepeatDaysFridayText;	// 금
	private FrameLayout mAlarmScheduleRepeatDaysSaturday;	// 매주토요일
	private TextView mAlarmScheduleRepeatDaysSaturdayText;	// 토
	
	// 알람 반복시간
	private FrameLayout mAlarmScheduleRepeatTimeNone;		// 반복 안함
	private TextView mAlarmScheduleRepeatTimeNoneText;		// 반복 안함
	private FrameLayout mAlarmScheduleRepeatTimeFive;		// 5분
	private TextView mAlarmScheduleRepeatTimeFiveText;		// 5분
	private FrameLayout mAlarmScheduleRepeatTimeTen;		// 10분
	private TextView mAlarmScheduleRepeatTimeTenText;		// 10분
	private FrameLayout mAlarmScheduleRepeatTimeFifteen;	// 15분
	private TextView mAlarmScheduleRepeatTimeFifteenText;	// 15분
	private FrameLayout mAlarmScheduleRepeatTimeTwenty;		// 20분
	private TextView mAlarmScheduleRepeatTimeTwentyText;	// 20분
	private FrameLayout mAlarmScheduleRepeatTimeThirty;		// 30분
	private TextView mAlarmScheduleRepeatTimeThirtyText;	// 30분
	private FrameLayout mAlarmScheduleRepeatTimeOneHour;	// 1시간
	private TextView mAlarmScheduleRepeatTimeOneHourText;	// 1시간

	private TextView mAlarmBellTitle;						// 보이는 벨 소리
	private TextView mAlarmSoundDefaultName;				// 알람음_기본 (사용자 Editing)		
	private ImageView mAlarmBellTypeImageView;				// 벨 종류에 따른 다른 아이콘

	private SeekBar mVolumeSeekBar;							// 알림 불륨 조정
	private SeekBarListener mVolumeSeekBarListener;			// 알림 불륨 조정 리스너
	private TextView mAlarmVolumeTitle;

	private TextView mAlarmSoundVibrateTextView;			// 벨 진동
	private CheckBox mAlarmSoundVibrateCheckBox;			// 벨 진동 Checkbox
	private LinearLayout mAlarmSoundVibrateLayout;			// 벨 진동 Layout
	
	private TextView mAlarmScheduleSetViewTitle;			// 알람 설정_제목
	private TextView mAlarmScheduleSetViewRepeatDaysTitle;	// 요일선택
	private TextView mAlarmScheduleSetViewRepeatTimeTitle;	// 반복주기

	private View mAlarmBellSetView;							// 알림 설정_벨
	
	/**
	 * The call order is required. mContext and the persister must be set before handleIntent,
	 * because setDefaultAlarm reaches setDefaultBell, which builds a RingtoneManager from
	 * mContext. handleIntent must run before init, because the repeat-day setup reads mAlarm. init
	 * must run before setAlarmValue, because that method writes into the views that init finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 알람 설정 화면
		setContentView(R.layout.cv10_card_alarm_set);
		//상태바 색상 설정.
		AppUtils.setStatusBarColor(this, getResources().getColor(R.color.primary));
		mContext = this;
		//전역 컨텍스트를 활용하여 얻저 오는 폰트 관리자 객체.
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext.getApplicationContext());
		//전역 컨텍스트를 활용하여 얻어오는 DB접근을 위한 DB관리 객체.
		mAlarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext.getApplicationContext());
		//인텐트로 부터 전달된 값 받기.
		handleIntent(getIntent());
		init();
		setAlarmValue();
	}
	
	//알람 음 변경을 위한 결과 값 받아오기
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing; the alarm keeps its previous bell fields.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case SOUND_SELECT_ACTIVITY_REQUEST:
				Log.d(TAG,"bell_title = " + data.getStringExtra(RESPONSE_FIELD_BELL_TITLE));
				Log.d(TAG,"bell_type = " + data.getIntExtra(RESPONSE_FIELD_BELL_TYPE, 0));
				Log.d(TAG,"bell_data = " + data.getStringExtra(RESPONSE_FIELD_DATA));
				// Title, type and path are taken from the result first; the checks below may then
				// override them.
				mAlarm.setBellTitle(data.getStringExtra(RESPONSE_FIELD_BELL_TITLE));
				mAlarm.setBellType(data.getIntExtra(RESPONSE_FIELD_BELL_TYPE, 0));
				mAlarm.setBellPath(data.getStringExtra(RESPONSE_FIELD_DATA));
				mAlarmSoundDefaultName.setText(data.getStringExtra(RESPONSE_FIELD_BELL_TITLE));
				
				// YouTube 선택 시 진동 해제 및 데이터 연결 안내
				if(mAlarm.getBellType() == AlarmCardConstants.BELL_TYPE_YOUTUBE){
					mAlarm.setVibrateType(1);
					setVibrateType(1);
					if(mAlarm.getBellPath() != null)
					{
						AlarmConfirmDialog dialog = new AlarmConfirmDialog(mContext, mContext.getString(R.string.alarm_alert),  mContext.getString(R.string.alarm_alert_youtube_data_connet), true);
						dialog.show(getFragmentManager(), "AlarmConfirmDialogForYoutube");
					}
				}
				// Bell없으면 기본벨로 자동으로 설정
				if(mAlarm.getBellPath() == null){
					mAlarm.setBellType(AlarmCardConstants.BELL_TYPE_DEFAULT);
					setDefaultBell();
					mAlarmSoundDefaultName.setText(mAlarm.getBellTitle());
				}
				// Icon and vibrate availability are refreshed from the final bell type, after any
				// fallback above.
				setBellTypeImage(mAlarm.getBellType());
				setEnableVibrate(mAlarm.getBellType());
				break;
			default:
				break;
			}
		}
	}
	
	//인텐트로 부터 전달된 값 받기.
	private void handleIntent(Intent intent) {
		// When the id is present but getAlarm returns null, defaults are built while mAlarmId
		// keeps that id. Saving then takes the update path for that id rather than inserting.
		mAlarmId = intent.getExtras().getInt("id", -1);
		if (mAlarmId != -1) {
			mAlarm = mAlarmCardPersister.getAlarm(mAlarmId);
			if(mAlarm == null){
				setDefaultAlarm();
			}
		} else {
			setDefaultAlarm();
		}

	}
	//初期化
	private void init() {
		initTime();
		initAlarmSchedule();
		initAlarmBell();
	}

	//시간설정 Init
	private void initTime() {
		mAlarmSetSave				= (TextView)findViewById(R.id.alarm_set_save);
		mAlarmSetSaveLayout 		= (FrameLayout)findViewById(R.id.alarm_set_save_layout);
		mAlarmSetSaveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hour of day and minute are replaced on the calendar from getAlarmTime; its
				// date, seconds and other fields are left as they were, and the calendar is then
				// set back on the alarm.
				Calendar c = mAlarm.getAlarmTime();
				c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
				c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
				mAlarm.setAlarmTime(c);
				
				// An empty title is replaced with the default string before storing. For example,
				// clearing the edit box and saving stores the alarm_default_title text.
				if(mAlarm.getAlarmTitle().isEmpty()){
					mAlarm.setAlarmTitle(mContext.getString(R.string.alarm_default_title));
				}
				
				if (mAlarmId == -1) {
					// 아이디가 없는 경우 신규 등록한다.
					Uri uri = mAlarmCardPersister.insertAlarm(mAlarm);
					mAlarmId = (int)ContentUris.parseId(uri);
					mAlarm.setId(mAlarmId);
				} else {
					// 아이디를 가지고 있는 경우 업데이트
					updateAlarm();
				}
				
				// The broadcast runs after the row is written, so the receiver can load the saved
				// alarm by this id.
				callAlarmScheduleService(mAlarmId);
				
				finish();
			}
		});
		
		mAlarmSetCancel = (FrameLayout)findViewById(R.id.alarm_set_cancel);
		mAlarmSetCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTimePicker 					= (TimePicker)findViewById(R.id.timepicker);
		
		mAlarmSetSave.setTypeface(mAlarmFontManager.getFontSkpGo());
	}
	
	//알람 스케줄 설정 Init
	private void initAlarmSchedule(){
		mAlarmScheduleSetView			= findViewById(R.id.alarm_set_schedule);
		mAlarmScheduleSetViewRepeatDaysTitle = (TextView)findViewById(R.id.repeat_days_title);
		mAlarmScheduleRepeatDaysSunday	= (FrameLayout)mAlarmScheduleSetView.findViewById(R.id.repeat_days_sunday);
		mAlarmScheduleRepeatDaysSundayText			= (TextView)mAlarmScheduleSetView.findViewById(R.id.repeat_days_sunday_text);
		mAlarmScheduleRepeatDaysSaturday				= (FrameLayout)mAlarmScheduleSetView.findViewById(R.id.repeat_days_saturday);
		mAlarmScheduleRepeatDaysSaturdayText			= (TextView)mAlarmScheduleSetView.findViewById(R.id.repeat_days_saturday_text);
		mAlarmScheduleRepeatDaysFriday		= (FrameLayout)mAlarmScheduleSetView.findViewById(R.id.repeat_days_friday);
		mAlarmScheduleRepeatDaysFridayText	= (TextView)mAlarmScheduleSetView.findViewById(R.id.repeat_days_friday_text);
		mAlarmScheduleRepeatDaysThursday		= (FrameLayout)mAlarmScheduleSetView.findViewById(R.id.repeat_days_thursday);
		mAlarmScheduleRepeatDaysThursdayText	= (TextView)mAlarmScheduleSetView.findViewById(R.id.repeat_days_thursday_text);
		mAlarmScheduleRepeatDaysWednesday		= (FrameLayout)mAlarmScheduleSetView.findViewById(R.id.repeat_days_wednesday);
		mAlarmScheduleRepeatDaysWednesdayText	= (TextView)mAlarmScheduleSetView.findViewById(R.id.repeat_days_wednesday_text);
		mAlarmScheduleRepeatDaysTuesday		= (FrameLayout)mAlarmScheduleSetView.findViewById(R.id.repeat_days_tuesday);
		mAlarmScheduleRepeatDaysTuesdayText	= (TextView)mAlarmScheduleSetView.findViewById(R.id.repeat_days_tuesday_text);
		mAlarmScheduleRepeatDaysMonday 	= (FrameLayout)mAlarmScheduleSetView.findViewById(R.id.repeat_days_monday);
		mAlarmScheduleRepeatDaysMondayText 	= (TextView)mAlarmScheduleSetView.findViewById(R.id.repeat_days_monday_text);

		// setRepeatDaysOnClickListener reads mAlarm while setting up, so mAlarm must already exist
		// here.
		setRepeatDaysOnClickListener(mAlarmScheduleRepeatDaysSunday, mAlarmScheduleRepeatDaysSundayText, Alarm.RepeatDays.SUNDAY);
		setRepeatDaysOnClickListener(mAlarmScheduleRepeatDaysSaturday, mAlarmScheduleRepeatDaysSaturdayText,
				Alarm.RepeatDays.SATURDAY);
		setRepeatDaysOnClickListener(mAlarmScheduleRepeatDaysFriday, mAlarmScheduleRepeatDaysFridayText, Alarm.RepeatDays.FRIDAY);
		setRepeatDaysOnClickListener(mAlarmScheduleRepeatDaysThursday, mAlarmScheduleRepeatDaysThursdayText,
				Alarm.RepeatDays.THURSDAY);
		setRepeatDaysOnClickListener(mAlarmScheduleRepeatDaysWednesday, mAlarmScheduleRepeatDaysWednesdayText,
				Alarm.RepeatDays.WEDNESDAY);
		setRepeatDaysOnClickListener(mAlarmScheduleRepeatDaysTuesday, mAlarmScheduleRepeatDaysTuesdayText,
				Alarm.RepeatDays.TUESDAY);
		setRepeatDaysOnClickListener(mAlarmScheduleRepeatDaysMonday, mAlarmScheduleRepeatDaysMondayText,
				Alarm.RepeatDays.MONDAY);
		
		mAlarmScheduleSetViewRepeatDaysTitle.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatDaysSundayText.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatDaysSaturdayText.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatDaysFridayText.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatDaysThursdayText.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatDaysWednesdayText.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatDaysTuesdayText.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatDaysMondayText.setTypeface(mAlarmFontManager.getFontSkpGo());
	}
	
	//알림벨 Init
	private void initAlarmBell(){
		mAlarmBellSetView				= findViewById(R.id.alarm_set_bell);
		mAlarmScheduleSetViewTitle		= (TextView)findViewById(R.id.alarm_title);
		mAlarmScheduleSetViewEdit 		= (EditText)mAlarmBellSetView.findViewById(R.id.alarm_edit_title);
		// The title is copied into mAlarm on every text change. The append in setAlarmValue
		// therefore passes through here too and writes back the same title.
		mAlarmScheduleSetViewEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d(TAG, "Alarm Title = " + mAlarmScheduleSetViewEdit.getText().toString());
				mAlarm.setAlarmTitle(mAlarmScheduleSetViewEdit.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		mAlarmBellTitle					= (TextView)findViewById(R.id.bell_title);
		mAlarmSoundDefaultName 			= (TextView)findViewById(R.id.alarm_sound_name_default);
		// 알림음(링톤 List)
		mAlarmSoundDefaultName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker receives the current bell path under the key bell_path; its answer
				// comes back through onActivityResult.
				Intent i = new Intent(getApplicationContext(), AlarmSountSelectActivity.class);
				i.putExtra("bell_path", mAlarm.getBellPath());
				startActivityForResult(i, SOUND_SELECT_ACTIVITY_REQUEST);
			}
		});
		mAlarmBellTypeImageView			= (ImageView)mAlarmBellSetView.findViewById(R.id.alarm_type_icon_imageview);
		
		AudioManager am = 
			    (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The seek bar range is 0 to the music stream's maximum, so stored volumes are measured on
		// that scale.
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		mAlarmVolumeTitle				= (TextView)findViewById(R.id.volume_title);
		mVolumeSeekBar					= (SeekBar)mAlarmBellSetView.findViewById(R.id.volume_slider);
		mVolumeSeekBar.setMax(max);
		//seekbar 의 앞부분 끝까지 가기.
		mVolumeSeekBar.setThumbOffset(1);
		// The listener is attached here, before setAlarmValue sets the starting progress, so that
		// first setProgress call also passes through it.
		mVolumeSeekBarListener 			= new SeekBarListener(mVolumeSeekBar);
		
		mAlarmSoundVibrateLayout 		= (LinearLayout)mAlarmBellSetView.findViewById(R.id.vibrate_alarm_layout);
		mAlarmSoundVibrateTextView		= (TextView)mAlarmBellSetView.findViewById(R.id.vibrate_alarm_textview);
		mAlarmSoundVibrateCheckBox		= (CheckBox)mAlarmBellSetView.findViewById(R.id.vibrate_alarm_checkbox);
		
		mAlarmScheduleSetViewRepeatTimeTitle = (TextView)mAlarmBellSetView.findViewById(R.id.repeat_time_title);
		mAlarmScheduleRepeatTimeNone			= (FrameLayout)mAlarmBellSetView.findViewById(R.id.repeat_time_none);
		mAlarmScheduleRepeatTimeNoneText = (TextView)mAlarmBellSetView.findViewById(R.id.repeat_time_none_text);
		mAlarmScheduleRepeatTimeFive			= (FrameLayout)mAlarmBellSetView.findViewById(R.id.repeat_time_five_minutes);
		mAlarmScheduleRepeatTimeFiveText		= (TextView)mAlarmBellSetView.findViewById(R.id.repeat_time_five_minutes_text);
		mAlarmScheduleRepeatTimeTen			= (FrameLayout)mAlarmBellSetView.findViewById(R.id.repeat_time_ten_minutes);
		mAlarmScheduleRepeatTimeTenText		= (TextView)mAlarmBellSetView.findViewById(R.id.repeat_time_ten_minutes_text);
		mAlarmScheduleRepeatTimeFifteen		= (FrameLayout)mAlarmBellSetView.findViewById(R.id.repeat_time_fifteen_minutes);
		mAlarmScheduleRepeatTimeFifteenText	= (TextView)mAlarmBellSetView.findViewById(R.id.repeat_time_fifteen_minutes_text);
		mAlarmScheduleRepeatTimeTwenty		= (FrameLayout)mAlarmBellSetView.findViewById(R.id.repeat_time_twenty_minutes);
		mAlarmScheduleRepeatTimeTwentyText	= (TextView)mAlarmBellSetView.findViewById(R.id.repeat_time_twenty_minutes_text);
		mAlarmScheduleRepeatTimeThirty		= (FrameLayout)mAlarmBellSetView.findViewById(R.id.repeat_time_thirty_minutes);
		mAlarmScheduleRepeatTimeThirtyText	= (TextView)mAlarmBellSetView.findViewById(R.id.repeat_time_thirty_minutes_text);
		mAlarmScheduleRepeatTimeOneHour		= (FrameLayout)mAlarmBellSetView.findViewById(R.id.repeat_time_one_hour);
		mAlarmScheduleRepeatTimeOneHourText	= (TextView)mAlarmBellSetView.findViewById(R.id.repeat_time_one_hour_text);
		
		// Each interval button stores its minute value: 0 for none, up to 60 for one hour.
		setRepeatTimeOnClickListener(mAlarmScheduleRepeatTimeNone, 0);
		setRepeatTimeOnClickListener(mAlarmScheduleRepeatTimeFive, 5);
		setRepeatTimeOnClickListener(mAlarmScheduleRepeatTimeTen, 10);
		setRepeatTimeOnClickListener(mAlarmScheduleRepeatTimeFifteen, 15);
		setRepeatTimeOnClickListener(mAlarmScheduleRepeatTimeTwenty, 20);
		setRepeatTimeOnClickListener(mAlarmScheduleRepeatTimeThirty, 30);
		setRepeatTimeOnClickListener(mAlarmScheduleRepeatTimeOneHour, 60);
		
		mAlarmScheduleSetViewTitle.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleSetViewEdit.setTypeface(mAlarmFontManager.getFontSkpGo());				// 알람명
		mAlarmBellTitle.setTypeface(mAlarmFontManager.getFontSkpGo());	// 벨_
		mAlarmSoundDefaultName.setTypeface(mAlarmFontManager.getFontSkpGo());			// 벨_제목
		mAlarmVolumeTitle.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleSetViewRepeatTimeTitle.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatTimeNoneText.setTypeface(mAlarmFontManager.getFontSkpGo());
		mAlarmScheduleRepeatTimeFiveText.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mAlarmScheduleRepeatTimeTenText.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mAlarmScheduleRepeatTimeFifteenText.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mAlarmScheduleRepeatTimeTwentyText.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mAlarmScheduleRepeatTimeThirtyText.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mAlarmScheduleRepeatTimeOneHourText.setTypeface(mAlarmFontManager.getFontLatoReguler());
		
	}

	//클릭 리스너 (알람 반복요일)
	private void setRepeatDaysOnClickListener(final FrameLayout repeatDaysLayout,
			final TextView repeatDaysTextView, final Alarm.RepeatDays repeatDays) {
		repeatDaysLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAlarm.isSelectedDay(repeatDays) == false){
					mAlarm.addDay(repeatDays);
					setLayoutOnOff(repeatDaysLayout, repeatDaysTextView, true);
				}
				else{
					mAlarm.removeDay(repeatDays);
					setLayoutOnOff(repeatDaysLayout, repeatDaysTextView, false);
				}
				
				Log.d(TAG, "RepeatDay length = " + mAlarm.getRepeatDays().length);
				
				for(int i =0; i < mAlarm.getRepeatDays().length; i++){
					Log.d(TAG, "RepeatDay = " + mAlarm.getRepeatDays()[i]);
				}
			}
		});
		
		for(int i =0; i < mAlarm.getRepeatDays().length; i++){
			Log.d(TAG, "RepeatDay = " + mAlarm.getRepeatDays()[i]);
		}
		
	}
	
	//클릭 리스너 (알람 반복주기)
	private void setRepeatTimeOnClickListener(final FrameLayout repeatTimeLayout, final int repeatTime) {
		repeatTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlarm.setRepeatTime(repeatTime);
				
				setRepeatTime();
				
				Log.d(TAG, "RepeatTime1  = " + mAlarm.getRepeatTime());
			}
		});
		
		Log.d(TAG, "RepeatTime2  = " + mAlarm.getRepeatTime());
	}

	// LAYOUT ON / OFF (알람 설정 버튼)
	private void setLayoutOnOff(FrameLayout layout, TextView textView, boolean click) {
		if (click) {
			layout.setBackgroundResource(R.drawable.alram_btn_on);
			textView.setTextColor(mContext.getResources().getColor(R.color.alarm_schedule_set_pressed));
		} else {
			layout.setBackgroundResource(R.drawable.alram_btn_off);
			textView.setTextColor(mContext.getResources().getColor(R.color.alarm_schedule_set_normal));
		}
	}

	// 기본 알람 설정
	private void setDefaultAlarm() {
		mAlarm = new Alarm();
		
		mAlarm.addDay(CalendarStringUtil.getAlarmWeekDay(Calendar.getInstance()));
		mAlarm.setAlarmTime(Calendar.getInstance());
		mAlarm.setRepeatTime(5);
		mAlarm.setBellType(AlarmCardConstants.BELL_TYPE_DEFAULT);	
		setDefaultBell();																	// 기본 벨				
		mAlarm.setAlarmVolume(AlarmCardConstants.DEFAULT_ALARM_VOLUME);
		mAlarm.setVibrateType(1);
		mAlarm.setAlarmInfo(AlarmCardConstants.ALARM_INFO_ON);
		mAlarm.setClockMode(AlarmCardConstants.CLOCK_MODE_DIGITAL);
	}
	
	// 기본 벨 설정
	private void setDefaultBell()
	{
		RingtoneManager ringtoneMgr = new RingtoneManager(mContext);
		ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
		Cursor alarmsCursor = null;
		try { 
            // Column 1 is RingtoneManager's title column, and the Uri is that of the tone at
            // position 0 of the TYPE_ALARM list. With no alarm tones the bell is left as it is.
            // The finally block closes the cursor even if reading throws.
            alarmsCursor = ringtoneMgr.getCursor();                 
            if (alarmsCursor.moveToFirst()) {
                mAlarm.setBellTitle(alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                mAlarm.setBellPath(ringtoneMgr.getRingtoneUri(0).toString());
            }
        } finally {
            if (alarmsCursor != null) {
                alarmsCursor.close();
            }
        }
	}
	
	// 알람 타입에 따라서 아이콘 변경
	private void setBellTypeImage(int bellType) {
		if(mAlarmBellTypeImageView != null){
			switch(bellType){
			case AlarmCardConstants.BELL_TYPE_DEFAULT:			
				mAlarmBellTypeImageView.setBackgroundResource(R.drawable.icon_basic_bell);
				break;
			case AlarmCardConstants.BELL_TYPE_YOUTUBE:		
				mAlarmBellTypeImageView.setBackgroundResource(R.drawable.icon_youtube_logo);
				break;
			case AlarmCardConstants.BELL_TYPE_MUSIC:
				mAlarmBellTypeImageView.setBackgroundResource(R.drawable.icon_my_bell);
				break;
			case AlarmCardConstants.BELL_TYPE_VIDEO:
				mAlarmBellTypeImageView.setBackgroundResource(R.drawable.icon_video_bell);
				break;
			default:				
			}
		}		
	}
	
	// 알람 기본값 설정
	private void setAlarmValue() {					
		setTime();												//알람 시간 설정
		mAlarmScheduleSetViewEdit.append(mAlarm.getAlarmTitle());	//알람 제목 설정								
		setRepeatDays();										//알람 반복 요일 설정 					
		setRepeatTime();										//알람 반복 시간 설정
		
		//벨 설정
		if(mAlarm.getBellTitle().equals("")){
			mAlarmSoundDefaultName.setText(mContext.getString(R.string.alarm_sound_name_default));
		}else{
			mAlarmSoundDefaultName.setText(mAlarm.getBellTitle());
		}
		// SeekBar keeps progress within 0..max, and the listener writes the result back into
		// mAlarm. For example, with a stream maximum of 15 and a stored volume of 20, the bar
		// shows 15 and the alarm's volume becomes 15.
		mVolumeSeekBar.setProgress(mAlarm.getAlarmVolume());	//벨 볼륨 설정	
		// The checkbox state is set before setEnableVibrate attaches its listeners.
		setVibrateType(mAlarm.getVibrateType());				//진동 설정					
		setBellTypeImage(mAlarm.getBellType());					//알람 타입에 따른 이미지 설정	
		setEnableVibrate(mAlarm.getBellType());
	}
	
	// 알람타입에 따른 진동 설정
	private void setEnableVibrate(int bellType) {
		if(AlarmCardConstants.BELL_TYPE_YOUTUBE == bellType 
				|| AlarmCardConstants.BELL_TYPE_VIDEO == bellType)
		{
			mAlarmSoundVibrateTextView.setTextColor(getResources().getColor(R.color.alarm_disable_text));
			mAlarmSoundVibrateLayout.setOnClickListener(null);
			mAlarmSoundVibrateCheckBox.setOnClickListener(null);
			mAlarmSoundVibrateCheckBox.setClickable(false);
		}
		else
		{
			mAlarmSoundVibrateTextView.setTextColor(getResources().getColor(R.color.alarm_default_text));
			
			mAlarmSoundVibrateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row click flips the checkbox by hand. The stored type becomes 1 only
					// when it was 2; any other value, including 0, becomes 2.
					mAlarmSoundVibrateCheckBox.setChecked(!mAlarmSoundVibrateCheckBox.isChecked());
					if(mAlarm.getVibrateType() == 2){
						mAlarm.setVibrateType(1);
						setVibrateType(1);					
					}
					else{
						mAlarm.setVibrateType(2);
						setVibrateType(2);
					}				
				}
			});
			
			mAlarmSoundVibrateCheckBox.setClickable(true);
			mAlarmSoundVibrateCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// CheckBox toggles itself before onClick runs, so isChecked already shows the
					// new state: checked stores 2, unchecked stores 1.
					if(mAlarmSoundVibrateCheckBox.isChecked()){
						mAlarm.setVibrateType(2);
						setVibrateType(2);		
					}
					else{
						mAlarm.setVibrateType(1);
						setVibrateType(1);
					}		
				}
			});
		}
	}

	// 디폴트 시간 설정
	private void setTime() {
		Log.d(TAG, "setTime");
		
		Calendar c = mAlarm.getAlarmTime();		
		mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	// 디폴트 요일 설정
	private void setRepeatDays() {
		Log.d(TAG, "setRepeatDays1");
		
		Alarm.RepeatDays[] repeat = mAlarm.getRepeatDays();
		for (int i = 0; i < repeat.length; i++) {
			if (repeat[i] == Alarm.RepeatDays.SUNDAY) {
				setLayoutOnOff(mAlarmScheduleRepeatDaysSunday, mAlarmScheduleRepeatDaysSundayText, true);
			} else if (repeat[i] == Alarm.RepeatDays.SATURDAY) {
				setLayoutOnOff(mAlarmScheduleRepeatDaysSaturday, mAlarmScheduleRepeatDaysSaturdayText, true);
			} else if (repeat[i] == Alarm.RepeatDays.FRIDAY) {
				setLayoutOnOff(mAlarmScheduleRepeatDaysFriday, mAlarmScheduleRepeatDaysFridayText, true);
			} else if (repeat[i] == Alarm.RepeatDays.THURSDAY) {
				setLayoutOnOff(mAlarmScheduleRepeatDaysThursday, mAlarmScheduleRepeatDaysThursdayText, true);
			} else if (repeat[i] == Alarm.RepeatDays.WEDNESDAY) {
				setLayoutOnOff(mAlarmScheduleRepeatDaysWednesday, mAlarmScheduleRepeatDaysWednesdayText, true);
			} else if (repeat[i] == Alarm.RepeatDays.TUESDAY) {
				setLayoutOnOff(mAlarmScheduleRepeatDaysTuesday, mAlarmScheduleRepeatDaysTuesdayText, true);
			} else if (repeat[i] == Alarm.RepeatDays.MONDAY) {
				setLayoutOnOff(mAlarmScheduleRepeatDaysMonday, mAlarmScheduleRepeatDaysMondayText, true);
			}
			Log.d(TAG, "setRepeatDays2");
		}
		Log.d(TAG, "setRepeatDays3");
	}
	
	// 반복 시간 설정
	private void setRepeatTime() {
		setLayoutOnOff(mAlarmScheduleRepeatTimeNone, mAlarmScheduleRepeatTimeNoneText, false);
		setLayoutOnOff(mAlarmScheduleRepeatTimeFive, mAlarmScheduleRepeatTimeFiveText, false);
		setLayoutOnOff(mAlarmScheduleRepeatTimeTen, mAlarmScheduleRepeatTimeTenText, false);
		setLayoutOnOff(mAlarmScheduleRepeatTimeFifteen, mAlarmScheduleRepeatTimeFifteenText, false);
		setLayoutOnOff(mAlarmScheduleRepeatTimeTwenty, mAlarmScheduleRepeatTimeTwentyText, false);
		setLayoutOnOff(mAlarmScheduleRepeatTimeThirty, mAlarmScheduleRepeatTimeThirtyText, false);
		setLayoutOnOff(mAlarmScheduleRepeatTimeOneHour, mAlarmScheduleRepeatTimeOneHourText, false);
		
		int rTime = mAlarm.getRepeatTime();
		
		if (rTime == 0) {
			setLayoutOnOff(mAlarmScheduleRepeatTimeNone, mAlarmScheduleRepeatTimeNoneText, true);
		} else if (rTime == 5) {
			setLayoutOnOff(mAlarmScheduleRepeatTimeFive, mAlarmScheduleRepeatTimeFiveText, true);
		} else if (rTime == 10) {
			setLayoutOnOff(mAlarmScheduleRepeatTimeTen, mAlarmScheduleRepeatTimeTenText, true);
		} else if (rTime == 15) {
			setLayoutOnOff(mAlarmScheduleRepeatTimeFifteen, mAlarmScheduleRepeatTimeFifteenText, true);
		} else if (rTime == 20) {
			setLayoutOnOff(mAlarmScheduleRepeatTimeTwenty, mAlarmScheduleRepeatTimeTwentyText, true);
		} else if (rTime == 30) {
			setLayoutOnOff(mAlarmScheduleRepeatTimeThirty, mAlarmScheduleRepeatTimeThirtyText, true);
		} else if (rTime == 60) {
			setLayoutOnOff(mAlarmScheduleRepeatTimeOneHour, mAlarmScheduleRepeatTimeOneHourText, true);
		}
	}
	
	// 진동 설정
	private void setVibrateType(int vibrateType) {
		if (vibrateType == 0) {
			mAlarmSoundVibrateCheckBox.setChecked(true);
		} else if (vibrateType == 1) {
			mAlarmSoundVibrateCheckBox.setChecked(false);
		} else if (vibrateType == 2) {
			mAlarmSoundVibrateCheckBox.setChecked(true);
		}
	}
	
	// 알림 불륨 (시크바 리스너)
	private class SeekBarListener{
		
		public SeekBarListener(SeekBar volumeSeekbar){
			volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Log.d(TAG, "progress  = " + progress);
					
					// Every change is stored, whether from the user's drag or from setProgress in
					// setAlarmValue, because fromUser is not checked.
					mAlarm.setAlarmVolume(progress);
				}
			});
		}
	}
	
	// 알람 정보 업데이트
	private void updateAlarm() {
		ContentValues values = new ContentValues();
		values.put("active", AlarmCardConstants.ALARM_ACTIVE);
		values.put("alarm_time", mAlarm.getAlarmTimeString()); // 알람설정시간
		values.put("alarm_title", mAlarm.getAlarmTitle());
		try {
			// The repeat-day array is stored as a Java-serialized byte array in the repeat_days
			// column. If serialization throws, the exception is ignored and that column is left
			// out of the update, so its stored value stays as it was.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(mAlarm.getRepeatDays());
			byte[] buff = bos.toByteArray();
			values.put("repeat_days", buff);

		} catch (Exception e) {
		}
		values.put("repeat_time", mAlarm.getRepeatTime());
		values.put("bell_title", mAlarm.getBellTitle());
		values.put("bell_type", mAlarm.getBellType());
		values.put("_data", mAlarm.getBellPath());
		values.put("alarm_volume", mAlarm.getAlarmVolume());
		values.put("vibrate_type", mAlarm.getVibrateType());
		values.put("alarm_info", mAlarm.getAlarmInfo());
		values.put("clock_mode", mAlarm.getClockMode());
		
		// The target Uri is CONTENT_URI with the id appended; for id 7 it ends in /7.
		mAlarmCardPersister.updateAlarm(
				ContentUris.withAppendedId(
						AlarmCardConstants.AlarmCardAlarmDatabaseField.CONTENT_URI, 
						mAlarmId), 
						values);
	}
	
	/**
	 * Sends an explicit broadcast to the scheduling receiver carrying the alarm id and the action
	 * string alarm_add; the null permission means receivers need no permission to get it.
	 */
	private void callAlarmScheduleService(int alarmId) {
		Intent alarmServiceIntent = new Intent(mContext, AlarmServiceBroadcastReciever.class);
		alarmServiceIntent.putExtra("alarm_id", alarmId);
		alarmServiceIntent.putExtra("alarm_add_remove_type", "alarm_add");
		
		sendBroadcast(alarmServiceIntent, null);
	}
	
}
