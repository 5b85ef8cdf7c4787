/*
 * Stand-in for the YouTube Android Player API (a video renderer, not rebuilt here): only the
 * members the app calls. See YouTubePlayerView for what it does.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

	enum ErrorReason { EMBEDDING_DISABLED, BLOCKED_FOR_APP, NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN }

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	void setPlayerStyle(PlayerStyle style);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void loadVideo(String videoId);
}
