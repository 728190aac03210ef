/*
 * Holds folder names as strings ending in "/", so a path is built by plain concatenation, e.g.
 * ROOT_DIR + BACKUP_FOLDER. Also offers static helpers for number formatting and opening a link.
 */
package com.mellenia.android.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.text.NumberFormat;

/**
 * 存储路径常量及分享帮助函数. Each folder ends with "/".
 */
public class ShareHelper {

	/** 外部存储根目录 */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	/**
	 * Same value as ROOT_DIR; both are computed once, when the class loads.
	 */
	public static final String ROOT_PATH = ROOT_DIR;
	/** 应用目录 (under the root) */
	public static final String APP_DIR = "Mellenia/";
	/** 默认备份目录 (under the root) */
	public static final String BACKUP_FOLDER = APP_DIR + "backup/";
	/** 备份目录下保存APK的子目录 */
	public static final String DATA_FOLDER = "apps/";
	/** 备份文件旁保存APK的目录, the same folder as DATA_FOLDER */
	public static final String APPS_DIR = DATA_FOLDER;
	
	/**
	 * Protected rather than private so the alias classes in other packages can extend this one.
	 */
	protected ShareHelper() {
	}
	
	/**
	 * The count grouped for the context's locale, e.g. 12,345.
	 */
	public static String formatCount(Context context, long count) {
		// Uses the context's configured locale, so 12345 prints as 12.345 under a German locale.
		return NumberFormat.getInstance(context.getResources().getConfiguration().locale).format(count);
	}
	
	public static void openUrl(Context context, String url) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity; a URL nothing
		// can open raises ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
}
