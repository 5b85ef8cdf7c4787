/*
 * Binds world-clock rows from a cursor, each showing a city name, time, time difference,
 * summer-time icon, digital or analog clock, a background marking mini-card status, and a settings
 * button. newView inflates the row and tags it with a ViewHolder. bindView reads the row's columns
 * and hands the views, together with gmt_diff, the summer-time flag, the clock mode and the
 * time-zone id, to a ClockUIDataController that fills in the time display. A tap on the settings
 * area reports the row's cursor position to the callback given at construction.
 */
package com.cysanix.card.alarm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.controller.ClockUIDataController;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.LocaleUtil;
import com.cysanix.card.alarm.view.AnalogClockView;
import com.cysanix.card.alarm.view.CustomOnClickListener;
import com.cysanix.card.alarm.view.OnCustomClickListener;

public class ClockAdapter extends CursorAdapter {
    private static final String TAG = "ClockAdapter";

    private Context mContext;
    private AlarmFontManager mAlarmFontManager;
    /**
     * One controller is created per adapter and reused for every row it binds.
     */
    private ClockUIDataController mClockUIDataController;
    private OnCustomClickListener mCallback;

    public ClockAdapter(Context context, Cursor c, boolean autoRequery,
                        AlarmFontManager alarmFontManager,
                        OnCustomClickListener callback) {
        super(context, c, autoRequery);

        mContext = context;
        mCallback = callback;
        mAlarmFontManager = alarmFontManager;
        mClockUIDataController = new ClockUIDataController();

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // 아날로그 핀
        holder.mAnalogClockView.setPinDrawableType(5);

        // 시간
        String gmtDiff = cursor.getString(cursor.getColumnIndexOrThrow("gmt_diff"));
        int summerTimeEnable = cursor.getInt(cursor.getColumnIndexOrThrow("summer_time_enable"));
        int clockMode = cursor.getInt(cursor.getColumnIndexOrThrow("clock_mode"));
        String timeZoneId = cursor.getString(cursor.getColumnIndexOrThrow("timezone_id"));
        // The digital and analog layouts both go to the controller along with clockMode; the
        // adapter itself shows or hides neither of them.
        mClockUIDataController.setDateTime(mContext,
                holder.mClockAmPmView,
                holder.mClockTimeView,
                holder.mClockDiffTimeView,
                holder.mSummerTimeImageView,
                holder.mDigitalClockViewLayout,
                holder.mAnalogClockViewLayout,
                holder.mAnalogClockView,
                gmtDiff,
                summerTimeEnable,
                clockMode,
                timeZoneId);

        // 이름, 미니카드 즐겨찾기
        String cityname;
        // The Korean city-name column is used when LocaleUtil.isKorea returns true, otherwise the
        // English one.
        if (LocaleUtil.isKorea(mContext) == true) {
            cityname = cursor.getString(cursor.getColumnIndexOrThrow("city_name_korea"));
        } else {
            cityname = cursor.getString(cursor.getColumnIndexOrThrow("city_name_english"));
        }
        int miniCardEnable = cursor.getInt(cursor.getColumnIndexOrThrow("minicard_enable"));
        // The background is set in both branches, so a recycled row never keeps the other row's
        // color.
        if (miniCardEnable == AlarmCardConstants.WORLD_CLOCK_MINICARD_ENABLE) {
            // 활성화
            holder.mRootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.alarm_clock_list_background_minicard_enable));
        } else {
            holder.mRootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.alarm_clock_list_background_default));
        }
        holder.mClockNameView.setText(cityname);

        // 폰트
        holder.mClockAmPmView.setTypeface(mAlarmFontManager.getFontSkpGo());
        holder.mClockTimeView.setTypeface(mAlarmFontManager.getFontLatoReguler());
        holder.mClockDiffTimeView.setTypeface(mAlarmFontManager.getFontSkpGo());
        holder.mClockNameView.setTypeface(mAlarmFontManager.getFontSkpGo());

        // 세팅 버튼
        holder.mClockSettingView.setOnClickListener(new CustomOnClickListener(mCallback, cursor.getPosition()));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv10_card_alarm_fullcard_clock_line, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        holder.mClockAmPmView = (TextView) view.findViewById(R.id.fullcard_clock_am_pm);
        holder.mClockTimeView = (TextView) view.findViewById(R.id.fullcard_clock_time);
        holder.mClockNameView = (TextView) view.findViewById(R.id.fullcard_clock_name);
        holder.mClockDiffTimeView = (TextView) view.findViewById(R.id.fullcard_clock_diff_time);
        holder.mSummerTimeImageView = (ImageView) view.findViewById(R.id.fullcard_clock_summertime_icon_imageview);
        holder.mDigitalClockViewLayout = (ViewGroup) view.findViewById(R.id.fullcard_clock_digitalclockview_layout);
        holder.mAnalogClockViewLayout = (ViewGroup) view.findViewById(R.id.fullcard_clock_analogclockview_layout);
        holder.mAnalogClockView = (AnalogClockView) view.findViewById(R.id.fullcard_clock_analogclockview);
        holder.mClockSettingView = (FrameLayout) view.findViewById(R.id.fullcard_clock_setting_menu_layout);

        view.setTag(holder);

        return view;
    }

    private class ViewHolder {
        LinearLayout mRootLayout;
        TextView mClockAmPmView;
        TextView mClockTimeView;
        TextView mClockDiffTimeView;
        ImageView mSummerTimeImageView;
        ViewGroup mDigitalClockViewLayout;
        ViewGroup mAnalogClockViewLayout;
        AnalogClockView mAnalogClockView;
        TextView mClockNameView;
        FrameLayout mClockSettingView;
    }
}
