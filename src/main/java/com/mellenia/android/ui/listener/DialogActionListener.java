/*
 * Abstract only to force subclassing; every callback, the inherited onConfirm included, does
 * nothing until overridden.
 */
package com.mellenia.android.ui.listener;

/**
 * 对话框按钮监听, 子类只覆盖需要的按钮.
 * OK calls onConfirm and onRightClick; the extra button calls onLeftClick, onNeutral and onSecondary.
 */
public abstract class DialogActionListener implements ConfirmListener {

	@Override
	public void onConfirm() {
	}
	
	public void onLeftClick() {
	}
	
	public void onRightClick() {
	}
	
	public void onNeutral() {
	}
	
	public void onSecondary() {
	}
}
