/*
 * Read-only detail screen: it hides the right title button that the base setupView shows, and its
 * showMoreMenu does nothing.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.view.View;

/**
 * 书签详细Fragment类
 */
public class BookmarkDetailReadOnlyFragment extends BookmarkDetailFragment {

	@Override
	protected void setupView() {
		super.setupView();
		headTitleView.setButtonRight(null, View.GONE);
	}

	/**
	 * 当点击右侧菜单按钮之后执行的动作，这个方法根据不同情况，在具体的实现Fragment中实现。
	 */
	@Override
	public void showMoreMenu() {

	}
}
