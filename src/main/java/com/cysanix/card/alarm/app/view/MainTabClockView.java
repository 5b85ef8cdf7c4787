package com.cysanix.card.alarm.app.view;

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

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.adapter.ClockAdapter;
import com.cysanix.card.alarm.app.AlarmAppCardContext;
import com.cysanix.card.alarm.controller.ClockUIDataController;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.popup.AlarmConfirmDialog;
import com.cysanix.card.alarm.popup.SummerTimeDialog;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.LocaleUtil;
import com.cysanix.card.alarm.util.TimeUtil;
import com.cysanix.card.alarm.view.AnalogClockView;
import com.cysanix.card.alarm.view.OnCustomClickListener;
import com.cysanix.card.alarm.view.quickaction.ActionItem;
import com.cysanix.card.alarm.view.quickaction.QuickAction;

/**
 * 
 *
 * 클래스 개요<br>
 * 메인 Alarm 카드의 Clock 뷰 카드에 대한 Implement 및 각종 UI 동작 코드가 구현되어 있는 Class.
 *
 * 구현 상세<br>
 * - 메인 탭중 Clock 뷰로 구현되고 있는 내부 로직을 구성함.
 * - Header 로 구성된 현재 국가의 시각을 전시하는 View, City 별 세계시각 View 를 구성.
 *
 */
public class MainTabClockView implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, OnCustomClickListener
{

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////
	private static final String TAG = "MainTabClockView"; /** 디버깅용 TAG */

	/**
	 * This token identifies the header query so it can be cancelled on the next startQuery.
	 */
	private static final int MY_CURRENT_CITY_CLOCK_QUERY_TOKEN = 50; /** 현재국가 스레드 TOKEN */
	/**
	 * This token identifies the list query so it can be cancelled on the next startClockListQuery.
	 */
	private static final int MY_CLOCK_QUERY_TOKEN = 51; /** 각종 City 세계시간 볼러오는 스레드 TOKEN */

	/**
	 * These IDs are matched against actionId in the QuickAction listener.
	 */
	private static final int QUICKACTION_DELETE = 1; /** 각종 World Clock 아이템 삭제 */
	private static final int QUICKACTION_SUMMERTIME = 2; /** 각종 World Clock 아이템 썸머타임 설정 */
	private static final int QUICKACTION_MINICARD_ENABLE = 3; /** 각종 World Clock 아이템 모바일에서 이아이템을 전시 */

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Variables
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////
	private AlarmAppCardContext mAlarmCardContext = null; /** Alarm 카드 Context */
	private Context mContext; /** Context */
	private Activity mActivity; /** 부모 Activity */

	private ViewGroup mClockViewLayout; /** Mainview. Clock 카드 부모뷰. */
	private ListView mClockListView; /** Clock View 관련 리스트 부모뷰. */
	private ClockAdapter mClockAdapter; /** Clock Adatper */
	private View mHeaderView; /** ListView 헤더뷰 */
	private LinearLayout mHeaderRootLayout; /** ListView 헤더뷰 Layout */
	private TextView mHeaderClockNameView; /** 헤더 국가 명에 대한 뷰 */
	private TextView mHeaderClockTimeView; /** 헤더 시간에 대한 뷰 */
	private TextView mHeaderClockAmPmView; /** 헤더 오전/오후 대한 뷰 */
	private ViewGroup mHeaderDigitalClockViewLayout; /** 헤더 Digital Clock View */
	private ViewGroup mHeaderAnalogClockViewLayout; /** 헤더 Anlog Clock View */
	private AnalogClockView mHeaderAnalogClockView; /** 헤더 Analog Clock View */
	private FrameLayout mHeaderClockSettingView; /** 헤더 Setting 버튼 관련 View */
	private TextView mHeaderClockDiffTimeView; /** 현재 Time 가리키고 있는 세계시각 현재시각과 Diff 에 대한 뷰 */
	private ImageView mHeaderSummerTimeImageView; /** 헤더 썸머타임 이미지 뷰 */

	private ClockListQueryHandler mQueryHandler; /** 각종 World Clock 시간을 볼러오는 스레드 */
	private CurrentCityClockQueryHandler mCurrentCityQueryHandler; /** 현재시각을 Current Clock 볼러오는 스레드 */

	/**
	 * This stays 0 until the first header result. The list query excludes this ID.
	 */
	private int mHeaderCityId; /** 헤더에 나오는 City ID 값 */
	private int mHeaderClockMode; /** 헤더 월드타임 전시 타입 */
	private int mHeaderSummerTime; /** 헤더 썸머타임 설정값 */
	private String mHeaderGmtDiff; /** 헤더 GMT TIME */
	private String mHeaderTimeZoneID; /** 헤더 TIMEZONE ID 값 */
	/**
	 * The header click listener reads this cursor. It is closed when a newer header result
	 * replaces it, and in closeCursor.
	 */
	private Cursor mHeaderCursor; /** 헤더 Cursor */

	private int mFirstVisibleItem; /** mFirstVisibleItem 값 */
	private int mVisibleItemCount; /** mVisibleItemCount 값 */
	/**
	 * This is true from startQuery until the header query completes. updateClocks skips while it
	 * is set.
	 */
	private boolean mIsCurrentCityLoading; /** 현재시각 볼러오는 시간 로딩 여부 */
	/**
	 * This is true from startClockListQuery until the list query completes or onScroll clears it.
	 */
	private boolean mIsClockListLoading; /** 시계 UI 에 리스트업된 시각 로딩 체크 */

	private AlarmFontManager mAlarmFontManager; /** Font Manger */
	private AlarmCardPersister mAlarmCardPersister; /** 디비 처리 */
	private ClockUIDataController mClockUIDataController; /** Data 출력을 관리하는 Class */

	private ViewGroup mParentView; /** 부모 View */

	/**
	 * 
	 * 클래스 개요<br>
	 * 생성자
	 * 
	 */
	public MainTabClockView(Context context, ViewGroup rootView, AlarmAppCardContext alarmCardContext, Activity activity)
	{
		// 카드 Context init
		mAlarmCardContext = alarmCardContext;

		// 부모 Activity init
		mActivity = activity;

		// Context init
		mContext = context;

		// 부모 View init
		mParentView = rootView;

	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Public Methods
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 
	 * Method명<br>
	 * init
	 * 
	 * 메소드 개요<br>
	 * Clock 카드에 대한 초기 포기화 및 Setup 작업이 진행됨.
	 * 
	 */
	public void init()
	{
		// Clock View 관련 UI 출력을 담당하는 Clcass Init
		mClockUIDataController = new ClockUIDataController();

		// Current City Loading init
		mIsCurrentCityLoading = false;

		// Clock List Loading init
		mIsClockListLoading = false;

		// Current City Query Handler Init
		mCurrentCityQueryHandler = new CurrentCityClockQueryHandler(mContext);

		// Clock List Query Handler Init
		mQueryHandler = new ClockListQueryHandler(mContext);

		// Font Manager init
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext);

		// 디비 접근 관리 init
		mAlarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mAlarmCardContext.getContext());

		// Clock 뷰 부모 Layout View 셋업
		mClockViewLayout = (ViewGroup) mParentView.findViewById(R.id.main_tab_clock_view_layout);

		// Clock List 뷰 셋업
		mClockListView = (ListView) mParentView.findViewById(R.id.main_tab_clock_view_listview);

		// LayoutInflater 생성
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Clock List 뷰 헤더 Xml 인플레이트
		mHeaderView = inflater.inflate(R.layout.cv10_card_alarm_clock_list_header, null, false);

		// 헤더 Root Layout init
		mHeaderRootLayout = (LinearLayout) mHeaderView.findViewById(R.id.root_layout);

		// 국가 - 오전/오후 init
		mHeaderClockAmPmView = (TextView) mHeaderView.findViewById(R.id.fullcard_clock_am_pm);

		// 국가 - 시간 정보 init
		mHeaderClockTimeView = (TextView) mHeaderView.findViewById(R.id.fullcard_clock_time);

		// 국가 - 이름 init
		mHeaderClockNameView = (TextView) mHeaderView.findViewById(R.id.fullcard_clock_name);

		// 국가 - 현재 시간과의 차이 뷰 init
		mHeaderClockDiffTimeView = (TextView) mHeaderView.findViewById(R.id.fullcard_clock_diff_time);

		// 국가 - 썸머타임 이미지 뷰
		mHeaderSummerTimeImageView = (ImageView) mHeaderView.findViewById(R.id.fullcard_clock_summertime_icon_imageview);

		// 국가 - 디지털 모드 전시 init
		mHeaderDigitalClockViewLayout = (ViewGroup) mHeaderView.findViewById(R.id.fullcard_clock_digitalclockview_layout);

		// 국가 - 아날로그 모드 전시 init
		mHeaderAnalogClockViewLayout = (ViewGroup) mHeaderView.findViewById(R.id.fullcard_clock_analogclockview_layout);

		// 국가 - Analog clock init
		mHeaderAnalogClockView = (AnalogClockView) mHeaderView.findViewById(R.id.fullcard_clock_analogclockview);

		// 국가 - Setting 메뉴 클릭 View init
		mHeaderClockSettingView = (FrameLayout) mHeaderView.findViewById(R.id.fullcard_clock_setting_menu_layout);

		// 리스트 뷰 헤더 셋업
		if (mClockListView.getHeaderViewsCount() == 0)
		{
			// This check keeps a repeated init from adding a second header.
			mClockListView.addHeaderView(mHeaderView);
		}

		// Header Clock Font 처리
		mHeaderClockAmPmView.setTypeface(mAlarmFontManager.getFontSkpGo());
		mHeaderClockTimeView.setTypeface(mAlarmFontManager.getFontLatoReguler());
		mHeaderClockDiffTimeView.setTypeface(mAlarmFontManager.getFontSkpGo());
		mHeaderClockNameView.setTypeface(mAlarmFontManager.getFontSkpGo());

		// Clock List 뷰 하단 위치 조정용 Footer 추가
		View footer = inflater.inflate(R.layout.footer_space, null, false);

		// 리스트 뷰 푸터 셋업
		if (mClockListView.getFooterViewsCount() == 0)
		{
			// This check keeps a repeated init from adding a second footer.
			mClockListView.addFooterView(footer);
		}

		// Clock List 리스트 Adatper 생성 및 기타 설정
		mClockAdapter = new ClockAdapter(mContext, null, true, mAlarmFontManager, this);
		// The adapter starts with no cursor. The list query started below fills it.
		mClockListView.setAdapter(mClockAdapter);
		mClockListView.setOnItemClickListener(this);
		mClockListView.setOnScrollListener(this);

		// 각종 데이터 쿼리 시작
		startQuery();

	}

	/**
	 * 
	 * Method명<br>
	 * onItemClick
	 * 
	 * 메소드 개요<br>
	 * City 리스트 클릭시 이벤트가 실행됨. 클릭된 City 시계의 전시 모드(디지털/아날로그)를 전환함.
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Header and footer clicks are ignored. The header has its own click listener once the
		// header query has found the city.
		if (position == 0 || position == mClockAdapter.getCount() + 1)
			return;

		// Header 만큼 위치 보정
		position--;

		Object object = mClockAdapter.getItem(position);

		if (object instanceof Cursor)
		{
			Cursor cursor = (Cursor) object;
			changeClockMode(cursor);
		}

	}

	/**
	 * 
	 * Method명<br>
	 * OnCustomClick
	 * 
	 * 메소드 개요<br>
	 * Item Setting 메뉴 클릭시 클릭 이벤트 발생
	 * 
	 * 파라메터 상세<br>
	 * view : view
	 * position : position
	 * 
	 */
	@Override
	public void OnCustomClick(View view, int position)
	{
		if (view instanceof FrameLayout)
		{
			// This position is used directly as the adapter index, with no header correction as in
			// onItemClick.
			Object object = mClockAdapter.getItem(position);
			if (object instanceof Cursor)
			{
				Cursor cursor = (Cursor) object;
				// The cursor is moved to the clicked row before reading, so the columns come from
				// that row.
				cursor.moveToPosition(position);
				int curId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

				String cityName = "";
				if (LocaleUtil.isKorea(mContext))
				{
					cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_korea"));
				} else
				{
					cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_english"));
				}

				int summerTime = cursor.getInt(cursor.getColumnIndexOrThrow("summer_time_enable"));

				showMenu(view, curId, cityName, summerTime, false);
			}
		}
	}

	private void showMenu(View anchor, final int curId, final String cityName, final int summerTime, boolean isHeader)
	{
		ActionItem deleteItem = new ActionItem(QUICKACTION_DELETE, mContext.getResources().getString(R.string.alarm_list_menu_item_city_delete), mContext.getResources()
			.getDrawable(R.drawable.menuicon_delete));
		ActionItem summertimeItem = new ActionItem(QUICKACTION_SUMMERTIME, mContext.getResources().getString(R.string.alarm_list_menu_item_summertime_set), mContext
			.getResources().getDrawable(R.drawable.menuicon_summertime));
		ActionItem minicardEnableItem = new ActionItem(QUICKACTION_MINICARD_ENABLE, mContext.getResources().getString(R.string.alarm_list_menu_item_minicard_enable), mContext
			.getResources().getDrawable(R.drawable.menuicon_setting));

		QuickAction quickAction = new QuickAction(mContext, QuickAction.VERTICAL);

		// The header city cannot be deleted, so only list rows get the delete action.
		if (!isHeader)
		{
			quickAction.addActionItem(deleteItem);
		}
		quickAction.addActionItem(summertimeItem);
		// The minicard action is offered only when a minicard city exists and it is not this city.
		if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null && curId != mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId())
		{
			quickAction.addActionItem(minicardEnableItem);
		}

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId)
			{
				if (QUICKACTION_DELETE == actionId)
				{
					showClockCityDeleteDialog(curId);
				} else if (QUICKACTION_SUMMERTIME == actionId)
				{
					SummerTimeDialog newFragment = new SummerTimeDialog(mContext, cityName, summerTime, mAlarmFontManager);
					newFragment.setSummerTimeDialogListener(new SummerTimeDialog.SummerTimeDialogDialogListener()
					{
						@Override
						public void userSelected(int value)
						{
							Log.d(TAG, "summerTime = " + value);

							ContentValues values = new ContentValues();
							// The dialog's selected value is stored as is, then the header and
							// list are requeried.
							values.put("summer_time_enable", value);
							mAlarmCardPersister.updateWorldClock(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, curId), values);

							// The cached minicard info is reloaded only when the edited city is
							// the minicard city, so it matches the new summer time value.
							if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null && mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId() == curId)
							{
								mAlarmCardContext.setWorldClockInfoMinicardEnalble(mAlarmCardPersister.getWorldClockInfo(curId));
							}
							startQuery();
							return;
						}
					});
					newFragment.show(mActivity.getFragmentManager(), "SummerTime");
				} else if (QUICKACTION_MINICARD_ENABLE == actionId)
				{
					// These steps must stay in this order: clear the old minicard city, flag the
					// new one, then refresh the cached info before requerying, so exactly one city
					// stays flagged. The cached info is non-null here, because this action is only
					// added when it exists.
					mAlarmCardPersister.updateWorldClockMinicardEnable(mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId(), false);
					mAlarmCardPersister.updateWorldClockMinicardEnable(curId, true);
					mAlarmCardContext.setWorldClockInfoMinicardEnalble(mAlarmCardPersister.getWorldClockInfo(curId));
					startQuery();
				}
			}
		});
		quickAction.show(anchor);
	}

	private void showClockCityDeleteDialog(final int curId)
	{
		AlarmConfirmDialog newFragment = new AlarmConfirmDialog(mContext, mContext.getString(R.string.clock_city_delete_confirm_dialog_title),
			mContext.getString(R.string.clock_city_delete_confirm_dialog_message));
		newFragment.setAlarmConfirmDialogListener(new AlarmConfirmDialog.AlarmConfirmDialogListener()
		{
			@Override
			public void onConfirmed()
			{
				ContentValues values = new ContentValues(1);
				// Deleting only hides the city. The row stays in the table.
				values.put("user_enable", AlarmCardConstants.WORLD_CLOCK_USER_DISABLE);
				mAlarmCardPersister.updateWorldClock(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, curId), values);

				// Deleting the minicard city moves the minicard flag to the city that matches the
				// device's current time zone.
				if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null && curId == mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId())
				{
					String timeZoneID = TimeUtil.getCurrentCityTimeZoneID();
					int defaultCityCurId = mAlarmCardPersister.getWorldClockInfoID(timeZoneID);

					mAlarmCardPersister.updateWorldClockMinicardEnable(curId, false);
					mAlarmCardPersister.updateWorldClockMinicardEnable(defaultCityCurId, true);
					mAlarmCardContext.setWorldClockInfoMinicardEnalble(mAlarmCardPersister.getWorldClockInfo(defaultCityCurId));
				}
				startQuery();
			}
		});
		newFragment.show(mActivity.getFragmentManager(), "AlarmConfirmDialog");

	}

	/**
	 * 
	 * Method명<br>
	 * OnScrollListener(firstVisibleItem, visibleItemCount, totalItemCount)
	 * 
	 * 메소드 개요<br>
	 * 시계 리스트 하단 스크롤시 해당 좌표값을 알게 됨.
	 * 
	 * 파라메터 상세<br>
	 * Option firstVisibleItem, visibleItemCount, totalItemCount
	 * 
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{

		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;

		View v = view.getChildAt(0);
		// loadMore is true once the last visible item reaches the total count. Example: first 2,
		// visible 4, total 6.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		// The loading flag is cleared only when the list is scrolled to the end, is not at the
		// top, holds fewer than 200 items, and a list load is marked pending.
		if ( v != null &&
				mClockListView != null && 
				loadMore && 
				firstVisibleItem != 0 && 
				totalItemCount < 200 && 
				mIsClockListLoading)
		{
			mIsClockListLoading = false;
		}
	}

	/**
	 * 
	 * Method명<br>
	 * OnScrollListener(AbsListView view, int scrollState)
	 * 
	 * 메소드 개요<br>
	 * 시계 리스트 스크롤 상태 변경
	 * 
	 * 파라메터 상세<br>
	 * Option view, scrollState
	 * 
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Do nothing
	}

	/**
	 * 
	 * Method명<br>
	 * closeCursor()
	 * 
	 * 메소드 개요<br>
	 * 시계 리스트 Cursor 메모리 해제
	 * 
	 */
	public void closeCursor()
	{
		// The adapter has no cursor to close when init has not run or no list result has arrived
		// yet.
		if (mClockAdapter != null && mClockAdapter.getCursor() != null)
		{
			mClockAdapter.getCursor().close();
		}
		if (mHeaderCursor != null)
		{
			mHeaderCursor.close();
		}
	}

	/** ViewFlipper 가 Tab 설정시 View 를 On/Off 하기 위한 공통 메소드 : setEnable */
	public void setEnable(boolean enable)
	{
		if (enable)
		{
			mClockViewLayout.setVisibility(View.VISIBLE);
		} else
		{
			mClockViewLayout.setVisibility(View.GONE);
		}
	}

	/** ViewFlipper 가 Tab UI 가 활성화 되어있는지를 체크하기 위한 공통 메소드 : isEnable */
	public boolean isEnable()
	{
		return mClockViewLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 
	 * Method명<br>
	 * startQuery
	 * 
	 * 메소드 개요<br>
	 * - 현재 국가의 Clock 정보를 가져옴. 완료 후 Clock 리스트 쿼리가 이어짐.
	 * 
	 */
	public void startQuery()
	{

		// 현재 국가의 시각을 가져옴
		mIsCurrentCityLoading = true;

		String clockSelection = "";

		// When the device time zone is Asia/Seoul, the header row is chosen by English city name.
		// Otherwise it is chosen by time zone ID, and the ID string is placed inside single quotes
		// in the selection.
		if (TimeUtil.getCurrentCityTimeZoneID().equals("Asia/Seoul"))
			clockSelection = "city_name_english == 'Seoul'";
		else
			clockSelection = "timezone_id == '" + TimeUtil.getCurrentCityTimeZoneID() + "'";

		// The pending query with this token is cancelled first, so only the latest request
		// delivers a result.
		mCurrentCityQueryHandler.cancelOperation(MY_CURRENT_CITY_CLOCK_QUERY_TOKEN);
		mCurrentCityQueryHandler.startQuery(MY_CURRENT_CITY_CLOCK_QUERY_TOKEN, null, AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, null, clockSelection, null, null);
	}

	/**
	 * 
	 * Method명<br>
	 * isEmpty
	 * 
	 * 메소드 개요<br>
	 * - mClockAdapter 에 UI  아이템 대한 정보 전시 유무를 나타냄.
	 * 
	 */
	public boolean isEmpty()
	{
		// This returns false before init, because there is no adapter yet.
		return mClockAdapter != null && mClockAdapter.isEmpty();
	}

	/**
	 * 
	 * Method명<br>
	 * startClockListQuery
	 * 
	 * 메소드 개요<br>
	 * - Clock Table 에 Clock 시간 정보를 가져옴.
	 * 
	 */
	public void startClockListQuery()
	{
		// A second call is dropped while a list query is pending. The flag is cleared when the
		// query completes, and also in onScroll.
		if(!mIsClockListLoading)
		{
			mIsClockListLoading = true;

			// The header city is left out of the list so it is not shown twice. That is why this
			// query waits for the header query, which sets mHeaderCityId. Before the first header
			// result the value is 0. Cities removed by the delete dialog stay in the table with
			// user_enable 0 and are filtered out here.
			String clockSelection = "user_enable == 1 AND " + 
					"_id != " + mHeaderCityId;

			// The pending list query is cancelled first, so an older result cannot replace a newer
			// one.
			mQueryHandler.cancelOperation(MY_CLOCK_QUERY_TOKEN);
			mQueryHandler.startQuery(MY_CLOCK_QUERY_TOKEN, null, AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, null, clockSelection, null, null);
		}
	}

	private void changeClockMode(Cursor cursor)
	{
		int curId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		// This toggles the mode. A stored 0 becomes 1, and any other value becomes 0.
		int clockMode = (cursor.getInt(cursor.getColumnIndexOrThrow("clock_mode")) == AlarmCardConstants.CLOCK_MODE_DIGITAL) ? AlarmCardConstants.CLOCK_MODE_ANALOG : AlarmCardConstants.CLOCK_MODE_DIGITAL;

		ContentValues values = new ContentValues();
		values.put("clock_mode", clockMode);
		mAlarmCardPersister.updateAlarm(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, curId), values);

		// The cached minicard info is kept in step with the row whose mode just changed.
		if (mAlarmCardContext.getWorldClockInfoMinicardEnalble() != null && mAlarmCardContext.getWorldClockInfoMinicardEnalble().getId() == curId)
		{
			mAlarmCardContext.setWorldClockInfoMinicardEnalble(mAlarmCardPersister.getWorldClockInfo(curId));
		}
		startQuery();

	}

	/**
	 * 
	 * Method명<br>
	 * updateClocks
	 * 
	 * 메소드 개요<br>
	 * - 헤더 및 화면에 보이는 City 시계의 시각 전시를 갱신함.
	 * 
	 */
	public void updateClocks(boolean force)
	{
		// Nothing is redrawn while either query is pending, because the header fields and the
		// adapter cursor may be about to change.
		if (!mIsClockListLoading && !mIsCurrentCityLoading)
		{
			// A child count of 0 means the list has not laid out any rows yet, so there is nothing
			// to refresh.
			if ( mClockListView != null &&
					mClockListView.getChildCount() != 0)
			{
				mClockUIDataController.setDateTime(
					mContext, 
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

				Log.d("updateAnalogClocks", "mFirstVisibleItem : " + String.valueOf(mFirstVisibleItem));
				Log.d("updateAnalogClocks", "mVisibleItemCount : " + String.valueOf(mVisibleItemCount));

				// Item i sits at list position i + 1, behind the header, so it is child (i + 1) -
				// mFirstVisibleItem. i runs over the items whose positions are on screen; the header
				// and the footer are not items.
				for (int i = Math.max(mFirstVisibleItem - 1, 0); i < Math.min(mFirstVisibleItem + mVisibleItemCount - 1, mClockAdapter.getCount()); i++)
				{
					View view = mClockListView.getChildAt(i + 1 - mFirstVisibleItem);

					ViewGroup analogClockViewlayout = (ViewGroup) view.findViewById(R.id.fullcard_clock_analogclockview_layout);
					ViewGroup digitalClockViewlayout = (ViewGroup) view.findViewById(R.id.fullcard_clock_digitalclockview_layout);

					// Children without both clock layouts are skipped.
					if (analogClockViewlayout != null && digitalClockViewlayout != null)
					{

						Cursor cursor = (Cursor) mClockAdapter.getItem(i);
						cursor.moveToPosition(i);
						String gmtDiff = cursor.getString(cursor.getColumnIndexOrThrow("gmt_diff"));
						int summerTimeEnable = cursor.getInt(cursor.getColumnIndexOrThrow("summer_time_enable"));
						int clockMode = cursor.getInt(cursor.getColumnIndexOrThrow("clock_mode"));
						String timeZoneId = cursor.getString(cursor.getColumnIndexOrThrow("timezone_id"));

						// 국가 - 오전/오후 init
						TextView mClockAmPmView = (TextView) view.findViewById(R.id.fullcard_clock_am_pm);

						// 국가 - 시간 정보 init
						TextView mClockTimeView = (TextView) view.findViewById(R.id.fullcard_clock_time);

						// 국가 - 현재 시간과의 차이 뷰 init
						TextView mClockDiffTimeView = (TextView) view.findViewById(R.id.fullcard_clock_diff_time);

						// 국가 - 썸머타임 이미지 뷰
						ImageView mClockSummerTimeImageView = (ImageView) view.findViewById(R.id.fullcard_clock_summertime_icon_imageview);

						// 국가 - Analog clock init
						AnalogClockView mAnalogClockView = (AnalogClockView) view.findViewById(R.id.fullcard_clock_analogclockview);

						mClockUIDataController.setDateTime(mContext
							, mClockAmPmView
							, mClockTimeView
							, mClockDiffTimeView
							, mClockSummerTimeImageView
							, digitalClockViewlayout
							, analogClockViewlayout
							, mAnalogClockView
							, gmtDiff
							, summerTimeEnable
							, clockMode
							, timeZoneId);
					}

				}
			} else
			{
				Log.d("updateAnalogClocks", "mClockListView null ");
			}
		} else
		{
			Log.d("updateAnalogClocks", "mIsClockListLoading true ");
		}

	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Private Class
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 
	 * 
	 * 클래스 개요<br>
	 * Current City Clock 볼러오는 스레드
	 * 
	 */
	private class CurrentCityClockQueryHandler extends AsyncQueryHandler
	{

		public CurrentCityClockQueryHandler(Context context)
		{
			super(context.getContentResolver());
		}

		/**
		 * 
		 * Method명<br>
		 * onQueryComplete
		 * 
		 * 메소드 개요<br>
		 * Current City Clock 볼러오는 작업이 끝나고 호출 되는 메소드
		 * 
		 * 파라메터 상세<br>
		 * token, cookie, cursor
		 * 
		 * @param token
		 *            - AsyncQueryHandler 작업 TOKEN
		 * @param cookie
		 *            - 사용하지 않음, null
		 * @param cursor
		 *            - Query 에 대한 resulting Cursor object
		 * 
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, final Cursor cursor)
		{
			super.onQueryComplete(token, cookie, cursor);

			try
			{
				// 결과가 없는 경우 로딩 종료
				if(cursor == null)
				{
					mIsCurrentCityLoading = false;
					return;
				}

				// With no matching row the header keeps its previous contents. The finally block
				// still starts the list query.
				if (cursor.getCount() == 0)
				{
					cursor.close();
					mIsCurrentCityLoading = false;
					return;
				} else
				{
					// 값이 복수건 나올수 있기 때문에 첫번째만 가져옴
					cursor.moveToFirst();
				}

				// A minicard_enable of 1 gives the header the highlighted background. Any other
				// value gives the default background.
				int minicardEnable = cursor.getInt(cursor.getColumnIndexOrThrow("minicard_enable"));

				if (minicardEnable == AlarmCardConstants.WORLD_CLOCK_MINICARD_ENABLE)
				{
					mHeaderRootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.alarm_clock_list_background_minicard_enable));
				} else
				{
					mHeaderRootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.alarm_clock_list_background_default));
				}

				mHeaderAnalogClockView.setPinDrawableType(5);

				// Header 정보 update
				mHeaderCityId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

				String cityName = "";
				if (LocaleUtil.isKorea(mContext))
				{
					cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_korea"));
				} else
				{
					cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name_english"));
				}
				mHeaderSummerTime = cursor.getInt(cursor.getColumnIndexOrThrow("summer_time_enable"));
				mHeaderGmtDiff = cursor.getString(cursor.getColumnIndexOrThrow("gmt_diff"));
				mHeaderClockMode = cursor.getInt(cursor.getColumnIndexOrThrow("clock_mode"));
				mHeaderTimeZoneID = cursor.getString(cursor.getColumnIndexOrThrow("timezone_id"));

				// The header is drawn straight from this row, so it shows even before updateClocks
				// runs.
				mClockUIDataController.setDateTime(mContext
					, mHeaderClockAmPmView
					, mHeaderClockTimeView
					, mHeaderClockDiffTimeView
					, mHeaderSummerTimeImageView
					, mHeaderDigitalClockViewLayout
					, mHeaderAnalogClockViewLayout
					, mHeaderAnalogClockView
					, mHeaderGmtDiff
					, mHeaderSummerTime
					, mHeaderClockMode
					, mHeaderTimeZoneID);

				mHeaderClockNameView.setText(cityName);

				// Header Clock Font 처리
				mHeaderClockAmPmView.setTypeface(mAlarmFontManager.getFontSkpGo());
				mHeaderClockTimeView.setTypeface(mAlarmFontManager.getFontLatoReguler());
				mHeaderClockDiffTimeView.setTypeface(mAlarmFontManager.getFontSkpGo());
				mHeaderClockNameView.setTypeface(mAlarmFontManager.getFontSkpGo());

				// A final copy is needed so the click listener below can capture the name.
				final String finalCityName = cityName;
				if (mHeaderCursor != null)
				{
					mHeaderCursor.close();
				}
				mHeaderCursor = cursor;
				mHeaderView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The row is updated and requeried, and the header layouts are also
						// flipped right away. Mode 0 shows the digital layout and mode 1 the
						// analog one.
						changeClockMode(cursor);
						if (mHeaderClockMode == AlarmCardConstants.CLOCK_MODE_DIGITAL)
						{
							mHeaderClockMode = AlarmCardConstants.CLOCK_MODE_ANALOG;
							mHeaderDigitalClockViewLayout.setVisibility(View.GONE);
							mHeaderAnalogClockViewLayout.setVisibility(View.VISIBLE);

						} else
						{
							mHeaderClockMode = AlarmCardConstants.CLOCK_MODE_DIGITAL;
							mHeaderDigitalClockViewLayout.setVisibility(View.VISIBLE);
							mHeaderAnalogClockViewLayout.setVisibility(View.GONE);
						}
					}
				});

				mHeaderClockSettingView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// mHeaderCityId and mHeaderSummerTime are read when the click happens. The
						// city name is fixed when this result arrived.
						showMenu(v, mHeaderCityId, finalCityName, mHeaderSummerTime, true);
					}
				});

			} catch (Exception e)
			{
				Log.e(TAG, e.toString());
				return;
			} finally
			{
				// This block runs even after the early returns and the catch, so the list query
				// always follows the header query. It also runs when the cursor is null or empty,
				// in which case mHeaderCityId keeps its earlier value.
				mIsCurrentCityLoading = false;
				startClockListQuery();
			}
		}
	}

	/**
	 * 
	 * 
	 * 클래스 개요<br>
	 * Clock List 볼러오는 스레드
	 * 
	 */
	private class ClockListQueryHandler extends AsyncQueryHandler
	{

		public ClockListQueryHandler(Context context)
		{
			super(context.getContentResolver());
		}

		/**
		 * 
		 * Method명<br>
		 * onQueryComplete
		 * 
		 * 메소드 개요<br>
		 * Clock List 볼러오는 작업이 끝나고 호출 되는 메소드
		 * 
		 * 파라메터 상세<br>
		 * token, cookie, cursor
		 * 
		 * @param token
		 *            - AsyncQueryHandler 작업 TOKEN
		 * @param cookie
		 *            - 사용하지 않음, null
		 * @param cursor
		 *            - Query 에 대한 resulting Cursor object
		 * 
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			super.onQueryComplete(token, cookie, cursor);

			try 
			{
				
				// The adapter shows whatever the latest list query returned.
				mClockAdapter.changeCursor(cursor);

			} catch (Exception e)
			{
				Log.e(TAG, e.toString());
				return;
			} finally
			{
				// This is cleared even when changeCursor throws, so later list queries are not
				// blocked.
				mIsClockListLoading = false;
			}

		}
	}
}
