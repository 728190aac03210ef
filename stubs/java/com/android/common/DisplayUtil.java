// Stand-in for the maker's base library (com.android.common): dp to px.
package com.android.common;

import android.content.Context;

public class DisplayUtil {

	public static int dip2px(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
