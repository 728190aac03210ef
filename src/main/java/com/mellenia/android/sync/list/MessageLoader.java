package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.db.MessageBackup;
import com.mellenia.android.cloud.api.CloudMessageApi;
import com.mellenia.android.parse.backup.BackupJsonParser2;

/**
 * Writes the cloud SMS into the device: RestoreTask's walk by date against the local messages of
 * each page's date range. Progress runs inside the loader's batch slice.
 */
public class MessageLoader extends SyncLoader {

	public MessageLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new MessageBackup(), tag);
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
		CloudMessageApi.getMessageBackupList(pageCallback(), -1L, page);
	}

	@Override
	public void onPageResult(String content) {
		items = BackupJsonParser2.parseMessageList(content, pageInfo);
		if (items != null && items.size() > 0)
			setSortRange(getSortField(), lastId, ((MessageBean) items.get(items.size() - 1)).getDate());
		syncNext();
	}

	@Override
	protected int compareRows(IBackupBean cloud, IBackupBean local) {
		long a = ((MessageBean) cloud).getDate(), b = ((MessageBean) local).getDate();
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	@Override
	protected void reportItem(IBackupBean bean, int index) {
		reporter.onBatchProgress(tag, bean.getBTitle(), (pageInfo.getCurrentPage() - 1) * 20 + index, pageInfo.getTotalPage() * 20,
				batchStart, batchEnd);
	}
}
