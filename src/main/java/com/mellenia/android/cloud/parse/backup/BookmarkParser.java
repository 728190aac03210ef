/*
 * Both page parsers go through BackupParser.parsePage and differ only in the bean their item
 * reader fills, so they share its null, page number and partial-list rules.
 */
package com.mellenia.android.cloud.parse.backup;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of the cloud bookmark and browser search pages.
 */
public class BookmarkParser {

	public static List<IBackupBean> parseList(final String pageString, final PageNumberBean pageNum) {
		return BackupParser.parsePage(pageString, pageNum, new BackupParser.ItemReader() {
			@Override
			public IBackupBean read(JSONObject obj) throws JSONException {
				// Each item is filled by the bookmark bean's own toBean and then given its id; a
				// missing id ends the page at that item.
				return BackupParser.readBean(new BrowserBookmarkBean(), obj);
			}
		});
	}

	public static List<IBackupBean> parseSearchList(final String pageString, final PageNumberBean pageNum) {
		return BackupParser.parsePage(pageString, pageNum, new BackupParser.ItemReader() {
			@Override
			public IBackupBean read(JSONObject obj) throws JSONException {
				// Search items take the same path with a search bean, so any field rule lives in
				// that bean's toBean.
				return BackupParser.readBean(new BrowserSearchBean(), obj);
			}
		});
	}
}
