/*
 * Draws like a normal ImageView except when its drawable is a BitmapDrawable whose bitmap has been
 * recycled. In that case onDraw draws nothing, because drawing a recycled bitmap makes the Canvas
 * throw.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that skips drawing a bitmap that has already been recycled.
 */
public class HImageView extends ImageView {

	public HImageView(Context context) {
		super(context);
	}
	
	public HImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// A null bitmap still goes on to super.onDraw; only a recycled one is skipped.
			if (bitmap != null && bitmap.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
