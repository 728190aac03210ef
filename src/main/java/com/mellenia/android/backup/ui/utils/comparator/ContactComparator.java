/*
 * Compares titles by UTF-16 code unit, case-sensitive, so "Zoe" sorts before "adam". Null and
 * empty titles tie with each other and come first.
 */
package com.mellenia.android.backup.ui.utils.comparator;

import java.util.Comparator;

import com.mellenia.android.backup.bean.IBackupBean;

/**
 * Orders by getBTitle() with String.compareTo, null as "", like the "display_name ASC" cursor that
 * RestoreTask merges against.
 */
public class ContactComparator implements Comparator<IBackupBean> {
	@Override
	public int compare(IBackupBean a, IBackupBean b) {
		String x = a.getBTitle() == null ? "" : a.getBTitle();
		String y = b.getBTitle() == null ? "" : b.getBTitle();
		return x.compareTo(y);
	}
}
