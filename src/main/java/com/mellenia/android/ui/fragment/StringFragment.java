/*
 * Displays one string under a header. setupData reads the string from the "object" argument. The
 * header is titled with app_name, and its left button runs mBackListener. A missing argument or
 * value shows empty text.
 */
package com.mellenia.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadTitleView;

/**
 * 文字页: shows the "object" argument as scrollable text under a header with back.
 */
public class StringFragment extends BaseV4Fragment {

	private HeadTitleView headTitleView = null;
	/**
	 * Read once in setupData, before setupView uses it.
	 */
	private String content = null;
	
	public StringFragment() {
		super();
	}
	
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("fragment_string"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// No arguments, or no "object" entry, leaves content null.
		content = args != null ? args.getString("object") : null;
	}

	@Override
	protected void setupView() {
		headTitleView = (HeadTitleView) getRView(mView, "head_title_view");
		headTitleView.setTitle(getRString("app_name"));
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.setListener(mBackListener);
		
		((TextView) getRView(mView, "tv_content")).setText(content != null ? content : "");
	}
}
