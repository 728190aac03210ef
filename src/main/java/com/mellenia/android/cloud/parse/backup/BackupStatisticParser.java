/*
 * Turns the text of one statistic value into a BrowserBookmarkBean through BackupParser.readBean.
 */
package com.mellenia.android.cloud.parse.backup;

import android.text.TextUtils;

import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bookmark of the cloud browser statistic (the values of max and last).
 */
public class BackupStatisticParser {

	/**
	 * Null for empty text or text that is not a bookmark object.
	 */
	public static IBackupBean parseStatistic(final String beanString) {
		if (TextUtils.isEmpty(beanString) == false) {
			try {
				// Invalid JSON or a missing id returns null rather than a partly filled bean.
				return BackupParser.readBean(new BrowserBookmarkBean(), new JSONObject(beanString));
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
}
