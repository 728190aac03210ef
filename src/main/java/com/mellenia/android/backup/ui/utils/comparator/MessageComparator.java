/*
 * Sorts message beans by getDate, oldest first, and each element is cast to MessageBean.
 * Long.compare avoids the overflow that subtracting two longs could cause.
 */
package com.mellenia.android.backup.ui.utils.comparator;

import java.util.Comparator;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;

/**
 * Orders by MessageBean.getDate(), ascending.
 */
public class MessageComparator implements Comparator<IBackupBean> {
	@Override
	public int compare(IBackupBean a, IBackupBean b) {
		return Long.compare(((MessageBean) a).getDate(), ((MessageBean) b).getDate());
	}
}
