/*
 * Lets the user pick a summer-time setting from four fixed choices in a DialogFragment list. The
 * constructor takes the current setting and the shared font manager. onCreateView builds the rows
 * in init and checks the row whose value equals that setting. Tapping a row moves the check and
 * updates mSummerTime, but it reports nothing. Only the OK area passes mSummerTime to the
 * listener's userSelected; cancel and close dismiss without a result. A fragment rebuilt without a
 * context closes itself in onCreate before building any view.
 */
package com.cysanix.card.alarm.popup;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.adapter.AlarmSummerTimeDialogAdapter;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.util.AlarmFontManager;

/**
 * 썸머타임 선택 다이얼로그
 */
public class SummerTimeDialog extends DialogFragment implements ListView.OnItemClickListener {

    private ListView mSummerTimeListView;   // 썸머타임 선택 리스트뷰

    private TextView mSummerTimeTitle;      // 타이틀
    private TextView mSummerTimeOk;         // 확인 텍스트
    private FrameLayout mSummerTimeOkView;  // 확인 선택

    private FrameLayout mSummerTimeCancelView;  // 취소 선택
    private FrameLayout mSummerTimeCloseView;   // 닫기

    private Context mContext;
    private String mTitle;

    /**
     * Rebuilt on every init call in the order auto, disable, one hour, two hours. Every row starts
     * unchecked until setCheck runs.
     */
    private Items[] mItems;

    private AlarmSummerTimeDialogAdapter mAlarmSummerTimeDialogAdapter;

    private AlarmFontManager mAlarmFontManager;

    /**
     * Holds the constant of the picked setting, not a row index. It starts as the caller's value
     * and changes with each row tap.
     */
    private int mSummerTime;   // 서머타임 시간

    /**
     * Must be set before the user taps OK, since the OK handler calls it directly.
     */
    private SummerTimeDialogDialogListener mListener;   // 리스너

    public interface SummerTimeDialogDialogListener {
        void userSelected(int which);
    }

    /**
     * The framework rebuilds a showing dialog with this constructor, after a configuration change
     * or a process restore. The caller's context, values and listener are not restored then, so
     * onCreate closes the rebuilt dialog; the user opens it again from the menu.
     */
    public SummerTimeDialog() {
    }

    /**
     * summerTime is matched against the summer-time values, not row indexes. For example, 0
     * checks the "disable" row at index 1.
     */
    public SummerTimeDialog(Context context, String title, int summerTime, AlarmFontManager alarmFontManager) {
        mContext = context;
        mTitle = title;
        mSummerTime = summerTime;
        mAlarmFontManager = alarmFontManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is null only after the no-argument constructor. Turning showsDialog off before
        // dismiss stops an empty dialog from showing.
        if (mContext == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContext == null) {
            return null;
        }
        View parentView = LayoutInflater.from(mContext).inflate(R.layout.cv10_card_alarm_summer_time_dialog, container, false);
        init(parentView);
        // setCheck has to run after init, because it walks mItems, which init creates. A value
        // that matches none of the four constants leaves every row unchecked.
        setCheck(mSummerTime);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return parentView;
    }

    public void setSummerTimeDialogListener (SummerTimeDialogDialogListener listener) {
        mListener = listener;
    }

    /**
     * 초기화
     * @param parentView
     */
    private void init(View parentView){
        Resources res = mContext.getResources();
        // Row position equals array index, and onItemClick relies on this to map a tap back to its
        // value.
        mItems =  new Items[4];
        mItems[0] = new Items(res.getString(R.string.summer_time_auto),AlarmCardConstants.SUMMER_TIME_AUTO,false);
        mItems[1] = new Items(res.getString(R.string.summer_time_disable),AlarmCardConstants.SUMMER_TIME_DISABLE,false);
        mItems[2] = new Items(res.getString(R.string.summer_time_one_hour),AlarmCardConstants.SUMMER_TIME_ONE_HOUR_ENABLE,false);
        mItems[3] = new Items(res.getString(R.string.summer_time_two_hours),AlarmCardConstants.SUMMER_TIME_TWO_HOURS_ENABLE,false);
        // The adapter receives this same mItems array. Changing a row's check flag and then
        // calling notifyDataSetChanged is how the list shows the new state.
        mAlarmSummerTimeDialogAdapter = new AlarmSummerTimeDialogAdapter(mContext, R.layout.cv10_card_alarm_summer_time_line, mItems, mAlarmFontManager);

        mSummerTimeTitle = (TextView)parentView.findViewById(R.id.alarm_summer_time_title);
        mSummerTimeListView = (ListView)parentView.findViewById(R.id.alarm_summer_time_list);
        mSummerTimeListView.setAdapter(mAlarmSummerTimeDialogAdapter);
        mSummerTimeListView.setOnItemClickListener(this);

        mSummerTimeOk = (TextView)parentView.findViewById(R.id.alarm_summer_time_ok);

        mSummerTimeOkView = (FrameLayout)parentView.findViewById(R.id.alarm_summer_time_ok_view);
        mSummerTimeOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the value chosen last. If no row was tapped, it sends the caller's
                // original value unchanged.
                mListener.userSelected(mSummerTime);
                dismiss();
            }
        });

        mSummerTimeCancelView = (FrameLayout)parentView.findViewById(R.id.alarm_summer_time_cancel_view);
        mSummerTimeCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mSummerTimeCloseView = (FrameLayout)parentView.findViewById(R.id.alarm_summer_time_close);
        mSummerTimeCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mSummerTimeTitle.setTypeface(mAlarmFontManager.getFontSkpGo());
        mSummerTimeOk.setTypeface(mAlarmFontManager.getFontSkpGo());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Example: tapping position 2 checks only the row holding SUMMER_TIME_ONE_HOUR_ENABLE and
        // stores that constant in mSummerTime.
        setCheck(mItems[position].getSummerTime());
        // The list redraws only after the flags change, so this must follow setCheck.
        mAlarmSummerTimeDialogAdapter.notifyDataSetChanged();
        mSummerTime = mItems[position].getSummerTime();
    }

    /**
     * Checks every row whose value equals summerTime and unchecks all the others, so re-running it
     * moves the check rather than adding one.
     */
    private void setCheck (int summerTime) {
        for (int i=0; i<mItems.length; i++){
            if(mItems[i].getSummerTime() == summerTime) {
                mItems[i].setCheck(true);
            } else {
                mItems[i].setCheck(false);
            }
        }
    }

    /**
     * 리스트 아이템
     */
    public class Items {
        /**
         * One list row: the label text, its summer-time constant and whether it is checked.
         */
        private String mData;       // 디스플레이 문자열
        private int mSummerTime;    // 서머타임
        /**
         * After construction, only the dialog's setCheck changes this flag, through the row
         * setter.
         */
        private boolean mCheck;     // 선택여부

        public Items(String data, int summerTime, boolean check){
            setData(data);
            setSummerTime(summerTime);
            setCheck(check);
        }

        public String getData() {
            return mData;
        }
        public void setData(String mData) {
            this.mData = mData;
        }
        public int getSummerTime() {
            return mSummerTime;
        }
        public void setSummerTime(int summerTime) {
            this.mSummerTime = summerTime;
        }
        public boolean isCheck() {
            return mCheck;
        }
        public void setCheck(boolean check) {
            this.mCheck = check;
        }
    }
}
