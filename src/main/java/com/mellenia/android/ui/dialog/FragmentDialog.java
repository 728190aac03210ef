/*
 * ConfirmDialog under another name; its OnConfirmListener is passed on as the ConfirmListener the
 * parent takes.
 */
package com.mellenia.android.ui.dialog;

import android.content.Context;

import com.mellenia.android.ui.listener.OnConfirmListener;

/**
 * Another name for ConfirmDialog.
 */
public class FragmentDialog extends ConfirmDialog {

	public FragmentDialog(Context context, OnConfirmListener listener) {
		super(context, listener);
	}
}
