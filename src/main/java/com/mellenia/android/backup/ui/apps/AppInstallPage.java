/*
 * Lists apps that JsonLoadTask reads from the "apps" JSON array, sorted by name, and offers an
 * install button for those missing from the device. A row tap or the button opens the app's market
 * page only when the package is not installed; installed apps get no button and ignore taps. A
 * package watcher rebinds every row whenever a package is added, so bindItemView checks again
 * which apps are now present.
 */
package com.mellenia.android.backup.ui.apps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.common.MRes;
import com.android.common.MobileUtils;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.cloud.api.AppComparators;
import com.mellenia.android.ui.watcher.PackageWatcher;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 应用程序安装页面。
 */
public class AppInstallPage extends BaseJsonListFragment {
	
	private PackageWatcher packageWatcher = null;
	
	@Override
	public String getCacheKey() {
		return MRes.getResString(mContext, "backup_app");
	}

	@Override
	public String getArrayName() {
		return "apps";
	}
	
	@Override
	public String getSubArrayName() {
		return null;
	}

	@Override
	public IBackupBean createBean() {
		return new AppsBean();
	}
	
	/**
	 * 对列表排序。
	 */
	public void updateList() {
		
		Collections.sort(items, new AppComparators.ByName());
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		// 加载数据
		MelleniaAPI.runTask(new JsonLoadTask());
		
		packageWatcher = new PackageWatcher(mContext, packageListener);
		packageWatcher.start();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Stopped with the view, so package events no longer rebind this page's adapter.
		packageWatcher.stop();
	}
	
	@Override
	public void onSelectContextMenu(int id) {
		
	}
	
	@Override
	public void onItemClick(int position, IBackupBean item) {
		
		AppsBean bean = (AppsBean)item;
		
		String packageName = bean.getPackages();
		
		// Taps do nothing for apps already installed on the device.
		if(!MobileUtils.checkApkExist(mContext, packageName)) {
			openMarketPage(item);
		}
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
	}
	
	/**
	 * 打开市场页面。
	 */
	private void openMarketPage(IBackupBean item) {
		
		String packageName = ((AppsBean)item).getPackages();
		
		Uri uri = Uri.parse("market://details?id=" + packageName);
	    Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivityForResult(it, 240);
	}
	
	@Override
	public void bindItemView(ViewHolder holder, int position, IBackupBean item) {
		
		BaseBackupItemView.bindAppItem(mContext, holder, item, searchKeyword, true);
		
		// Clears any long-press listener left on a reused row, so a long press does nothing on
		// this page.
		holder.itemLayout.setOnLongClickListener(null);
		holder.arrowIcon.setVisibility(View.GONE);
		
		AppsBean bean = (AppsBean)item;
		
		String packageName = bean.getPackages();
		
		// Install state is checked on every bind, so the button follows what is installed at that
		// moment.
		if(!MobileUtils.checkApkExist(mContext, packageName)) {
			holder.button.setText(MRes.getResString(mContext, "install"));
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setTag(item);
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AppsBean item = (AppsBean)v.getTag();
					
					openMarketPage(item);
				}
			});
		}
		else {
			holder.button.setVisibility(View.GONE);
		}
	}
	
	private PackageWatcher.PackageListener packageListener = new PackageWatcher.PackageListener() {
		
		@Override
		public void onPackageRemoved(String packageName) {
		}
		
		@Override
		public void onPackageAdded(String packageName) {
			
			// Any added package rebinds every row, so an app that just got installed loses its
			// install button.
			adapter.notifyDataSetChanged();
		}
	};
}
