// Stand-in for the maker's base library (com.android.common): resources looked up by name.
package com.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MRes {

	/** Returns 0 when no resource of that type and name exists. */
	public static int getId(Context ctx, String type, String name) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static String getResString(Context ctx, String name) {
		return ctx.getString(getId(ctx, "string", name));
	}

	public static Drawable getResDraw(Context ctx, String name) {
		return ctx.getResources().getDrawable(getId(ctx, "drawable", name));
	}
}
