/*
 * getImage answers from a map of thumbnails; on a miss it queues a load on one background thread
 * and returns null. The load asks the media store first, falls back to decoding the video file,
 * and posts the result to the main looper. There it is stored, and the adapter set by setListener
 * is told to redraw.
 */
package com.cysanix.card.alarm.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads video thumbnails off the UI thread and keeps them; the adapter is told when one is ready.
 */
public class VideoImageLoader {
	private final ContentResolver mResolver;
	private final int mKind;
	private final Map<Integer, Bitmap> mImages = new HashMap<Integer, Bitmap>();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BaseAdapter mListener;

	/**
	 * @param miniKind true for MINI_KIND (512 x 384) thumbnails, false for MICRO_KIND (96 x 96)
	 */
	public VideoImageLoader(ContentResolver resolver, boolean miniKind) {
		mResolver = resolver;
		mKind = miniKind ? MediaStore.Video.Thumbnails.MINI_KIND : MediaStore.Video.Thumbnails.MICRO_KIND;
	}

	public void setListener(BaseAdapter adapter) {
		mListener = adapter;
	}

	/**
	 * The thumbnail of the video with this media id, or null while it loads; the video's file
	 * path is the fallback when the media store has none.
	 */
	public Bitmap getImage(final int id, final String path) {
		if (mImages.containsKey(id)) {
			return mImages.get(id);
		}
		// The null placeholder marks the id as pending, so later calls return null without queuing
		// it again; an id whose load yields nothing keeps null and is never retried.
		mImages.put(id, null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap image = MediaStore.Video.Thumbnails.getThumbnail(mResolver, id, mKind, null);
				if (image == null && path != null) {
					image = ThumbnailUtils.createVideoThumbnail(path, mKind);
				}
				final Bitmap loaded = image;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// On the main thread; only a real bitmap triggers notifyDataSetChanged,
						// whose redraw calls getImage again and now gets it.
						mImages.put(id, loaded);
						if (loaded != null && mListener != null) {
							mListener.notifyDataSetChanged();
						}
					}
				});
			}
		});
		return null;
	}
}
