/*
 * Saves a merged contact to the device's contacts through ContactBackup. The right title button
 * enters edit mode, or in edit mode builds the merged contact and asks for confirmation. On
 * confirm, the other contacts are deleted, the chosen one is updated, and the screen shows the
 * result in view mode. A photo picked in the header is read from its file into bytes, which
 * buildMergedBean puts on the merged contact.
 */
package com.mellenia.android.backup.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.common.FileUtils;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

public class LocalContactMergeFragment extends ContactMergeBaseFragment
{
	/**
	 * Result of the last buildMergedBean call; the confirm listener reads it when the user
	 * accepts.
	 */
	private ContactBean mergedBean = null;
	
	private UpdateImageLayout.IResultListener photoResultListener = new UpdateImageLayout.IResultListener()
	{
		@Override
		public void onResult(int nType, String url)
		{
			headerInfoView.setNewPhoto(FileUtils.File2Byte(url));
		}
	};
	

	@Override
	protected void setupView()
	{
		super.setupView();
		headerInfoView.showContacts(getActivity(), 1, photoResultListener, beans);
	}

	@Override
	public void onSaveOrEdit()
	{
		if (!editMode)
		{
			headTitleView.setTextRight(getRString("save"), View.VISIBLE);
			headTitleView.setTextLeft(getRString("cancel"), View.VISIBLE);
			editMode = true;
			setEditMode(editMode);
		}
		else
		{
			saveContact();
		}
	}
	
	private void saveContact() 
	{
		if (beans == null)
		{
			return;
		}
		
		mergedBean = buildMergedBean();
		if (originalBean != null && mergedBean != null)
		{
			// && binds before ||, so confirmation is asked when several contacts are merged or
			// when a single contact differs from its original. An unchanged single contact just
			// leaves edit mode.
			if (beans != null && beans.size() > 1 || !mergedBean.equals(false, originalBean))
			{
				String message = getRString("confirm_merge_data");
				if (beans != null && beans.size() <= 1)
				{
					message = getRString("confirm_update_data");
				}
				confirmDialog = new ConfirmDialog(mContext, new ConfirmListener()
				{
					@Override
					public void onConfirm()
					{
						loadingView.onShowLoadView();
						ContactBackup backup = new ContactBackup();
						for(IBackupBean bean:beans)
						{
							// Every contact whose id differs from the merged one's is deleted
							// before the chosen contact is updated.
							if(mergedBean.getId() != bean.getId())
							{
								backup.deleteContact(mContext, bean.getId());
							}
						}

						backup.updateContact(mContext, originalBean, mergedBean);
						
						// The list now holds only the merged contact, so a later save or cancel
						// treats the screen as a single-contact edit.
						beans.clear();
						beans.add(mergedBean);
						loadingView.onHideView();
						headTitleView.setTextLeft(null, View.GONE);
						headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
						headerInfoView.reset();
						headerInfoView.setDataList(beans);
						editMode = false;
						setEditMode(editMode);
						Intent intent = new Intent();
						intent.putExtra("merge", true);
						
						if (getActivity() != null)
						{
							// Reports "merge" as true to the calling activity.
							getActivity().setResult(Activity.RESULT_OK, intent);
						}
					}
				});
				confirmDialog.show();
				confirmDialog.setMessage(message);
				
			}
			else
			{
				headTitleView.setTextLeft(null, View.GONE);
				headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
				editMode = false;
				setEditMode(editMode);
			}
		}
		
	}

}
