/*
 * Loads a paged backup list through a cloud request built with newRequestHandler and parses each
 * response with BackupParser, which also receives mPage. Each row is bound as an alarm item with a
 * load-more footer, no long-click listener and no arrow. Row taps, the context menu and id results
 * are ignored.
 */
package com.mellenia.android.backup.ui.list;

import android.view.View;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.base.CommonHttpHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的列表
 */
public class DefaultBackupListPage extends BaseBackupListFragment {
	
	@Override
	protected void onRefreshPage(int page) {
		CommonHttpHandler handler = newRequestHandler(page);
		// The search keyword is sent with the page number, so a search is applied by the request.
		com.mellenia.android.cloud.api.CloudAlarmApi.requestBackupList(handler, searchKeyword, page);
	}

	@Override
	public List<IBackupBean> parseResponse(String json) {
		// mPage is passed along with the JSON.
		return com.mellenia.android.cloud.parse.backup.BackupParser.parseBackupList(json, mPage);
	}

	@Override
	public void onItemClick(int position, IBackupBean backup) {
	}

	@Override
	public void bindItemView(ViewHolder holder, int position, final IBackupBean backup) {
		BaseBackupItemView.bindAlarmItem(mContext, holder, backup, searchKeyword);
		holder.itemLayout.setOnLongClickListener(null);
		holder.arrowIcon.setVisibility(View.GONE);
		updateLoadMoreFooter(holder, position);
	}

	@Override
	public void onSelectContextMenu(int position) {

	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {

	}
	
}
