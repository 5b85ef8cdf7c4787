/*
 * Fills alarm list rows from a cursor of alarm records. newView inflates a row and keeps its child
 * views in a ViewHolder set as the tag, and bindView reuses that holder. bindView splits the
 * stored time into a morning or afternoon label and a display time, and joins the title with a
 * repeat-days text decoded from a serialized blob. It also shows a YouTube icon for YouTube bells
 * and ticks the checkbox for active alarms. The checkbox and the settings area both report clicks
 * to the shared callback along with the row's cursor position.
 */
package com.cysanix.card.alarm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.data.Alarm;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.CalendarStringUtil;
import com.cysanix.card.alarm.view.CustomOnClickListener;
import com.cysanix.card.alarm.view.OnCustomClickListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Calendar;

public class AlarmAdapter extends CursorAdapter {

	/**
	 * Used for string resources in the time and repeat-day helpers.
	 */
	private Context mContext;
	private OnCustomClickListener mCallback;
	private AlarmFontManager mAlarmFontManager;

	private class ViewHolder {
		TextView mAlarmTimeAmPmView;
		TextView mAlarmTimeView;
		TextView mAlarmTimeTitleView;
		ImageView mAlarmYoutubeImageView;
		CheckBox mAlarmActiveCheckBox;
		FrameLayout mAlarmSettingView;
	}

	public AlarmAdapter(Context context, Cursor c, boolean autoRequery,
			AlarmFontManager alarmFontManager, OnCustomClickListener callback) {
		super(context, c, autoRequery);
		mContext = context;
		mCallback = callback;
		mAlarmFontManager = alarmFontManager;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		// Expected as colon-separated text with the 24-hour hour first and the minutes second,
		// since both helpers split it on ":".
		String alarmTime = cursor.getString(cursor
				.getColumnIndexOrThrow("alarm_time"));

		String alarmAMPM = getAlarmTimeAmPm(alarmTime);
		// Must come after getAlarmTimeAmPm, because the reformatting is chosen by comparing that
		// label with the morning string.
		alarmTime = reCalculateAlarmTimeStringBasedOnAmPm(alarmAMPM, alarmTime);

		int bellType = cursor.getInt(cursor
				.getColumnIndexOrThrow("bell_type"));

		viewHolder.mAlarmTimeAmPmView.setText(alarmAMPM);

		viewHolder.mAlarmTimeView.setText(alarmTime);

		// Builds "title, repeat days"; a null title would appear as the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append(cursor.getString(cursor
				.getColumnIndexOrThrow("alarm_title"))
				+ ", ");

		sb.append(getAlarmDaysViewText(cursor));

		viewHolder.mAlarmTimeTitleView.setText(sb.toString());

		viewHolder.mAlarmTimeAmPmView.setTypeface(mAlarmFontManager
				.getFontSkpGo());
		viewHolder.mAlarmTimeView.setTypeface(mAlarmFontManager
				.getFontLatoReguler());
		viewHolder.mAlarmTimeTitleView.setTypeface(mAlarmFontManager
				.getFontSkpGo());

		// bell type 2 is a YouTube bell
		if (AlarmCardConstants.BELL_TYPE_YOUTUBE == bellType) {
			viewHolder.mAlarmYoutubeImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mAlarmYoutubeImageView.setVisibility(View.GONE);
		}
		// CheckBox -> 1 : UnChecked, 0 : Checked
		viewHolder.mAlarmActiveCheckBox
				.setChecked(AlarmCardConstants.ALARM_ACTIVE == cursor.getInt(cursor
						.getColumnIndexOrThrow("active")) ? true
						: false);

		// New listeners are created on every bind so a recycled row reports the position it
		// currently shows, not the one it was created for.
		viewHolder.mAlarmActiveCheckBox
				.setOnClickListener(new CustomOnClickListener(mCallback, cursor
						.getPosition()));
		viewHolder.mAlarmSettingView
				.setOnClickListener(new CustomOnClickListener(mCallback, cursor
						.getPosition()));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.cv10_card_alarm_fullcard_alarm_line, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mAlarmTimeAmPmView = (TextView) view
				.findViewById(R.id.fullcard_alarm_am_pm);
		viewHolder.mAlarmTimeView = (TextView) view
				.findViewById(R.id.fullcard_alarm_time);
		viewHolder.mAlarmTimeTitleView = (TextView) view
				.findViewById(R.id.fullcard_alarm_title);
		viewHolder.mAlarmYoutubeImageView = (ImageView) view
				.findViewById(R.id.fullcard_alarm_youtube_icon_imageview);
		viewHolder.mAlarmActiveCheckBox = (CheckBox) view
				.findViewById(R.id.fullcard_alarm_active_check);
		viewHolder.mAlarmSettingView = (FrameLayout) view
				.findViewById(R.id.fullcard_alarm_setting_menu_layout);

		view.setTag(viewHolder);
		return view;
	}

	/**
	 * Reads the repeat_days blob with Java serialization. A read failure, an object that is not a
	 * RepeatDays array, or an empty formatted string all end up as the no_repeat_days text.
	 */
	private String getAlarmDaysViewText(Cursor cursor) {
		String alarmDaysViewText = "";

		byte[] blob = cursor.getBlob(cursor
				.getColumnIndexOrThrow("repeat_days"));

		ByteArrayInputStream bais = new ByteArrayInputStream(blob);
		ObjectInputStream ois;
		Alarm.RepeatDays[] repeatDays = null;
		try {
			ois = new ObjectInputStream(bais);
			Object obj = ois.readObject();
			if (obj instanceof Alarm.RepeatDays[]) {
				repeatDays = (Alarm.RepeatDays[]) obj;
			}
			if (repeatDays != null) {
				// The array is set on a temporary Alarm and read back through getRepeatDays before
				// formatting.
				Alarm alarm = new Alarm();
				alarm.setRepeatDays(repeatDays);
				alarmDaysViewText = CalendarStringUtil.getRepeatDaysString(
						mContext, alarm.getRepeatDays());
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (alarmDaysViewText.equalsIgnoreCase(""))
			alarmDaysViewText = mContext.getString(R.string.no_repeat_days);

		return alarmDaysViewText;
	}

	/**
	 * Parses the hour before the first colon. Hours below 12 get the morning label and all others
	 * the afternoon label, so "14:30" gives the afternoon string.
	 */
	private String getAlarmTimeAmPm(String alarmTime) {
		String[] timeStringSeperated = alarmTime.split(":");
		Calendar alarmCalendarForAmPm = Calendar.getInstance();

		alarmCalendarForAmPm.set(Calendar.HOUR_OF_DAY,
				Integer.parseInt(timeStringSeperated[0]));

		return (alarmCalendarForAmPm.get(Calendar.HOUR_OF_DAY) < 12) ? mContext
				.getString(R.string.alarm_time_morning) : mContext
				.getString(R.string.alarm_time_afternoon);
	}

	/**
	 * Morning times are returned exactly as stored. Other times have their hour and minute set on
	 * a Calendar and are reformatted by getAlarmTimeStringBaseAmPm, so "14:30" goes to that helper
	 * with hour 14 and minute 30.
	 */
	private String reCalculateAlarmTimeStringBasedOnAmPm(String ampm,
			String alarmTime) {

		String alarmTimeString = alarmTime;

		String[] timeStringSeperated = alarmTime.split(":");
		Calendar alarmCalendarForAmPm = Calendar.getInstance();

		if (!ampm.equals(mContext.getString(R.string.alarm_time_morning))) {

			alarmCalendarForAmPm.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(timeStringSeperated[0]));

			alarmCalendarForAmPm.set(Calendar.MINUTE,
					Integer.parseInt(timeStringSeperated[1]));

			alarmTimeString = CalendarStringUtil
					.getAlarmTimeStringBaseAmPm(alarmCalendarForAmPm);
		}

		return alarmTimeString;
	}
}
