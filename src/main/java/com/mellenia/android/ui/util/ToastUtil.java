/*
 * Shows a toast from text or from a string resource; the showToast overloads only forward to show.
 */
package com.mellenia.android.ui.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示. duration is a Toast length (0 = short).
 */
public class ToastUtil {

	/**
	 * Protected so the alias class in another package can extend it.
	 */
	protected ToastUtil() {
	}
	
	public static void show(Context context, String text, int duration) {
		// duration goes straight to Toast, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(context, text, duration).show();
	}
	
	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
	
	public static void showToast(Context context, String text, int duration) {
		show(context, text, duration);
	}
	
	public static void showToast(Context context, int resId, int duration) {
		show(context, resId, duration);
	}
}
