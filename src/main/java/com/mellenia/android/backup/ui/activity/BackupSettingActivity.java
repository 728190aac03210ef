/*
 * Settings screen that shows two values from BackupConfig as labelled rows under a title bar with
 * a back button: the backup path and the file-name prefix. onCreate inflates the layout, then
 * initViews binds the views, fills the rows through refreshValues and attaches click listeners.
 */
package com.mellenia.android.backup.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.base.BaseMResActivity;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextContentView;

/**
 * 备份设置
 */
public class BackupSettingActivity extends BaseMResActivity {
	
	private HeadTitleView headTitleView = null;
	private ItemLeftTextContentView localPathView = null;
	private ItemLeftTextContentView prefixNameView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_backup_setting"));
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		
		headTitleView = (HeadTitleView) findViewById(getResId("head_title_view"));
		localPathView = (ItemLeftTextContentView) findViewById(getResId("sl_local_path"));
		prefixNameView = (ItemLeftTextContentView) findViewById(getResId("sl_prefix_name"));
		
		headTitleView.setTitle(getResString("backup_setting"));
		headTitleView.setButtonLeft(null, View.VISIBLE);
		headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		headTitleView.setListener(mBackListener);
		
		//调整控件Padding值
		localPathView.setItemPadding(0, 0);
		prefixNameView.setItemPadding(0, 0);
		
		//刷新值
		refreshValues();
		//设置监听器
		localPathView.setOnClickListener(localPathClickListener);
		prefixNameView.setOnClickListener(prefixNameClickListener);
	}
	
	/**
	 * 刷新值
	 */
	private void refreshValues(){
		
		// Reads the current config on every call, so calling refreshValues again after
		// BackupConfig changes updates both rows.
		setItemValue(localPathView, getResString("backup_local_path"), BackupConfig.getInstance().getPath());
		setItemValue(prefixNameView, getResString("backup_prefix_name"), BackupConfig.getInstance().getPrefix());
	}
	
	/**
	 * 设置值
	 */
	private void setItemValue(ItemLeftTextContentView view, int resId, String value){
		// A null view is skipped without error.
		if(view != null){
			// A null or empty value shows the user_no_write text instead, so a row is never blank.
			// resId is a label id from getResString, resolved here with getString.
			if (!TextUtils.isEmpty(value)) {
				view.setText(getString(resId), value);
			}else {
				view.setText(getString(resId), getString(getResString("user_no_write")));
			}
		}
	}
	
	//以下是点击监听器
	
	private View.OnClickListener localPathClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
		}
		
	};
	
	private View.OnClickListener prefixNameClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
		}
		
	};
}
