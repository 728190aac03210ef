/*
 * Groups comparators for app lists. ByName sorts by title without regard to case, so "apple" and
 * "Apple" tie and "b" comes after "Apple".
 */
package com.mellenia.android.cloud.api;

import com.mellenia.android.backup.bean.IBackupBean;

import java.util.Comparator;

/**
 * Orders for app lists.
 */
public class AppComparators
{
	/**
	 * By getBTitle(), ignoring case, null as "".
	 */
	public static class ByName implements Comparator<IBackupBean>
	{
		@Override
		public int compare(IBackupBean a, IBackupBean b)
		{
			String x = a.getBTitle() == null ? "" : a.getBTitle();
			String y = b.getBTitle() == null ? "" : b.getBTitle();
			return x.compareToIgnoreCase(y);
		}
	}
}
