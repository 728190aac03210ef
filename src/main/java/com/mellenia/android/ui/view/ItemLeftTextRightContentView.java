/*
 * Builds a two-text row by adding the view_item_left_text_right_content layout at full width and
 * looking up its tv_name and tv_content views by name.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * List row with a name on the left and a value on the right.
 */
public class ItemLeftTextRightContentView extends BaseResLinearLayout {

	private TextView 		mName					= null;
	private TextView 		mContent				= null;
	
	public ItemLeftTextRightContentView(Context context) {
		super(context);
		// Every constructor calls initView, so mName and mContent are set before setText can be
		// used.
		initView();
	}
	
	public ItemLeftTextRightContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ItemLeftTextRightContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		addView(getRLayout("view_item_left_text_right_content"), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mName = (TextView) getRView("tv_name");
		mContent = (TextView) getRView("tv_content");
	}
	
	/**
	 * Null or empty text is shown as "".
	 */
	public void setText(String left, String right) {
		// TextUtils.isEmpty covers both null and an empty string, so a missing value clears the
		// old text instead of leaving it shown.
		mName.setText(!TextUtils.isEmpty(left) ? left : "");
		mContent.setText(!TextUtils.isEmpty(right) ? right : "");
	}
}
