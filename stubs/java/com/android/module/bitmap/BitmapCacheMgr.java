// Stand-in for the maker's base library (com.android.module.bitmap): owner of the image fetcher and cache path.
package com.android.module.bitmap;

import android.content.Context;

import com.android.common.AndroidVersionCheckUtils;
import com.android.module.cache.ExternalOverFroyoUtils;
import com.android.module.cache.ExternalUnderFroyoUtils;

import java.io.File;

public class BitmapCacheMgr {

	private static BitmapCacheMgr instance = null;

	private final Context mContext;
	private final BitmapCacheWork mBitmapCache = new BitmapCacheWork();

	private BitmapCacheMgr(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public static synchronized void initInstance(Context ctx) {
		if (null == instance) {
			instance = new BitmapCacheMgr(ctx);
		}
	}

	/** null until initInstance has run. */
	public static BitmapCacheMgr Instance() {
		return instance;
	}

	public BitmapCacheWork getBitmapCache() {
		return mBitmapCache;
	}

	/**
	 * <disk cache dir>/http, picked the same way as BaseApplication.initCachePath, so it is the
	 * directory HttpFileCacheWork caches into.
	 */
	public String getHttpCachePath() {
		File dir = AndroidVersionCheckUtils.hasGingerbread()
				? ExternalOverFroyoUtils.getDiskCacheDir(mContext, "")
				: ExternalUnderFroyoUtils.getDiskCacheDir(mContext, "");
		return dir.getAbsolutePath() + File.separator + "http";
	}
}
