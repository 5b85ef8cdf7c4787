/*
 * Stand-in for the YouTube Android Player API (a video renderer, not rebuilt here): the activity
 * base class that hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here, unlike the API's, which manages its player views' lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
