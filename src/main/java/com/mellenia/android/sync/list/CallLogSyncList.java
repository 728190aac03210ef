package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.cloud.api.CloudCallLogApi;
import com.mellenia.android.cloud.parse.backup.CallLogParser;

/**
 * The call log sync class: the walk by date of ConversationSyncList, where an equal date is the
 * same call and needs no update.
 */
public class CallLogSyncList extends PagedListLoader {

	public CallLogSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new CallLogBackup("date ASC"), finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		totalCount = dao.getCount(context, null);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "date";
	}

	public void loadPage(int page) {
		CloudCallLogApi.getCallLogBackupList(pageCallback(), -1L, page);
	}

	public void saveCallLog(IBackupBean bean) {
		CloudCallLogApi.addCallLog(addCallback(bean), (CalllogBean) bean);
	}

	@Override
	public void onPageResult(String content) {
		items = CallLogParser.parseCallLogs(content, pageInfo);
		long nextLong = (items != null && items.size() > 0) ? ((CalllogBean) items.get(items.size() - 1)).getDate() : -1;
		setSortRange(getSortField(), lastId, nextLong);
		syncNext();
	}

	@Override
	public void syncNext() {
		boolean next = false;
		CalllogBean cloud = (CalllogBean) itemAt(items, 0);
		CalllogBean local = (CalllogBean) readCurrent();
		if (local != null || cloud != null) {
			if (cloud == null || (local != null && local.getDate() < cloud.getDate())) {
				saveCallLog(local);
				syncedCount++;
			}
			else if (local == null || local.getDate() > cloud.getDate()) {
				items.remove(0);
				next = true;
			}
			else {
				syncedCount++;
				items.remove(0);
				skipCurrent();
				next = true;
			}
		}
		else if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
			loadPage(pageInfo.getCurrentPage() + 1);
		}
		else {
			// After the last cloud page, the local calls newer than every cloud call are sent.
			closeCursor();
			if (lastId != -1)
				setSortRange(getSortField(), lastId, -1);
			if (cursor != null && cursor.getCount() > 0)
				syncNext();
			else
				showEmpty(true);
		}
		if (local != null)
			reporter.onProgress(tag, local.getBTitle(), syncedCount, totalCount);
		if (next)
			syncNext();
	}
}
