/*
 * Singleton LRU bitmap cache for Volley's ImageLoader, keyed by URL and measured in kilobytes.
 */
package com.telnorix.saymeet.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * The process-wide memory cache of bitmaps, an eighth of the heap at most.
 */
public class BitmapCache implements ImageCache {
	private static BitmapCache instance;
	private final LruCache<String, Bitmap> cache;

	private BitmapCache() {
		// The limit is in KB: a 64 MB heap gives 65536 / 8 = 8192 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size is in KB to match the limit; integer division counts a bitmap under 1 KB as
				// 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * Synchronized so that two threads calling at once cannot build two caches.
	 */
	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	/**
	 * Empties the whole cache; later lookups miss until bitmaps are put again.
	 */
	public void clearCache() {
		cache.evictAll();
	}
}
