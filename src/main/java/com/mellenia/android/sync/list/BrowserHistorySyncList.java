/*
 * Uploads the browser searches the cloud lacks through MergeSyncList's walk: cloud search pages
 * and the local SearchBackup rows are compared by date, and each local search whose date no cloud
 * search has is sent with BookmarkAPI.addSearch.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.SearchBackup;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;

import java.util.List;

/**
 * The browser search sync class: the walk of MergeSyncList by date over the browser's searches.
 */
public class BrowserHistorySyncList extends MergeSyncList {

	public BrowserHistorySyncList(Context context, ListConfig config, String finder) {
		super(context, config, new SearchBackup("date ASC"), finder);
	}

	public String getSortField() {
		return "date";
	}

	public void loadPage(int page) {
		BookmarkAPI.getSearchBackupList(pageCallback(), page);
	}

	@Override
	protected List<IBackupBean> parsePage(String content) {
		return BookmarkParser.parseSearchList(content, pageInfo);
	}

	@Override
	protected Object sortKey(IBackupBean bean) {
		// Returned as the Long that compareKeys casts to, since textSort stays false; two searches
		// at the same date count as one.
		return ((BrowserSearchBean) bean).getDate();
	}

	@Override
	protected void save(IBackupBean bean) {
		BookmarkAPI.addSearch(addCallback(bean), (BrowserSearchBean) bean);
	}
}
