/*
 * Process-wide singleton LRU cache of decoded bitmaps keyed by URL. get and put ignore null keys
 * and values. unInit empties the cache and drops the instance, so the next Instance call builds a
 * fresh one.
 */
package com.mellenia.android.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * URL to Bitmap memory cache, sized by bytes at 1/8 of the max heap. Evicted bitmaps are not
 * recycled, because views may still show them.
 */
public class BitmapCache {

    private static BitmapCache mInstance = null;

    private final LruCache<String, Bitmap> mCache;

    private BitmapCache() {
        // For example, a 256 MB max heap gives a 32 MB budget, counted in bytes by sizeOf; the min
        // keeps very large heaps inside int range.
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(final String key, final Bitmap value) {
                // getByteCount is the bitmap's pixel data size; for example, a 100 by 100
                // ARGB_8888 bitmap counts as 40000.
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapCache Instance() {
        if (mInstance == null) {
            mInstance = new BitmapCache();
        }
        return mInstance;
    }

    public Bitmap get(final String url) {
        return url == null ? null : mCache.get(url);
    }

    public void put(final String url, final Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mCache.put(url, bitmap);
        }
    }

    public static synchronized void unInit() {
        if (mInstance != null) {
            mInstance.mCache.evictAll();
            mInstance = null;
        }
    }

}
