// Stand-in for the maker's base library (com.android.common): bitmap helpers.
package com.android.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

	/**
	 * Draws the drawable into a new ARGB_8888 bitmap of its intrinsic size. The result is never the
	 * drawable's own bitmap, so recycling it leaves the drawable usable.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
		if (null == bitmap) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, bos);
		if (recycle) {
			bitmap.recycle();
		}
		return bos.toByteArray();
	}
}
