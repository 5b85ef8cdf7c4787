/*
 * A bound service whose binder drives at most one MediaPlayer: open releases any current player
 * before preparing a new one, play starts it, and stop or the end of playback releases it. The
 * volume variants set the music stream for a sound and later put back the level held in
 * mSavedVolume. When a file ends, every registered remote callback hears onCompleted.
 */
package com.cysanix.card.alarm.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.cysanix.card.alarm.log.Log;

/**
 * Plays one file path or content URI at a time with MediaPlayer, for the alarm bell and the sound
 * previews, and tells the registered callbacks when the file has played to its end.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "MediaPlaybackService";

	private final RemoteCallbackList<IMediaPlaybackServiceCallback> mCallbacks = new RemoteCallbackList<IMediaPlaybackServiceCallback>();
	private MediaPlayer mPlayer;
	/**
	 * -1 means no level is saved; any other value is the music stream level from before the first
	 * volume open, kept until stopBasedOnVolume restores it.
	 */
	private int mSavedVolume = -1;

	private final IMediaPlaybackService.Stub mBinder = new IMediaPlaybackService.Stub() {
		@Override
		public void openFile(String path) {
			open(path);
		}

		@Override
		public void openFileBasedOnVolume(String path, int volume) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Only the first call saves the level, so two volume opens in a row don't overwrite
			// the earlier level with the sound's.
			if (mSavedVolume < 0) {
				mSavedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			open(path);
		}

		@Override
		public void play() {
			if (mPlayer != null) {
				mPlayer.start();
			}
		}

		@Override
		public void stop() {
			release();
		}

		@Override
		public void stopBasedOnVolume() {
			release();
			if (mSavedVolume >= 0) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolume, 0);
				mSavedVolume = -1;
			}
		}

		@Override
		public boolean isPlaying() {
			return mPlayer != null && mPlayer.isPlaying();
		}

		@Override
		public void registerCallback(IMediaPlaybackServiceCallback cb) {
			if (cb != null) {
				mCallbacks.register(cb);
			}
		}

		@Override
		public void unregisterCallback(IMediaPlaybackServiceCallback cb) {
			if (cb != null) {
				mCallbacks.unregister(cb);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		release();
		// kill unregisters every callback, so none outlives the service.
		mCallbacks.kill();
		super.onDestroy();
	}

	private void open(String path) {
		release();
		// A null or empty path leaves nothing loaded, so a following play does nothing.
		if (path == null || path.length() == 0) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (path.contains("://")) {
				player.setDataSource(this, Uri.parse(path));
			} else {
				player.setDataSource(path);
			}
			player.setOnCompletionListener(this);
			// prepare blocks until the source is ready; mPlayer is set only after it succeeds, so
			// a failed open leaves mPlayer null and the half-made player is released below.
			player.prepare();
			mPlayer = player;
		} catch (Exception e) {
			Log.e(TAG, "open " + path + ": " + e);
			player.release();
		}
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Released before the callbacks run, so isPlaying already reports false when they hear
		// onCompleted.
		release();
		int n = mCallbacks.beginBroadcast();
		// beginBroadcast must be paired with finishBroadcast, hence the finally; a RemoteException
		// from one callback is logged, so the rest still hear it.
		try {
			for (int i = 0; i < n; i++) {
				try {
					mCallbacks.getBroadcastItem(i).onCompleted();
				} catch (RemoteException e) {
					Log.e(TAG, e.toString());
				}
			}
		} finally {
			mCallbacks.finishBroadcast();
		}
	}
}
