/*
 * Pages through the app list stored in the cloud, loaded with CloudAppApi.loadPage and parsed by
 * BackupParser, and lets the user select entries to delete remotely or open one's detail page.
 * Selection lives in the inherited selectedItems map keyed by item id. Deleting runs in steps:
 * after confirmation SelectedIdsTask is queued, the ids that reach onIdsLoaded are sent with
 * CloudAppApi.deleteItems under type 260, and the HTTP listener then either counts the selection
 * as done and queues DeleteSelectedTask, or hides the loader on failure.
 */
package com.mellenia.android.backup.ui.apps;

import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.AppListPage;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudAppApi;
import com.mellenia.android.cloud.parse.backup.BackupParser;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 应用程序还原页面。
 */
public class AppRestorePage extends AppListPage {

	private CommonHttpHandler.HttpResultListener resultListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpSuccess(Object type, Object o, String msg) {
			
			// type is the tag given to CommonHttpHandler; onIdsLoaded uses 260 for deletes.
			int iType = (Integer)type;
			
			switch(iType) {
			// 删除
			case 260:
				
				// The whole current selection is counted as processed on success, and DeleteSelectedTask
				// is then queued.
				deletedCount += selectedItems.size();
				
				MelleniaAPI.runTask(new DeleteSelectedTask());
				
				break;
			}
		}
		
		@Override
		public void onHttpFailed(Object type, Object o, int err, String msg) {
			
			int iType = (Integer)type;
			
			switch(iType) {
			// 删除
			case 260:
				// On failure the loader shown at confirm is hidden and the count refreshed, while
				// the selection is kept as it was.
				messageView.onHideView();
				updateSelectionCount();
				break;
			}
		}
	};
	
	// 控制按钮监听器
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		
		@Override
		public void onClick(int evt) {

			switch(evt) {
			// 选择全部
			case 16:
				
				// 开线程选择全部
				messageView.onShowLoadView();
				
				MelleniaAPI.runTask(new SelectAllTask());
				
				break;
				
			// 清除选择项
			case 32:
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				updateSelectionCount();
				break;
			
			// 删除
			case 128: {
				
				final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						
						messageView.onShowLoadView();
						
						MelleniaAPI.runTask(new SelectedIdsTask());
					}
				});
				confirmDialog.show();
				confirmDialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
			}
				break;
				
			// 详情
			case 2:
				openSelectedDetail();
				break;
			}
		}
	};
	
	/**
	 * 进入页面。
	 */
	@Override
	protected void setupView() {
		super.setupView();
		
		controlView.initView(146, controlListener);
	}
	
	@Override
	public void onSelectContextMenu(int id) {
		
	}

	@Override
	protected void onRefreshPage(int page) {
		
		// Loads the requested page from the cloud, filtered by the current search keyword.
		CloudAppApi.loadPage(createHttpHandler(page), searchKeyword, page);
	}

	@Override
	public List<IBackupBean> parseItems(String value) {
		// BackupParser gets mPage along with the response text.
		return BackupParser.parse(value, mPage);
	}
	
	@Override
	public void onItemClick(int position, IBackupBean item) {
		
		AppsBean bean = (AppsBean)item;
		
		String packageName = bean.getPackages();
		
		// Taps open the market only outside edit mode, and only for apps not installed on the
		// device.
		if(!isEditCheck() && !MobileUtils.checkApkExist(mContext, packageName)) {
			openMarket(bean);
		}
	}

	/**
	 * 删除选择的项目。
	 */
	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
		
		// Type 260 tags this request so resultListener handles its success and failure.
		CloudAppApi.deleteItems(new CommonHttpHandler(mContext, 260, null, resultListener), ids);
	}
	
	/**
	 * 打开选择详情项的详情页。
	 */
	private void openSelectedDetail() {

		// Opens only the first selected entry, matching it by id against the loaded items; if no
		// loaded item has that id, nothing opens.
		Set<Entry<Long, IBackupBean>> allItems = selectedItems.entrySet();
			
		for(Entry<Long, IBackupBean> e : allItems) {
				
			for(IBackupBean sItem : items) {
					
				// 找到指定的项目
				if(e.getKey().longValue() == sItem.getId()) {
					CalllogActions.openDetail(mContext, (AppsBean)sItem);
					break;
				}
			}
				
			break;
		}
	}
}
