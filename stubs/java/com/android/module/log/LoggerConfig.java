// Stand-in for the maker's base library (com.android.module.log): logging switch.
package com.android.module.log;

public class LoggerConfig {

	/** false is the release value: Logger.v stays silent and the device push runs. */
	public static boolean DEBUG = false;
}
