package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.SearchBackup;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;

/**
 * The browser search sync class: the walk by date of CallLogSyncList over the browser's searches.
 */
public class BrowserHistorySyncList extends PagedListLoader {

	public BrowserHistorySyncList(Context context, ListConfig config, String finder) {
		super(context, config, new SearchBackup("date ASC"), finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		totalCount = dao.getCount(context, null);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "date";
	}

	public void loadPage(int page) {
		BookmarkAPI.getSearchBackupList(pageCallback(), page);
	}

	public void saveSearch(IBackupBean bean) {
		BookmarkAPI.addSearch(addCallback(bean), (BrowserSearchBean) bean);
	}

	@Override
	public void onPageResult(String content) {
		items = BookmarkParser.parseSearchList(content, pageInfo);
		long nextLong = (items != null && items.size() > 0) ? ((BrowserSearchBean) items.get(items.size() - 1)).getDate() : -1;
		setSortRange(getSortField(), lastId, nextLong);
		syncNext();
	}

	@Override
	public void syncNext() {
		boolean next = false;
		BrowserSearchBean cloud = (BrowserSearchBean) itemAt(items, 0);
		BrowserSearchBean local = (BrowserSearchBean) readCurrent();
		if (local != null || cloud != null) {
			if (cloud == null || (local != null && local.getDate() < cloud.getDate())) {
				saveSearch(local);
				syncedCount++;
			}
			else if (local == null || local.getDate() > cloud.getDate()) {
				items.remove(0);
				next = true;
			}
			else {
				syncedCount++;
				items.remove(0);
				skipCurrent();
				next = true;
			}
		}
		else if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
			loadPage(pageInfo.getCurrentPage() + 1);
		}
		else {
			// After the last cloud page, the local searches newer than every cloud search are sent.
			closeCursor();
			if (lastId != -1)
				setSortRange(getSortField(), lastId, -1);
			if (cursor != null && cursor.getCount() > 0)
				syncNext();
			else
				showEmpty(true);
		}
		if (local != null)
			reporter.onProgress(tag, local.getBTitle(), syncedCount, totalCount);
		if (next)
			syncNext();
	}
}
