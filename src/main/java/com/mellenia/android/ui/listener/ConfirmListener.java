/*
 * Callback run when the user confirms a dialog; DialogActionListener builds on it.
 */
package com.mellenia.android.ui.listener;

/**
 * 对话框确认监听
 */
public interface ConfirmListener {
	public void onConfirm();
}
