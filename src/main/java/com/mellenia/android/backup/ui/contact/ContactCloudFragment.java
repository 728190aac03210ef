/*
 * Lists contacts stored in the cloud one page at a time and lets the user open, merge, share or
 * delete them. onRefreshPage requests a page, and parseResponse turns the reply into beans for
 * mPage. A delete goes from the confirm dialog to SelectedIdsTask. onIdsLoaded then sends the ids
 * to batchDeleteContact under request type 260, and resultListener runs DeleteSelectedTask on
 * success or hides the loading view on failure. Row photos come from the bitmap cache, from an
 * async download or from inline photo bytes. The view tag ties each download to its row.
 */
package com.mellenia.android.backup.ui.contact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseBackupListFragment;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.parse.backup.BackupQueryHelper;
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

public class ContactCloudFragment extends BaseBackupListFragment {

	/**************************************************
	 * 函数：setupView 功能：备份窗口初始化附加动作
	 **************************************************/
	@Override
	protected void setupView() {
		super.setupView();
		
		controlView.initView(SHARE | MERGE | ALL_SELECT | DELETE, controlListener);
	}

	@Override
	protected void onRefreshPage(int page) {
		CloudContactApi.getContactList(newRequestHandler(page), searchKeyword, page);
	}

	@Override
	public List<IBackupBean> parseResponse(String response) {
		return BackupQueryHelper.parseContacts(response, mPage);
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		if(isEditCheck() == false) {
			// Opens the detail screen only outside edit-check mode.
			BackupDetailFragActivity.startForResult(getActivity(), 1, 1, bean, 1026);
		}
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindContactItem(mContext, holder, bean, searchKeyword, false);
		holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
		updateLoadMoreFooter(holder, position);

		ContactBean contact = (ContactBean) bean;
		//显示图片
		// A reused row drops its earlier URL tag, so a late download of the previous photo is ignored.
		holder.fixIcon.setTag(null);
		if(!TextUtils.isEmpty(contact.getPhotoUrl())){
			//从url 加载图片
			String picUrl = BaseHttpAPI.getFileUrl(contact.getPhotoUrl());
			Bitmap cachePic = BitmapCache.Instance().get(picUrl);
			// A recycled cached bitmap cannot be drawn, so it is handled like a cache miss.
			if(cachePic != null && !cachePic.isRecycled()) {

				holder.fixIcon.setImageBitmap(cachePic);
			} else {
				// The tag records which URL this row now waits for, and imageCallback compares
				// against it before drawing.
				holder.fixIcon.setTag(picUrl);
				holder.fixIcon.setImageResource(getResDraw("ic_contact_unknown"));

				HttpFileCacheParam fileCache = new HttpFileCacheParam(imageCallback, picUrl, null, holder.fixIcon);
				HttpFileCacheWork.Instance().offer(fileCache, false);
			}
		} else if(contact.getPhoto() != null && contact.getPhoto().length > 0) {
			// Inline photo bytes are decoded again on every bind, because they are not put in the
			// bitmap cache.
			Bitmap photo = BitmapFactory.decodeByteArray(contact.getPhoto(), 0, contact.getPhoto().length);

			holder.fixIcon.setImageBitmap(photo);
		} else {
			holder.fixIcon.setImageResource(getResDraw("ic_contact_unknown"));
		}
	}

	@Override
	public void onSelectContextMenu(int position) {
	}

	private CommonHttpHandler.HttpResultListener	resultListener	= new CommonHttpHandler.HttpResultListener() {

		@Override
		public void onHttpSuccess(Object requestType, Object carryData, String response) {
			switch((Integer) requestType){
			// 删除
			case 260:{
				// The selection size is read here, before DeleteSelectedTask runs.
				deletedCount += selectedItems.size();
				MelleniaAPI.runTask(new DeleteSelectedTask());
			}
			break;
			}
		}

		@Override
		public void onHttpFailed(Object requestType, Object carryData, int statusCode, String errorResponse) {
			switch((Integer) requestType){
			case 260:
				// On a failed batch delete only the loading view is hidden, and the selection and
				// the list stay unchanged.
				messageView.onHideView();
				break;
			}
		}
	};

	/**
	 * Static and shared by all rows. The target ImageView travels in the request as param2, so the
	 * callback holds no fragment reference.
	 */
	private static HttpFileCacheWork.DownFileCallBack	imageCallback	= new HttpFileCacheWork.DownFileCallBack() {

		@Override
		public void onFailed(HttpFileCacheParam param) {
		}

		@Override
		public void onDownload(HttpFileDownProgress progress) {
		}

		@Override
		public void onSuccess(HttpFileCacheParam param) {
			ImageView photo = (ImageView) param.getParam2();
			Bitmap bmp = BitmapCache.Instance().get(param.getUrl());
			// The bitmap is set only if the view still carries this URL as its tag, so a reused
			// row is not given another contact's photo.
			if(photo != null && bmp != null && !bmp.isRecycled() && param.getUrl().equals(photo.getTag())) {
				photo.setImageBitmap(bmp);
			}
		}

	};

	private ListControlView.OnControlListener	controlListener	= new ListControlView.OnControlListener() {
		@Override
		public void onClick(int actionId) {
			switch (actionId) {
			case MERGE:
				// Merge passes every selected bean to the detail screen under request code 1027.
				ArrayList<IBackupBean> selected = new ArrayList<IBackupBean>();
				Iterator<Map.Entry<Long, IBackupBean>> iter  = selectedItems.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, IBackupBean> entry = iter.next();
					selected.add(entry.getValue());
				}
				BackupDetailFragActivity.startForResult(getActivity(), 1, 10, selected, 1027);
				break;
			case ALL_CANCEL:
				//不选
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				updateSelectionCount();
				break;
			case ALL_SELECT:
				//全选
				messageView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			case DELETE:
				//删除按钮
				ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {

					@Override
					public void onConfirm() {
						// The loading view is shown before SelectedIdsTask starts, so the list
						// stays covered until the server replies.
						messageView.onShowLoadView();
						MelleniaAPI.runTask(new SelectedIdsTask());
					}
				});
				confirmDialog.show();
				confirmDialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
				break;
				case SHARE:
					openFirstSelected();
					break;
			}
		}
	};

	// 只处理第一个选中的联系人
	private void openFirstSelected(){
		Iterator<Map.Entry<Long, IBackupBean>> iter = selectedItems.entrySet().iterator();
		// Takes the first entry in the selection map's iteration order and opens the list item
		// with that id. An empty selection, or an id not found in items, does nothing.
		if(iter.hasNext()) {
			Map.Entry<Long, IBackupBean> entry = iter.next();
			for (IBackupBean item : items) {
				if(entry.getKey().longValue() == item.getId()){
					CalllogActions.open(mContext, (ContactBean)item);
					return;
				}
			}
		}
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
		// Request type 260 routes the reply to the delete case in resultListener.
		CloudContactApi.batchDeleteContact(new CommonHttpHandler(mContext, 260, null, resultListener), ids);
	}
}
