/*
 * Lists alarm backup rows stored through a ContentProvider. setupData installs an AlarmBackup as
 * dataProvider, and the base fragment reads its URI, no selection and a newest-first "_id DESC"
 * order through the three getters below. Rows bind as alarm items without a long-click listener or
 * arrow.
 */
package com.mellenia.android.backup.ui.list;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.AlarmBackup;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;

/**
 * 通过ContentProvider入库的数据列表
 */
public class ProviderListPage extends BackupListFragment2 {

	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		
		// Assigned after super.setupData, and getContentUri casts it, so it must be an
		// AlarmBackup.
		dataProvider = new AlarmBackup();
	}

	@Override
	public Uri getContentUri() {
		return ((AlarmBackup)dataProvider).getUri(mContext);
	}

	@Override
	public String getSelection() {
		return null;
	}

	@Override
	public String getSortOrder() {
		return "_id DESC";
	}

	@Override
	public void onItemClick(int position, IBackupBean backup) {
	}

	@Override
	public void bindItemView(ViewHolder holder, int position, final IBackupBean backup) {
		BaseBackupItemView.bindAlarmItem(mContext, holder, backup, searchKeyword);
		holder.itemLayout.setOnLongClickListener(null);
		holder.arrowIcon.setVisibility(View.GONE);
	}

	@Override
	public void onSelectContextMenu(int position) {

	}
	
}
