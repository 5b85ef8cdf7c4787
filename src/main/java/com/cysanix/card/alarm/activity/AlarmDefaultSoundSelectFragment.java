/*
 * Lists alarm sounds for the default tab by merging internal-storage ringtone media with the
 * system alarm ringtones, previews a tapped sound through a bound playback service, and hands the
 * choice to the host activity. onCreateView raises the music stream to a fixed volume and starts
 * an async MediaStore query. onQueryComplete merges those rows with the RingtoneManager alarm list
 * into one MatrixCursor that backs the adapter, marking the row whose data matches the path the
 * activity passed in. onStart binds the playback service; onStop stops playback, unbinds and
 * restores the saved volume. Each tap either stops the playing row or plays the new one and stores
 * a result intent in the activity.
 */
package com.cysanix.card.alarm.activity;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
import com.cysanix.card.alarm.adapter.AlarmDefaultSoundSelectAdapter;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.log.Log;
import com.cysanix.card.alarm.player.IMediaPlaybackService;
import com.cysanix.card.alarm.util.PlayerUtil;

public class AlarmDefaultSoundSelectFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "AlarmDefaultSoundSelectActivity";
	
	private MusicQueryHandler mMusicQueryHandler;
	private static final int MY_SOUND_QUERY_TOKEN = 41;
	/**
	 * DATA is in the projection because the merged rows and the result intent carry the value from
	 * that column.
	 */
	private String[] mProjection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA };
	/**
	 * Only media flagged as ringtones are listed, and the title-ascending order is what
	 * CursorJoiner needs on the left side of the join in makeMatrixCursor.
	 */
	private String mSelection = MediaStore.Audio.Media.IS_RINGTONE + " != 0";
	private String mOrder = MediaStore.Audio.Media.TITLE + " ASC ";
	private AlarmDefaultSoundSelectAdapter mAlarmDefaultSoundSelectAdapter;
	/**
	 * Shared between makeMatrixCursor, which fills it, and the adapter, which shows it. Its column
	 * names equal the MediaStore _ID, TITLE and DATA names, so onItemClick reads it with the same
	 * keys as a media cursor.
	 */
	private MatrixCursor mMaxCursor;
	public static final String MATRIXCURSOR_ID = "_id";
	public static final String MATRIXCURSOR_TITLE = "title";
	public static final String MATRIXCURSOR_DATA = "_data";
	private ListView mAlarmDefaultSoundSelectList;
	private TextView mEmptyTextView;
	private PlayerUtil.ServiceToken mToken;
	private IMediaPlaybackService mService = null;
	private AudioManager mAudioManager;
	private int mOrigVolume;
	
	/**
	 * Row last started by a tap. -1 means none yet, so the first tap always takes the play branch.
	 */
	private int mCurrentPosition = -1;
	
	private String mRetBellTitle;
	private String mRetData;
	
	private Context mContext;
	private AlarmSountSelectActivity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cv10_card_alarm_default_sound_select, container, false);
		
		mActivity = (AlarmSountSelectActivity) getActivity();
		mContext = getActivity().getApplicationContext();
		mMusicQueryHandler = new MusicQueryHandler(mContext);
		mMaxCursor = new MatrixCursor(new String[]{ MATRIXCURSOR_ID, MATRIXCURSOR_TITLE, MATRIXCURSOR_DATA });
		
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// The current music volume is saved so onStop can put it back after previews played at the
		// fixed level set next.
		mOrigVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		
		// init must run before startQuery: the query callback uses the adapter, list and empty
		// view that init creates, and makeMatrixCursor reads the mRetData that init loads.
		init(view);
		startQuery();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		// The adapter has no cursor yet if the query has not completed.
		if(mAlarmDefaultSoundSelectAdapter != null && mAlarmDefaultSoundSelectAdapter.getCursor() != null) {
			mAlarmDefaultSoundSelectAdapter.getCursor().close();
		}
		
		super.onDestroy();
	}
	
	private void init(View v) {
		mEmptyTextView = (TextView) v.findViewById(R.id.alarm_default_sound_select_empty_textview);
		mEmptyTextView.setVisibility(View.GONE);
		
		mAlarmDefaultSoundSelectList = (ListView) v.findViewById(R.id.alarm_default_sound_select_listview);
		// Created with no cursor; onQueryComplete supplies the merged one.
		mAlarmDefaultSoundSelectAdapter = new AlarmDefaultSoundSelectAdapter(mContext, null, true);
		mAlarmDefaultSoundSelectList.setAdapter(mAlarmDefaultSoundSelectAdapter);
		mAlarmDefaultSoundSelectList.setOnItemClickListener(this);
		
		// Path or URI of the currently chosen bell from the activity. makeMatrixCursor uses it to
		// preselect a row and clears it when no row matches.
		mRetData = mActivity.getRetData();
	}
	
	private void startQuery() {
		// Cancelling the same token first is an attempt to drop any still-pending query, so that
		// an earlier one does not also deliver a result.
		mMusicQueryHandler.cancelOperation(MY_SOUND_QUERY_TOKEN);
		mMusicQueryHandler.startQuery(MY_SOUND_QUERY_TOKEN, null, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, mProjection, mSelection, null, mOrder);
	}
	
	private class MusicQueryHandler extends AsyncQueryHandler {
		public MusicQueryHandler(Context context) {
			super(context.getContentResolver());
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			
			// The merged cursor replaces the raw one. makeMatrixCursor closes the raw cursor, and
			// changeCursor closes whatever the adapter held before. A failed query gives no cursor
			// and leaves the merged cursor empty.
			if(cursor != null) {
				makeMatrixCursor(cursor);
			}
			mAlarmDefaultSoundSelectAdapter.changeCursor(mMaxCursor);
			
			// Emptiness is judged from the merged rows, the media query's and the alarm
			// ringtones'.
			if(mMaxCursor.getCount() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
				mAlarmDefaultSoundSelectList.setVisibility(View.GONE);
			}
		}
	}
	
	// Merges the internal ringtone media with the alarm ringtones, joined by title
	private void makeMatrixCursor(Cursor alarmCursor) {
		// Records whether any merged row's data equals mRetData.
		boolean isExist = false;
		
		RingtoneManager ringtoneMgr = new RingtoneManager(mContext);
		ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
		Cursor ringToneCursor = null;
		
		try {
			
			// CursorJoiner walks both cursors in step and compares their title strings, so both
			// must be sorted ascending on title. A title found in only one cursor gives LEFT or
			// RIGHT; an equal title gives BOTH.
			ringToneCursor = ringtoneMgr.getCursor();
			
			CursorJoiner joiner = new CursorJoiner(alarmCursor, new String[] { MediaStore.Audio.Media.TITLE }, ringToneCursor, new String[] { MediaStore.Audio.Media.TITLE });
			String title;
			String data;
			
			// index becomes each row's _id, and because rows are only appended it is also the
			// row's position. Example: a BOTH match adds ids 0 and 1, and a following LEFT row
			// gets 2.
			int index = 0;
			for (CursorJoiner.Result joinerResult : joiner) {
			    title = "";
			    data = "";
			    switch (joinerResult) {
			    case LEFT:
			        title = alarmCursor.getString( alarmCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			        data = alarmCursor.getString( alarmCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			        Log.d(TAG, "alarm data = " + data);
			        
			    	mMaxCursor.addRow(new String[]{String.valueOf(index), title, data});
			    	index++;
			        break;
			    case RIGHT:
			        title = ringToneCursor.getString( RingtoneManager.TITLE_COLUMN_INDEX);
			        // Ringtone rows store the ringtone URI string, while media rows store the DATA
			        // column, so both forms are compared with mRetData as they are.
			        data = ringtoneMgr.getRingtoneUri( ringToneCursor.getPosition()).toString();
			        Log.d(TAG, "ringtone data = " + data);
			        
					mMaxCursor.addRow( new String[] {String.valueOf( index), title, data});
					index++;
			        break;
			    // A shared title keeps both entries: the media row first, then the alarm ringtone
			    // row.
			    case BOTH:
			        title = alarmCursor.getString( alarmCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			        data = alarmCursor.getString( alarmCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			        Log.d(TAG, "alarm data = " + data);
			        
			    	mMaxCursor.addRow(new String[]{String.valueOf(index), title, data});
			    	index++;
			    	// The media row must be checked here because data is overwritten by the
			    	// ringtone row before the common check below.
			    	if( mRetData != null && mRetData.equals( data)){
			    		setSelectedBell( index - 1);
			    		isExist = true;
			    	}
			    	
			        title = ringToneCursor.getString( RingtoneManager.TITLE_COLUMN_INDEX);
			        data = ringtoneMgr.getRingtoneUri( ringToneCursor.getPosition()).toString();
			        Log.d(TAG, "ringtone data = " + data);
					mMaxCursor.addRow( new String[] {String.valueOf( index), title, data});
					index++;
					
					break;
			    }
				
			    // data holds the value of the last row added, so index - 1 is that row's position.
			    // In the BOTH case the media row is compared above.
			    if( mRetData != null && mRetData.equals( data)){

					setSelectedBell( index - 1);
					isExist = true;
				}
			}
			
			// No row matched, so the stored value no longer names a listed sound and is dropped.
			if(!isExist){
				mRetData = null;
			}
		} finally {
			
			// Both source cursors are closed even if reading throws. Rows already copied into
			// mMaxCursor stay usable after that.
			if( ringToneCursor != null){
				ringToneCursor.close();
			}
			
			if( alarmCursor != null){
				alarmCursor.close();
			}
		}
	}
	
	
	/**
	 * Does nothing until the service connection has delivered mService. The stop before openFile
	 * ends any preview still in progress.
	 */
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
	
	/**
	 * Returns false both when unbound and when the remote call fails.
	 */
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
	
	private void setSelectedBell( int Id) {
		
		mAlarmDefaultSoundSelectAdapter.setPlayId( Id);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding is asynchronous, so mService stays null until onServiceConnected. Taps before
		// then update the list but play nothing.
		mToken = PlayerUtil.bindToService( getActivity(), mOsc);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		stopPlayback();
		PlayerUtil.unbindFromService(mToken);
		// Cleared so later playback calls are skipped until the next onStart binds again.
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
		// A tap on the row that is still playing stops it. A tap on that row after playback has
		// ended, or on any other row, plays it.
		if(mCurrentPosition == position && isPlayback()) {
			mAlarmDefaultSoundSelectAdapter.setIsPlaying(false);
			mAlarmDefaultSoundSelectAdapter.notifyDataSetChanged();
			stopPlayback();
		} else {
			mCurrentPosition = position;
			mAlarmDefaultSoundSelectAdapter.setPlayId(position);
			mAlarmDefaultSoundSelectAdapter.setIsPlaying(true);
			mAlarmDefaultSoundSelectAdapter.notifyDataSetChanged();
			// The item is cast to a Cursor and moved to the tapped position before its columns are
			// read.
			Cursor cursor = (Cursor) mAlarmDefaultSoundSelectAdapter.getItem(position);
			cursor.moveToPosition(position);
			
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			startPlayback(path);
			
			mRetBellTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			mRetData = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			
			// The result is only stored in the activity, which returns it when it closes.
			Intent intent = new Intent();
			intent.putExtra("bell_title", mRetBellTitle);
			intent.putExtra("bell_type", AlarmCardConstants.BELL_TYPE_DEFAULT);
			intent.putExtra("data", mRetData);
			mActivity.sendResult(intent);
		}
	}
}
