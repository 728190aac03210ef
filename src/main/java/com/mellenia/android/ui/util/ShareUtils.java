/*
 * Static helpers with no shared state: one turns a view into a JPEG file, one hands image files
 * and text to the system share chooser, and one opens an app's store page.
 */
package com.mellenia.android.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 截图分享及应用市场帮助函数
 */
public class ShareUtils {

	/**
	 * Draws the view into a bitmap and writes it as JPEG to path; true on success.
	 */
	public static boolean captureView(View view, String path) {
		// A view not yet laid out has zero size, and createBitmap would throw on it, so this
		// returns false first.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				// Missing folders are created; if that fails, FileOutputStream throws, which ends
				// in a false result.
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Quality 90 of 100; the result of compress becomes the method's result.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is recycled on every path, so only the written file remains for the
			// caller.
			bitmap.recycle();
			try {
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shares the images and the text through a chooser (ACTION_SEND_MULTIPLE for several images).
	 */
	public static void shareImage(Context context, String text, ArrayList<String> paths) {
		Intent intent;
		// Two or more paths use ACTION_SEND_MULTIPLE with a list of file URIs; one path uses
		// ACTION_SEND with a single stream; null or empty sends text only.
		if (paths != null && paths.size() > 1) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (String path : paths) {
				uris.add(Uri.fromFile(new File(path)));
			}
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			if (paths != null && paths.size() == 1) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths.get(0))));
			}
		}
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, null);
		// NEW_TASK lets a non-Activity context start the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
	
	public static void openMarketDetail(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
