/*
 * Lists built-in alarm sounds from a cursor with a title column and marks at most one row as the
 * selected sound. The row whose cursor position equals mPlayId gets a ticked checkbox, a visible
 * SoundBar that plays while isPlaying is true, and no left padding. Every other row is unchecked,
 * has its bar hidden and stopped, and has its title indented by 25dp. setPlayId and setIsPlaying
 * only change fields, so the rows reflect them only when they are bound again.
 */
package com.cysanix.card.alarm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.view.SoundBar;

public class AlarmDefaultSoundSelectAdapter extends CursorAdapter {

	/**
	 * Column names the cursor is expected to provide; only the title is read here.
	 */
	private static final String MATRIXCURSOR_TITLE = "title";
	private static final String MATRIXCURSOR_ID = "_id";
	private static final String MATRIXCURSOR_DATA = "_data";

	private class ViewHolder {
		TextView mDefaultSoundtitleView;
		SoundBar mDefaultSoundPlayBar;
		CheckBox mDefaultSoundSelectCheckBox;
	}

	/**
	 * A cursor position, not a database id; -1 matches no row, so nothing is selected at first.
	 */
	private int mPlayId = -1;
	private boolean isPlaying = false;
	private AlarmFontManager mAlarmFontManager;

	public AlarmDefaultSoundSelectAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, c, autoRequery);
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(context
				.getApplicationContext());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.mDefaultSoundtitleView.setText(cursor.getString(cursor
				.getColumnIndexOrThrow(MATRIXCURSOR_TITLE)));

		viewHolder.mDefaultSoundtitleView.setTypeface(mAlarmFontManager
				.getFontLatoReguler());

		// The selected row is found by comparing positions, so the marking moves to a different
		// sound if the cursor's order changes.
		if (mPlayId == cursor.getPosition()) {
			viewHolder.mDefaultSoundSelectCheckBox.setChecked(true);
			viewHolder.mDefaultSoundPlayBar.setVisibility(View.VISIBLE);
			viewHolder.mDefaultSoundtitleView.setPadding(0, 0, 0, 0);

			if (isPlaying)
				viewHolder.mDefaultSoundPlayBar.play();
			else
				viewHolder.mDefaultSoundPlayBar.stop();
		} else {
			viewHolder.mDefaultSoundSelectCheckBox.setChecked(false);
			viewHolder.mDefaultSoundPlayBar.setVisibility(View.GONE);
			viewHolder.mDefaultSoundtitleView.setPadding(dpToPx(25), 0, 0, 0);
			// The bar is stopped as well as hidden, so a recycled row that last showed the playing
			// sound stops animating.
			viewHolder.mDefaultSoundPlayBar.stop();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.cv10_card_alarm_default_sound_select_line, parent,
				false);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mDefaultSoundPlayBar = (SoundBar) view
				.findViewById(R.id.default_sound_select_play_bar);
		viewHolder.mDefaultSoundtitleView = (TextView) view
				.findViewById(R.id.default_sound_select_title);
		viewHolder.mDefaultSoundSelectCheckBox = (CheckBox) view
				.findViewById(R.id.default_sound_select);

		view.setTag(viewHolder);
		return view;
	}

	public int getPlayId() {
		return mPlayId;
	}

	public void setPlayId(int playId) {
		mPlayId = playId;
	}

	public void setIsPlaying(boolean bool) {
		isPlaying = bool;
	}

	/**
	 * Uses the system display density and truncates the result, so 25dp at density 1.5 is 37.5 and
	 * becomes 37px.
	 */
	private int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
