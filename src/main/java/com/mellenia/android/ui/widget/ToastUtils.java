package com.mellenia.android.ui.widget;

/**
 * Another name for com.mellenia.android.ui.util.ToastUtil.
 */
public class ToastUtils extends com.mellenia.android.ui.util.ToastUtil {
}
