/*
 * Shows alarm backup entries that the JSON-based parent fragment loads. setupView starts a
 * JsonLoadTask, and the cache key, the "alarm" array name and the AlarmBean factory below tell
 * that load where to read and what to build. Rows are bound as alarm items with their long-click
 * listener removed and the arrow hidden.
 */
package com.mellenia.android.backup.ui.list;

import android.view.View;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;

import java.util.ArrayList;

/**
 * 闹铃列表
 */
public class AlarmListPage extends BaseJsonListFragment {

	@Override
	protected void setupView() {
		super.setupView();
		
		// Loading starts only after super.setupView() has built the views the results are shown
		// in.
		MelleniaAPI.runTask(new JsonLoadTask());
	}
	
	@Override
	public String getCacheKey() {
		return MRes.getResString(mContext, "backup_alarm");
	}

	@Override
	public String getArrayName() {
		return "alarm";
	}

	@Override
	public String getSubArrayName() {
		return null;
	}

	@Override
	public IBackupBean createBean() {
		return new AlarmBean();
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
	public void updateList() {

	}

	@Override
	public void onSelectContextMenu(int position) {

	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {

	}
	
}
