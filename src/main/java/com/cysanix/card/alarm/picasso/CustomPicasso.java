/*
 * Builds one Picasso on the application context, so no Activity is kept, with its memory cache
 * capped in bytes.
 */
package com.cysanix.card.alarm.picasso;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * A Picasso whose memory cache holds at most the given number of bytes.
 */
public class CustomPicasso {
	private final Picasso mPicasso;

	public CustomPicasso(Context context, int maxCacheBytes) {
		mPicasso = new Picasso.Builder(context.getApplicationContext()).memoryCache(new LruCache(maxCacheBytes)).build();
	}

	/**
	 * Ignores its argument and always returns the one instance.
	 */
	public Picasso with(Context context) {
		return mPicasso;
	}
}
