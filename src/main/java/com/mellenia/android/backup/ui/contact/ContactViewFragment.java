/*
 * Shows a contact read-only: the edit text is hidden, the header gets no photo listener, and both
 * actions do nothing.
 */
package com.mellenia.android.backup.ui.contact;

import android.view.View;

/**
 * 纯用来预览的界面。
 */
public class ContactViewFragment extends ContactDetailFragment {
	@Override
	protected void setupView() {
		super.setupView();
		headTitleView.setTextRight(null, View.GONE);
		// 设置联系人名片显示
		headerInfoView.showContact(getActivity(), 1, null, contact);
	}

	@Override
	public void onRightAction() {
		
	}

	@Override
	public void onDeleteAction() {
		
	}
}
