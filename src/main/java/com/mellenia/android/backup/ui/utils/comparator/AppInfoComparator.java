/*
 * Sorts installed app info by packageName in plain String.compareTo order, which is
 * case-sensitive.
 */
package com.mellenia.android.backup.ui.utils.comparator;

import java.util.Comparator;

import android.content.pm.ApplicationInfo;

/**
 * Orders installed apps by package name.
 */
public class AppInfoComparator implements Comparator<ApplicationInfo> {
	@Override
	public int compare(ApplicationInfo a, ApplicationInfo b) {
		return a.packageName.compareTo(b.packageName);
	}
}
