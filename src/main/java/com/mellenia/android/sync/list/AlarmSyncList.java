package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.AlarmBackup;
import com.mellenia.android.cloud.api.BackupAPI;
import com.mellenia.android.cloud.parse.backup.BackupParser;

import java.util.HashSet;
import java.util.Set;

/**
 * The alarm sync class. The clock providers allow no range query, so every cloud page is read
 * first into a set of keys (hour, minutes, days of week, message); then each local alarm whose key
 * is not in the set is sent.
 */
public class AlarmSyncList extends PagedListLoader {

	private Set<String> cloudKeys = new HashSet<String>();

	public AlarmSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new AlarmBackup(), finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		cloudKeys.clear();
		totalCount = dao.getCount(context, null);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "_id";
	}

	public void loadPage(int page) {
		BackupAPI.requestBackupList(pageCallback(), null, page);
	}

	public void saveAlarm(IBackupBean bean) {
		BackupAPI.addAlarm(addCallback(bean), (AlarmBean) bean);
	}

	@Override
	public void onPageResult(String content) {
		items = BackupParser.parseBackupList(content, pageInfo);
		for (int i = 0, count = items != null ? items.size() : 0; i < count; i++)
			cloudKeys.add(key((AlarmBean) items.get(i)));
		items = null;
		if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
			loadPage(pageInfo.getCurrentPage() + 1);
			return;
		}
		closeCursor();
		cursor = dao.query(context, null);
		if (cursor != null)
			cursor.moveToFirst();
		syncNext();
	}

	@Override
	public void syncNext() {
		AlarmBean local = (AlarmBean) readCurrent();
		while (local != null && cloudKeys.contains(key(local))) {
			syncedCount++;
			reporter.onProgress(tag, local.getMessage(), syncedCount, totalCount);
			skipCurrent();
			local = (AlarmBean) readCurrent();
		}
		if (local == null) {
			showEmpty(true);
			return;
		}
		syncedCount++;
		reporter.onProgress(tag, local.getMessage(), syncedCount, totalCount);
		saveAlarm(local);
	}

	private static String key(AlarmBean alarm) {
		return alarm.getHour() + ":" + alarm.getMinutes() + ":" + alarm.getDaysofweek() + ":" + alarm.getMessage();
	}
}
