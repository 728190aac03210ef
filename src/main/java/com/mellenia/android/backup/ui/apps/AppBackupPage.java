/*
 * Lists the user-installed apps on the device so they can be selected, backed up to the configured
 * data path, or uninstalled one after another. A background LoadInstalledAppsTask fills both the
 * list and an index by package name. The checked-package map drives the control bar, the backup
 * and the uninstall batch. Worker tasks hand results to the main-thread handler as messages 224
 * and 225. A backup runs a shared AppBackupTask whose progress feeds the progress dialog and which
 * the back listener stops, while uninstalls go out one at a time, each removal event or non-OK
 * result advancing to the next selected package.
 */
package com.mellenia.android.backup.ui.apps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.backup.AppBackupTask;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.utils.ApkUtils;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.backup.ui.view.BaseBackupItemView.ViewHolder;
import com.mellenia.android.cloud.api.AppComparators;
import com.mellenia.android.sync.list.ProgressTracker.ProgressListener;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.ui.listener.BackListener;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.ListControlView;
import com.mellenia.android.ui.watcher.PackageWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 本地应用程序选择页面。
 */
public class AppBackupPage extends BaseJsonListFragment {

	// 应用程序索引列表
	private Map<String, AppsBean> appsByPackage = null;
	// 选择的程序
	private Map<String, Boolean> checkedPackages = null;
	// 包监听器
	private PackageWatcher packageWatcher = null;
	// 进度窗口
	private ProgressDialog progressDialog = null;
	// 备份任务
	private AppBackupTask backupTask = null;
	
	/**
	 * Resolved from the "backup_app" string resource; LoadInstalledAppsTask also passes it to
	 * jsonLoader.update as the progress key.
	 */
	@Override
	public String getCacheKey() {
		return MRes.getResString(mContext, "backup_app");
	}

	@Override
	public String getArrayName() {
		return null;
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
		
		// Sorts the shared items list in place with AppComparators.ByName.
		Collections.sort(items, new AppComparators.ByName());
	}
	
	/**
	 * 页面设置。
	 */
	@Override
	protected void setupView() {
		super.setupView();

		// This page tracks selection itself in checkedPackages, keyed by package name, and binds
		// each row's checkbox from that map.
		checkable = false;
		
		appsByPackage = new HashMap<String, AppsBean>();
		// Each single call on this map is synchronized; SelectAllTask and CollectCheckedTask, run
		// through MelleniaAPI.runTask, share it with the click handlers.
		checkedPackages = Collections.synchronizedMap(new HashMap<String, Boolean>());
		// One AppBackupTask is reused for every backup: startBackup calls setup on it before each
		// run, and backListener stops it.
		backupTask = new AppBackupTask(mContext);
		
		controlView.initView(150, controlListener);
		
		packageWatcher = new PackageWatcher(mContext, packageListener);
		// Started here and stopped in onDestroyView; its removal events reach packageListener,
		// which drops the row and advances an uninstall batch.
		packageWatcher.start();
		
		progressDialog = new ProgressDialog(mContext, backListener);
		
		// Fills appsByPackage and the list through addBean, reporting progress to jsonLoader as it
		// goes.
		MelleniaAPI.runTask(new LoadInstalledAppsTask());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Stops package events before the maps below are cleared, so packageListener no longer
		// reads them.
		packageWatcher.stop();
		
		checkedPackages.clear();
		appsByPackage.clear();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An uninstall the user cancelled, or that failed, sends no removal event: the batch drops
		// that app from the selection and goes on with the next one here.
		if(requestCode == 128 && resultCode != Activity.RESULT_OK && isEditCheck() && !checkedPackages.isEmpty()) {
			// Request code 128 matches the one uninstallPackage starts with. This line and
			// uninstallNext both take the first entry of the same map, so with the selection
			// unchanged this drops the package whose uninstall just ended.
			checkedPackages.remove(checkedPackages.keySet().iterator().next());
			uninstallNext();
		}
	}
	
	@Override
	public void onSelectContextMenu(int id) {
		
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
		
	}
	
	@Override
	public void setEditCheck(boolean value) {
		super.setEditCheck(value);
		
		// Leaving edit mode clears the selection and hides the control bar; with isEditCheck
		// false, removal events and cancelled uninstalls no longer advance a batch.
		if(!value) {
			checkedPackages.clear();
			controlView.setVisibility(View.INVISIBLE, true);
		}
		
		messageView.onHideView();
		// Rebinds every row so checkbox and uninstall-button visibility follow the new mode.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(int position, IBackupBean item) {
		
		toggleChecked(position, items.get(position));
	}

	@Override
	public void bindItemView(ViewHolder holder, int position, IBackupBean item) {
		
		BaseBackupItemView.bindAppItem(mContext, holder, item, searchKeyword, true);
		
		holder.arrowIcon.setVisibility(View.GONE);
		
		AppsBean bean = (AppsBean)item;
		
		// Tags are set again on every bind because holders are reused across rows; the long-press
		// handler reads the position back from the tag.
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// A long press enters edit mode and selects the pressed row in one step.
				enterEditMode();
				setItemChecked((Integer)v.getTag(), true);
				// Returning true consumes the long press, so no click follows to unselect the row.
				return true;
			}
		});
		
		holder.checkBox.setTag(position);
		holder.checkBox.setVisibility(isEditCheck() ? View.VISIBLE : View.GONE);
		// Checked state comes from checkedPackages by package name, not from the view, so a reused
		// holder shows the state of its current row.
		holder.checkBox.setChecked(checkedPackages.containsKey(bean.getPackages()));
		holder.checkBox.setButtonDrawable(getRDraw("ic_checkbox"));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = (Integer)v.getTag();
				// By the time onClick runs the checkbox has already toggled itself, so isChecked
				// is the new state to record.
				boolean checked = ((CheckBox)v).isChecked();
				setItemChecked(index, checked);
			}
		});
		
		// The uninstall button and the checkbox show in opposite modes: the button outside edit
		// mode, the checkbox inside it.
		holder.button.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
		holder.button.setText(getRString("uninstall"));
		// The bean itself is the tag, so the handler uninstalls by package name rather than by
		// position.
		holder.button.setTag(item);
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AppsBean item = (AppsBean)v.getTag();
				
				uninstallPackage(item.getPackages());
			}
		});
	}
	
	/**
	 * 在控制栏显示时切换项目的选中状态。
	 */
	private void toggleChecked(int index, IBackupBean item) {
		
		// Acts only while the control bar is visible; setEditCheck(false) hides it, so taps
		// outside edit mode change nothing.
		if(controlView.getVisibility() == View.VISIBLE) {
			
			boolean hasChecked = checkedPackages.containsKey(((AppsBean)item).getPackages());
			
			if(!hasChecked) {
				setItemChecked(index, true);
			}
			else {
				setItemChecked(index, false);
			}
		}
	}
	
	/**
	 * 选中状态变更事件。
	 */
	private void setItemChecked(int index, boolean checked) {
		
		// A negative index is ignored; otherwise the row's package is added with value true or
		// removed, then the control bar count and all rows are refreshed.
		if(index >= 0) {
			
			AppsBean item = (AppsBean)items.get(index);
			
			if(checked)
				checkedPackages.put(item.getPackages(), checked);
			else
				checkedPackages.remove(item.getPackages());
			
			refreshCheckedCount();
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 刷新CheckBox控制按钮的信息。
	 */
	private void refreshCheckedCount() {
		
		// Shows the selected count against the list size, using 0 when items is null; for example
		// 3 selected of 20 listed.
		controlView.showMode(checkedPackages.size(), items != null ? items.size() : 0);
	}
	
	/**
	 * 选择程序和有效的控制消息。
	 */
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		
		@Override
		public void onClick(int evt) {
			
			switch(evt) {
			// 选择全部
			case 16:
				
				// 在线程中选择全部
				messageView.onShowLoadView();
				
				// SelectAllTask posts message 224 when done, and its handler hides the load view
				// shown just above.
				MelleniaAPI.runTask(new SelectAllTask());
				
				break;
				
			// 详情
			case 2:
				// Opens only the first selected app; see openCheckedDetail.
				openCheckedDetail();
				break;
			
			// 清除选择项
			case 32:
				checkedPackages.clear();
				adapter.notifyDataSetChanged();
				refreshCheckedCount();
				break;
				
			// 开始备份
			case 4:
			{
				// The confirm text shows the same data path that startBackup later reads from
				// BackupConfig.
				final String path = BackupConfig.getInstance().getDataPath();
				final String pathTxt = getRString("backup_apps_local_path") + path;
				
				final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						
						// CollectCheckedTask turns the selection into beans and posts them as
						// message 225, whose handler starts the backup.
						MelleniaAPI.runTask(new CollectCheckedTask());
					}
				});
				confirmDialog.show();
				confirmDialog.setMessage(pathTxt);
			}
				break;
				
			// 卸载
			case 128:
			{
				final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						
						messageView.onShowLoadView();
						// This starts just one uninstall. The rest follow one by one from
						// onPackageRemoved, or onActivityResult after a cancel, while edit mode is on.
						uninstallNext();
					}
				});
				confirmDialog.show();
				// The confirm text counts the packages selected at the moment the dialog opens.
				confirmDialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, checkedPackages.size()));
			}
				break;
			}
		}
	};
	
	/**
	 * 设置信息处理。
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			
			switch(message.what) {
			// 刷新选择状态
			case 224:
				
				// Message 224 comes from SelectAllTask and from uninstallNext on an empty
				// selection; it refreshes the count, hides the loader and rebinds the rows.
				refreshCheckedCount();
				
				messageView.onHideView();
				
				adapter.notifyDataSetChanged();
				
				break;
				
			// 开始备份
			case 225:{
				
				// 初始化
				ApkUtils.cancelled = false;
				
				// 备份
				List<AppsBean> list = (List<AppsBean>)message.obj;
				
				// ApkUtils.cancelled is reset first because backListener sets it to true on a
				// cancel; the list holds the beans gathered by CollectCheckedTask.
				startBackup(list);
			}
				
				break;
			}
		}
	};
	
	/**
	 * 进度监听。
	 */
	private class BackupProgressListener implements ProgressListener {
		
		@Override
		public void onProgress(String title, String message, int percent, int current, int total) {
			
			// Each update replaces the title, detail and progress; for title "Apps", current 3 and
			// total 10 the progress text reads "Apps(3/10)".
			progressDialog.setText(8, title);
			progressDialog.setDetail(message);
			progressDialog.reset();
			progressDialog.setProgressText(String.format("%s(%d/%d)", title, current, total));
			progressDialog.setProgress(percent);
		}
		
		@Override
		public void onFinish() {
			
			// Closes the dialog that startBackup opened.
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 返回监听。
	 */
	private BackListener backListener = new BackListener() {
		
		@Override
		public void onClick() {
			
			// Stops the shared task and raises ApkUtils.cancelled, which the next backup resets to
			// false before it starts.
			backupTask.setStoped(0);
			ApkUtils.cancelled = true;
		}
	};
	
	/**
	 * 包事件监听器。
	 */
	private PackageWatcher.PackageListener packageListener = new PackageWatcher.PackageListener() {
		
		@Override
		public void onPackageRemoved(String packageName) {
			
			// Only packages this page indexed are handled; empty names and packages not in
			// appsByPackage are ignored.
			if(!TextUtils.isEmpty(packageName) && appsByPackage.containsKey(packageName)) {
				
				AppsBean bean = appsByPackage.get(packageName);
				items.remove(bean);
				appsByPackage.remove(packageName);
				
				// 选择模式下要进入卸载流程
				if(isEditCheck()) {
					
					if(checkedPackages.containsKey(packageName)) {
						checkedPackages.remove(packageName);
					}
					
					// In edit mode every removal of a listed app advances the batch, even one not
					// selected; on an empty selection uninstallNext only posts 224.
					uninstallNext();
				}
				
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onPackageAdded(String packageName) {
		}
	};
	
	/**
	 * 加载安装列表任务。
	 */
	private class LoadInstalledAppsTask implements Runnable {
		
		@Override
		public void run() {
			
			List<ApplicationInfo> list = ApkUtils.listInstalledApps(mContext);
			
			int count = list != null ? list.size() : 0;
			
			// Stops early once destroyed is set; non-user apps and apps that ApkUtils.toAppsBean
			// turns into null are skipped.
			for(int i=0; i<count && !destroyed; i++) {
				
				ApplicationInfo app = list.get(i);
				
				if(ApkUtils.isUserApp(app)) {
				
					AppsBean item = ApkUtils.toAppsBean(mContext, app);
					
					if(item != null) {
						appsByPackage.put(item.getPackages(), item);
						// Progress is the loop position over the whole installed list, skipped
						// apps included, scaled by 1000: i = 50 of count = 200 gives 250.
						jsonLoader.update(getCacheKey(), item.getBTitle(), (int)((float)i / (float)count * 1000));
						addBean(item);
					}
				}
			}
			
			// Reached whether the list was null, empty, fully walked or cut short by destroyed.
			jsonLoader.finish();
		}
	}

	/**
	 * 选择全部应用程序项目。
	 */
	private class SelectAllTask implements Runnable {

		@Override
		public void run() {
			
			// Iterates under the items lock, marks every listed package as selected, then posts
			// 224 so the handler refreshes the UI.
			synchronized (items) {
				
				for(IBackupBean item : items) {
					checkedPackages.put(((AppsBean)item).getPackages(), true);
				}
				
				handler.sendEmptyMessage(224);
			}
		}
	}
	
	/**
	 * 收集选择的项目信息。
	 */
	private class CollectCheckedTask implements Runnable {
		
		@Override
		public void run() {
			
			List<AppsBean> list = new ArrayList<AppsBean>();
			
			for(Entry<String, Boolean> e : checkedPackages.entrySet()) {
				// Beans are looked up in the package index in the map's iteration order.
				list.add(appsByPackage.get(e.getKey()));
			}
			
			// Posting message 225 makes startBackup run from the handler rather than from this
			// task.
			Message message = handler.obtainMessage();
			message.what = 225;
			message.obj = list;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 打开选择详情项的详情页。
	 */
	private void openCheckedDetail() {
		
		// Opens the detail page for only the first selected package, since the outer loop breaks
		// after one entry; if that package is not in items, nothing opens.
		Set<Entry<String, Boolean>> allChecked = checkedPackages.entrySet();
		
		for(Entry<String, Boolean> e : allChecked) {
			
			for(IBackupBean sItem : items) {
				
				// 找到指定的项目
				if(e.getKey().equals(((AppsBean)sItem).getPackages())) {
					CalllogActions.openDetail(mContext, (AppsBean)sItem);
					break;
				}
			}
			
			break;
		}
	}
	
	/**
	 * 开始卸载。
	 */
	private void uninstallPackage(String packageName) {
		
		// Empty package names are skipped; if no activity handles the delete intent, the exception
		// is only logged.
		if(!TextUtils.isEmpty(packageName)) {
	        try{
	        	Uri uri = Uri.fromParts("package", packageName, null);
	        	Intent intent = new Intent(Intent.ACTION_DELETE, uri);
	        	// EXTRA_RETURN_RESULT asks the uninstaller for a result code, which
	        	// onActivityResult uses to skip a cancelled or failed uninstall.
	        	intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
	        	startActivityForResult(intent, 128);
	        }catch (ActivityNotFoundException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 卸载下一个项目。
	 */
	private void uninstallNext() {
		
		// An empty selection ends the batch by posting 224; otherwise only the first entry is
		// uninstalled, and the loop breaks right away. With {a, b} selected, a is uninstalled
		// first; its removal drops a and starts b.
		if(checkedPackages.size() <= 0) {
			handler.sendEmptyMessage(224);
		}
		else {
			Iterator<Entry<String, Boolean>> iterator = checkedPackages.entrySet().iterator();
			while(iterator.hasNext()) {
				uninstallPackage(iterator.next().getKey());
				break;
			}
		}
	}
	
	/**
	 * 在线程中开始备份。
	 */
	private void startBackup(List<AppsBean> items) {
		
		String savePath = BackupConfig.getInstance().getDataPath();
		
		// The listener, path and beans are set on the shared task before it is queued, and the
		// progress dialog opens right after.
		backupTask.setup(new BackupProgressListener(), savePath, items);
		
		MelleniaAPI.runTask(backupTask);
		
		progressDialog.show();
		progressDialog.begin();
		progressDialog.enableCancel();
	}
}
