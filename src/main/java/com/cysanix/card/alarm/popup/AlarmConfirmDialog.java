/*
 * Asks the user to confirm an action in a DialogFragment. The caller builds it with a context, a
 * title and a message, and can also hide the cancel label. The caller then registers a listener
 * and shows the dialog. onCreateView inflates the layout with the stored context, init wires the
 * three tap areas, and setDatas fills the texts. Only the OK area reports back, through
 * onConfirmed, before it dismisses; cancel and close just dismiss. A fragment rebuilt without a
 * context is closed in onCreate before any view is made.
 */
package com.cysanix.card.alarm.popup;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.util.AlarmFontManager;

/**
 * 알람 컨피메이션 다이얼로그
 */
public class AlarmConfirmDialog extends DialogFragment {

    private TextView mTitleTextView;    // 타이틀
    private TextView mMessageTextView;  // 메세지
    private TextView mOkTextView;       // 확인 버튼
    private TextView mCancelTextView;   // 취소 버튼

    private FrameLayout mSummerTimeOkView;      // 확인
    private FrameLayout mSummerTimeCancelView;  // 취소
    private FrameLayout mSummerTimeCloseView;   // 닫기

    private String mTitle;      // 타이틀
    private String mMessage;    // 메세지
    private AlarmConfirmDialogListener mListener;

    //Font
    private AlarmFontManager mAlarmFontManager;

    private Context mContext;
    /**
     * When true, the cancel label is hidden so that OK is the only visible choice.
     */
    private boolean mIsOnlyShowConfirmButton;

    /**
     * 컨피메일션 리즈너
     */
    public interface AlarmConfirmDialogListener {
        /**
         * 확인 선택 시
         */
        void onConfirmed();
    }

    /**
     * The framework rebuilds a showing dialog with this constructor, after a configuration change
     * or a process restore. The caller's context, texts and listener are not restored then, so
     * onCreate closes the rebuilt dialog; the user asks for it again.
     */
    public AlarmConfirmDialog() {
    }

    public AlarmConfirmDialog(Context context, String title, String message) {
        // Defaults to showing both the OK label and the cancel label.
        this(context, title, message, false);
    }

    public AlarmConfirmDialog(Context context, String title, String message, boolean isShowOnlyConfirmButton) {
        mContext = context;
        mTitle = title;
        mMessage = message;
        mAlarmFontManager = AlarmFontManager.getAlarmFontManager(context);
        mIsOnlyShowConfirmButton = isShowOnlyConfirmButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is null only after the no-argument constructor. Turning showsDialog off before
        // dismiss stops the fragment from showing a dialog that has no content.
        if (mContext == null) {
            setShowsDialog(false);
            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Matches the check in onCreate: with no context there is no layout to inflate, so no view
        // is returned.
        if (mContext == null) {
            return null;
        }
        // Inflates with the stored caller context rather than the supplied inflater, so layout
        // resources resolve against that context.
        View parentView = LayoutInflater.from(mContext).inflate(R.layout.cv10_card_alarm_confirm_dialog, container, false);
        init(parentView);
        // setDatas must follow init, because it writes into the TextViews that init looks up.
        setDatas();
        // These window calls run before the returned view becomes the dialog's content, which
        // requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return parentView;
    }

    /**
     * Call this before the user can tap OK. Without a listener, an OK tap only dismisses the
     * dialog.
     */
    public void setAlarmConfirmDialogListener (AlarmConfirmDialogListener listener) {
        mListener = listener;
    }

    /**
     * 초기화
     * @param parentView
     */
    private void init(View parentView) {
        mTitleTextView = (TextView)parentView.findViewById(R.id.alarm_confirm_title);
        mMessageTextView = (TextView)parentView.findViewById(R.id.alarm_confirm_message);
        mOkTextView = (TextView)parentView.findViewById(R.id.alarm_confirm_ok);
        mCancelTextView = (TextView)parentView.findViewById(R.id.alarm_confirm_cancel);

        mSummerTimeOkView = (FrameLayout)parentView.findViewById(R.id.alarm_confirm_ok_view);
        mSummerTimeOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first and the dialog closes after it, so onConfirmed runs
                // while the dialog is still attached.
                if(mListener!= null) {
                    mListener.onConfirmed();
                }
                dismiss();
            }
        });

        mSummerTimeCancelView = (FrameLayout)parentView.findViewById(R.id.alarm_confirm_cancel_view);
        mSummerTimeCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mSummerTimeCloseView = (FrameLayout)parentView.findViewById(R.id.alarm_confirm_close);
        mSummerTimeCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mTitleTextView.setTypeface(mAlarmFontManager.getFontSkpGo());
        mMessageTextView.setTypeface(mAlarmFontManager.getFontSkpGo());
        mOkTextView.setTypeface(mAlarmFontManager.getFontSkpGo());
        mCancelTextView.setTypeface(mAlarmFontManager.getFontSkpGo());

        if(mIsOnlyShowConfirmButton) {
            // INVISIBLE rather than GONE keeps the label's space, so the button row keeps its
            // layout. Only the label changes here; its tap area keeps its listener.
            mCancelTextView.setVisibility(View.INVISIBLE);
        } else {
            mCancelTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 다이얼로그 요소들 세팅
     */
    private void setDatas() {
        mTitleTextView.setText(mTitle);
        mMessageTextView.setText(mMessage);
    }
}
