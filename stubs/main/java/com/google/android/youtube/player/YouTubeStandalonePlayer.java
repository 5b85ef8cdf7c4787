/*
 * Stand-in for the YouTube Android Player API (a video renderer, not rebuilt here): builds the
 * intent that asks a YouTube player app to play one video.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {
	public static final String ACTION_PLAY = "com.google.android.youtube.api.StandalonePlayerActivity.START";

	private YouTubeStandalonePlayer() {
	}

	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
			int timeMillis, boolean autoplay, boolean lightboxMode) {
		return new Intent(ACTION_PLAY)
				.putExtra("developer_key", developerKey)
				.putExtra("video_id", videoId)
				.putExtra("start_time_millis", timeMillis)
				.putExtra("autoplay", autoplay)
				.putExtra("lightbox_mode", lightboxMode);
	}
}
