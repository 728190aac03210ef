/*
 * Shows a web page for an advertisement entry. setupContentView creates an HWebView that serves as
 * the whole view, and setupView loads the URL from the 'object' argument or closes the hosting
 * activity when none was given. start opens UserFragActivity with type 1 and the entry.
 */
package com.mellenia.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.bean.AdvCurrentBean;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.activity.UserFragActivity;
import com.mellenia.android.ui.view.HWebView;

/**
 * 显示网页
 */
public class WebFragment extends BaseV4Fragment {
	private AdvCurrentBean advBean = null;
	private HWebView webView = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new HWebView(mContext);
		return webView;
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		advBean = (AdvCurrentBean)getArguments().getSerializable("object");
		// Without an entry there is no URL to load, so the activity is finished instead.
		if (advBean != null) {
			webView.loadUrl(advBean.getAdvUrl());
		} else {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * 启动网页界面
	 */
	public static void start(final Context context, final AdvCurrentBean advBean) {
		if (context != null && advBean != null) {
			Intent intent = new Intent(context, UserFragActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("object", advBean);
			// FLAG_ACTIVITY_NEW_TASK lets start be called from a non-Activity context, such as an
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
