/*
 * Shows how many items of each backed-up kind are stored in the cloud: contacts, call log,
 * messages, events, bookmarks, alarms and apps, one label/value row each. setupView binds the rows
 * and fills them with labels and empty values. It then shows the loading view and requests the
 * counts. On success the reply is parsed into countBean and the rows are refilled; on failure the
 * network error view is shown instead.
 */
package com.mellenia.android.user.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.CloudAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.parse.CloudParseAPI;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextRightContentView;
import com.mellenia.android.ui.view.LoadingMessageView;

/**
 * 显示云端各项数据的数量
 * 
 */
public class CloudCountFragment extends BaseV4Fragment implements MelleniaAPIUtils.Defs
{
	
	/**
	 * Sent with the request and returned as the id in httpListener's callbacks.
	 */
	private final static int API_GET_CLOUD_COUNT = 0x0101;

	//视图
	private HeadTitleView headTitleView = null;
	private LoadingMessageView loadMsgView = null;
	private ItemLeftTextRightContentView contactItem = null;
	private ItemLeftTextRightContentView calllogItem = null;
	private ItemLeftTextRightContentView messageItem = null;
	private ItemLeftTextRightContentView calendarItem = null;
	private ItemLeftTextRightContentView browserItem = null;
	private ItemLeftTextRightContentView alarmItem = null;
	private ItemLeftTextRightContentView appItem = null;
	
	//数据
	private CloudCountBean countBean = null;

	public CloudCountFragment()
	{
		
	}
	
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Passes false for attaching because the fragment returns the view for its container to
		// add.
		return inflater.inflate(getResLayout("activity_admin_backup_cloud_count"), container, false);
	}

	@Override
	protected void setupData(Bundle savedInstanceState)
	{
		
	}
	
	private ItemLeftTextRightContentView findItemView(String name)
	{
		// A view under the given name that is not an ItemLeftTextRightContentView makes this cast
		// throw ClassCastException.
		return (ItemLeftTextRightContentView)getRView(mView, name);
	}

	@Override
	protected void setupView()
	{
		headTitleView = (HeadTitleView)getRView(mView, "head_title_view");
		loadMsgView   = (LoadingMessageView)getRView(mView, "load_msg_view");
		contactItem   = findItemView("sl_contact");
		calllogItem   = findItemView("sl_calllog");
		messageItem   = findItemView("sl_message");
		calendarItem  = findItemView("sl_calendar");
	    browserItem   = findItemView("sl_browser");
	    alarmItem     = findItemView("sl_alarm");
	    appItem       = findItemView("sl_app");

		// The title bar in this layout is hidden.
		headTitleView.setVisibility(View.GONE);
		
		// The first fill runs with countBean still null, so each row shows its label and an empty
		// value while the request is pending.
		refreshCounts();
		
		// 请求云端数量
        loadMsgView.onShowLoadView();
		CloudAPI.getCloudCount(new CommonHttpHandler(mContext, false, API_GET_CLOUD_COUNT, null, httpListener));

	}
	
	private void refreshCounts()
	{
		// Each value is the count as text, or "" when there are no counts; for example, a contact
		// count of 12 shows "12".
		contactItem.setText(getRString("admin_contact"),  countBean != null ? String.valueOf(countBean.getContact())  : "");
		calllogItem.setText(getRString("admin_calllog"),  countBean != null ? String.valueOf(countBean.getCalllog())  : "");
		messageItem.setText(getRString("admin_message"),  countBean != null ? String.valueOf(countBean.getMessage())  : "");
		calendarItem.setText(getRString("admin_event"),  countBean != null ? String.valueOf(countBean.getEvent()) : "");
		// The browser row shows the bookmark count.
		browserItem.setText(getRString("admin_browser"),  countBean != null ? String.valueOf(countBean.getBookmark())  : "");
		alarmItem.setText(getRString("admin_alarm"),  countBean != null ? String.valueOf(countBean.getAlarm()) : "");
		appItem.setText(getRString("admin_app"),  countBean != null ? String.valueOf(countBean.getApps())  : "");
	}
	
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener()
	{

		// Only one request id is handled, so the switch has a single case.
		@SuppressWarnings("incomplete-switch")
		@Override
		public void onHttpSuccess(Object id, Object data, String result)
		{
			switch((Integer)id)
			{
			case API_GET_CLOUD_COUNT:
				// The loading view is hidden on success. On failure onHttpFailed shows the error
				// and the values stay empty.
				loadMsgView.onHideView();
				countBean = CloudParseAPI.getCount(result);
				// refreshCounts checks countBean for null, so a reply that parses to null returns
				// the rows to empty values.
				refreshCounts();
				break;
			}
		}

		@Override
		public void onHttpFailed(Object id, Object data, int code, String errorMsg)
		{
			// Every request id is handled the same way; this fragment sends only the one count
			// request.
			loadMsgView.onShowNetErrorMsgView();
		}
		
	};

}
