/*
 * Header that shows a contact's photo and name, with previous and next buttons to step through a
 * list of backup contacts. In edit mode a tap on the photo calls the parent's onStartMenuActivity.
 * showContact or showContacts must run first: each calls the parent's onCreateView, sets the list
 * and draws it. position indexes dataList and wraps at both ends, and each step redraws and
 * reports the new index to the PositionListener. A new photo, given as bytes or a file path,
 * replaces the shown image, is kept for getNewByte or getNewPath, and hides the navigation
 * buttons.
 */
package com.mellenia.android.backup.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.FileUtils;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.ui.view.AvatarUpdateView;
import com.mellenia.android.ui.view.HImageView;
import com.mellenia.android.user.ui.view.UpdateImageLayout;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName ContactHeaderInfoView
 * 
 * @Description 显示联系人头像，可以设置成可更改模式
 */
public class ContactHeaderInfoView extends UpdateImageLayout {
	/**
	 * 当前显示的联系人位置发生变化的回调
	 * 
	 */
	public interface PositionListener {
		public void onPositionChanged(int position);
	};
	// 头像对应的控件
	private HImageView contactIcon = null;
	// 联系人名称对应的控件
	private TextView displayName = null;
	
	// 前一位联系人按钮对应的控件
	private ImageView prevButton = null;
	// 后一位联系人按钮对应的控件
	private ImageView nextButton = null;
	// 联系人位置发生变化的回调
	private PositionListener changeListener = null;
	
	// 当前头像
	private Bitmap photoBitmap = null;
	// 备份中带的联系人列表
	private List<IBackupBean> dataList = null;
	// 是否可以编辑
	private boolean editMode = false;
	// 新的头像数据
	private byte[] newBytes = null;
	// 新头像的路径
	private String newPath = null;
	
	/**
	 * 
	 * 当前显示的联系人位置
	 */
	private int position = 0;
	
	/**
	 * 配置参数
	 * @param context
	 * 
	 */
	public ContactHeaderInfoView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * 配置参数
	 * @param context
	 * @param attrs
	 * 
	 */
	public ContactHeaderInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * 配置参数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * 
	 */
	public ContactHeaderInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 初始化
	 * 
	 */
	private void initView() {
		View contentView = getRLayout("view_contact_header_info");
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		contactIcon = (HImageView) getRView("contact_icon");
		displayName = (TextView) getRView("display_name");
		prevButton = (ImageView) getRView("iv_prev");
		nextButton = (ImageView) getRView("iv_next");
		
		contactIcon.setOnClickListener(iconClickListener);
		prevButton.setOnClickListener(prevClickListener);
		nextButton.setOnClickListener(nextClickListener);
	}	
	
	/**
	 * 显示改变之前的联系人头像
	 * @param activity
	 * @param scene
	 * @param iResultListener
	 * @param bean
	 * 
	 */
	public void showContact(Activity activity, int scene, IResultListener iResultListener, ContactBean bean) {
		// The single bean is wrapped in a one-element list, so prev and next stay hidden even in
		// edit mode.
		super.onCreateView(activity, scene, iResultListener, 96, 96);
		setDataList(bean);
		updateView();
	}
	
	/**
	 * 显示改变之前的联系人头像
	 * @param activity
	 * @param scene
	 * @param iResultListener
	 * @param dataList
	 * 
	 */
	public void showContacts(Activity activity, int scene, IResultListener iResultListener, List<IBackupBean> dataList) {
		// position is kept from before; if it lies past the end of the new list, updateView shows
		// the unknown picture and leaves the name unchanged.
		super.onCreateView(activity, scene, iResultListener, 96, 96);
		setDataList(dataList);
		updateView();
	}
	
	/**
	 * 回收图片的内存
	 * 
	 */
	public void recycleBitmap() {
		// This avoids recycling a bitmap twice, and the field is cleared either way so a repeated
		// call does nothing.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
		photoBitmap = null;
	}
	
	/**
	 * 设置联系人位置发生变化的回调
	 * @param changeListener
	 * 
	 */
	public void setListener(PositionListener changeListener) {
		this.changeListener = changeListener;
	}
	
	/**
	 * 设置是否为更改模式
	 * @param editMode
	 * 
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Only button visibility is refreshed; the photo and name stay as they were drawn.
		updateButtons();
	}
	
	/**
	 * 设置一个联系人
	 * @param bean
	 * 
	 */
	public void setDataList(ContactBean bean) {
		// A null bean still gives a one-element list, and updateView then finds a null contact and
		// shows the unknown picture.
		List<IBackupBean> dataList = new ArrayList<IBackupBean>();
		dataList.add(bean);
		this.dataList = dataList;
	}
	
	/**
	 * 设置联系人列表
	 * @param dataList
	 * 
	 */
	public void setDataList(List<IBackupBean> dataList) {
		// The list is stored by reference, so later changes to it change what prev and next step
		// through.
		this.dataList = dataList;
	}
	
	/**
	 * 获得当前联系人的位置
	 * @return
	 * 
	 */
	public int getPosition() {
		return position;
	}
	
	/**
	 * 获得当前联系人原来的头像数据
	 * @return
	 * 
	 */
	public byte[] getOldByte() {
		int size = 0;
		if (dataList != null) {
			size = dataList.size();
		}
		// Returns null when there is no list or position is outside it. The element is cast to
		// ContactBean, so any other entry type throws here.
		if (position >= 0 && position < size) {
			ContactBean bean = (ContactBean)dataList.get(position);
			return bean.getPhoto();
		}
		
		return null;
	}
	
	/**
	 * 重置所有数据
	 * 
	 */
	public void reset() {
		// The new photo is cleared and the first contact selected, but nothing is redrawn; call
		// updateView to show the change.
		position = 0;
		newBytes = null;
		newPath = null;
	}
	
	/**
	 * 获得当前联系人新的头像数据
	 * @return
	 * 
	 */
	public byte[] getNewByte() {
		return newBytes;
	}
	
	/**
	 * 获得当前联系人新头像的路径
	 * @return
	 * 
	 */
	public String getNewPath() {
		return newPath;
	}
	
	/**
	 * 设置新头像的内容
	 * @param bytes
	 * 
	 */
	public void setNewPhoto(byte[] bytes) {
		// The bytes are stored even when null or empty, but only a non-empty array changes the
		// shown image.
		newBytes = bytes;
		if (bytes != null && bytes.length > 0) {
			recycleBitmap();
			photoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			contactIcon.setImageBitmap(photoBitmap);
			// Navigation stays hidden after a new photo until updateButtons runs again through
			// setEditMode or updateView.
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置新头像文件的路径
	 * @param path
	 * 
	 */
	public void setNewPhotoPath(String path) {
		// The path is stored as given; the picture changes only when the file reads back as a
		// non-empty byte array.
		newPath = path;
		if (!TextUtils.isEmpty(path)) {
			byte[] bytes = FileUtils.File2Byte(path);
			if (bytes != null && bytes.length > 0) {
				recycleBitmap();
				photoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				contactIcon.setImageBitmap(photoBitmap);
				prevButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 对新的头像进行更新显示
	 * 
	 */
	@Override
	public void updateView() {
		// Button visibility is set first, from the current list size and edit mode.
		updateButtons();
		
		int size = 0;
		if (dataList != null) {
			size = dataList.size();
		}
		
		ContactBean contact = null;
		if (position >= 0 && position < size) {
			contact = (ContactBean)dataList.get(position);
		}
		if (contact == null) {
            contactIcon.setImageResource(getResDraw("ic_contact_unknown"));
		} else {
			// A photo URL takes priority over embedded bytes, and a contact with neither gets the
			// unknown picture. The name is set only when a contact exists.
			if (!TextUtils.isEmpty(contact.getPhotoUrl())) {
				AvatarUpdateView.onShowContact(contactIcon, contact.getPhotoUrl());
			} else {
				if (contact.getPhoto() != null && contact.getPhoto().length > 0) {
					photoBitmap = BitmapFactory.decodeByteArray(contact.getPhoto(), 0, contact.getPhoto().length);
					contactIcon.setImageBitmap(photoBitmap);
				} else {
		            contactIcon.setImageResource(getResDraw("ic_contact_unknown"));
				}
			}
			displayName.setText(contact.getBTitle());
		}
	}
	
	private void updateButtons() {
		if (editMode) {
			int size = 0;
			if (dataList != null) {
				size = dataList.size();
			}
			
			// With zero or one contact there is nothing to step to, so both buttons are hidden.
			if (size <= 1) {
				prevButton.setVisibility(View.GONE);
			} else {
				prevButton.setVisibility(View.VISIBLE);
			}
			if (size <= 1) {
				nextButton.setVisibility(View.GONE);
			} else {
				nextButton.setVisibility(View.VISIBLE);
			}
		} else {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
	}
	
	// 头像更新
	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap outside edit mode does nothing.
			if (editMode) {
				onStartMenuActivity();
			}
		}
    };
	
	// 前一位联系人
	private View.OnClickListener prevClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (editMode) {
				int size = 0;
				if (dataList != null) {
					size = dataList.size();
				}
				if (size > 1) {
					// Stepping back from the first contact wraps to the last, so with 3 contacts
					// position 0 becomes 2.
					if (position == 0) {
						position = size - 1;
					} else {
						position--;
					}
					updateView();
					
					// The listener, which may be null, is told only after the view has redrawn.
					if (changeListener != null) {
						changeListener.onPositionChanged(position);
					}
				}
			}
		}
	};
	
	// 后一位联系人
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (editMode) {
				int size = 0;
				if (dataList != null) {
					size = dataList.size();
				}
				if (size > 1) {
					// Stepping forward from the last contact wraps to the first, so with 3
					// contacts position 2 becomes 0.
					if (position == (size - 1)) {
						position = 0;
					} else {
						position++;
					}
					updateView();
					
					if (changeListener != null) {
						changeListener.onPositionChanged(position);
					}
				}
			}
		}
	};
}
