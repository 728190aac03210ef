/*
 * Sorts call log beans by date, oldest first; each element is cast to CalllogBean, so the list
 * must hold only those.
 */
package com.mellenia.android.backup.ui.utils.comparator;

import java.util.Comparator;

import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.CalllogBean;

/**
 * Orders by CalllogBean.getDate(), ascending.
 */
public class CalllogComparator implements Comparator<IBackupBean> {
	@Override
	public int compare(IBackupBean a, IBackupBean b) {
		return Long.compare(((CalllogBean) a).getDate(), ((CalllogBean) b).getDate());
	}
}
