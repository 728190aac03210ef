/*
 * Saves a merged contact to the cloud service in up to two requests. On confirm, a newly picked
 * photo path is first uploaded with request tag 260, and the icon URL from its reply is stored on
 * the merged contact before submitContact sends the update with tag 258. With no new photo,
 * submitContact runs directly. The update sends the merged contact together with the ids of the
 * other contacts; its success reply reduces the list to the merged contact, reports the result to
 * the calling activity and returns to view mode. A failed reply for either tag only hides the
 * loading view.
 */
package com.mellenia.android.backup.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerContactMergeFragment extends ContactMergeBaseFragment implements MelleniaAPIUtils.Defs
{
	/**
	 * Set by saveContact and read by both HTTP replies.
	 */
	private ContactBean mergedBean = null;
	
	/* the return result listener */
	private UpdateImageLayout.IResultListener photoResultListener = new UpdateImageLayout.IResultListener()
	{
		@Override
		public void onResult(int nType, String url)
		{
			// Only the path is kept here; the upload happens once the user confirms.
			headerInfoView.setNewPhotoPath(url);
		}
	};
	
	/* the http listener */
	private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener()
	{
		@Override
		public void onHttpSuccess(Object requestTag, Object object, String value)
		{
			switch ((Integer) requestTag)
			{
				// The contact update starts only when the upload reply gives a non-empty icon URL;
				// otherwise the loading view is hidden.
				case 260:
					String icon_url = FileMgrParseAPI.uploadContactIcon(value);
					if(mergedBean != null)
					{
						if(!TextUtils.isEmpty(icon_url))
						{
							mergedBean.setNewUpdateIconPath(icon_url);
							submitContact();
						}
						else
						{
							loadingView.onHideView();
						}
					}
					
					break;
				case 258:
					loadingView.onHideView();
					
					// The uploaded icon URL becomes the contact's photo URL, and the pending path
					// is cleared.
					if(!TextUtils.isEmpty(mergedBean.getNewUpdateIconPath()))
					{
						headerInfoView.onRenameFile(mergedBean.getNewUpdateIconPath());
						mergedBean.setPhotoUrl(mergedBean.getNewUpdateIconPath());
						mergedBean.setNewUpdateIconPath(null);
					}
					// Ids are collected only the first time, while beans still holds every
					// contact; afterwards the list holds just the merged contact, so a later save
					// keeps reporting the first merge's ids.
					if (deletedIds == null)
					{
						deletedIds = new ArrayList<Long>();
						for(IBackupBean bean:beans)
						{
							if(mergedBean.getId() != bean.getId())
							{
								deletedIds.add(bean.getId());
							}
						}
					}
					beans.clear();
					beans.add(mergedBean);
					// The result carries the merged contact under "object" and the removed ids
					// under "del_id_arr".
					Intent intent = new Intent();
					intent.putExtra("merge", true);
					intent.putExtra("object", mergedBean);
					intent.putExtra("del_id_arr", (Serializable)deletedIds);
					
					if (getActivity() != null)
					{
						getActivity().setResult(Activity.RESULT_OK, intent);
					}
					headTitleView.setTextLeft(null, View.GONE);
					headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
					headerInfoView.reset();
					headerInfoView.setDataList(beans);
					editMode = false;
					setEditMode(editMode);
					
					break;
				default:
					break;
			}
		}

		@Override
		public void onHttpFailed(Object requestTag, Object object, int code, String msg)
		{
			switch ((Integer) requestTag)
			{
				case 258:
				case 260:
					loadingView.onHideView();
					break;
				default:
					break;
			}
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
		if (originalBean == null || mergedBean == null)
		{
			return;
		}
		// Nothing is sent when a single contact is unchanged and no new photo path is pending; the
		// screen just returns to view mode.
		if (beans != null && beans.size() <= 1 && mergedBean.equals(false, originalBean) && TextUtils.isEmpty(headerInfoView.getNewPath()))
		{
			headTitleView.setTextLeft(null, View.GONE);
			headTitleView.setTextRight(getRString("edit"), View.VISIBLE);
			editMode = false;
			setEditMode(editMode);
			return ;
		}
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
				
				String path = headerInfoView.getNewPath();
				if(!TextUtils.isEmpty(path))
				{
					// The contact update waits for this upload's reply under tag 260.
					FileMgrAPI.uploadContactIcon(new CommonHttpHandler(mContext, 260, path, httpListener), path);
				}
				else
				{
					submitContact();
				}
			}
		});
		confirmDialog.show();
		confirmDialog.setMessage(message);
		
	}
	
	private void submitContact()
	{
		if(mergedBean != null)
		{
			// Ids of all contacts other than the merged one go with the update; the success reply
			// reports the same set as deleted ids.
			ArrayList<Long> otherIds = new ArrayList<Long>();
			for(IBackupBean bean:beans)
			{
				if(mergedBean.getId() != bean.getId())
				{
					otherIds.add(bean.getId());
				}
			}
			CloudContactApi.updateContact(new CommonHttpHandler(mContext, true, 258, mergedBean, httpListener), mergedBean, otherIds);	
		}
	}
	
}
