package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.db.SearchBackup;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;

/**
 * Writes the cloud browser searches into the device, each one inserted as RestoreTask does.
 */
public class BrowserHistoryLoader extends SyncLoader {

	public BrowserHistoryLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new SearchBackup(), tag);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		loadPage(pageInfo.getCurrentPage());
	}

	public String getSortField() {
		return "date";
	}

	public void loadPage(int page) {
		BookmarkAPI.getSearchBackupList(pageCallback(), page);
	}

	@Override
	public void onPageResult(String content) {
		items = BookmarkParser.parseSearchList(content, pageInfo);
		syncNext();
	}
}
