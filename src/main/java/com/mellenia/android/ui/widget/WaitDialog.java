/*
 * Dialog whose content is the dialog_wait layout, looked up by name.
 */
package com.mellenia.android.ui.widget;

import android.content.Context;
import android.os.Bundle;

import com.mellenia.android.base.BaseResDialog;

/**
 * 请求进行中的等待提示
 */
public class WaitDialog extends BaseResDialog {

	public WaitDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so the layout is applied when the dialog is first created for showing.
		setContentView(getResLayout("dialog_wait"));
	}
}
