/*
 * Controls the alarm list tab. init finds the list, empty-state and container views under the
 * parent, attaches an AlarmAdapter and starts an asynchronous query. The query result replaces the
 * adapter cursor and switches between the list and the empty view. A row click opens
 * AlarmSetActivity with the alarm's _id. A checkbox click writes the active flag and broadcasts an
 * add or remove, and a FrameLayout click opens a one-item menu that leads to a delete
 * confirmation. init must run before any other method, because every view and helper is assigned
 * there.
 */
package com.cysanix.card.alarm.view;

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

import com.cysanix.card.alarm.AlarmFullCard;
import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.activity.AlarmSetActivity;
import com.cysanix.card.alarm.adapter.AlarmAdapter;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.AlarmConfirmDialog;
import com.cysanix.card.alarm.service.AlarmServiceBroadcastReciever;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.LocaleUtil;
import com.cysanix.card.alarm.view.quickaction.ActionItem;
import com.cysanix.card.alarm.view.quickaction.QuickAction;

public class MainTabAlarmView implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, OnCustomClickListener {

	private static final String TAG = "MainTabAlarmView";

	/**
	 * True while a query is in flight; startQuery does nothing while it is set, and
	 * onQueryComplete clears it even on a null cursor or a failure.
	 */
	public boolean mIsLoading;

	private Context mContext;

	private ViewGroup mParentView;

	private AlarmQueryHandler mQueryHandler;

	private AlarmFontManager mAlarmFontManager;

	private ListView mAlarmListView;
	private AlarmAdapter mAlarmAdapter;
	private AlarmCardPersister mAlarmCardPersister;

	private ViewGroup mAlarmViewLayout;
	
	private TextView mEmptyTextView;
	private ViewGroup mEmptyView;
	
	/**
	 * Token for this view's query, so cancelOperation in startQuery drops only a pending query of
	 * this kind.
	 */
	private static final int MY_ALARM_QUERY_TOKEN = 41;
	
	/**
	 * The menu listener matches the delete item by its position 0, not by this id.
	 */
	private static final int QUICKACTION_DELETE = 1;
	
	private AlarmFullCard mAlarmFullCard = null;
	
	private Activity mActivity = null;

	/**
	 * Only stores references; init does all view lookup and setup.
	 */
	public MainTabAlarmView(Context context, ViewGroup parent,
			AlarmFullCard alarmFullCard, Activity activity) {
		this.mAlarmFullCard = alarmFullCard;
		this.mActivity = activity;
		this.mContext = context;
		this.mParentView = parent;
	}

	public void init() {
		mIsLoading = false;

		mQueryHandler = new AlarmQueryHandler(mContext);
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext);
		mAlarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext);

		mAlarmViewLayout = (ViewGroup) mParentView
				.findViewById(R.id.main_tab_alarm_view_layout);

		mAlarmListView = (ListView) mParentView
				.findViewById(R.id.main_tab_alarm_view_listview);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Spacer footer row; because there is no header, clicks on it arrive with position equal
		// to the adapter count, which onItemClick filters out.
		View footerView = inflater.inflate(
				R.layout.footer_space, null, false);
		mAlarmListView.addFooterView(footerView);
		// Starts with a null cursor; the query result is put in later by changeCursor.
		mAlarmAdapter = new AlarmAdapter(mContext, null, true, mAlarmFontManager, this);
		mAlarmListView.setAdapter(mAlarmAdapter);
		mAlarmListView.setOnItemClickListener(this);
		mAlarmListView.setOnScrollListener(this);
		
		mEmptyView = (ViewGroup) mParentView
				.findViewById(R.id.main_tab_alarm_empty_layout);
		mEmptyTextView = (TextView) mParentView
				.findViewById(R.id.main_tab_alarm_empty_textview);
		
		startQuery();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With 3 alarms the footer sits at position 3, one past the last cursor row, so it has no
		// _id to read.
		if (mAlarmListView.getFooterViewsCount() > 0
				&& position == mAlarmAdapter.getCount()) {
			return;
		}
		Cursor c = (Cursor) mAlarmAdapter.getItem(position);
		c.moveToPosition(position);

		int alarmId = c.getInt(c
				.getColumnIndexOrThrow("_id"));

		Intent i = new Intent(mContext, AlarmSetActivity.class);
		// AlarmSetActivity receives the row's _id under the extra "id".
		i.putExtra("id", alarmId);
		mActivity.startActivity(i);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View v = view.getChildAt(0);
		// Only clears mIsLoading when the list is scrolled to its end, past the first row and with
		// fewer than 200 items; nothing is fetched here.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		if ((v != null)
				&& (mAlarmListView != null)
				&& loadMore
				&& firstVisibleItem != 0
				&& totalItemCount < 200
				&& mIsLoading == true) {
			mIsLoading = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void closeCursor() {
		// The adapter has no cursor until the first query completes.
		if (mAlarmAdapter != null && mAlarmAdapter.getCursor() != null) {
			mAlarmAdapter.getCursor().close();
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden tab takes no layout space.
	 */
	public void setEnable(boolean enable) {
		if (enable) {
			mAlarmViewLayout.setVisibility(View.VISIBLE);
		} else {
			mAlarmViewLayout.setVisibility(View.GONE);
		}
	}

	public boolean isEnable() {
		if (mAlarmViewLayout.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public void showView() {
		mEmptyView.setVisibility(View.GONE);
		mAlarmListView.setVisibility(View.VISIBLE);
	}

	public void showEmptyView() {
		mEmptyView.setVisibility(View.VISIBLE);
		mAlarmListView.setVisibility(View.GONE);
	}
	
	public boolean isShowingView() {
		if(mAlarmListView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
			
	}

	/**
	 * Reports false before init, when the adapter does not exist yet.
	 */
	public boolean isEmpty() {
		if (null != mAlarmAdapter && mAlarmAdapter.isEmpty() == true) {
			return true;
		} else {
			return false;
		}
	}

	public void startQuery() {
		if (mIsLoading == false) {
			mIsLoading = true;
			// Drops any earlier pending query with the same token, so only one result comes back.
			mQueryHandler.cancelOperation(MY_ALARM_QUERY_TOKEN);
			// Null projection, selection and sort order request all columns of every alarm row.
			mQueryHandler.startQuery(MY_ALARM_QUERY_TOKEN, null,
					AlarmCardConstants.AlarmCardAlarmDatabaseField.CONTENT_URI,
					null, null, null, null);
		}
	}
	
	private class AlarmQueryHandler extends AsyncQueryHandler {
		public AlarmQueryHandler(Context context) {
			super(context.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			// A null cursor leaves the current list and visibility as they are, but still clears
			// the loading flag.
			if (cursor == null) {
				mIsLoading = false;
				return;
			}
			try {
				if (cursor.getCount() == 0) {
					// The empty-state text gets one typeface when LocaleUtil.isKorea is true and
					// another otherwise.
					if (LocaleUtil.isKorea(mContext) == true) {
						mEmptyTextView
								.setTypeface(mAlarmFontManager.getFontSkpGo());
					} else {
						mEmptyTextView
								.setTypeface(mAlarmFontManager.getFontLatoReguler());
					}
					
					showEmptyView();
				} else {
					showView();
				}
				
				// changeCursor closes the previous cursor, so closeCursor only has to close the
				// current one.
				mAlarmAdapter.changeCursor(cursor);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				mIsLoading = false;
			}
		}
	}

	@Override
	public void OnCustomClick(View view, int position) {
		
		// The clicked child's type picks the action: a CheckBox toggles the alarm, a FrameLayout
		// opens the row menu, and any other view is ignored.
		if(view instanceof CheckBox) {
			Cursor cursor = (Cursor)mAlarmAdapter.getItem(position);
			cursor.moveToPosition(position);
			final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			
			final CheckBox chk = (CheckBox) view;
			
			ContentValues values = new ContentValues(1);
			
			// A CheckBox has already toggled when its click listener runs, so isChecked is the new
			// state: checked writes ALARM_ACTIVE and sends "alarm_add".
			values.put("active", chk.isChecked() == true ? AlarmCardConstants.ALARM_ACTIVE : AlarmCardConstants.ALARM_INACTIVE);
			// Updates only the row addressed as CONTENT_URI/id.
			mAlarmCardPersister.updateAlarm(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardAlarmDatabaseField.CONTENT_URI, id), values);
			
			callAlarmScheduleService(id, chk.isChecked() == true ? "alarm_add" : "alarm_remove");
			
		} else if(view instanceof FrameLayout) {
			Cursor cursor = (Cursor)mAlarmAdapter.getItem(position);
			cursor.moveToPosition(position);
			final int curId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			
			showMenu(view, curId);
		}
	}
	
	private void showMenu(View anchor, final int curId) {
		
		ActionItem deleteItem 	= new ActionItem(QUICKACTION_DELETE, mContext.getResources().getString(R.string.alarm_list_menu_item_alarm_delete), mContext.getResources().getDrawable(R.drawable.menuicon_delete));
		QuickAction quickAction = new QuickAction(mContext, QuickAction.VERTICAL);
		
		quickAction.addActionItem(deleteItem);
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The menu holds the single delete item, so position 0 means delete.
				if(pos == 0) {
					showAlarmDeleteDialog(curId);
				}
			}
		});
		quickAction.show(anchor);
	}
	
	private void showAlarmDeleteDialog(final int curId) {
		AlarmConfirmDialog alarmDeleteConfirmDialog = new AlarmConfirmDialog(mContext,
				mContext.getString(R.string.alarm_delete_confirm_dialog_title),
				mContext.getString(R.string.alarm_delete_confirm_dialog_message));
		alarmDeleteConfirmDialog.setAlarmConfirmDialogListener(new AlarmConfirmDialog.AlarmConfirmDialogListener() {
			@Override
			public void onConfirmed() {
				// Deletes the row, re-runs the list query to refresh the view, then tells the
				// scheduler to drop the alarm.
				mAlarmCardPersister.deleteAlarm(curId);
				startQuery();
				callAlarmScheduleService(curId, "alarm_remove");
			}
		});
		alarmDeleteConfirmDialog.show(mActivity.getFragmentManager(), "AlarmConfirmDialog");
	}
	
	/**
	 * Explicit broadcast to AlarmServiceBroadcastReciever carrying the alarm id and "alarm_add" or
	 * "alarm_remove"; a null permission means receivers need no permission.
	 */
	private void callAlarmScheduleService(int alarmId, String addRemoveType) {
		// call alarm service
		Intent alarmServiceIntent = new Intent(mContext, AlarmServiceBroadcastReciever.class);
		alarmServiceIntent.putExtra(
				"alarm_id", alarmId);

		alarmServiceIntent.putExtra(
				"alarm_add_remove_type",
				addRemoveType);

		mActivity.sendBroadcast(alarmServiceIntent, null);
	}
	
}
