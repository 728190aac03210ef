/*
 * Supplies the cloud browser searches to SyncLoader. Pages come from BookmarkAPI's search backup
 * list, one request per page number, and BookmarkParser turns each reply into search beans with
 * pageInfo passed alongside; rows are ordered by the date field and go to a SearchBackup dao.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.SearchBackup;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;

import java.util.List;

/**
 * Writes the cloud browser searches into the device, each one inserted as RestoreTask does.
 */
public class BrowserHistoryLoader extends SyncLoader {

	public BrowserHistoryLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new SearchBackup(), tag);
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
}
