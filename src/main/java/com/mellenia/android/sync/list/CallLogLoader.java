/*
 * Supplies the cloud call log pages to SyncLoader, with date as the sort field and CallLogBackup
 * rows queried in ascending date order as the local side.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.cloud.api.CloudCallLogApi;
import com.mellenia.android.cloud.parse.backup.CallLogParser;

import java.util.List;

/**
 * Writes the cloud call log into the device: RestoreTask's walk by date against the local calls
 * of each page's date range.
 */
public class CallLogLoader extends SyncLoader {

	public CallLogLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new CallLogBackup("date ASC"), tag);
	}

	public String getSortField() {
		return "date";
	}

	public void loadPage(int page) {
		CloudCallLogApi.getCallLogBackupList(pageCallback(), -1L, page);
	}

	@Override
	protected List<IBackupBean> parsePage(String content) {
		return CallLogParser.parseCallLogs(content, pageInfo);
	}

	@Override
	protected Object sortKey(IBackupBean bean) {
		// Must be a Long, since textSort stays false and compareKeys casts the key to Long.
		return ((CalllogBean) bean).getDate();
	}
}
