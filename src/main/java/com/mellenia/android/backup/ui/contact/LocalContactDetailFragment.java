/*
 * Edits a contact stored on the device and saves it through ContactBackup instead of the network.
 * A newly picked header photo is read into bytes at once; those bytes go into the built copy and
 * also count as a change in saveContact. Deleting shows a confirmation whose message and buttons
 * depend on whether the contact belongs to an account found on the device.
 */
package com.mellenia.android.backup.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.common.FileUtils;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.ui.utils.XiaomiAccountUtils;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.listener.DialogActionListener;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

public class LocalContactDetailFragment extends ContactDetailFragment {
	/**
	 * Holds the copy built by saveContact; the confirm callback writes it to storage and then
	 * makes it the current contact.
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
	
	private UpdateImageLayout.IResultListener iconResultListener = new UpdateImageLayout.IResultListener() {
		@Override
		public void onResult(int scale, final String path) {
			if (contact == null) {
				return;
			}
			// The picked file is read into bytes now, so buildContactFromViews can set them as the
			// photo.
			headerInfoView.setNewPhoto(FileUtils.File2Byte(path));
		}
	};
	
	@Override
	public void onDeleteAction() {
		dialog = new ConfirmDialog(mContext, new DialogActionListener() {
			@Override
			public void onLeftClick() {
				XiaomiAccountUtils.openAccountSettings(mContext);
			}
			
			@Override
			public void onRightClick() {
				deleteContact();
			}
		});
		dialog.show();
		
		// The buttons are changed after show. Only when such an account exists and the contact
		// belongs to it does the message change and the left button open the account settings.
		boolean hasXAccount = XiaomiAccountUtils.hasAccount(mContext);
		String message = getRString("confirm_delete_data");
		if (hasXAccount && XiaomiAccountUtils.isXiaomiContact(contact)) {
			message = getRString("backup_contact_account_xiaomi");
			dialog.setLeftButton(getRString("account"), View.VISIBLE);
			dialog.setRightButton(getRString("delete"));
		}
		dialog.setMessage(message);
	}
	
	private void deleteContact() {
		// The result is set and the activity finished only when the delete reports success;
		// otherwise the screen stays open with no message.
		if (new ContactBackup().deleteContact(mContext, contact.getId())) {
			Intent intent = new Intent();
			intent.putExtra("delete", true);
			if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}
	}
	
	private void saveContact() {
		this.pendingContact = buildContactFromViews();
		// With equal fields and no new photo bytes, nothing is written and edit mode just ends.
		if (pendingContact.equals(false, contact) && headerInfoView.getNewByte() == null) {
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
					// The update runs inline, between showing and hiding the loading view.
					new ContactBackup().updateContact(mContext, contact, pendingContact);
					loadingMessageView.onHideView();
					contact = pendingContact;

					// 设置标题
					headTitleView.setTextLeft(null, View.GONE);
					headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
					headerInfoView.reset();
					editMode = false;
					setEditMode(editMode);

					Intent intent = new Intent();
					// Unlike the cloud edit screen, this result carries only the "update" flag and
					// not the contact.
					intent.putExtra("update", true);
					if (getActivity() != null) {
						getActivity().setResult(Activity.RESULT_OK, intent);
					}
				}
			});
			dialog.show();
			dialog.setMessage(message);
		}
	}
}
