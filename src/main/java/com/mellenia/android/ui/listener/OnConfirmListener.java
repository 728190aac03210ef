package com.mellenia.android.ui.listener;

/**
 * Another name for ConfirmListener.
 */
public interface OnConfirmListener extends ConfirmListener {
}
