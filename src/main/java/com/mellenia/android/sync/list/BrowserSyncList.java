package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;

/**
 * The bookmark sync class: the walk of GroupSyncList on the url, where an equal url is the same
 * bookmark and needs no update.
 */
public class BrowserSyncList extends PagedListLoader {

	public BrowserSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new BookmarkBackup("url ASC"), finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		totalCount = dao.getCount(context, null);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "url";
	}

	public void loadPage(int page) {
		BookmarkAPI.getBackupList(pageCallback(), page);
	}

	public void saveBookmark(IBackupBean bean) {
		BookmarkAPI.add(addCallback(bean), (BrowserBookmarkBean) bean);
	}

	@Override
	public void onPageResult(String content) {
		items = BookmarkParser.parseList(content, pageInfo);
		String nextTitle = items != null && items.size() > 0 ? ((BrowserBookmarkBean) items.get(items.size() - 1)).getUrl() : null;
		setSortRange(getSortField(), lastTitle, nextTitle);
		syncNext();
	}

	@Override
	public void syncNext() {
		boolean next = false;
		BrowserBookmarkBean cloud = (BrowserBookmarkBean) itemAt(items, 0);
		BrowserBookmarkBean local = (BrowserBookmarkBean) readCurrent();
		if (local != null || cloud != null) {
			int order = local == null ? 1 : (cloud == null ? -1 : url(local).compareTo(url(cloud)));
			if (order < 0) {
				saveBookmark(local);
				syncedCount++;
			}
			else if (order > 0) {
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
			// After the last cloud page, the local bookmarks after the last url read are sent.
			closeCursor();
			if (lastTitle != null)
				setSortRange(getSortField(), lastTitle, null);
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

	private static String url(BrowserBookmarkBean bean) {
		return bean.getUrl() == null ? "" : bean.getUrl();
	}
}
