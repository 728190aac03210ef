/*
 * Callback that receives the comment once it has been made.
 */
package com.mellenia.android.ui.listener;

import com.mellenia.android.api.bean.UserCommentBean;

/**
 * 评论完成监听
 */
public interface OnCommentListener {
	public void onComment(UserCommentBean comment);
}
