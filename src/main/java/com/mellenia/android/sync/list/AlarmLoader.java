package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.AlarmBackup;
import com.mellenia.android.cloud.api.BackupAPI;
import com.mellenia.android.cloud.parse.backup.BackupParser;

/**
 * Writes the cloud alarms into the clock app, each one inserted as RestoreTask does.
 */
public class AlarmLoader extends SyncLoader {

	public AlarmLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new AlarmBackup(), tag);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "_id";
	}

	public void loadPage(int page) {
		BackupAPI.requestBackupList(pageCallback(), null, page);
	}

	@Override
	public void onPageResult(String content) {
		items = BackupParser.parseBackupList(content, pageInfo);
		syncNext();
	}

	/**
	 * Alarms are shown by their message, as in RestoreTask.
	 */
	@Override
	protected void reportItem(IBackupBean bean, int index) {
		reporter.onProgress(tag, ((AlarmBean) bean).getMessage(), (pageInfo.getCurrentPage() - 1) * 20 + index, pageInfo.getTotalPage() * 20);
	}
}
