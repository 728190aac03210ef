/*
 * Page rows and single objects both go through readCallLog, so they are built the same way.
 * readBean fills the bean and sets the id, and total_count is then copied when the object has it.
 */
package com.mellenia.android.cloud.parse.backup;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of cloud call logs. Grouped and statistic rows also carry total_count.
 */
public class CallLogParser {

	public static List<IBackupBean> parseCallLogs(final String pageString, final PageNumberBean pageNum) {
		return BackupParser.parsePage(pageString, pageNum, new BackupParser.ItemReader() {
			@Override
			public IBackupBean read(JSONObject obj) throws JSONException {
				return readCallLog(obj);
			}
		});
	}

	/**
	 * Null for empty text or text that is not a call log object.
	 */
	public static CalllogBean parseCallLog(final String beanString) {
		if (TextUtils.isEmpty(beanString) == false) {
			try {
				// Invalid JSON or a missing id gives null rather than a partial bean.
				return readCallLog(new JSONObject(beanString));
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	private static CalllogBean readCallLog(JSONObject obj) throws JSONException {
		CalllogBean bean = (CalllogBean) BackupParser.readBean(new CalllogBean(), obj);
		// The has check guards the read, so rows without total_count keep the bean's own value
		// instead of failing. A total_count that is present but not numeric throws, and that row
		// is lost.
		if (obj.has("total_count")) {
			bean.setTotalCount(obj.getInt("total_count"));
		}
		return bean;
	}
}
