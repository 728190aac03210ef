/*
 * Callback for a back or return button press, taking no arguments.
 */
package com.mellenia.android.ui.listener;

/**
 * 返回按钮监听
 */
public interface BackListener {
	public void onClick();
}
