/*
 * Shows the discover tab with two entries, contact groups and the app market. Each opens
 * BackupListFragActivity from the context with first argument 1 and its category, 101 or 8. The
 * header is configured but then hidden. Unless MelleniaAPIConfig.MARKET is set, the market entry
 * and its icon stay hidden until BackupConfig's market count reaches 2.
 */
package com.mellenia.android.backup.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.base.BaseV4Fragment;
import com.mellenia.android.ui.view.HeadTitleView;
import com.mellenia.android.ui.view.ItemLeftTextContentView;

public class DiscoverFragment extends BaseV4Fragment {

	private HeadTitleView headTitleView = null;
	private ItemLeftTextContentView contactGroupItem = null;
	private ItemLeftTextContentView appMarketItem = null;
	/**
	 * The default of 101 is always replaced by the constructor argument.
	 */
	private class DiscoverClickListener implements View.OnClickListener {

		private int category = 101;
		public DiscoverClickListener(int category) {
			this.category = category;
		}

		@Override
		public void onClick(View v) {
			BackupListFragActivity.startFromContext(DiscoverFragment.this.mContext, 1, this.category);
		}
	}

	/**
	 * Framework
	 */
	@Override
	protected View setupContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(this.getResLayout("fragment_backup_discover"), container, false);
	}

	/**
	 * Framework
	 */
	@Override
	protected void setupData(Bundle savedInstanceState) {
		
	}

	private ItemLeftTextContentView findItemView(String name) {
		return (ItemLeftTextContentView) this.getRView(this.mView, name);
	}

	@Override
	protected void setupView() {
		this.headTitleView = (HeadTitleView) this.mView.findViewById(this.getResId("head_title_view"));
		this.contactGroupItem = this.findItemView("contact_group");
		this.appMarketItem = this.findItemView("app_market");

		this.headTitleView.setTitle(this.getResString("main_discover"));
		// This second setTitle overrides the first, and the header is hidden a few lines below.
		this.headTitleView.setTitle(this.getResString("app_name"));
		this.headTitleView.setButtonLeft(null, View.INVISIBLE);
		this.headTitleView.showTitleStyle(HeadTitleView.TITLE_STYLE_MIDDLE);
		this.headTitleView.setVisibility(View.GONE);

		this.contactGroupItem.onCreate(this.getRString("main_contact_title"), null);
		this.appMarketItem.onCreate(this.getRString("backup_app_market"), null);

		this.contactGroupItem.setIcon(this.getRDraw("ic_discover_brain"));
		this.appMarketItem.setIcon(this.getRDraw("ic_discover_market"));

		this.contactGroupItem.setOnClickListener(new DiscoverClickListener(101));
		this.appMarketItem.setOnClickListener(new DiscoverClickListener(8));
		
		BackupConfig backupConfig = BackupConfig.getInstance();
		// Each hidden display raises the stored count by one. Counts 0 and 1 hide the entry and
		// become 1 and then 2; from 2 on, the entry shows and the count stops changing.
		if(!MelleniaAPIConfig.MARKET && backupConfig.getMarketCount() < 2) {
			this.getRView(this.mView , "iv_app_market").setVisibility(View.GONE);
			this.appMarketItem.setVisibility(View.GONE);
			backupConfig.setMarketCount(backupConfig.getMarketCount() + 1);
		}
	}
}
