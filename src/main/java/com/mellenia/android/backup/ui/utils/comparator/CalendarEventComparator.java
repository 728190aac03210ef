/*
 * Sorts calendar event beans by start time, earliest first; each element is cast to
 * CalendarEventBean, so the list must hold only those.
 */
package com.mellenia.android.backup.ui.utils.comparator;

import java.util.Comparator;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.CalendarEventBean;

/**
 * Orders by CalendarEventBean.getDtstart(), ascending.
 */
public class CalendarEventComparator implements Comparator<IBackupBean> {
	@Override
	public int compare(IBackupBean a, IBackupBean b) {
		return Long.compare(((CalendarEventBean) a).getDtstart(), ((CalendarEventBean) b).getDtstart());
	}
}
