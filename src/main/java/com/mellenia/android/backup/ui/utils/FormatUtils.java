/*
 * Format helpers for backup files and dialogs: the file extension for a numeric format type, and
 * the localized delete-confirmation text for a number of items.
 */
package com.mellenia.android.backup.ui.utils;

import android.content.Context;

import com.android.common.MRes;

public class FormatUtils {
	/**
	 * Type 1 gives ".xml" and type 2 gives ".html". Every other value, including 0 as used for the
	 * local backup file, gives ".json".
	 */
	public static String getFileExtension(int type) {
		String extension = ".json";

		switch (type) {
		case 1:
			extension = ".xml";
			break;

		case 2:
			extension = ".html";
			break;

		default:
			break;
		}

		return extension;
	}

	public static String getDeleteConfirmText(Context context, int count) {
		String text = "";

		// A negative count returns "". Above 1 uses the formatted plural text; 0 or 1 uses the
		// single text.
		if (context == null || count < 0) {
			return text;
		}

		StringBuffer sb = new StringBuffer();

		if (count > 1) {
			String confirm = MRes.getResString(context, "confirm_delete_data_format");
			// The resource is used as a String.format pattern with count as its only argument.
			sb.append(String.format(confirm, count));
		} else {
			sb.append(MRes.getResString(context, "confirm_delete_data"));
		}

		text = sb.toString();

		return text;
	}
}
