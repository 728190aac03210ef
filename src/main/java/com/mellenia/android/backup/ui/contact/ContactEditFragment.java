/*
 * Edits a cloud contact. Saving builds a changed copy, asks for confirmation, uploads a new photo
 * if there is one and then sends the update; deleting sends a delete request after confirmation.
 * Requests are told apart by the codes 257 (delete), 258 (update) and 260 (photo upload), which
 * httpResultListener switches on. pendingContact carries the built copy across the upload and
 * update callbacks, and it replaces contact only after the update succeeds.
 */
package com.mellenia.android.backup.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

/**
 * 编辑界面。
 */
public class ContactEditFragment extends ContactDetailFragment implements MelleniaAPIUtils.Defs {
	/**
	 * Set by saveContact and read by updateCloudContact and by the 258 and 260 callbacks; it stays
	 * null until the first save.
	 */
	private ContactBean pendingContact = null;
	
	@Override
	protected void setupView() {
		super.setupView();
		// 设置联系人名片显示
		headerInfoView.showContact(getActivity(), 1, iconResultListener, contact);
	}
	
	@Override
	public void onRightAction() {
		if (!editMode) { // 进入到编辑模式
			// 设置标题
			headTitleView.setTextRight(getRString("save"), View.VISIBLE);
			headTitleView.setTextLeft(getRString("cancel"), View.VISIBLE);
			editMode = true;
			setEditMode(editMode);
		} 
		else { // 更新联系人
			saveContact();
		}
	}
	
	@Override
	public void onDeleteAction() {
		String message = getRString("confirm_delete_data");
		// The delete request is sent only after confirmation, tagged 257 and carrying the contact,
		// so the success callback can return its id.
		dialog = new ConfirmDialog(mContext, new ConfirmListener() {
			@Override
			public void onConfirm() {
				loadingMessageView.onShowLoadView();
				CloudContactApi.deleteContact(new CommonHttpHandler(
						mContext,
						false,
						257,
						contact,
						httpResultListener),
						contact.getId()
				);
			}
		});
		dialog.show();
		dialog.setMessage(message);
	}
	
	private UpdateImageLayout.IResultListener iconResultListener = new UpdateImageLayout.IResultListener() {
		@Override
		public void onResult(int scale, final String path) {
			if (contact == null) {
				return;
			}
			// Only the file path is kept here; saveContact treats a non-empty new path as a change
			// even when the built fields match.
			headerInfoView.setNewPhotoPath(path);
		}
	};
	
	private void saveContact() {
		pendingContact = buildContactFromViews();
		// If the fields are unchanged and there is no new photo path, edit mode ends with no
		// dialog and no request.
		if (pendingContact.equals(false, contact) && TextUtils.isEmpty(headerInfoView.getNewPath())) {
			// 设置标题
			headTitleView.setTextLeft(null, View.GONE);
			headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
			editMode = false;
			setEditMode(editMode);
		} else {
			String message = getRString("confirm_update_data");
			dialog = new ConfirmDialog(mContext, new ConfirmListener() {
				@Override
				public void onConfirm() {
					loadingMessageView.onShowLoadView();
					String newPath = headerInfoView.getNewPath();
					// With a new photo, the upload (260) runs first and its success callback sends
					// the update; without one, the update is sent directly.
					if (!TextUtils.isEmpty(newPath)) {
						FileMgrAPI.uploadContactIcon(new CommonHttpHandler(mContext, 260, 
								newPath, httpResultListener), newPath);
					} else {
						updateCloudContact();
					}
				}
			});
			dialog.show();
			dialog.setMessage(message);
		}
	}
	
	private void updateCloudContact() {
		if (pendingContact != null) {
			CloudContactApi.updateContact(new CommonHttpHandler(
					mContext,
					false,
					258,
					pendingContact,
					httpResultListener),
					pendingContact, null);
		}
	}
	
	private CommonHttpHandler.HttpResultListener httpResultListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what,
				Object data, String result) {
			switch ((Integer)what) {
				case 258: {
					loadingMessageView.onHideView();
					// If the update included an uploaded photo, its server path becomes photoUrl
					// and is cleared from pendingContact before the header gets the new data.
					if (!TextUtils.isEmpty(pendingContact.getNewUpdateIconPath())) {
						headerInfoView.onRenameFile(pendingContact.getNewUpdateIconPath());
						pendingContact.setPhotoUrl(pendingContact.getNewUpdateIconPath());
						pendingContact.setNewUpdateIconPath(null);
						headerInfoView.setDataList(pendingContact);
					}
					// The saved copy replaces contact only here, so a failed request leaves the
					// original in place for the next comparison.
					contact = pendingContact;
					Intent intent = new Intent();
					intent.putExtra("update", true);
					// The activity result carries the saved contact under "object" together with
					// the "update" flag.
					intent.putExtra("object", pendingContact);
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK, intent);
					}

					// 设置标题
					headTitleView.setTextLeft(null, View.GONE);
					headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
					headerInfoView.reset();
					editMode = false;
					setEditMode(editMode);
				} break;
				case 257: {
					loadingMessageView.onHideView();
					ContactBean deleted = (ContactBean)data;
					Intent intent = new Intent();
					// The result carries the deleted contact's id under "delete".
					intent.putExtra("delete", deleted.getId());
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				} break;
				case 260: {
					String photoPath = FileMgrParseAPI.uploadContactIcon(result);
					// If the parsed path is empty, no update is sent and the loading view is hidden.
					if (pendingContact != null && !TextUtils.isEmpty(photoPath)) {
						pendingContact.setNewUpdateIconPath(photoPath);
						updateCloudContact();
					} else {
						loadingMessageView.onHideView();
					}
				} break;
			}
		}

		@Override
		public void onHttpFailed(Object what,
				Object data, int status, String msg) {
			// A failure only hides the loading view; editMode and pendingContact stay as they
			// were, so the user can save again.
			switch ((Integer)what) {
				case 257:
				case 258:
				case 260: {
					loadingMessageView.onHideView();
				} break;
			}
		}
	};
}
