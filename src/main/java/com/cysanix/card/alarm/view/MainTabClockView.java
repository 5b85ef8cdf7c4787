/*
 * Shows a world-clock tab as a list: the header shows the city that matches the device's current
 * time zone, and the rows show the other cities the user has enabled. startQuery runs an async
 * query for the header city. When it completes, the header is filled, the city's id is stored, and
 * its finally block calls startClockListQuery. That query loads enabled clocks other than the
 * header city into the adapter. Row and header clicks switch the digital/analog mode, and the
 * setting buttons open a quick-action menu for delete, summer time and minicard; each change
 * writes through AlarmCardPersister and reruns startQuery. init must run before the other methods,
 * since it creates the handlers, views and adapter.
 */
package com.cysanix.card.alarm.view;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.alarm.AlarmCardContext;
import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.adapter.ClockAdapter;
import com.cysanix.card.alarm.controller.ClockUIDataController;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.AlarmConfirmDialog;
import com.cysanix.card.alarm.popup.SummerTimeDialog;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.LocaleUtil;
import com.cysanix.card.alarm.util.TimeUtil;
import com.cysanix.card.alarm.view.quickaction.ActionItem;
import com.cysanix.card.alarm.view.quickaction.QuickAction;

/**
 * Acts as the list's item-click and scroll listener, and as the OnCustomClickListener the adapter
 * calls for a row's setting button.
 */
public class MainTabClockView implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		OnCustomClickListener {
	private static final String TAG = "MainTabClockView";

	/**
	 * Each handler cancels its own pending query by token before starting a new one, so only the
	 * latest request is in flight.
	 */
	private static final int MY_CURRENT_CITY_CLOCK_QUERY_TOKEN = 50;
	private static final int MY_CLOCK_QUERY_TOKEN = 51;
	
	/**
	 * Action ids given to each ActionItem and matched in the quick-action listener inside
	 * showMenu.
	 */
	private static final int QUICKACTION_DELETE = 1;
	private static final int QUICKACTION_SUMMERTIME = 2;
	private static final int QUICKACTION_MINICARD_ENABLE = 3;
	
	private ClockListQueryHandler mQueryHandler;
	private CurrentCityClockQueryHandler mCurrentCityQueryHandler;
	
	private AlarmFontManager mAlarmFontManager ;
	private AlarmCardContext mAlarmCardContext = null;
	private AlarmCardPersister mAlarmCardPersister;
	private ClockUIDataController mClockUIDataController;
	
	private Context mContext;
	private Activity mActivity;
	private ViewGroup mParentView;
	private ViewGroup mClockViewLayout;
	private ListView mClockListView;
	private ClockAdapter mClockAdapter;
	private LinearLayout mHeaderRootLayout;
	private TextView mHeaderClockAmPmView;
	private TextView mHeaderClockTimeView;
	private TextView mHeaderClockNameView;
	private TextView mHeaderClockDiffTimeView;
	private FrameLayout mHeaderClockSettingView;
	private ViewGroup mHeaderAnalogClockViewLayout;
	private AnalogClockView mHeaderAnalogClockView;
	private ViewGroup mHeaderDigitalClockViewLayout;
	private ImageView mHeaderSummerTimeImageView;
	/**
	 * Id of the header city, set by each successful header query; the list query excludes this id,
	 * and the header menu acts on it. It stays 0 until the first header result.
	 */
	private int mHeaderCityId;
    /**
     * Header values cached from the last header query so updateClocks can redraw the header every
     * tick without a new query.
     */
    private String  mHeaderGmtDiff;
    private int mHeaderSummerTime;
    /**
     * Also flipped locally by the header click listener, so the header shows the new mode before
     * the requery returns.
     */
    private int mHeaderClockMode;
    private String mHeaderTimeZoneID;
    // The header click listener reads this cursor. It is closed when a newer header result
    // replaces it, and in closeCursor().
    private Cursor mHeaderCursor;
    /**
     * Visible window recorded by onScroll and read by updateClocks to find which rows are on
     * screen.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    
    /**
     * True from startClockListQuery until the list result arrives or onScroll clears it; while
     * true, new list queries are skipped and updateClocks does nothing.
     */
    private boolean mIsClockListLoading;
	private boolean mIsCurrentCityLoading;
    
    private View mHeaderView;
    
	public MainTabClockView(Context context, ViewGroup rootView,
			AlarmCardContext alarmCardContext, Activity activity) {
		mAlarmCardContext = alarmCardContext;
		mActivity = activity;
		mContext = context;
		mParentView = rootView;
	}

	/**
	 * Header and footer are added before setAdapter, which older ListView versions require;
	 * startQuery runs last because it needs the handlers and header views created above.
	 */
	public void init() {
		mClockUIDataController = new ClockUIDataController();
		mIsCurrentCityLoading = false;
		mIsClockListLoading = false;
		mCurrentCityQueryHandler = new CurrentCityClockQueryHandler(mContext);
		mQueryHandler = new ClockListQueryHandler(mContext);
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext);
		mAlarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mAlarmCardContext.getContext());
		
		mClockViewLayout = (ViewGroup) mParentView.findViewById(R.id.main_tab_clock_view_layout);
		mClockListView = (ListView) mParentView.findViewById(R.id.main_tab_clock_view_listview);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.cv10_card_alarm_clock_list_header, null, false);
		mHeaderRootLayout = (LinearLayout) mHeaderView.findViewById(R.id.root_layout);
		mHeaderClockAmPmView = (TextView) mHeaderView.findViewById(R.id.fullcard_clock_am_pm);
	    mHeaderClockTimeView = (TextView) mHeaderView.findViewById(R.id.fullcard_clock_time);
	    mHeaderClockNameView = (TextView) mHeaderView.findViewById(R.id.fullcard_clock_name);
	    mHeaderClockDiffTimeView = (TextView) mHeaderView.findViewById(R.id.fullcard_clock_diff_time);
	    mHeaderSummerTimeImageView = (ImageView) mHeaderView.findViewById(R.id.fullcard_clock_summertime_icon_imageview);
	    mHeaderDigitalClockViewLayout = (ViewGroup) mHeaderView.findViewById(R.id.fullcard_clock_digitalclockview_layout);
	    mHeaderAnalogClockViewLayout = (ViewGroup) mHeaderView.findViewById(R.id.fullcard_clock_analogclockview_layout);
	    mHeaderAnalogClockView = (AnalogClockView) mHeaderView.findViewById(R.id.fullcard_clock_analogclockview);
	    mHeaderClockSettingView  = (FrameLayout) mHeaderView.findViewById(R.id.fullcard_clock_setting_menu_layout);
	    
	    // The count checks keep a second init on the same ListView from adding a second header or
	    // footer.
	    if ( mClockListView.getHeaderViewsCount() == 0 ) {
	    	mClockListView.addHeaderView(mHeaderView);
	    }
	    
		mHeaderClockAmPmView.setTypeface(mAlarmFontManager.getFontSkpGo());
		mHeaderClockTimeView.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mHeaderClockDiffTimeView.setTypeface(mAlarmFontManager.getFontSkpGo());
		mHeaderClockNameView.setTypeface(mAlarmFontManager.getFontSkpGo());
	
	    //ListView의 Footer 추가 
	    View footer = inflater.inflate(R.layout.footer_space, null, false);
	    if ( mClockListView.getFooterViewsCount() == 0 ) {
	    	mClockListView.addFooterView(footer);
	    }
		
		// The adapter starts with no cursor, so the list is empty until ClockListQueryHandler
		// delivers one; this is passed so row setting clicks reach OnCustomClick.
		mClockAdapter = new ClockAdapter(mContext, null, true, mAlarmFontManager, this);
		mClockListView.setAdapter(mClockAdapter);
		mClockListView.setOnItemClickListener(this);
		mClockListView.setOnScrollListener(this);
		
	    startQuery();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
		// List positions count the header as 0, so adapter item n sits at position n + 1 and the
		// footer at getCount() + 1. With 3 clocks, position 4 is the footer and is ignored. The
		// header is ignored too: it has its own click listener once the header query has found
		// the city.
		if ( position != 0 && position != mClockAdapter.getCount() + 1 ) {
			
			//Header 항목 때문에 position에 1을 뺀다.
			int realPosition = position - 1;
			
		    Object item = mClockAdapter.getItem(realPosition);
		    // The item for a cursor-backed row is the shared cursor, which is then passed on as it
		    // is.
		    if(item instanceof Cursor) {
		    	Cursor cursor = (Cursor)item;
		    	// 클릭 시 뷰의 Type에 따른 다른 처리 (디지털 <-> 아날로그)
				changeClockMode(cursor);		
		    }
		}
	}
	
	/**
	 * Here position is used directly as the adapter index, with no header offset, unlike
	 * onItemClick. Only FrameLayout views open the menu.
	 */
	@Override
	public void OnCustomClick(View view, int position) {

		if ( view instanceof FrameLayout ) {
			Object item = mClockAdapter.getItem(position);
			if ( item instanceof Cursor ) {
				Cursor cursor = (Cursor)item;
				
				//현재 위치의 cursor에 대한 정보 저장
				cursor.moveToPosition(position);
				
		    	// The adapter's one cursor is shared by all rows, so it is moved to this row first
		    	// and these columns are then read from it.
		    	int curId = cursor.getInt(cursor.getColumnIndexOrThrow("_id")) ; 
		    	String cityName = "";
		    	
		    	// Korean locales show the Korean city name; all others show the English one.
		    	if ( LocaleUtil.isKorea(mContext) ) {
		    		cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_korea"));
			    } else {
				    cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_english"));
			    }
		    	
		    	int summerTime = cursor.getInt(cursor.getColumnIndexOrThrow("summer_time_enable"));

		    	// false keeps the delete item in the menu, since list rows can be deleted.
		    	showMenu(view, curId, cityName, summerTime, false);

			}
		}
	}
	
	/**
	 * Builds and shows a vertical quick-action menu anchored on view. Delete appears only for list
	 * rows. Summer time always appears. Minicard appears only when a minicard city is set and is
	 * not curId. For example, opening the header's menu while the header city is the minicard city
	 * shows only the summer time item. Each action writes to the database and calls startQuery to
	 * reload the header and list.
	 */
	private void showMenu( View view, final int curId, final String cityName, final int summerTime, boolean isHeaderClick ) {
		ActionItem deleteItem = new ActionItem(QUICKACTION_DELETE, mContext.getResources().getString(R.string.alarm_list_menu_item_city_delete), mContext.getResources().getDrawable(R.drawable.menuicon_delete));
		ActionItem summertimeItem = new ActionItem(QUICKACTION_SUMMERTIME, mContext.getResources().getString(R.string.alarm_list_menu_item_summertime_set), mContext.getResources().getDrawable(R.drawable.menuicon_summertime));
		ActionItem minicardEnableItem = new ActionItem(QUICKACTION_MINICARD_ENABLE, mContext.getResources().getString(R.string.alarm_list_menu_item_minicard_enable), mContext.getResources().getDrawable(R.drawable.menuicon_setting));
		
		final QuickAction quickAction = new QuickAction(mContext, QuickAction.VERTICAL);
		
		if ( !isHeaderClick ) {
			//헤더 부분을 선택하면, Delete가 보이지 않도록 한다.
			quickAction.addActionItem(deleteItem);
		}
		
		quickAction.addActionItem(summertimeItem);

		
		if ( ( mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null ) && ( curId != mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId() ) ){ 
																												
			quickAction.addActionItem(minicardEnableItem);
		}
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick( QuickAction source, int pos, int actionId ) {
				
				if ( QUICKACTION_DELETE == actionId ) {
					showClockCityDeleteDialog(curId);
				} else if ( QUICKACTION_SUMMERTIME == actionId ){
					
					SummerTimeDialog dialog = new SummerTimeDialog(mContext, cityName, summerTime, mAlarmFontManager);
					
					dialog.setSummerTimeDialogListener(new SummerTimeDialog.SummerTimeDialogDialogListener() {

						@Override
						public void userSelected(int summerTime) {
							Log.d(TAG, "summerTime = " + summerTime);

							ContentValues values = new ContentValues();
			        		values.put("summer_time_enable", summerTime);
					        // Updates the single clock row whose _id is curId by appending the id
					        // to the clocks content URI.
					        mAlarmCardPersister.updateWorldClock(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, curId), values);
					        
					        // The cached minicard info is reloaded from the database when this
					        // city is the minicard, so it sees the new summer-time value.
					        if ( mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId() == curId ) {
					        	mAlarmCardContext.setWorldClockInfoMinicardEnalble(mAlarmCardPersister.getWorldClockInfo(curId));
					        }
			        	    
					        startQuery();
						}
					});
					dialog.show(mActivity.getFragmentManager(), "SummerTime");
				} else if ( QUICKACTION_MINICARD_ENABLE == actionId ) {
				
					// The old minicard city is switched off before the new one is switched on,
					// leaving one city flagged. The cached info is then reloaded for curId.
					int oldMinicardId = mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId();

					mAlarmCardPersister.updateWorldClockMinicardEnable(oldMinicardId, false);
					mAlarmCardPersister.updateWorldClockMinicardEnable(curId, true);

					mAlarmCardContext.setWorldClockInfoMinicardEnalble(mAlarmCardPersister.getWorldClockInfo(curId));
							        
		        	startQuery();
			    }
			}
		});

		quickAction.show(view);
	}
	
	/**
	 * Deleting only sets user_enable to disabled, so the row stays in the table but the list
	 * query, which needs user_enable == 1, no longer returns it. If the city was the minicard, the
	 * minicard moves to the city of the current time zone.
	 */
	private void showClockCityDeleteDialog( final int curId ) {
		
		AlarmConfirmDialog dialog = 
				new AlarmConfirmDialog(mContext, mContext.getString(R.string.clock_city_delete_confirm_dialog_title), 
						                         mContext.getString(R.string.clock_city_delete_confirm_dialog_message));
		
		dialog.setAlarmConfirmDialogListener(
				new AlarmConfirmDialog.AlarmConfirmDialogListener() {
					@Override
					public void onConfirmed() {
						ContentValues values = new ContentValues(1);
						values.put("user_enable", AlarmCardConstants.WORLD_CLOCK_USER_DISABLE);
						mAlarmCardPersister.updateWorldClock(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, curId), values);
						
						if ( curId == mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId() ) {
				        	String timeZoneID = TimeUtil.getCurrentCityTimeZoneID();
				        	// The fallback minicard city is found by the device's current time
				        	// zone id.
				        	int defaultCityCurId = mAlarmCardPersister.getWorldClockInfoID(timeZoneID);
				        	
				        	//Minicard Enable off
				        	mAlarmCardPersister.updateWorldClockMinicardEnable(curId, false);
				        	
				        	//Default City Minicard Enable on
				        	mAlarmCardPersister.updateWorldClockMinicardEnable(defaultCityCurId, true);
				        	mAlarmCardContext.setWorldClockInfoMinicardEnalble(mAlarmCardPersister.getWorldClockInfo(defaultCityCurId));
				        }
						
						startQuery();
					}
		});
		
		dialog.show(mActivity.getFragmentManager(), "AlarmConfirmDialog");
	}
	
	/**
	 * Records the visible window for updateClocks. It also clears the list-loading flag when the
	 * list is scrolled to its end, away from the first item, with fewer than 200 entries. For
	 * example, first 2, visible 4, total 6 gives 6 >= 6, so the flag is cleared.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		
		View firstView = view.getChildAt(0);
		boolean isAtEndOfList =  (firstVisibleItem + visibleItemCount) >= totalItemCount;
		
		if ((firstView != null ) && ( mClockListView != null )) {
			if ( isAtEndOfList && (firstVisibleItem != 0) && (totalItemCount<200) && mIsClockListLoading) {
				mIsClockListLoading = false;
	        }
		}
	}	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Closes the cursor the adapter currently holds and the header's cursor. Call it only when
	 * the list and the header will not read from them again.
	 */
	public void closeCursor() {
		// After this the adapter and header still hold the closed cursors, so only call it when
		// neither will read from them again.
		if ( mClockAdapter != null && mClockAdapter.getCursor() != null ) {
			mClockAdapter.getCursor().close();
		}
		if ( mHeaderCursor != null ) {
			mHeaderCursor.close();
		}
	}
	
	/**
	 * GONE, rather than INVISIBLE, removes the whole clock layout from the parent's layout pass.
	 */
	public void setEnable(boolean enable) {
		if ( enable ) {
			mClockViewLayout.setVisibility(View.VISIBLE);	
		} else {
			mClockViewLayout.setVisibility(View.GONE);
		}
	}
	
	public boolean isEnable() {
		return mClockViewLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Starts a refresh. Only the header query is issued here, and the list query follows from the
	 * header handler's finally block. The loading flag makes updateClocks wait until the header
	 * result arrives.
	 */
	public void startQuery() {
		
		mIsCurrentCityLoading = true;
		
	    String clockSelection;
	    
	    // For Asia/Seoul the row is picked by its English name 'Seoul'; every other zone is
	    // matched by its timezone_id column.
	    if(TimeUtil.getCurrentCityTimeZoneID().equals("Asia/Seoul")) {
	        clockSelection = "city_name_english == 'Seoul'";
	    } else {
	        clockSelection = "timezone_id == '" + TimeUtil.getCurrentCityTimeZoneID() + "'";
	    }
	    
	    mCurrentCityQueryHandler.cancelOperation(MY_CURRENT_CITY_CLOCK_QUERY_TOKEN);
	    mCurrentCityQueryHandler.startQuery(MY_CURRENT_CITY_CLOCK_QUERY_TOKEN, null, AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, null, clockSelection, null, null);
	}	
	
	/**
	 * False before init has created the adapter, as well as when the adapter has rows.
	 */
	public boolean isEmpty() {
		return mClockAdapter != null && mClockAdapter.isEmpty();
	}
	
	/**
	 * Skipped while a list load is in flight. Otherwise the query selects enabled cities other
	 * than the header city; for example, header id 7 gives "user_enable == 1 AND _id != 7".
	 */
	public void startClockListQuery() {
		if ( !mIsClockListLoading ) {
		
			mIsClockListLoading = true;
		
			String clockSelection = "user_enable == 1 AND _id != " + mHeaderCityId;
			mQueryHandler.cancelOperation(MY_CLOCK_QUERY_TOKEN);
			mQueryHandler.startQuery(MY_CLOCK_QUERY_TOKEN, null, AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, null, clockSelection, null, null);
		}
	}
	
	//시계 모드 (디지털, 아날로그) 변경하기 
	private void changeClockMode( Cursor cursor ) {
		//선택한 셀의 DB에서 clock mode 값 변경
    	int curId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    	
    	// The current mode is read from the cursor at its present position. Digital becomes
    	// analog, and any other value becomes digital.
    	int beforeClockMode = cursor.getInt(cursor.getColumnIndexOrThrow("clock_mode"));
    	int clockMode;
    	
    	// 0: digital, 1: analog
    	if ( beforeClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL ) {
    		clockMode = AlarmCardConstants.CLOCK_MODE_ANALOG;
    	} else {
    		clockMode = AlarmCardConstants.CLOCK_MODE_DIGITAL;
    	}
    	
		ContentValues values = new ContentValues();
		values.put("clock_mode", clockMode);
        // Written to the clock row's URI via updateAlarm; the startQuery below reloads the list
        // and header, so the row redraws in the new mode.
        mAlarmCardPersister.updateAlarm(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, curId), values);
        
        // Keeps the cached minicard info in step when the toggled city is the minicard city.
        if ( mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId() == curId ) {
        	mAlarmCardContext.setWorldClockInfoMinicardEnalble(mAlarmCardPersister.getWorldClockInfo(curId));
        }
                
        startQuery();

        Log.d(TAG, "curID : " + curId + ", beforeClockMode : " + beforeClockMode + ", clockMode : " + clockMode + ", getClockMode() : " + mAlarmCardContext.getWorldClockInfoMinicardEnalble().getClockMode());
	}
	
	/**
	 * Fills the header from the first row of the current-city query. The finally block always
	 * clears the header-loading flag and starts the list query, even on a null cursor, an empty
	 * result or an exception. In those cases the list excludes the last header id that loaded.
	 */
	private class CurrentCityClockQueryHandler extends AsyncQueryHandler {
		public CurrentCityClockQueryHandler(Context context) {
			super(context.getContentResolver());
		}
		
	    @Override
	    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	        super.onQueryComplete(token, cookie, cursor);
	        
	        try {
	        	
	        	// No cursor: the header keeps its previous content.
	        	if ( cursor == null ) {
	        		mIsCurrentCityLoading = false;
	        		return;
	        	}
	        	
	        	// The empty cursor is closed here because it is not stored anywhere.
	        	if ( cursor.getCount() == 0 ) {
	        		cursor.close();
	        		mIsCurrentCityLoading = false;
	        		return;
	        	}
	        	
	        	// If several rows match the selection, only the first is used.
	        	cursor.moveToFirst();
	        	
	        	int minicardEnable = cursor.getInt(cursor.getColumnIndexOrThrow("minicard_enable"));
	        	if ( minicardEnable == AlarmCardConstants.WORLD_CLOCK_MINICARD_ENABLE ) {
	        		mHeaderRootLayout.setBackgroundColor( mContext.getResources().getColor(R.color.alarm_clock_list_background_minicard_enable));
	        	} else {
	        		mHeaderRootLayout.setBackgroundColor( mContext.getResources().getColor(R.color.alarm_clock_list_background_default));
	        	}
	        	
	            mHeaderAnalogClockView.setPinDrawableType(5);
	            
	            mHeaderCityId = cursor.getInt(cursor.getColumnIndexOrThrow("_id")); 
	            String cityName = "";
	            
	            if ( LocaleUtil.isKorea(mContext) ) {
	            	cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_korea"));
	            } else {
	            	cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_english"));
	            }

	            mHeaderSummerTime = cursor.getInt(cursor.getColumnIndexOrThrow("summer_time_enable"));
	            mHeaderGmtDiff = cursor.getString(cursor.getColumnIndexOrThrow("gmt_diff"));
	            mHeaderClockMode = cursor.getInt(cursor.getColumnIndexOrThrow("clock_mode"));
	            mHeaderTimeZoneID = cursor.getString(cursor.getColumnIndexOrThrow("timezone_id"));

	            mClockUIDataController.setDateTime(mContext, 
	            								   mHeaderClockAmPmView, 
	            								   mHeaderClockTimeView, 
	            								   mHeaderClockDiffTimeView, 
	            								   mHeaderSummerTimeImageView, 
	            								   mHeaderDigitalClockViewLayout, 
	            								   mHeaderAnalogClockViewLayout, 
	            								   mHeaderAnalogClockView, 
	            								   mHeaderGmtDiff, 
	            								   mHeaderSummerTime, 
	            								   mHeaderClockMode, 
	            								   mHeaderTimeZoneID);
	            
	            mHeaderClockNameView.setText(cityName);
	            mHeaderClockAmPmView.setTypeface(mAlarmFontManager.getFontSkpGo());
	            mHeaderClockTimeView.setTypeface(mAlarmFontManager.getFontLatoReguler());
	        	mHeaderClockDiffTimeView.setTypeface(mAlarmFontManager.getFontSkpGo());
	    	    mHeaderClockNameView.setTypeface(mAlarmFontManager.getFontSkpGo());
	    	    
	            // The new cursor is kept open after this callback because the header click
	            // listener reads it through changeClockMode; the previous header cursor is closed
	            // since nothing reads it any more.
	            final Cursor finalCursor = cursor;
	            if ( mHeaderCursor != null ) {
	            	mHeaderCursor.close();
	            }
	            mHeaderCursor = cursor;
	    		// The click writes the new mode through changeClockMode and also flips the
	    		// header's layouts at once, so the header changes before the requery finishes.
	    		mHeaderView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						changeClockMode(finalCursor);
						
						if ( mHeaderClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL ) {
							mHeaderClockMode = AlarmCardConstants.CLOCK_MODE_ANALOG;
							mHeaderDigitalClockViewLayout.setVisibility(View.GONE);
							mHeaderAnalogClockViewLayout.setVisibility(View.VISIBLE);
						} else {
							mHeaderClockMode = AlarmCardConstants.CLOCK_MODE_DIGITAL;
							mHeaderDigitalClockViewLayout.setVisibility(View.VISIBLE);
							mHeaderAnalogClockViewLayout.setVisibility(View.GONE);
						}
					}
	    		});
	    		
	    		final String finalCityName = cityName;
	            // true hides delete for the header. mHeaderCityId and mHeaderSummerTime are read
	            // when clicked, but the city name is fixed when this result arrives.
	            mHeaderClockSettingView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu(v, mHeaderCityId, finalCityName, mHeaderSummerTime, true);
					}
	            });
	    		
	        } catch(Exception e) {
	            Log.e(TAG,e.toString());
	        } finally {
	        	mIsCurrentCityLoading = false;
	        	startClockListQuery();
	        }
	    }
	}
	
	/**
	 * Hands the enabled-clock cursor to the adapter through changeCursor. Clearing the flag in
	 * finally keeps a failed delivery from blocking later list queries.
	 */
	private class ClockListQueryHandler extends AsyncQueryHandler {
		public ClockListQueryHandler(Context context) {
			super(context.getContentResolver());
		}
		
	    @Override
	    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	        super.onQueryComplete(token, cookie, cursor);
	        
	        try {	        	
	            
	        	mClockAdapter.changeCursor(cursor);
	        	
	        } catch(Exception e) {
	            Log.e(TAG,e.toString());
	        } finally {
	        	mIsClockListLoading = false;
	        }
	    }
	}
	
	/**
	 * Redraws the time on the header from its cached fields, then on each visible row from the
	 * adapter cursor. It runs only when neither query is loading and the list has child views, so
	 * rows are never read while their cursor is being replaced.
	 */
	public void updateClocks(boolean force) 
	{
		if(!mIsClockListLoading && !mIsCurrentCityLoading) {
			if(mClockListView != null && mClockListView.getChildCount()!=0) {
				mClockUIDataController.setDateTime(mContext, 
			        							   mHeaderClockAmPmView, 
			        							   mHeaderClockTimeView, 
			        							   mHeaderClockDiffTimeView, 
			        							   mHeaderSummerTimeImageView, 
			        							   mHeaderDigitalClockViewLayout, 
			        							   mHeaderAnalogClockViewLayout, 
			        							   mHeaderAnalogClockView, 
			        							   mHeaderGmtDiff, 
			        							   mHeaderSummerTime, 
			        							   mHeaderClockMode, 
			        							   mHeaderTimeZoneID);
				
				Log.d("updateAnalogClocks", "mFirstVisibleItem : "+String.valueOf(mFirstVisibleItem));
				Log.d("updateAnalogClocks", "mVisibleItemCount : "+String.valueOf(mVisibleItemCount));
				
			    // Item i is at list position i + 1 because of the header, so it is child (i + 1) -
			    // first. i runs over the items whose positions are on screen, e.g. with first = 0
			    // and 5 visible, the header and items 0..3 in children 1..4.
			    for(int i=Math.max(mFirstVisibleItem-1, 0); i<Math.min(mFirstVisibleItem+mVisibleItemCount-1, mClockAdapter.getCount()); i++) {
			    	// For example, with first 2 and 4 visible, i runs over items 1 to 4, and item
			    	// 1 is at position 2, which is child 0.
			    	View child = mClockListView.getChildAt((i+1)-mFirstVisibleItem);
			    	ViewGroup analogClockViewLayout = (ViewGroup)child.findViewById(R.id.fullcard_clock_analogclockview_layout);
			        ViewGroup digitalClockViewLayout = (ViewGroup)child.findViewById(R.id.fullcard_clock_digitalclockview_layout);
			        // Rows without both clock layouts are skipped.
			        if(analogClockViewLayout != null && digitalClockViewLayout != null) {
			        	Object item = mClockAdapter.getItem(i);
					    Cursor cursor = (Cursor)item;  
					    // getItem returns the shared cursor, so it is moved to row i before the
					    // row's columns are read.
					    cursor.moveToPosition(i);
					    String gmtDiff = cursor.getString(cursor.getColumnIndexOrThrow("gmt_diff"));
					    int summerTime = cursor.getInt(cursor.getColumnIndexOrThrow("summer_time_enable"));
					    int clockMode = cursor.getInt(cursor.getColumnIndexOrThrow("clock_mode"));
					    String timeZoneID = cursor.getString(cursor.getColumnIndexOrThrow("timezone_id"));
					    
					    TextView clockAmPmView = (TextView)child.findViewById(R.id.fullcard_clock_am_pm);
					    TextView clockTimeView = (TextView)child.findViewById(R.id.fullcard_clock_time);
					    TextView clockDiffTimeView = (TextView)child.findViewById(R.id.fullcard_clock_diff_time);
					    ImageView summerTimeImageView = (ImageView)child.findViewById(R.id.fullcard_clock_summertime_icon_imageview);
					    AnalogClockView analogClockView = (AnalogClockView)child.findViewById(R.id.fullcard_clock_analogclockview);
					    mClockUIDataController.setDateTime(mContext, clockAmPmView, clockTimeView, clockDiffTimeView, summerTimeImageView, digitalClockViewLayout, analogClockViewLayout, analogClockView, gmtDiff, summerTime, clockMode, timeZoneID);
					 }
				}
			} else {
				Log.d("updateAnalogClocks", "mClockListView null ");
			}
		} else {
			Log.d("updateAnalogClocks", "mIsClockListLoading true ");
		}
	}
}
