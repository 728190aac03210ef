// Stand-in for the maker's base library (com.android.module.cache): cache dir on Froyo and later.
package com.android.module.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalOverFroyoUtils {

	/** The external cache dir while external storage is mounted, otherwise the internal one. */
	public static File getDiskCacheDir(Context ctx, String uniqueName) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = ctx.getExternalCacheDir();
		}
		if (null == dir) {
			dir = ctx.getCacheDir();
		}
		return new File(dir, uniqueName);
	}
}
