/*
 * Shows a paged list of devices, filtered to one date when a DateCountBean arrives in the fragment
 * arguments under "object", or across all dates when it does not. setupData creates the list and
 * reads that date, and setupView wires the views and, if a user is logged in, asks for the current
 * page through onRefreshPage. onRefreshPage sends the date and page as request type 257.
 * httpListener then fills deviceList, updates the per-page count view and sets the pull mode. Each
 * row shows app name, version, update time and manufacturer with model, and the login round trip
 * goes through requireLogin and onActivityResult with code 1025.
 */
package com.mellenia.android.user.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.UserDeviceAPI;
import com.mellenia.android.api.bean.DateCountBean;
import com.mellenia.android.api.bean.UserDeviceBean;
import com.mellenia.android.api.parse.UserDeviceParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseV4PageFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.http.util.DateUtils;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.LoadingMessageView;
import com.mellenia.android.ui.view.PullRefreshCountView;
import com.mellenia.android.ui.view.SearchHeaderView;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Descrip 同一天下的设备列表
 *
 */
public class DeviceListFragment extends BaseV4PageFragment implements MelleniaAPIUtils.Defs {

	// update View
	private HeadTitleView		headView		= null;
	private SearchHeaderView	searchHeader	= null;
	private LoadingMessageView	loadingView		= null;
	private PullRefreshCountView pullCountView = null;
	private DeviceAdapter		adapter			= null;
	private List<UserDeviceBean> deviceList		= null;
	// 所选日期，为空时显示全部
	private DateCountBean		dateCount		= null;

	/**
	 * 加载信息监听
	 */
	private LoadingMessageView.OnClickListener loadMsgListener = new LoadingMessageView.OnClickListener() {
		@Override
		public void onLogin() {
			// 登录请求
			requireLogin(1025);
		}
		
		@Override
		public void onClick() {
			// Rows already loaded mean the next page is asked for; an empty list retries the
			// current page. Example: page 1 with rows requests page 2.
			int page = 
				deviceList.size() > 0 ?
					mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
			// 刷新数据
			onRefreshPage(page);
		}
	};

	/**
	 * @Descrip 结果监听
	 */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestType, Object requestArgs,
				String result) {
			switch ((Integer) requestType) {
			case 257:
				// The parser receives mPage, and the page checks further down read it after this
				// call.
				List<UserDeviceBean> devices = UserDeviceParseAPI.getDeviceList(result, mPage);
				if (devices != null) {
					// Page 1 or lower replaces the rows; any later page is appended after them.
					if (mPage.getCurrentPage() <= 1) {
						deviceList.clear();
					}
					deviceList.addAll(devices);
					adapter.notifyDataSetChanged();
					// 刷新数量显示
					pullCountView.showCount(devices.size());
				}
				// 关闭加载信息
				loadingView.onHideView();
				mListView.setVisibility(View.VISIBLE);
				// No rows after this reply hides the list and shows the no-data message.
				if (deviceList == null || deviceList.size() <= 0) {
					mListView.setVisibility(View.INVISIBLE);
					loadingView.onShowNotDataMsgView();
				}
				// Pulling for more stays on only while the current page is below the total page
				// count.
				if (mPage.getCurrentPage() >= mPage.getTotalPage()) {
					mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					mPRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object requestType, Object requestArgs,
				int responseCode, String result) {
			switch ((Integer) requestType) {
			// Only list failures are handled; with no logged-in user a login prompt appears,
			// otherwise a network error with the list hidden.
			case 257:
				// 获取数据失败，检查是否登录
				if (BaseApplication.getApplication().getUserInfo() == null) {
					loadingView.onCheckNoLoginMsgView();
				} else {
					loadingView.onShowNetErrorMsgView();
					mListView.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * 元素对象
	 */
	protected class DeviceAdapter extends BaseAdapter {

		public UserDeviceBean getDevice(int position) {
			return deviceList.get(position);
		}
		
		@Override
		public int getCount() {
			// The null guard returns 0 if the adapter is asked before setupData creates the list.
			return 
				deviceList != null ? deviceList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getDevice(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates "list_item_normal" once and keeps its child views in a ViewHolder
			// stored as the row's tag; recycled rows read the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = getRLayout("list_item_normal");
				holder.icon        = (ImageView) getRView(convertView, "iv_icon");
				holder.title       = (TextView)  getRView(convertView, "tv_line1");
				holder.subtitle    = (TextView)  getRView(convertView, "tv_line1s");
				holder.detail      = (TextView)  getRView(convertView, "tv_line2");
				holder.rightText   = (TextView)  getRView(convertView, "tv_right");
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView
						.getTag();
			}

			UserDeviceBean device = deviceList.get(position);
			// With a date filter every row shares that date, so only hours, minutes and seconds
			// are shown; without one the full date and time are shown.
			String dateStr = 
				dateCount != null ? 
						DateUtils.getStringByFormat(device.update_date, 
													DateUtils.dateFormatHMS) :
						DateUtils.getStringByFormat(device.update_date, 
													DateUtils.dateFormatYMDHMS);
			// Example: manufacturer "A" and model "B" give "A(B)", shown after the time and a
			// separator on the detail line.
			String modelStr = device.manufacturer + "(" + device.model + ")";
			holder.title     .setText(device.app_name);
			holder.subtitle  .setText(device.app_version);
			holder.detail    .setText(dateStr + "  |  " + modelStr);
			
			// Visibility is set on every bind, so a recycled row never keeps the settings it had
			// for another row.
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			holder.rightText.setVisibility(View.GONE);
			holder.detail.setSingleLine();
			
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView  title;
			TextView  subtitle;
			TextView  detail;
			TextView  rightText;
		}
	}

	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getResLayout("activity_listview"), container, false);
	}
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		deviceList = new ArrayList<UserDeviceBean>();
		
		Bundle data = getArguments();
		// getArguments must not be null here; a missing "object" key leaves dateCount null, which
		// means all dates.
		dateCount = (DateCountBean) data.getSerializable("object");
	}

	@Override
	protected void setupView() {
		headView      = (HeadTitleView)     getRView(mView, "head_title_view");
		searchHeader  = (SearchHeaderView)  getRView(mView, "sv_search");
		loadingView   = (LoadingMessageView)getRView(mView, "load_msg_view");
		pullCountView = (PullRefreshCountView)getRView(mView, "pull_count_view"); 

		// 隐藏标题
		headView.setVisibility(View.GONE);
		searchHeader.setVisibility(View.GONE);

		adapter = new DeviceAdapter();
		mPRListView.setAdapter(adapter);
		mListView.setSelector(getRDraw("list_item_press"));
		mListView.setDivider(getRDraw("ic_devider_level"));
		
		loadingView.setMsgListener(loadMsgListener);
		
		// 屏蔽列表刷新
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// While logged out no request is sent; logging in through the loading view's prompt leads
		// to onActivityResult, which sends it.
		if (BaseApplication.getApplication().getUserInfo() != null) {
			// 刷新第一页
			onRefreshPage(mPage.getCurrentPage());

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// 登录返回
		case 1025:
			if (BaseApplication.getApplication().getUserInfo() == null) {
				loadingView.onCheckNoLoginMsgView();
				mListView.setVisibility(View.INVISIBLE);
			} else {
				// Only a successful login result reloads; the page rule matches the one in the
				// loading view's onClick.
				if (resultCode == android.app.Activity.RESULT_OK) {
					int page = 
						deviceList.size() > 0 ?
								mPage.getCurrentPage() + 1 : mPage.getCurrentPage();
					// 重新获取数据
					onRefreshPage(page);
				}
			}
			break;
		}
	}

	@Override
	protected void onRefreshPage(int refreshPage) {
		// 打开加载提示信息
		loadingView.onShowLoadView();
		
		// A null dateCount sends -1 to DateUtils, and whatever string it returns for that is what
		// the API receives as the date.
		String dateStr = DateUtils.getStringByFormat(null == dateCount ? -1 : dateCount.date, DateUtils.dateFormatYMD);
		// 获取数据
		UserDeviceAPI.getDeviceList(new CommonHttpHandler(mContext, false, 
										 	  257, refreshPage, 
										 	  httpListener), dateStr, refreshPage);
	}
	
	/**
	 * 发送登录请求
	 */
	private void requireLogin(int what) {
		// Opens the login screen only when no user is logged in; the request code comes back in
		// onActivityResult.
		if (BaseApplication.getApplication().getUserInfo() == null) {
			// 跳转到登录界面
			Intent loginIntent = new Intent(mContext, UserLoginActivity.class);
			startActivityForResult(loginIntent, what);
		}
	}
	
}
