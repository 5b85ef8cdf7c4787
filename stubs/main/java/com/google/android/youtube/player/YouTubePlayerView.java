/*
 * Stand-in for the YouTube Android Player API (a video renderer, not rebuilt here). It draws no
 * video: initialize() hands the listener a player at once, and loadVideo() remembers the video id
 * and reports it as loaded and started.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
	private String mVideoId;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new Player(), false);
	}

	/** The id of the video last loaded, or null. */
	public String getVideoId() {
		return mVideoId;
	}

	private class Player implements YouTubePlayer {
		private PlayerStateChangeListener mListener;

		@Override
		public void setPlayerStyle(PlayerStyle style) {
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			mListener = listener;
		}

		@Override
		public void loadVideo(String videoId) {
			mVideoId = videoId;
			if (mListener != null) {
				mListener.onLoading();
				mListener.onLoaded(videoId);
				mListener.onVideoStarted();
			}
		}
	}
}
