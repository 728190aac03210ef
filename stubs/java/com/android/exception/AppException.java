// Stand-in for the maker's base library (com.android.exception): crash handler.
package com.android.exception;

import android.content.Context;
import android.util.Log;

import com.android.module.log.Logger;

/**
 * Logs an uncaught exception and hands it on to the default handler that was in place when this
 * handler was created.
 */
public class AppException implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppException";
	private static AppException instance = null;

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException(Context ctx) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized AppException getInstance(Context ctx) {
		if (null == instance) {
			instance = new AppException(ctx);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e(TAG, "uncaughtException() in " + thread.getName() + "\n" + Log.getStackTraceString(ex));
		if (null != mDefaultHandler && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
