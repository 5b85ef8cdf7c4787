/*
 * Lists the videos in external media storage, lets the user pick one as an alarm sound, previews
 * the pick through a bound playback service and passes it to the hosting activity. onCreateView
 * raises the music volume and starts an asynchronous MediaStore query. When the query completes,
 * the adapter gets the cursor and setSelectedBell highlights the row matching the path the
 * activity already holds. The service is bound in onStart and unbound in onStop, which also stops
 * the preview and restores the saved volume.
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
import com.cysanix.card.alarm.adapter.AlarmVideoSelectAdapter;
import com.cysanix.card.alarm.db.AlarmCardConstants;
import com.cysanix.card.alarm.player.IMediaPlaybackService;
import com.cysanix.card.alarm.util.PlayerUtil;

public class
	AlarmVideoSelectFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private static final int MY_VIDEO_QUERY_TOKEN = 41;
	
	private AlarmSountSelectActivity mActivity;
	private Context mContext;
	
	private MusicQueryHandler mMusicQueryHandler;
	private TextView mEmptyTextView;
	
	private String[] mProjection =
        new String[] { MediaStore.Video.Media._ID
		             , MediaStore.Video.Media.TITLE
		             , MediaStore.Video.Media.DURATION
		             , MediaStore.Video.Media.DATA
		             , MediaStore.Video.Media.DISPLAY_NAME
		             , MediaStore.Video.Media.DATE_TAKEN
		};
    
	private String mOrder = MediaStore.Video.VideoColumns.TITLE + " ASC ";
	
	/**
	 * Music stream volume from before this fragment changed it, put back in onStop.
	 */
	private int mOrigVolume;
	private ListView mAlarmMusicSoundSelectList;
	
	private String mRetBellTitle;
	/**
	 * Path of the chosen video, starting from the activity's value; it is cleared when no listed
	 * video has that path.
	 */
	private String mRetData;
	private AudioManager mAudioManager;
	
	private PlayerUtil.ServiceToken mToken;
    private IMediaPlaybackService mService = null;
    /**
     * mService stays null until the binder arrives and after a disconnect, so the playback helpers
     * skip their calls in those gaps.
     */
    private ServiceConnection mOsc = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };
    
    private AlarmVideoSelectAdapter mAlarmVideoSelectAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.cv10_card_alarm_video_select, container, false);
		
		mActivity = (AlarmSountSelectActivity)getActivity();

		mContext = getActivity().getApplicationContext();
		mMusicQueryHandler = new MusicQueryHandler(mContext);
		
		this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		// Read before the level is overwritten below, so onStop can restore it.
		this.mOrigVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Sets a fixed index of 7 for previews; flags 0 means no volume UI is shown.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		
		init(view);
		
		startQuery();
        
		return view;
	}
	
	@Override
	public void onDestroy() {
		// The adapter has no cursor if the query has not completed or gave none.
		if(mAlarmVideoSelectAdapter != null && mAlarmVideoSelectAdapter.getCursor() != null)
			mAlarmVideoSelectAdapter.getCursor().close();
		
		super.onDestroy();
	}



	private void init(View view) {
		
		this.mEmptyTextView = (TextView)view.findViewById(R.id.alarm_video_select_empty_textview);
		this.mEmptyTextView.setVisibility(View.GONE);
	
		this.mAlarmMusicSoundSelectList = (ListView)view.findViewById(R.id.alarm_video_select_listview);
		
		// Starts with a null cursor; rows appear only once onQueryComplete hands one over.
		mAlarmVideoSelectAdapter = new AlarmVideoSelectAdapter(mContext, null, true);
		this.mAlarmMusicSoundSelectList.setAdapter(mAlarmVideoSelectAdapter);
		this.mAlarmMusicSoundSelectList.setOnItemClickListener(this);
		
		// Needs mActivity, so it must run after the cast in onCreateView.
		this.mRetData = mActivity.getRetData();	
	}
	
	private void startQuery() {
    	// Drops any query still pending under the same token, so only the newest result reaches
    	// onQueryComplete.
    	this.mMusicQueryHandler.cancelOperation(AlarmVideoSelectFragment.MY_VIDEO_QUERY_TOKEN);
        this.mMusicQueryHandler.startQuery(AlarmVideoSelectFragment.MY_VIDEO_QUERY_TOKEN, null, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mProjection, null, null, this.mOrder);
	}
	
	private void startPlayback(String filePath) {
		try {
			if(this.mService != null) {
				// Stopping first keeps an earlier preview from playing on while the new file
				// opens.
				this.mService.stop();
		        this.mService.openFile(filePath);
		        this.mService.play();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	private void stopPlayback() {
		try {
			if(this.mService != null) {
				this.mService.stop();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Runs a second, blocking query with the same projection and sort order as the list, so cursor
	 * positions match the adapter's rows. The position of the first video whose path equals
	 * mRetData becomes the play id; for example, a match at the third row gives id 2. Nothing
	 * happens when mRetData is null.
	 */
	private void setSelectedBell() {
    	if(this.mRetData != null) {
    		boolean isExist = false;
    		
    		Cursor cursor = null;
    		
    		try {

				cursor = this.mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.mProjection, null, null, this.mOrder);
				
				while (cursor != null && cursor.moveToNext()) {
					if(this.mRetData.equals(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)))) {
						this.mRetBellTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
						
						this.mAlarmVideoSelectAdapter.setPlayId(cursor.getPosition());
						isExist = true;
						break;
					}
				}
				
				if(!isExist)
					this.mRetData = null;
			} finally {
				if(cursor != null)
					cursor.close();
			}
        }
    }
	
	private class MusicQueryHandler extends AsyncQueryHandler {
        public MusicQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            
            // A null cursor and an empty one are both shown as the empty message, with the list
            // hidden.
            if(cursor == null || cursor.getCount() == 0) {
            	mEmptyTextView.setVisibility(View.VISIBLE);
            	mAlarmMusicSoundSelectList.setVisibility(View.GONE);
            }
            mAlarmVideoSelectAdapter.changeCursor(cursor);
            // Called only after the adapter has the cursor, so the play id set there applies to
            // the loaded rows.
            setSelectedBell();
            
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The token is kept because unbinding in onStop needs it.
		this.mToken = PlayerUtil.bindToService(this.getActivity(), this.mOsc);
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		this.stopPlayback();
		PlayerUtil.unbindFromService(this.mToken);
		
		// Cleared by hand because unbinding does not trigger onServiceDisconnected.
		this.mService = null;
		
    	this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.mOrigVolume, 0);
        
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Marks the tapped row and redraws the list so the highlight moves.
		this.mAlarmVideoSelectAdapter.setPlayId(position);
		this.mAlarmVideoSelectAdapter.notifyDataSetChanged();
		
		Cursor cursor = (Cursor) this.mAlarmVideoSelectAdapter.getItem(position);
		// The item is the adapter's cursor; moving it to the tapped row makes the column reads
		// below return that video.
		cursor.moveToPosition(position);
        
		String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
		
        this.startPlayback(filePath);
        
        this.mRetBellTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
        this.mRetData = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
        
        Intent intent = new Intent();
		
		intent.putExtra("bell_title", this.mRetBellTitle);
		intent.putExtra("bell_type", AlarmCardConstants.BELL_TYPE_VIDEO);
		intent.putExtra("data", this.mRetData);
		
		// The result is sent on every tap, so the activity receives the last video tapped.
		this.mActivity.sendResult(intent);
	}
}
