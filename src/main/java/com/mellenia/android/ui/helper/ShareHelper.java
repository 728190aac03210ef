package com.mellenia.android.ui.helper;

/**
 * Another name for com.mellenia.android.ui.util.ShareHelper.
 */
public class ShareHelper extends com.mellenia.android.ui.util.ShareHelper {
}
