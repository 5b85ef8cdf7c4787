/*
 * Shows a one-off alarm notice in a plain Dialog. The constructor stores the title, the
 * description and two drawable resource ids, and onCreate inflates the layout and then hands off
 * to init, which fills the views. The window has no title bar and a transparent background, so
 * only the layout's own shape shows. The close image is the only control, and tapping it dismisses
 * the dialog.
 */
package com.cysanix.card.alarm.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.util.AlarmFontManager;

/**
 * 알람 알림 다이얼로그
 */
public class AlarmAlertDialog extends Dialog{

    private ImageView mAlarmAlertClose;     // 닫기 버튼
    private TextView mAlarmAlertTitle;      // 타이틀
    private TextView mAlarmAlertDescription;// 상세 내용
    private ImageView mAlarmTopBackground;   // 상단 배경 아이콘
    private ImageView mAlarmIcon;           // 아이콘

    private AlarmFontManager mAlarmFontManager;

    private String mTitle;                 // 타이틀
    private String mDescription;           // 상세 내용
    /**
     * A value of 0 means no image is given, and init then keeps whatever the layout shows.
     */
    private int mTopBackgroundResourceId;  // 상단 배경 아이콘
    private int mIconResourceId;           // 아이콘

    private Context mContext;

    public AlarmAlertDialog(Context context, String title, String description, int bgResourceId, int iconResourceId) {
        super(context);
        mContext = context;
        mTitle = title;
        mDescription = description;
        mTopBackgroundResourceId = bgResourceId;
        mIconResourceId = iconResourceId;
        mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because requesting a
        // window feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cv10_card_alarm_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // init must run after setContentView, since findViewById finds nothing until the layout is
        // inflated.
        init();
    }

    /**
     * 초기화
     */
    private void init(){
        mAlarmAlertClose = (ImageView)findViewById(R.id.card_alarm_close);
        mAlarmAlertTitle= (TextView)findViewById(R.id.card_alarm_title);
        mAlarmAlertTitle.setTypeface(mAlarmFontManager.getFontSkpGo());
        mAlarmAlertTitle.setText(mTitle);
        mAlarmAlertDescription= (TextView)findViewById(R.id.card_alarm_text);
        mAlarmAlertDescription.setTypeface(mAlarmFontManager.getFontSkpGo());
        mAlarmAlertDescription.setText(mDescription);
        mAlarmTopBackground= (ImageView)findViewById(R.id.card_alarm_top_background);
        mAlarmIcon= (ImageView)findViewById(R.id.card_alarm_icon);

        // Resource id 0 is never a valid resource, so it selects the layout's default. For
        // example, passing 0 for the background and a real id for the icon changes only the icon.
        if (mTopBackgroundResourceId != 0) {
            mAlarmTopBackground.setImageResource(mTopBackgroundResourceId);
        }
        if (mIconResourceId != 0) {
            mAlarmIcon.setImageResource(mIconResourceId);
        }
        // Closing sends nothing back to the caller; the dialog is only informative.
        mAlarmAlertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
