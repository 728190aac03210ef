package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;

/**
 * Writes the cloud bookmarks into the device browser, each one inserted as RestoreTask does.
 */
public class BrowserLoader extends SyncLoader {

	public BrowserLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new BookmarkBackup(), tag);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "url";
	}

	public void loadPage(int page) {
		BookmarkAPI.getBackupList(pageCallback(), page);
	}

	@Override
	public void onPageResult(String content) {
		items = BookmarkParser.parseList(content, pageInfo);
		syncNext();
	}
}
