/*
 * Puts a face emoticon into an EditText as a bracketed text token. The token is drawn as an image
 * loaded from assets, and it replaces any selected text.
 */
package com.mellenia.android.ui.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.mellenia.android.bitmap.BitmapTool;

import java.io.File;

/**
 * 表情插入
 */
public class FaceUtils {

	/**
	 * Inserts "[name]" (the face file name without extension) at the cursor, drawn as the face
	 * image from assets faceDir/faceName.
	 */
	public static void insertFace(Context context, AssetManager assets, EditText edit, String faceDir, String faceName) {
		Bitmap bitmap = BitmapTool.decodeAssetFile(assets, faceDir + File.separator + faceName);
		int dot = faceName.lastIndexOf('.');
		// E.g. "smile.png" gives "[smile]"; a name with no dot, or whose only dot comes first like
		// ".png", is used whole.
		String token = "[" + (dot > 0 ? faceName.substring(0, dot) : faceName) + "]";
		SpannableString span = new SpannableString(token);
		// When decoding gives null, the token is still inserted as plain text.
		if (bitmap != null) {
			span.setSpan(new ImageSpan(context, bitmap), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// A field with no cursor reports -1, which is clamped to 0 so the token goes at the start;
		// min and max handle a selection made backwards.
		int start = Math.max(edit.getSelectionStart(), 0);
		int end = Math.max(edit.getSelectionEnd(), 0);
		edit.getText().replace(Math.min(start, end), Math.max(start, end), span);
	}
}
