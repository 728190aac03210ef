// Stand-in for the maker's base library (com.android.module.config): base of SharedPreferences-backed configs.
package com.android.module.config;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultConfig {

	/** Static, because subclasses fill it in a static initialize before any instance exists. */
	protected static SharedPreferences mPrefs = null;

	protected static void initPrefer(Context ctx, String name) {
		mPrefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected void setSharedPref(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	protected void setSharedPref(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}
}
