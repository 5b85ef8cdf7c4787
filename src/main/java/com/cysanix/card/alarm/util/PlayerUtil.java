/*
 * Wraps binding to MediaPlaybackService: bindToService binds with BIND_AUTO_CREATE, so the service
 * is created if needed, and returns a token only when the bind succeeds. unbindFromService then
 * unbinds through the same context and connection that the token holds.
 */
package com.cysanix.card.alarm.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.cysanix.card.alarm.player.MediaPlaybackService;

/**
 * Binds and unbinds the playback service; the token remembers the binding to undo.
 */
public class PlayerUtil {

	public static class ServiceToken {
		private final Context mContext;
		private final ServiceConnection mConnection;

		ServiceToken(Context context, ServiceConnection connection) {
			mContext = context;
			mConnection = connection;
		}
	}

	/**
	 * Returns null when the service could not be bound.
	 */
	public static ServiceToken bindToService(Context context, ServiceConnection callback) {
		Intent intent = new Intent(context, MediaPlaybackService.class);
		if (context.bindService(intent, callback, Context.BIND_AUTO_CREATE)) {
			return new ServiceToken(context, callback);
		}
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		// A null token, as a failed bind returns, is ignored.
		if (token != null) {
			token.mContext.unbindService(token.mConnection);
		}
	}
}
