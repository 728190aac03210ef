/*
 * Uploads the bookmarks the cloud lacks: MergeSyncList walks the cloud bookmark pages and the
 * local BookmarkBackup rows in url order, and each local bookmark whose url no cloud bookmark has
 * is sent with BookmarkAPI.add.
 */
package com.mellenia.android.sync.list;

import android.content.Context;

import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;

import java.util.List;

/**
 * The bookmark sync class: the walk of MergeSyncList on the url, where an equal url is the same
 * bookmark and needs no update.
 */
public class BrowserSyncList extends MergeSyncList {

	public BrowserSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new BookmarkBackup("url ASC"), finder);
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

	@Override
	protected boolean textSort() {
		// Urls are text, so the ranges keep their bound in lastTitle and compareKeys uses
		// String.compareTo, which is case-sensitive; the walk relies on both sides arriving in
		// that order.
		return true;
	}

	@Override
	protected Object sortKey(IBackupBean bean) {
		return ((BrowserBookmarkBean) bean).getUrl();
	}

	@Override
	protected void save(IBackupBean bean) {
		BookmarkAPI.add(addCallback(bean), (BrowserBookmarkBean) bean);
	}
}
