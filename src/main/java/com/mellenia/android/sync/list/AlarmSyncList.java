/*
 * Uploads the device alarms the cloud lacks: every cloud alarm page is read into keys built from
 * hour, minutes, days of week and message, then each local alarm whose key is not among them is
 * sent through CloudAlarmApi.addAlarm.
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
 * The alarm sync class. The clock providers allow no range query, so the walk of KeySetSyncList
 * is used, on the key (hour, minutes, days of week, message).
 */
public class AlarmSyncList extends KeySetSyncList {

	public AlarmSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new AlarmBackup(), finder);
	}

	public String getSortField() {
		return "_id";
	}

	public void loadPage(int page) {
		CloudAlarmApi.requestBackupList(pageCallback(), null, page);
	}

	@Override
	protected List<IBackupBean> parsePage(String content) {
		return BackupParser.parseBackupList(content, pageInfo);
	}

	@Override
	protected String key(IBackupBean bean) {
		AlarmBean alarm = (AlarmBean) bean;
		// The four fields are joined with colons, so two alarms equal in all four count as one
		// even if their other fields differ, and the local one is skipped when the cloud has such
		// a key.
		return alarm.getHour() + ":" + alarm.getMinutes() + ":" + alarm.getDaysofweek() + ":" + alarm.getMessage();
	}

	@Override
	protected void save(IBackupBean bean) {
		CloudAlarmApi.addAlarm(addCallback(bean), (AlarmBean) bean);
	}

	@Override
	protected String progressTitle(IBackupBean bean) {
		return ((AlarmBean) bean).getMessage();
	}
}
