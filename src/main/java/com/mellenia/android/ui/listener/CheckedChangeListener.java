/*
 * Callback that reports a switch's new on or off state.
 */
package com.mellenia.android.ui.listener;

/**
 * 开关状态改变监听
 */
public interface CheckedChangeListener {
	public void onCheckedChanged(boolean isChecked);
}
