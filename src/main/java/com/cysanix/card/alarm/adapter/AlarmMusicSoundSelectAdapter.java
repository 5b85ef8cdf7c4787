/*
 * Lists music tracks from a MediaStore audio cursor, showing title and artist, and marks at most
 * one row as the selected track. The row at cursor position mPlayId gets a ticked checkbox, a
 * visible SoundBar that plays while isPlaying is true, and no left padding on its title block.
 * Every other row is unchecked, has its bar hidden and stopped, and has the block indented by
 * 25dp. setPlayId and setIsPlaying only change fields, so the rows show the new state only when
 * they are bound again.
 */
package com.cysanix.card.alarm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.view.SoundBar;

public class AlarmMusicSoundSelectAdapter extends CursorAdapter {

	private class ViewHolder {
		LinearLayout mMusicSoundTitleFrameLayout;
		TextView mMusicSoundtitleView;
		TextView mMusicSoundArtistView;
		SoundBar mMusicSoundPlayBar;
		CheckBox mMusicSoundSelectCheckBox;
	}

	/**
	 * A cursor position, not a media id; -1 matches no row, so nothing is selected at first.
	 */
	private int mPlayId = -1;
	private boolean isPlaying = false;
	private AlarmFontManager mAlarmFontManager;

	public AlarmMusicSoundSelectAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, c, autoRequery);
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(context
				.getApplicationContext());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// The cursor must include the MediaStore TITLE and ARTIST columns, or
		// getColumnIndexOrThrow throws while binding.
		viewHolder.mMusicSoundtitleView.setText(cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
		viewHolder.mMusicSoundArtistView
				.setText(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));

		viewHolder.mMusicSoundtitleView.setTypeface(mAlarmFontManager
				.getFontSkpGo());
		viewHolder.mMusicSoundArtistView.setTypeface(mAlarmFontManager
				.getFontSkpGo());

		// The selected row is found by position alone, so requerying or re-sorting the cursor can
		// move the mark to a different track.
		if (mPlayId == cursor.getPosition()) {
			viewHolder.mMusicSoundSelectCheckBox.setChecked(true);
			viewHolder.mMusicSoundPlayBar.setVisibility(View.VISIBLE);
			viewHolder.mMusicSoundTitleFrameLayout.setPadding(0, 0, 0, 0);

			if (isPlaying)
				viewHolder.mMusicSoundPlayBar.play();
			else
				viewHolder.mMusicSoundPlayBar.stop();
		} else {
			viewHolder.mMusicSoundSelectCheckBox.setChecked(false);
			viewHolder.mMusicSoundPlayBar.setVisibility(View.GONE);
			// The padding is set on the layout that holds both the title and the artist, so both
			// lines shift together.
			viewHolder.mMusicSoundTitleFrameLayout.setPadding(dpToPx(25), 0, 0,
					0);
			// Stopping here keeps a recycled row from animating after it shows a track that is not
			// selected.
			viewHolder.mMusicSoundPlayBar.stop();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.cv10_card_alarm_music_sound_select_line, parent, false);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mMusicSoundPlayBar = (SoundBar) view
				.findViewById(R.id.music_sound_select_play_bar);
		viewHolder.mMusicSoundTitleFrameLayout = (LinearLayout) view
				.findViewById(R.id.music_sound_title_framelayout);
		viewHolder.mMusicSoundtitleView = (TextView) view
				.findViewById(R.id.music_sound_select_title);
		viewHolder.mMusicSoundArtistView = (TextView) view
				.findViewById(R.id.music_sound_select_player);
		viewHolder.mMusicSoundSelectCheckBox = (CheckBox) view
				.findViewById(R.id.music_sound_select);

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
	 * Truncates after scaling by the system density, so 25dp at density 2.0 is 50px and at 1.5 is
	 * 37px.
	 */
	private int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
