/*
 * Supplies the cloud SMS pages to SyncLoader, sorted by date, and routes its progress through
 * onBatchProgress with the slice init computed.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.db.MessageBackup;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.parse.backup.BackupJsonParser2;

import java.util.List;

/**
 * Writes the cloud SMS into the device: RestoreTask's walk by date against the local messages of
 * each page's date range. Progress runs inside the loader's batch slice.
 */
public class MessageLoader extends SyncLoader {

	public MessageLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new MessageBackup(), tag);
	}

	public String getSortField() {
		return "date";
	}

	public void loadPage(int page) {
		CloudMessageApi.getMessageBackupList(pageCallback(), -1L, page);
	}

	@Override
	protected List<IBackupBean> parsePage(String content) {
		return BackupJsonParser2.parseMessageList(content, pageInfo);
	}

	@Override
	protected Object sortKey(IBackupBean bean) {
		// A Long, as compareKeys casts it while textSort is false.
		return ((MessageBean) bean).getDate();
	}

	@Override
	protected void report(String title, int done, int total) {
		// Example: range 4, step 2, type 1 of batch 2 gives a slice of 375 to 500 per mille,
		// inside which done of total is reported.
		reporter.onBatchProgress(tag, title, done, total, batchStart, batchEnd);
	}
}
