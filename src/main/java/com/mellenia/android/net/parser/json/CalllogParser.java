/*
 * Gives the call log page a parser name that forwards to the cloud call log parser.
 */
package com.mellenia.android.net.parser.json;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.cloud.parse.backup.CallLogParser;

import java.util.List;

/**
 * The call log list page's name for the cloud call log page parser.
 */
public class CalllogParser {

	public static List<IBackupBean> parseList(final String pageString, final PageNumberBean pageNum) {
		// Passes both arguments through and returns CallLogParser's list unchanged.
		return CallLogParser.parseCallLogs(pageString, pageNum);
	}
}
