package com.mellenia.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.MobileUtils;
import com.mellenia.android.api.bean.ServerInfoBean;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.activity.UserFragActivity;
import com.mellenia.android.ui.view.HeadTitleView;

import java.util.Calendar;

/**
 * “关于”界面
 */
public class AboutFragment extends BaseV4Fragment {
	/**
	 * Static, so one value is shared by every instance; it must be set before setupView runs to
	 * have any effect.
	 */
	public static boolean showDetails = true;
	private HeadTitleView headTitleView = null;

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_mellenia_about"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {

	}

	@Override
	protected void setupView() {
		String versionName = MobileUtils.getVersionName(mContext);
		((TextView) getRView(mView, "about_version")).setText(versionName);

		headTitleView = (HeadTitleView) getRView(mView, "head_title_view");
		headTitleView.setLogo(null, View.GONE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.setButtonRight(null, View.INVISIBLE);
		headTitleView.setListener(mBackListener);

		// 版权公司名称
		TextView tvCompany = (TextView) getRView(mView, "about_company");
		ServerInfoBean serverInfo = BaseApplication.getApplication().getServerInfo();
		// The company text is replaced only when server info has loaded and carries a non-empty
		// name; otherwise the layout's own text stays.
		if (tvCompany != null && serverInfo != null && !TextUtils.isEmpty(serverInfo.getCompany())) {
			tvCompany.setText(serverInfo.getCompany());
		}

		// 版权年份
		TextView tvCopyright = (TextView) getRView(mView, "about_copyright");
		Calendar calendar = Calendar.getInstance();
		// The about_copyright string is used as a format pattern with the year as its single
		// argument, so the current year fills its placeholder each time the view is built.
		tvCopyright.setText(String.format(getString(getResString("about_copyright")), calendar.get(Calendar.YEAR)));

		if(!showDetails){
			tvCompany.setVisibility(View.GONE);
			tvCopyright.setVisibility(View.GONE);
			getRView(mView, "about_author").setVisibility(View.GONE);
		}
	}

	/**
	 * 启动
	 */
	public static void launch(final Activity context) {
		if (context != null) {
			Intent intent = new Intent(context, UserFragActivity.class);
			intent.putExtra("type", 0);
			context.startActivity(intent);
		}
	}
}
