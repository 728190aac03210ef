package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.cloud.api.CloudCallLogApi;
import com.mellenia.android.cloud.parse.backup.CallLogParser;

/**
 * Writes the cloud call log into the device: RestoreTask's walk by date against the local calls
 * of each page's date range.
 */
public class CallLogLoader extends SyncLoader {

	public CallLogLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new CallLogBackup("date ASC"), tag);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "date";
	}

	public void loadPage(int page) {
		CloudCallLogApi.getCallLogBackupList(pageCallback(), -1L, page);
	}

	@Override
	public void onPageResult(String content) {
		items = CallLogParser.parseCallLogs(content, pageInfo);
		if (items != null && items.size() > 0)
			setSortRange(getSortField(), lastId, ((CalllogBean) items.get(items.size() - 1)).getDate());
		syncNext();
	}

	@Override
	protected int compareRows(IBackupBean cloud, IBackupBean local) {
		long a = ((CalllogBean) cloud).getDate(), b = ((CalllogBean) local).getDate();
		return a < b ? -1 : (a > b ? 1 : 0);
	}
}
