/*
 * Shows one contact entry: a photo, a title and a subtitle holding a contact value, plus three
 * image buttons that save the value as a contact, send it a message or call it. Each constructor
 * inflates the layout and wires the buttons. setContact then stores the value and an optional
 * ContactBean and redraws through refreshView. The three click listeners read the stored
 * contactValue and pass it to ContactTypeLabels, so they act on whatever setContact last stored,
 * which is null before the first call.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.contact.ContactTypeLabels;
import com.mellenia.android.ui.view.BaseResLinearLayout;

/** 
 * @ClassName BaseContactInfoView
 * 
 * @Description 联系人基本信息
 */
public class BaseContactInfoView extends BaseResLinearLayout {
	// 联系人头像
	private ImageView photoView = null;
	// 保存联系人按钮
	private ImageView saveContactButton = null;
	// 发短信按钮
	private ImageView messageButton = null;
	// 打电话按钮
	private ImageView callButton = null;
	// 标题
	private TextView titleView = null;
	// 子标题
	private TextView subtitleView = null;
	// 所对应的联系方式
	private String contactValue = null;
	// 联系人信息
	private ContactBean contactBean = null;
	
	/**
	 * 配置参数
	 * @param context
	 * 
	 */
	public BaseContactInfoView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * 配置参数
	 * @param context
	 * @param attrs
	 * 
	 */
	public BaseContactInfoView(Context context, AttributeSet attrs) {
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
	public BaseContactInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 初始化
	 * 
	 */
	public void initView() {
		int layoutId = getResLayout("view_base_contact_info");
		View contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
		// The content is inflated with a null parent, so these explicit layout params are what
		// give it full width and wrapped height.
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		photoView = (ImageView)getRView(contentView, "iv_icon");
		saveContactButton = (ImageView)getRView(contentView, "iv_save_contact");
		messageButton = (ImageView)getRView(contentView, "iv_message");
		callButton = (ImageView)getRView(contentView, "iv_call");
		titleView = (TextView)getRView(contentView, "tv_line1");
		subtitleView = (TextView)getRView(contentView, "tv_line2");
		
		// The listener fields are already set at this point, because Java runs field initialisers
		// after super() returns and before the constructor body that calls initView.
		saveContactButton.setOnClickListener(saveListener);
		messageButton.setOnClickListener(messageListener);
		callButton.setOnClickListener(callListener);
	}
	
	/**
	 * 设置联系人信息
	 * @param value
	 * @param bean
	 * 
	 */
	public void setContact(String value, ContactBean bean) {
		contactValue = value;
		contactBean = bean;
		
		// The save button shows only when no bean is given for the value, such as an unknown
		// number; a known contact hides it.
		if (contactBean != null) {
			saveContactButton.setVisibility(View.GONE);
		} else {
			saveContactButton.setVisibility(View.VISIBLE);
		}
		refreshView();
	}
	
	/**
	 * 刷新显示
	 * 
	 */
	public void refreshView() {
		// With a null value nothing is redrawn, so every view keeps what it showed before.
		if (contactValue != null) {
			subtitleView.setText(contactValue);
			// The picture is reset to the unknown one first, so a previous contact's photo does
			// not remain when the new bean has no photo.
			photoView.setImageResource(getResDraw("ic_contact_unknown"));
			
			if (contactBean != null) {
				titleView.setText(contactBean.getBTitle());
				
				byte[] bytePhoto = contactBean.getPhoto();
				// A missing or empty photo leaves the unknown-contact picture. Bytes that cannot
				// be decoded give a null bitmap, which clears the image.
				if (bytePhoto != null && bytePhoto.length > 0) {
					Bitmap photo = BitmapFactory.decodeByteArray(bytePhoto, 0, bytePhoto.length);
					photoView.setImageBitmap(photo);
				}
			} else {
				// A value with no bean is titled with the unknown-contact string resource.
				titleView.setText(getResString("backup_contact_unknown"));
			}
		}
	}
	
	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactTypeLabels.saveContact(getContext(), contactValue);
		}
	};
	
	private View.OnClickListener messageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactTypeLabels.sendMessage(getContext(), contactValue);
		}
	};
	
	private View.OnClickListener callListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ContactTypeLabels.callNumber(getContext(), contactValue);
		}
	};
}
