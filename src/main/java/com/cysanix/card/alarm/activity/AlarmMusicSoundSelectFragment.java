/*
 * Lists music files from external storage for the music tab, previews a tapped track through a
 * bound playback service, and stores the choice in the host activity. onCreateView saves the music
 * stream volume, sets a fixed level and starts an async MediaStore query whose cursor backs the
 * adapter directly. When that query completes, setSelectedBell runs the same query again to find
 * the row whose path matches the one the activity passed in. onStart binds the service; onStop
 * stops playback, unbinds and restores the volume.
 */
package com.cysanix.card.alarm.activity;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.adapter.AlarmMusicSoundSelectAdapter;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.player.IMediaPlaybackService;
import com.cysanix.card.alarm.util.AlarmFontManager;
import com.cysanix.card.alarm.util.PlayerUtil;

public class AlarmMusicSoundSelectFragment extends Fragment implements AdapterView.OnItemClickListener {

	private MusicQueryHandler mMusicQueryHandler;
	
	private static final int MY_SOUND_QUERY_TOKEN = 41;
	/**
	 * ARTIST is fetched besides title and path. DATA is the value used both for playback and for
	 * the result.
	 */
	private String[] mProjection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA };
	/**
	 * Only files MediaStore flags as music are listed. setSelectedBell repeats this selection and
	 * order, so positions found there are compared against this list's rows.
	 */
	private String mSelection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
	private String mOrder = MediaStore.Audio.Media.TITLE + " ASC ";
	
	private ListView mAlarmMusicSoundSelectList;
	private AlarmMusicSoundSelectAdapter mAlarmMusicSoundSelectAdapter;
	private TextView mEmptyTextView;
	
	private Context mContext;
	private AlarmSountSelectActivity mActivity;
	
	private AlarmFontManager mAlarmFontManager;
	
	private IMediaPlaybackService mService = null;
	private PlayerUtil.ServiceToken mToken;
	
	private AudioManager mAudioManager;
	private int mOrigVolume;
	
	/**
	 * -1 until the first tap, so the first tap always plays.
	 */
	private int mCurrentPosition = -1;
	
	private String mRetBellTitle;
	private String mRetData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cv10_card_alarm_music_sound_select, container, false);
		
		mActivity = (AlarmSountSelectActivity) getActivity();
		mContext = getActivity().getApplicationContext();
		mMusicQueryHandler = new MusicQueryHandler(mContext);
		mAlarmFontManager = AlarmFontManager.getAlarmFontManager(mContext.getApplicationContext());
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Saved so onStop can restore it; previews play at the fixed level set next.
		mOrigVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// init must precede startQuery because the completion callback uses the views and adapter
		// init creates, and setSelectedBell reads the mRetData init loads.
		init(view);
		startQuery();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		// The adapter has no cursor if the query has not completed or gave none.
		if(mAlarmMusicSoundSelectAdapter != null && mAlarmMusicSoundSelectAdapter.getCursor() != null) {
			mAlarmMusicSoundSelectAdapter.getCursor().close();
		}
		
		super.onDestroy();
	}
	
	private void init(View v) {
		mEmptyTextView = (TextView) v.findViewById(R.id.alarm_music_sound_select_empty_textview);
		mEmptyTextView.setVisibility(View.GONE);
		
		mAlarmMusicSoundSelectList = (ListView) v.findViewById(R.id.alarm_music_sound_select_listview);
		mAlarmMusicSoundSelectAdapter = new AlarmMusicSoundSelectAdapter(mContext, null, true);
		mAlarmMusicSoundSelectList.setAdapter(mAlarmMusicSoundSelectAdapter);
		mAlarmMusicSoundSelectList.setOnItemClickListener(this);
		
		// Path of the current bell from the activity, or null when none was passed.
		mRetData = mActivity.getRetData();
	}
	
	private void startQuery() {
		mMusicQueryHandler.cancelOperation(MY_SOUND_QUERY_TOKEN);
		mMusicQueryHandler.startQuery(MY_SOUND_QUERY_TOKEN, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mProjection, mSelection, null, mOrder);
	}
	
	private class MusicQueryHandler extends AsyncQueryHandler {
		public MusicQueryHandler(Context context) {
			super(context.getContentResolver());
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// A null cursor from a failed query and an empty result both show the empty message.
			// changeCursor still runs afterwards, so the adapter receives the null or the empty
			// cursor.
			if(cursor == null || cursor.getCount() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mAlarmMusicSoundSelectList.setVisibility(View.GONE);
			}
			
			mAlarmMusicSoundSelectAdapter.changeCursor(cursor);
			// Runs after the adapter holds the cursor, since it sets the adapter's play id.
			setSelectedBell();
		}
	}
	
	private void startPlayback(String path) {
		try {
			if (mService != null) {
				mService.stop();
				mService.openFile(path);
				mService.play();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isPlayback() {
		try {
			if (mService != null) {
				return mService.isPlaying();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	private void stopPlayback() {
		try {
			if (mService != null) {
				mService.stop();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void setSelectedBell() {
		// Runs a second, synchronous query with the same projection, selection and order, and
		// takes cursor.getPosition() of the first row whose DATA equals mRetData as the row to
		// mark. The scan stops at that first match.
		if(mRetData != null) {
			boolean isExist = false;
			Cursor cursor = null;
			
			try {
				cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mProjection, mSelection, null, mOrder);
				while(cursor != null && cursor.moveToNext()) {
					if(mRetData.equals(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))) {
						mRetBellTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
						mAlarmMusicSoundSelectAdapter.setPlayId(cursor.getPosition());
						isExist = true;
						break;
					}
				}
				
				// When no music row has that path, mRetData is cleared.
				if(!isExist) {
					mRetData = null;
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// mService stays null until onServiceConnected runs, so earlier playback calls are
		// skipped.
		mToken = PlayerUtil.bindToService(getActivity(), mOsc);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		stopPlayback();
		PlayerUtil.unbindFromService(mToken);
		// Cleared so playback calls after onStop do nothing until the next bind.
		mService = null;
		
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOrigVolume, 0);
	}
	
	private ServiceConnection mOsc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			mService = IMediaPlaybackService.Stub.asInterface(obj);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stops only when the tapped row is the last one started and is still playing. Otherwise
		// the tapped row is played.
		if(mCurrentPosition == position && isPlayback()) {
			mAlarmMusicSoundSelectAdapter.setIsPlaying(false);
			mAlarmMusicSoundSelectAdapter.notifyDataSetChanged();
			stopPlayback();
		} else {
			mCurrentPosition = position;
			mAlarmMusicSoundSelectAdapter.setPlayId(position);
			mAlarmMusicSoundSelectAdapter.setIsPlaying(true);
			mAlarmMusicSoundSelectAdapter.notifyDataSetChanged();
			Cursor cursor = (Cursor) mAlarmMusicSoundSelectAdapter.getItem(position);
			cursor.moveToPosition(position);
			
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			startPlayback(path);
			
			mRetBellTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			mRetData = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			
			// The activity keeps this intent and returns it when it closes. bell_type marks the
			// choice as a music file.
			Intent intent = new Intent();
			intent.putExtra("bell_title", mRetBellTitle);
			intent.putExtra("bell_type", AlarmCardConstants.BELL_TYPE_MUSIC);
			intent.putExtra("data", mRetData);
			mActivity.sendResult(intent);
		}
	}
}
