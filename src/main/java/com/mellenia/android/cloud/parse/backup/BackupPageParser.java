/*
 * Delegates to BackupParser.parse, so market pages get the app item reader and the same null and
 * partial-list rules.
 */
package com.mellenia.android.cloud.parse.backup;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.backup.bean.IBackupBean;

import java.util.List;

/**
 * The market app pages: the same envelope and items as the cloud app list.
 */
public class BackupPageParser {

	public static List<IBackupBean> parseBackupPage(final String pageString, final PageNumberBean pageNum) {
		return BackupParser.parse(pageString, pageNum);
	}
}
