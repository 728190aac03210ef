/*
 * Supplies the cloud bookmark pages to SyncLoader: BookmarkAPI's backup list is requested one page
 * number at a time, BookmarkParser turns each reply into bookmark beans with pageInfo alongside,
 * url is the sort field, and the bookmarks go to a BookmarkBackup dao.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;

import java.util.List;

/**
 * Writes the cloud bookmarks into the device browser, each one inserted as RestoreTask does.
 */
public class BrowserLoader extends SyncLoader {

	public BrowserLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new BookmarkBackup(), tag);
	}

	public String getSortField() {
		return "url";
	}

	public void loadPage(int page) {
		BookmarkAPI.getBackupList(pageCallback(), page);
	}

	@Override
	protected List<IBackupBean> parsePage(String content) {
		return BookmarkParser.parseList(content, pageInfo);
	}
}
