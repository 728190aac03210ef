/*
 * Uploads the calls the cloud lacks: MergeSyncList walks the cloud call pages against the local
 * CallLogBackup rows in date order and sends each local call whose date no cloud call has through
 * CloudCallLogApi.addCallLog.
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
 * The call log sync class: the walk of MergeSyncList by date, where an equal date is the same call
 * and needs no update.
 */
public class CallLogSyncList extends MergeSyncList {

	public CallLogSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new CallLogBackup("date ASC"), finder);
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
		// A Long, as compareKeys casts it with textSort false; when two local calls share a date,
		// one cloud call at that date matches only the first, so the second is sent.
		return ((CalllogBean) bean).getDate();
	}

	@Override
	protected void save(IBackupBean bean) {
		CloudCallLogApi.addCallLog(addCallback(bean), (CalllogBean) bean);
	}
}
