/*
 * Lets the user pick a world-clock city to add. The initial list holds clock rows with user_enable
 * 0, minus the current city's time zone, sorted by Korean or English city name according to
 * locale. The list is replaced by provider search results whenever the search text changes. Both
 * queries run on the inner AsyncQueryHandler, and each result lands in onQueryComplete, which
 * toggles between the list and the empty text and swaps the adapter cursor. Tapping a row sets its
 * user_enable flag through AlarmCardPersister and closes the screen. While the list scrolls, the
 * first visible city name drives the index letter shown beside the list.
 */
package com.cysanix.card.alarm.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.adapter.WorldClockAdapter;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.util.AlarmCardPersister;
import com.cysanix.card.alarm.app.util.AppUtils;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.KoreanChar;
import com.cysanix.card.alarm.util.LocaleUtil;
import com.cysanix.card.alarm.util.TimeUtil;
import com.cysanix.card.alarm.view.WorldClockIndexListView;

public class WorldClockActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Separate tokens let the list query and the search query each be cancelled on their own.
	 * onQueryComplete ignores the token, so whichever result finishes last replaces the adapter
	 * cursor.
	 */
	private static final int MY_WORLD_CLOCK_QUERY_TOKEN = 0x29;
	private static final int MY_WORLD_SEARCH_QUERY_TOKEN = 0x2a;

	private Context mContext;
	private FrameLayout mWorldClockCancel;
	private FrameLayout mWorldClockSearch;
	private FrameLayout mWorldClockDelete;
	private EditText mWorldClockSearchEditText;
	private TextView mEmptyTextView;
	private WorldClockIndexListView mWorldClockList;
	private TextView mWorldClockIndexValue;
	private LinearLayout mWorldClockIndexValueLayout;
	private WorldClockAdapter mWorldClockAdapter;
	private WorldClockQueryHandler mWorldClockQueryHandler;
	/**
	 * Last index letter shown; it is kept unchanged when a Korean-locale city name yields no
	 * accepted initial.
	 */
	private String mCurrentSpell = "";
	private AlarmFontManager mAlarmFontManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv10_card_alarm_worldclock);
		AppUtils.setStatusBarColor(this, getResources().getColor(R.color.primary));
		mContext = this;

		mWorldClockQueryHandler = new WorldClockQueryHandler(mContext);
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext.getApplicationContext());
		
		// init must run before startQuery because onQueryComplete uses the adapter and views that
		// init creates.
		init(getIntent());

		startQuery();
	}

	private void init(Intent intent) {

		mWorldClockCancel = (FrameLayout) findViewById(R.id.world_clock_list_cancel);
		mWorldClockCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWorldClockSearch = (FrameLayout) findViewById(R.id.wolrd_clock_search);
		mWorldClockSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		mWorldClockDelete = (FrameLayout) findViewById(R.id.wolrd_clock_search_delete);
		mWorldClockDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cleanSearchBar();
			}
		});

		mWorldClockSearchEditText = (EditText) findViewById(R.id.wolrd_clock_search_edit_text);
		mWorldClockSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Every text change issues a search, cancelling a still-pending search first;
				// clearing the text searches with an empty pattern.
				startSearch();

				if (mWorldClockSearchEditText.getText().length() > 0)
					mWorldClockDelete.setVisibility(View.VISIBLE);
				else
					mWorldClockDelete.setVisibility(View.INVISIBLE);

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});

		mWorldClockIndexValueLayout = (LinearLayout) findViewById(R.id.world_clock_index_value_layout);
		mWorldClockIndexValue = (TextView) findViewById(R.id.world_clock_index_value);
		mWorldClockIndexValue.setTypeface(mAlarmFontManager.getFontSkpGo());
		mWorldClockSearchEditText.setTypeface(mAlarmFontManager.getFontSkpGo());
		// Initial index label shown before the first scroll callback replaces it.
		mWorldClockIndexValue.setText(mContext.getString(R.string.world_clock_index_first));

		mEmptyTextView = (TextView) findViewById(R.id.world_clock_empty_textview);

		mWorldClockList = (WorldClockIndexListView) findViewById(R.id.world_clock_list);
		// The adapter starts with no cursor and gets one in onQueryComplete; the intent's extras
		// must hold "section".
		mWorldClockAdapter = new WorldClockAdapter(mContext, null, true, intent.getExtras().getString("section"));
		mWorldClockList.setDivider(null);
		mWorldClockList.setDividerHeight(0);
		mWorldClockList.setAdapter(mWorldClockAdapter);
		mWorldClockList.setFastScrollEnabled(true);
		mWorldClockList.setOnItemClickListener(this);
		mWorldClockList.setOnScrollListener(this);

		// The adapter can also push an index value into the same label that onScroll updates.
		mWorldClockAdapter.setWorldClockAdapterListener(new WorldClockAdapter.WorldClockAdapterListener() {

			@Override
			public void setValue(String value) {
				mWorldClockIndexValue.setText(value);
			}
		});
	}

	/**
	 * Only rows with user_enable 0 are listed, and the current city's time zone id, placed between
	 * single quotes in the selection, is excluded.
	 */
	private void startQuery() {
		/**
		 * UserEnable 값이 0이고 현재 선택된 지역이 아닌 시간대만
		 * */
		String selection = "user_enable == 0 AND timezone_id != '" + TimeUtil.getCurrentCityTimeZoneID()
				+ "'";

		/**
		 * 한국인 경우 한글 도시이름으로 정렬 하고 나머지 국가는 영문 도시이름으로 정렬
		 * */
		String sortOrder = LocaleUtil.isKorea(mContext) ? "city_name_korea" : "city_name_english";

		// A still-pending list query is cancelled so an older result cannot arrive after a newer
		// request.
		mWorldClockQueryHandler.cancelOperation(MY_WORLD_CLOCK_QUERY_TOKEN);
		mWorldClockQueryHandler.startQuery(MY_WORLD_CLOCK_QUERY_TOKEN, null, AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, null, selection, null, sortOrder);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item is the shared cursor, so it is moved to the tapped row before _id is
		// read.
		Cursor cursor = (Cursor) mWorldClockAdapter.getItem(position);
		cursor.moveToPosition(position);

		final int clockId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

		ContentValues value = new ContentValues(1);
		value.put("user_enable", AlarmCardConstants.WORLD_CLOCK_USER_ENABLE);

		final AlarmCardPersister alarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext.getApplicationContext());
		// The row is updated by its id-appended URI, and the screen closes right away without
		// refreshing the list.
		alarmCardPersister.updateWorldClock(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI, clockId), value);
		finish();
	}

	@Override
	protected void onDestroy() {

		// Closes the cursor the adapter still holds; results that arrive after finishing are
		// closed in onQueryComplete instead.
		if (mWorldClockAdapter != null && mWorldClockAdapter.getCursor() != null)
			mWorldClockAdapter.getCursor().close();

		super.onDestroy();
	}

	private void startSearch() {
		String str = mWorldClockSearchEditText.getText().toString();

		// The search text goes into the "pattern" query parameter, which appendQueryParameter
		// encodes. Projection, selection and sort order are null, so the provider behind
		// SEARCH_URI decides them.
		Uri.Builder uribuilder = AlarmCardConstants.AlarmCardClockDatabaseField.SEARCH_URI.buildUpon();
		uribuilder.appendQueryParameter("pattern", str);

		Uri searchUri = uribuilder.build();

		mWorldClockQueryHandler.cancelOperation(MY_WORLD_SEARCH_QUERY_TOKEN);
		mWorldClockQueryHandler.startQuery(MY_WORLD_SEARCH_QUERY_TOKEN, null, searchUri, null, null, null, null);

	}

	private void cleanSearchBar() {
		// Setting empty text fires onTextChanged, which runs an empty-pattern search and hides the
		// delete button.
		mWorldClockSearchEditText.setText("");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Child 0 is the topmost visible row view; its city_name text decides the index letter.
		View v = view.getChildAt(0);

		if (null != v) {
			TextView tv = (TextView) v.findViewById(R.id.city_name);

			String worldClock = tv.getText().toString();

			if (LocaleUtil.isKorea(mContext)) {
				// In Korean locales the first character goes through KoreanChar.getCompatChoseong
				// and is used only if isCompatChoseong accepts the result; otherwise the previous
				// letter stays.
				char spell = KoreanChar.getCompatChoseong(worldClock.charAt(0));
				if (KoreanChar.isCompatChoseong(spell)) {
					mCurrentSpell = String.valueOf(spell);
				}
			} else {
				// Other locales use the first character as is, for example "Paris" gives "P".
				mCurrentSpell = String.valueOf(worldClock.charAt(0));
			}

			// The label is set only when it is empty or differs, so repeated scroll callbacks on
			// the same letter change nothing.
			if (mWorldClockIndexValue.getText() == null || "".equals(mWorldClockIndexValue.getText()) || !mWorldClockIndexValue.getText().toString().equals(mCurrentSpell)) {
				mWorldClockIndexValue.setText(mCurrentSpell);
			}
		}
	}

	/**
	 * Runs both queries off the main thread and delivers their cursors to onQueryComplete on the
	 * thread that created it.
	 */
	private class WorldClockQueryHandler extends AsyncQueryHandler {

		public WorldClockQueryHandler(Context context) {
			super(context.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			// A result that arrives after the screen was closed is dropped with its cursor.
			if (isFinishing()) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}

			// A null or empty result shows the empty text and hides the list and index; the cursor
			// is still handed to the adapter below.
			if (cursor == null || cursor.getCount() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mWorldClockList.setVisibility(View.GONE);
				mWorldClockIndexValueLayout.setVisibility(View.GONE);
			} else {
				mEmptyTextView.setVisibility(View.GONE);
				mWorldClockList.setVisibility(View.VISIBLE);
				mWorldClockIndexValueLayout.setVisibility(View.VISIBLE);
			}

			// changeCursor closes the previously held cursor, so each new result releases the old
			// one.
			mWorldClockAdapter.changeCursor(cursor);
		}
	}
}
