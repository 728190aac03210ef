package com.mellenia.android.ui.toast;

/**
 * Another name for com.mellenia.android.ui.util.ToastUtil.
 */
public class ToastUtil extends com.mellenia.android.ui.util.ToastUtil {
}
