/*
 * Runs the alarm list tab. init finds the views and attaches the adapter and footer, then starts
 * an asynchronous query of the alarm table. When the query completes, it switches between the
 * empty view and the list and hands the cursor to the adapter. Tapping a row opens
 * AlarmSetActivity with the row's _id. A checkbox click flips the active column and broadcasts an
 * add or remove to the schedule receiver. A frame click opens a delete menu, which confirms,
 * deletes, requeries and broadcasts the removal. mIsLoading keeps queries from overlapping, and
 * init must run before the other methods because the fields stay null until then.
 */
package com.cysanix.card.alarm.app.view;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.activity.AlarmSetActivity;
import com.cysanix.card.alarm.adapter.AlarmAdapter;
import com.cysanix.card.alarm.app.AlarmAppFullCard;
import com.cysanix.card.alarm.db.AlarmCardConstants.AlarmCardAlarmDatabaseField;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.AlarmConfirmDialog;
import com.cysanix.card.alarm.service.AlarmServiceBroadcastReciever;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.LocaleUtil;
import com.cysanix.card.alarm.view.OnCustomClickListener;
import com.cysanix.card.alarm.view.quickaction.ActionItem;
import com.cysanix.card.alarm.view.quickaction.QuickAction;

/**
 *
 * 알람 카드 메인 UI 클래스
 *
 */
public class MainTabAlarmView implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, OnCustomClickListener{

    private final static String TAG = "MainTabAlarmView";
    /**
     * Action id of the only menu item; the item listener checks the position 0, not this id.
     */
    private final static int QUICKACTION_DELETE = 1;
    /** 쿼리를 위한 토큰값 */
    private final static int MY_ALARM_QUERY_TOKEN = 41;
    private AlarmAppFullCard mAlarmFullCard = null;
    private ViewGroup mParentView;
    private ViewGroup mAlarmViewLayout;
    private ListView mAlarmListView;
    private AlarmAdapter mAlarmAdapter;
    private TextView mEmptyTextView;
    private ViewGroup mEmptyView;
    /**
     * Set to true by startQuery and cleared when the query completes; while it is true, startQuery
     * does nothing.
     */
    public boolean mIsLoading;
    private Context mContext;
    private Activity mActivity;
    private AlarmQueryHandler mQueryHandler;
    private AlarmFontManager mAlarmFontManager;
    private AlarmCardPersister mAlarmCardPersister;

    /**
     * Only stores references; no view is looked up until init runs.
     */
    public MainTabAlarmView(Context context, ViewGroup parentView, AlarmAppFullCard alarmFullCard, Activity activity) {
        this.mAlarmFullCard = alarmFullCard;
        this.mActivity = activity;
        this.mContext = context;
        this.mParentView = parentView;
    }

    /**
     * The handler, font manager and adapter are created before startQuery because onQueryComplete
     * uses all three. mIsLoading is reset so the startQuery at the end is not skipped.
     */
    public void init() {
        // init view
        mIsLoading = false;
        mQueryHandler = new AlarmQueryHandler(mContext);
        mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext);
        mAlarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext);

        mAlarmViewLayout = (ViewGroup) mParentView.findViewById(R.id.main_tab_alarm_view_layout);
        mAlarmListView = (ListView) mParentView.findViewById(R.id.main_tab_alarm_view_listview);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.footer_space, null, false);
        // The footer is added before setAdapter, as older platform releases require. It sits at
        // the position equal to the adapter count, which onItemClick excludes.
        mAlarmListView.addFooterView(footer);
        // The adapter starts with no cursor and is filled in onQueryComplete; this class receives
        // its checkbox and frame clicks through OnCustomClick.
        mAlarmAdapter = new AlarmAdapter(mContext, null, true, mAlarmFontManager, this);
        mAlarmListView.setAdapter(mAlarmAdapter);
        mAlarmListView.setOnItemClickListener(this);
        mAlarmListView.setOnScrollListener(this);

        mEmptyView = (ViewGroup) mParentView.findViewById(R.id.main_tab_alarm_empty_layout);
        mEmptyTextView = (TextView) mParentView.findViewById(R.id.main_tab_alarm_empty_textview);

        startQuery();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Skips taps on the footer. With 3 alarms, positions 0 to 2 are rows and position 3 equals
        // getCount(), so it is the footer and is ignored.
        if (mAlarmListView.getFooterViewsCount() <= 0
                || (mAlarmListView.getFooterViewsCount() > 0 && position != mAlarmAdapter.getCount())) {

            Cursor cursor = (Cursor) mAlarmAdapter.getItem(position);
            // getItem returns the adapter's single shared cursor, so it is moved to the tapped
            // position before _id is read.
            cursor.moveToPosition(position);
            int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            Intent intent = new Intent(mContext, AlarmSetActivity.class);
            intent.putExtra("id", rowId);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        View listViewItem = view.getChildAt(0);

        // True once the last item is on screen, for example first 5 plus visible 4 against a total
        // of 9. When the list is scrolled off the top, holds under 200 items and is loading, this
        // only clears mIsLoading.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (firstVisibleItem != 0) {
                // Load more ...
                if (listViewItem != null && mAlarmListView != null && totalItemCount < 200 && mIsLoading) {
                    mIsLoading = false;
                }
            }

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Closes the cursor the adapter still holds, so the adapter must not be used to read rows
     * afterwards.
     */
    public void closeCursor() {
        // 쿼리 완료 전에는 어댑터에 커서가 없음
        if (null != mAlarmAdapter && null != mAlarmAdapter.getCursor())
            mAlarmAdapter.getCursor().close();
    }

    /**
     * Shows or hides the whole tab; GONE also removes it from the layout.
     */
    public void setEnable(final boolean isEnable) {
        if (isEnable) {
            mAlarmViewLayout.setVisibility(View.VISIBLE);
        } else {
            mAlarmViewLayout.setVisibility(View.GONE);
        }
    }

    public boolean isEnable() {
        return mAlarmViewLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * showView and showEmptyView keep exactly one of the list and the empty view visible, and
     * isShowingView reads the list's side.
     */
    public void showView() {
        mEmptyView.setVisibility(View.GONE);
        mAlarmListView.setVisibility(View.VISIBLE);
    }

    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mAlarmListView.setVisibility(View.GONE);
    }

    public boolean isShowingView() {
        return mAlarmListView.getVisibility() == View.VISIBLE;
    }

    /**
     * False before init because there is no adapter yet; after init and before the first result,
     * an adapter with no cursor reports itself empty.
     */
    public boolean isEmpty() {
    	return (mAlarmAdapter != null) && mAlarmAdapter.isEmpty();
    }
    
    /**
     * If a load is running, the call is dropped. Otherwise any pending query with the same token
     * is cancelled and the whole table is queried, with every column, no selection and the
     * provider's default order.
     */
    public void startQuery(){
    	if(!mIsLoading){
    		mIsLoading = true;
    		mQueryHandler.cancelOperation(MY_ALARM_QUERY_TOKEN);
            mQueryHandler.startQuery(MY_ALARM_QUERY_TOKEN, null, AlarmCardAlarmDatabaseField.CONTENT_URI, null, null, null, null);
    	}
    }

    /**
     * AsyncQueryHandler runs the query off the calling thread and delivers onQueryComplete on the
     * thread that created the handler, here the one that called init.
     */
    private class AlarmQueryHandler extends AsyncQueryHandler {

        public AlarmQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // A null result only clears the flag, and the current list stays as it is.
            if (null == cursor) {
                mIsLoading = false;
                return;
            }

            try {
                // An empty result picks the empty-text font by locale before showing the empty
                // view.
                if (cursor.getCount() == 0) {

                    if (LocaleUtil.isKorea(mContext)) {
                        mEmptyTextView.setTypeface(mAlarmFontManager.getFontSkpGo());
                    } else {
                        mEmptyTextView.setTypeface(mAlarmFontManager.getFontLatoReguler());
                    }

                    showEmptyView();
                } else {
                    showView();
                }

                // changeCursor also closes the cursor the adapter held before.
                mAlarmAdapter.changeCursor(cursor);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                // Runs even after an exception, so a failed load does not block every later
                // startQuery.
                mIsLoading = false;
            }
        }
    }

    @Override
    public void OnCustomClick(View view, int position) {

        // A checkbox writes its current state. Checked gives ALARM_ACTIVE and "alarm_add";
        // unchecked gives ALARM_INACTIVE and "alarm_remove".
        if (view instanceof CheckBox) {

            Cursor cursor = (Cursor) mAlarmAdapter.getItem(position);
            cursor.moveToPosition(position);
            int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            CheckBox checkbox = (CheckBox) view;

            // db toggle
            ContentValues tempValues = new ContentValues(1);
            tempValues.put("active", !checkbox.isChecked() ? AlarmCardConstants.ALARM_INACTIVE : AlarmCardConstants.ALARM_ACTIVE);

            // The row URI is CONTENT_URI with the id appended, for example rowId 7 gives
            // CONTENT_URI/7. The database is updated before the schedule broadcast.
            mAlarmCardPersister.updateAlarm(ContentUris.withAppendedId(AlarmCardAlarmDatabaseField.CONTENT_URI, rowId), tempValues);

            // alarm schedule add/remove
            callAlarmScheduleService(rowId, checkbox.isChecked() ? "alarm_add" : "alarm_remove");

        } else if (view instanceof FrameLayout) {

            // A click on the row's frame reads that row's _id and opens the delete menu for it.
            Cursor cursor = (Cursor) mAlarmAdapter.getItem(position);
            cursor.moveToPosition(position);
            int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            showMenu(view, rowId);

        } // else if

    }

    private void showMenu(View view, final int rowId) {

        // quick action menu
        ActionItem deleteItem = new ActionItem(QUICKACTION_DELETE,
        		mContext.getResources().getString(R.string.alarm_list_menu_item_alarm_delete),
        		mContext.getResources().getDrawable(R.drawable.menuicon_delete));
        QuickAction quickAction = new QuickAction(mContext, QuickAction.VERTICAL);
        quickAction.addActionItem(deleteItem);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {

            	// Position 0 is the delete item, the only item added.
            	if (pos == 0) {
            		showAlarmDeleteDialog(rowId);
                }
            }
        });
        // Anchors the popup to the clicked view.
        quickAction.show(view);
    }

    private void showAlarmDeleteDialog(final int rowId) {

    	AlarmConfirmDialog alarmConfirmDialog = new AlarmConfirmDialog(mContext,
                mContext.getString(R.string.alarm_delete_confirm_dialog_title),
                mContext.getString(R.string.alarm_delete_confirm_dialog_message));
    	alarmConfirmDialog.setAlarmConfirmDialogListener(new AlarmConfirmDialog.AlarmConfirmDialogListener() {

            @Override
            public void onConfirmed() {
            	// 실제 알람 삭제 실행
            	mAlarmCardPersister.deleteAlarm(rowId);
                // Requeries so the deleted row leaves the list, then tells the schedule receiver
                // to drop the alarm; the requery is skipped if a load is already running.
                startQuery();
                // alarm schedule remove
                callAlarmScheduleService(rowId, "alarm_remove");

            }

        });
    	// The dialog is shown through the activity's fragment manager under the tag
    	// "AlarmConfirmDialog".
    	alarmConfirmDialog.show(mActivity.getFragmentManager(), "AlarmConfirmDialog");
    }

    /**
     * Sends an explicit broadcast to AlarmServiceBroadcastReciever with alarm_id and
     * alarm_add_remove_type set to "alarm_add" or "alarm_remove". The null permission puts no
     * permission requirement on the receiver.
     */
    private void callAlarmScheduleService(int rowId, final String actionCommand) {
        Intent alarmServiceIntent = new Intent(mContext, AlarmServiceBroadcastReciever.class);
        alarmServiceIntent.putExtra("alarm_id", rowId);
        alarmServiceIntent.putExtra("alarm_add_remove_type", actionCommand);
        mActivity.sendBroadcast(alarmServiceIntent, null);
    }
}
