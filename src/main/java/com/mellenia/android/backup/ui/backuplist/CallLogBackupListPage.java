/*
 * Lists call-log backups page by page, with no selection or click action: each refresh queries
 * call logs for one page index, and the shared backup page parser turns the response into beans.
 */
package com.mellenia.android.backup.ui.backuplist;

import android.os.Bundle;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.AppListPage;
import com.mellenia.android.cloud.api.MarketApi;
import com.mellenia.android.cloud.parse.backup.BackupPageParser;

import java.util.List;

public class CallLogBackupListPage extends AppListPage {

	@Override
	protected void setupData(Bundle bundle) {
		// The three flags are set after the base setup, so these values win over anything it
		// assigned.
		super.setupData(bundle);
		longPressEnabled = false;
		checkable = false;
		showEditHint = false;
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
	}

	@Override
	protected void onRefreshPage(int pageIndex) {
		MarketApi.queryCallLogs(createHttpHandler(pageIndex), pageIndex);
	}

	@Override
	public List<IBackupBean> parseItems(String response) {
		return BackupPageParser.parseBackupPage(response, mPage);
	}

}
