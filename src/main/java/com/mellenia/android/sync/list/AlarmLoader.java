/*
 * Supplies the cloud alarm pages to SyncLoader: each page number is requested from CloudAlarmApi's
 * backup list, the reply is parsed into alarm beans, and each alarm is reported under its message.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.AlarmBackup;
import com.mellenia.android.cloud.api.CloudAlarmApi;
import com.mellenia.android.cloud.parse.backup.BackupParser;

import java.util.List;

/**
 * Writes the cloud alarms into the clock app, each one inserted as RestoreTask does.
 */
public class AlarmLoader extends SyncLoader {

	public AlarmLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new AlarmBackup(), tag);
	}

	public String getSortField() {
		return "_id";
	}

	public void loadPage(int page) {
		CloudAlarmApi.requestBackupList(pageCallback(), null, page);
	}

	@Override
	protected List<IBackupBean> parsePage(String content) {
		// pageInfo goes to the parser with the reply, so the page counts can come from it.
		return BackupParser.parseBackupList(content, pageInfo);
	}

	/**
	 * Alarms are shown by their message, as in RestoreTask.
	 */
	@Override
	protected String progressTitle(IBackupBean bean) {
		// Every bean handed here is taken as an AlarmBean; a bean of another type would throw
		// ClassCastException.
		return ((AlarmBean) bean).getMessage();
	}
}
