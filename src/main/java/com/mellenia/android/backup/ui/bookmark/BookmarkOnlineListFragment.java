/*
 * Pages through bookmarks stored on the server. onRefreshPage queries BookmarkAPI with the search
 * keyword and page number, and parseResponse turns each reply into beans. bindItemView draws the
 * rows, loading favicons through BitmapCache and HttpFileCacheWork. The control bar can select
 * all, clear the selection, open the first selected item or delete. Delete asks for confirmation
 * and runs SelectedIdsTask. onIdsLoaded then sends the ids in one deleteList request with action
 * 260. On success, deletedCount grows and DeleteSelectedTask runs; on failure, the count is
 * refreshed and the loading view hidden.
 */
package com.mellenia.android.backup.ui.bookmark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cloud.api.BookmarkAPI;
import com.mellenia.android.cloud.parse.backup.BookmarkParser;
import com.mellenia.android.httpfile.HttpFileCacheParam;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.httpfile.HttpFileDownProgress;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 网络上的书签列表类。
 */
public class BookmarkOnlineListFragment extends BaseBackupListFragment {

	/**
	 * Favicon图片异步加载回调接口。
	 */
	private static HttpFileCacheWork.DownFileCallBack iconLoadCallback = new HttpFileCacheWork.DownFileCallBack() {

		@Override
		public void onSuccess(HttpFileCacheParam param) {
			ImageView fixIcon = (ImageView) param.getParam2();
			// 从缓存中读取图片
			Bitmap iconBitmap = BitmapCache.Instance().get(param.getUrl());
			// The bitmap is read back from BitmapCache. If the cache no longer holds it, or it was
			// recycled, the row keeps its default icon.
			if (fixIcon != null && iconBitmap != null && !iconBitmap.isRecycled()) {
				// bindItemView clears or resets the tag on every bind, so a download for a row
				// since rebound to another bookmark fails this match and is dropped.
				if (param.getUrl().equals(fixIcon.getTag())) {
					fixIcon.setImageBitmap(iconBitmap);
				}
			}
		}

		@Override
		public void onFailed(HttpFileCacheParam param) {
		}

		@Override
		public void onDownload(HttpFileDownProgress progress) {
		}
	};
    
    @Override
    protected void setupView() {
    	super.setupView();
    	// The three flags are ORed into one mask naming the buttons to show; controlListener
    	// receives the clicked button's id.
    	controlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
    }

	@Override
	protected void onRefreshPage(int page) {
		// newRequestHandler receives the page number, and parseResponse later passes mPage to
		// BookmarkParser.parseList.
		BookmarkAPI.query(newRequestHandler(page), searchKeyword, page);
	}
	
	/**
	 * 解析返回的响应文档。
	 * @param response 返回者
	 * @return 解析的数据
	 */
	@Override
	public List<IBackupBean> parseResponse(String response) {
		
		return BookmarkParser.parseList(response, mPage);
	}

	@Override
	public void onItemClick(int position, IBackupBean data) {
		// In edit mode a tap does not open the detail screen. This list passes 1 as the first
		// argument, where the device and backup lists pass 0 and 2.
		if (!isEditCheck()) {		
			BackupDetailFragActivity.startForResult(getActivity(), 1, 5, data, 1026);
		}
	}
	
	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean data) {
		BaseBackupItemView.bindBookmarkItem(mContext, holder, data, searchKeyword, false);
		holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
		updateLoadMoreFooter(holder, position);
		
		// The cast expects parseResponse to have filled items only with BrowserBookmarkBean.
		BrowserBookmarkBean bean = (BrowserBookmarkBean) data;
		
		// The icon comes from the favicon URL first, then the embedded favicon bytes, then the
		// default drawable. A reused row drops its earlier URL tag, so a late download of the
		// previous item's icon is ignored.
		holder.fixIcon.setTag(null);
		if (!TextUtils.isEmpty(bean.getFaviconUrl())) {
			String iconUrl = BaseHttpAPI.getFileUrl(bean.getFaviconUrl());
			// 从缓存中读取图片
			Bitmap iconBitmap = BitmapCache.Instance().get(iconUrl);
			
			if (iconBitmap != null && !iconBitmap.isRecycled()) {
				holder.fixIcon.setImageBitmap(iconBitmap);
			} else {
				// 缓存中没有图片则去网站上载入。
				holder.fixIcon.setTag(iconUrl);
				holder.fixIcon.setImageResource(getResDraw("ic_browser_bookmark"));
				HttpFileCacheParam objParam = new HttpFileCacheParam(iconLoadCallback, iconUrl, null, holder.fixIcon);
				HttpFileCacheWork.Instance().offer(objParam, false);
			}
		} else if (bean.getFavicon() != null && bean.getFavicon().length > 0) {
			// The bytes are decoded again on each bind of the row, since nothing here keeps the
			// result.
			Bitmap bm = BitmapFactory.decodeByteArray(bean.getFavicon(), 0, bean.getFavicon().length);
			holder.fixIcon.setImageBitmap(bm);
		} else {
			holder.fixIcon.setImageResource(getResDraw("ic_browser_bookmark"));
		}
	}

	@Override
	public void onSelectContextMenu(int index) {
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
    	// Action 260 is the code httpResultListener switches on. The data argument is null, and
    	// the listener reads only the action.
    	BookmarkAPI.deleteList(new CommonHttpHandler(mContext, 260, null, httpResultListener), ids);
	}

	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		
		@Override
		public void onHttpFailed(Object action, Object data, int statusCode, String response) {
			// The action is unboxed to int, so it must be a non-null Integer.
			switch ((Integer)action) {
			case 260: {
				// On failure the selection is kept: the count is refreshed and the loading view
				// shown by DELETE is hidden.
				updateSelectionCount();
				
				messageView.onHideView();
				
				break;
			}
			default:
				break;
			}
		}
		
		@Override
		public void onHttpSuccess(Object action, Object data, String response) {	
			
			switch ((Integer)action) {
			case 260: {
				// deletedCount grows by the selection size at the moment the reply arrives, before
				// DeleteSelectedTask runs; with 3 selected it rises by 3.
				deletedCount += selectedItems.size();
				
				MelleniaAPI.runTask(new DeleteSelectedTask());
				break;
			}
			default:
				break;
			}
		}
	};
	
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		
		@Override
		public void onClick(int viewID) {
			switch (viewID) {
			case ALL_SELECT:
				// The loading view is shown before SelectAllTask is handed to MelleniaAPI.runTask.
				messageView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			case ALL_CANCEL:
				// Empties selectedItems, redraws the rows and then refreshes the selection count.
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				updateSelectionCount();
				
				break;
			case DELETE:
				
				ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						// The failure branch of httpResultListener hides this loading view again.
						messageView.onShowLoadView();
						MelleniaAPI.runTask(new SelectedIdsTask());
					}
				});
				dialog.show();
				// The count in the message is read from selectedItems just after the dialog is
				// shown.
				dialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
				break;
			case SHARE:
				openFirstSelected();
				break;
			default:
				break;
			}
		}
	};
	
	// 只处理第一个选中项
	private void openFirstSelected() {
		// selectedItems maps ids to beans, and only its first entry in iteration order is used.
		// With several selected, the map's order decides which bookmark opens.
		Iterator<Map.Entry<Long, IBackupBean>> entries = selectedItems.entrySet().iterator();
		
		if (entries.hasNext()) {
			Map.Entry<Long, IBackupBean> entry = entries.next();
			
			Iterator<IBackupBean> iterator = items.iterator();
			
			while (iterator.hasNext()) {
				IBackupBean item = iterator.next();
				
				// Looks up the bean in items whose id equals the first selected key and hands it
				// to CalllogActions.open. If no item matches, nothing happens.
				if (entry.getKey() == item.getId()) {
					BrowserBookmarkBean bookmark = (BrowserBookmarkBean) item;
					
					CalllogActions.open(mContext, bookmark);
					
					return;
				}
			}
		}
	}
}
