/*
 * Shows one row with an optional icon, a name and an optional message. The row is loaded from
 * view_item_left_text_content through the base class's getRLayout and getRView helpers.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemLeftTextContentView extends BaseResLinearLayout {

	private View			mItem					= null;
	private ImageView		mIcon					= null;
	private TextView 		mName					= null;
	private TextView 		mMessage				= null;
	
	public ItemLeftTextContentView(Context context) {
		super(context);
		initView();
	}
	
	public ItemLeftTextContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ItemLeftTextContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	public void initView() {
		// Added at full width and wrapped height; the child views are then found by their resource
		// names.
		addView(getRLayout("view_item_left_text_content"), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mItem = getRView("item");
		mIcon = (ImageView) getRView("iv_icon");
		mName = (TextView) getRView("tv_name");
		mMessage = (TextView) getRView("tv_msg");
	}
	
	public void onCreate(String name, String message) {
		setText(name, message);
	}
	
	/**
	 * A null icon hides the icon view; a non-null one is set and shown.
	 */
	public void setIcon(Drawable icon) {
		if(icon != null) {
			mIcon.setImageDrawable(icon);
			mIcon.setVisibility(View.VISIBLE);
		} else {
			mIcon.setVisibility(View.GONE);
		}
	}
	
	public void setText(String name, String message) {
		if(!TextUtils.isEmpty(name)) {
			mName.setText(name);
		} else {
			mName.setText("");
		}
		
		// An empty message hides its view entirely, while an empty name only shows blank text.
		if(!TextUtils.isEmpty(message)) {
			mMessage.setText(message);
			mMessage.setVisibility(View.VISIBLE);
		} else {
			mMessage.setText("");
			mMessage.setVisibility(View.GONE);
		}
	}
	
	public void setNameColor(int color) {
		mName.setTextColor(color);
	}
	
	public void setMessageColor(int color) {
		mMessage.setTextColor(color);
	}
	
	/**
	 * Only the top and bottom padding change; the row keeps its current left and right padding.
	 */
	public void setItemPadding(int top, int bottom) {
		int paddingLeft = mItem.getPaddingLeft();
		int paddingRight = mItem.getPaddingRight();
		mItem.setPadding(paddingLeft, top, paddingRight, bottom);
	}
}
