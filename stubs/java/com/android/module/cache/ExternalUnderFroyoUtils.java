// Stand-in for the maker's base library (com.android.module.cache): cache dir before Froyo.
package com.android.module.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalUnderFroyoUtils {

	/** <external storage>/Android/data/<package>/cache while mounted, otherwise the internal cache dir. */
	public static File getDiskCacheDir(Context ctx, String uniqueName) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(),
					"Android" + File.separator + "data" + File.separator + ctx.getPackageName() + File.separator + "cache");
		} else {
			dir = ctx.getCacheDir();
		}
		return new File(dir, uniqueName);
	}
}
