/*
 * Stand-in for the YouTube Android Player API (a video renderer, not rebuilt here): the result of
 * a failed player initialization.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SUCCESS, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, NETWORK_ERROR, INTERNAL_ERROR;

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED;
	}

	/**
	 * Ignores requestCode and shows just the name, not the API's fix-it dialog.
	 */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
