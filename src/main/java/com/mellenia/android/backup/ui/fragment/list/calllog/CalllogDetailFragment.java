/*
 * Shows the cloud call-log history for one phone number, with a header of contact details and call
 * statistics, and lets the user delete selected entries. setupData takes the CalllogBean from the
 * arguments and uses its number as searchKeyword, which onRefreshPage sends with each page
 * request. All cloud replies go to httpResultListener, which tells them apart by request code: 257
 * is contact detail, 258 call counts, 259 call times and 260 batch delete. Deleting starts at the
 * confirm dialog, which runs SelectedIdsTask. The ids given to onIdsLoaded are sent to the cloud,
 * and the 260 reply removes the rows on the device, reloads the statistics and sets the activity
 * result.
 */
package com.mellenia.android.backup.ui.fragment.list.calllog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.CallLogSummaryView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudCallLogApi;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.parse.backup.BackupQueryHelper;
import com.mellenia.android.cloud.parse.backup.CallLogParser;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalllogDetailFragment extends BaseBackupListFragment implements ListControlView.Mode{
	private CallLogSummaryView statsView = null;
	
	/**
	 * Every request on this screen uses this entry's number. setupData reads it from the arguments
	 * under "object" and uses it at once, so that argument is required.
	 */
	private CalllogBean callLog = null;
	/**
	 * Starts as the local lookup done in setupView and is replaced when the cloud contact reply
	 * (257) parses to a non-null bean. openFirstSelected passes it to the action menu as it
	 * stands, which may be null.
	 */
	private ContactBean contact = null;
	
	@SuppressLint("UseSparseArrays")
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		
		callLog = (CalllogBean) getArguments().getSerializable("object");
		// searchKeyword holds the number so that paging requests in onRefreshPage fetch only this
		// number's calls.
		searchKeyword = callLog.getNumber();
		showEditHint = false;
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(headTitleListener);
		headTitleView.setButtonRight(getRDraw("ic_more"), View.GONE);
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setTitle(getResString("backup_calllog_detail"));
		
		contact = ContactTypeLabels.getContactByNumber(mContext, callLog.getNumber());
		statsView = new CallLogSummaryView(mContext);
		// The summary view sits above the list rows as a header and is filled in as replies 257,
		// 258 and 259 arrive.
		mListView.addHeaderView(statsView);
		statsView.setContact(callLog.getNumber(), contact);
		controlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
		
		CloudContactApi.getContactDetailByNumber(new CommonHttpHandler(mContext, 
				257, null, httpResultListener), callLog.getNumber());
		loadStats();
	}
	
	@Override
	protected void onRefreshPage(int page) {
		CloudCallLogApi.getCallLogList(newRequestHandler(page), 
				2
				, searchKeyword
				, page);
	}
	
	@Override
	public List<IBackupBean> parseResponse(String jsonString) {
		return CallLogParser.parseCallLogs(jsonString, mPage);
	}
	
	@Override
	public void onItemClick(int position, IBackupBean bean) {
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindCallLogItem(mContext, holder, bean, null);
		updateLoadMoreFooter(holder, position);
		holder.arrowIcon.setVisibility(View.GONE);
	}
	
	@Override
	protected void enterEditMode() {
		super.enterEditMode();
		
		// In edit mode the header's right button shows 'cancel', and onClickRight uses it to leave
		// edit mode.
		headTitleView.setTextRight(getRString("cancel"), View.VISIBLE);
	}
	
	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {CloudCallLogApi.batchDeleteCallLog(new CommonHttpHandler(mContext, 
			260, null, httpResultListener), ids);
	}
	
	private HeadTitleView.OnHeadTitleListener headTitleListener = new HeadTitleView.OnHeadTitleListener(){
		@Override
		public void onClickLeft() {
			if(getActivity() != null) getActivity().finish();
		}

		@Override
		public void onClickTitle() {}

		@Override
		public void onClickRight() {
			headTitleView.setTextRight(null, View.GONE);
			setEditCheck(false);
		}
	};
	
	/**
	 * 编辑、筛选顶部按钮
	 */
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		
		@Override
		public void onClick(int mode) {
			switch (mode) {
			case DELETE: // 删除
				final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						// The load view stays up until the delete reply arrives; onHttpFailed
						// hides it for code 260.
						messageView.onShowLoadView();
						MelleniaAPI.runTask(new SelectedIdsTask());
					}
				});
				confirmDialog.show();
				
				// The message is set after show() and counts selectedItems at the time of the tap.
				confirmDialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
				break;
			case ALL_SELECT: // 全选
				messageView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			case ALL_CANCEL: // 取消全选
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				updateSelectionCount();
				break;
			case SHARE: // 启动其他程序
				openFirstSelected();
				break;
			default:
				break;
			}
		}
	};
	
	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object requestCode, Object requestTag,
				String jsonString) {
			// requestCode is the number given to each CommonHttpHandler, unboxed here to choose
			// how the reply is handled.
			switch ((Integer) requestCode) {
			case 257:
				ContactBean bean = BackupQueryHelper.parseContact(jsonString);
				if(bean != null){
					contact = bean;
					// The header is updated only when parsing yields a contact, so a failed parse
					// keeps the contact found on the device.
					statsView.setContact(callLog.getNumber(), bean);
				}
				break;

			case 258:
				long total = BaseParseAPI.getInteger("total", jsonString);
				long out = BaseParseAPI.getInteger("out", jsonString);
				long in = BaseParseAPI.getInteger("in", jsonString);
				long missed = BaseParseAPI.getInteger("missed", jsonString);
				statsView.setCallCounts(total, out, in, missed);
				statsView.refreshView();
				break;
				
			case 259:
				// total, out and in were declared in case 258 and stay in scope for the whole
				// switch block, so this case assigns them instead of declaring them again. missed
				// is not read for this reply.
				total = BaseParseAPI.getInteger("total", jsonString);
				out = BaseParseAPI.getInteger("out", jsonString);
				in = BaseParseAPI.getInteger("in", jsonString);
				statsView.setCallTimes(total, out, in);
				statsView.refreshView();
				break;
				
			case 260:
				// deletedCount grows across every delete made on this screen. The result intent
				// always carries the running total, not only the latest batch.
				deletedCount += selectedItems.size();
				
				// The counter is increased from selectedItems before DeleteSelectedTask is
				// started.
				MelleniaAPI.runTask(new DeleteSelectedTask());
				// Statistics are fetched again so the header reflects the removed calls.
				loadStats();
				
				Intent intent = new Intent();
				intent.putExtra("number", callLog.getNumber());
				intent.putExtra("delete_count", deletedCount);
				// The result is set only while the fragment is attached to an activity.
				if(getActivity() != null)
					getActivity().setResult(Activity.RESULT_OK, intent);
				break;
			default:
				break;
			}
		}

		@Override
		public void onHttpFailed(Object requestCode, Object requestTag,
				int errorCode, String response) {
			switch ((Integer) requestCode) {
			case 260:
				// Only a failed delete is handled, by removing the load view shown at confirm;
				// other failed requests leave the screen as it was.
				messageView.onHideView();
				break;
			default:
				break;
			}
		}
	};
	
	private void openFirstSelected(){
		Iterator<Map.Entry<Long, IBackupBean>> iterator = selectedItems.entrySet().iterator();
		if(iterator.hasNext()){
			Map.Entry<Long, IBackupBean> entry = iterator.next();
			// The first selected id is matched against the loaded items to find its bean. If no
			// loaded item has that id, no menu is shown.
			for(IBackupBean bean : items){
				if(entry.getKey().longValue() == bean.getId()){
					CalllogActions.showActionMenu(mContext, contact, (CalllogBean) bean);
					break;
				}
			}
		}
	}
	
	private void loadStats(){
		// Both statistics requests need a number. They are sent from setupView and again after
		// each successful delete.
		if(callLog != null && !TextUtils.isEmpty(callLog.getNumber())){
			CloudCallLogApi.getCallStatistics(new CommonHttpHandler(mContext, 
					258, null, httpResultListener), callLog.getNumber());
			CloudCallLogApi.getCallStatisticsSummary(new CommonHttpHandler(mContext, 
					259, null, httpResultListener), callLog.getNumber());
		}
	}
	
}
