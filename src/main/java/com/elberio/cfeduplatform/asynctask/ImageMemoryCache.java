package com.elberio.cfeduplatform.asynctask;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * In-memory LRU bitmap cache keyed by URL that recycles a bitmap when another replaces it.
 */
public class ImageMemoryCache {
	private LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Use 1/4th of the memory class for this memory cache, at most 16 MB.
		int cacheSize = 1024 * 1024 * memClass / 4;
		if (cacheSize > 1024 * 1024 * 16) {
			cacheSize = 1024 * 1024 * 16;
		}
		mLruCache = new LruCache<String, Bitmap>(
				cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				if (value != null)
					return value.getByteCount();
				else
					return 0;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// An evicted bitmap may still be on screen, so only a replaced one is recycled;
				// the others are freed once no view holds them.
				if (!evicted && newValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
				}
			}

		};
	}

	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		if (null == url) {
			return null;
		}
		synchronized (mLruCache) {
			bitmap = mLruCache.get(url);
			// A recycled bitmap is never handed out. Its entry is dropped and null is returned.
			if (null != bitmap && !bitmap.isRecycled()) {
				mLruCache.remove(url);
				mLruCache.put(url, bitmap);
			} else {
				// If the bitmap was freed, then remove it from cache
				mLruCache.remove(url);
				bitmap = null;
			}
		}
		return bitmap;
	}

	public void addBitmapToCache(final String url, final Bitmap bitmap) {
		// Null bitmaps are ignored, so the cache never holds null values.
		if (null != bitmap) {
			synchronized (mLruCache) {
				mLruCache.put(url, bitmap);
			}
		}
	}
}
