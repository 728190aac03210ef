// Stand-in for the maker's base library (com.android.module.config): config kept in SharedPreferences.
package com.android.module.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConfig implements IConfig {

	private static PreferenceConfig instance = null;

	private final Context mContext;
	private SharedPreferences mPrefs = null;

	private PreferenceConfig(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public static synchronized PreferenceConfig getPreferenceConfig(Context ctx) {
		if (null == instance) {
			instance = new PreferenceConfig(ctx);
		}
		return instance;
	}

	@Override
	public boolean isLoadConfig() {
		return null != mPrefs;
	}

	@Override
	public void loadConfig() {
		mPrefs = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
}
