// Stand-in for the maker's base library (com.android.module.config): config kept in a properties file.
package com.android.module.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesConfig implements IConfig {

	private static PropertiesConfig instance = null;

	private final Context mContext;
	private final Properties mProperties = new Properties();
	private boolean mLoaded = false;

	private PropertiesConfig(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public static synchronized PropertiesConfig getPropertiesConfig(Context ctx) {
		if (null == instance) {
			instance = new PropertiesConfig(ctx);
		}
		return instance;
	}

	@Override
	public boolean isLoadConfig() {
		return mLoaded;
	}

	/** Reads <files dir>/config.properties when it exists; a missing file leaves the config empty. */
	@Override
	public void loadConfig() {
		File file = new File(mContext.getFilesDir(), "config.properties");
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				mProperties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != in) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		mLoaded = true;
	}
}
