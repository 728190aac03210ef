/*
 * Swapping a and b in Long.compare puts the newest first. Equal dates return 0 and keep their
 * order in a stable sort.
 */
package com.mellenia.android.backup.ui.utils.comparator;

import java.util.Comparator;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.ConversationBean;

/**
 * Orders by ConversationBean.getDate(), descending (newest first).
 */
public class ConversationDateComparator implements Comparator<IBackupBean> {
	@Override
	public int compare(IBackupBean a, IBackupBean b) {
		return Long.compare(((ConversationBean) b).getDate(), ((ConversationBean) a).getDate());
	}
}
