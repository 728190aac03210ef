/*
 * Delegates to CallLogParser.parseCallLog, so a statistic row gets the same null rules and
 * total_count handling as any single call log.
 */
package com.mellenia.android.cloud.parse.backup;

import com.mellenia.android.backup.bean.CalllogBean;

/**
 * The call statistic rows (call_max, call_last, max_in, max_out) as call logs.
 */
public class BackupCallLogParser {

	public static CalllogBean parseCallLog(final String beanString) {
		return CallLogParser.parseCallLog(beanString);
	}
}
