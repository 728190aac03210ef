// Stand-in for the maker's base library (com.android.common): platform version checks.
package com.android.common;

import android.os.Build;

public class AndroidVersionCheckUtils {

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= 9;
	}
}
