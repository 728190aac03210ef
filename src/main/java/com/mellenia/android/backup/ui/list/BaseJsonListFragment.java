/*
 * Shows a backup list read from a local JSON file instead of the network. setupData creates the
 * ProgressTracker that setupView then wires and starts, so that order matters. JsonLoadTask reads
 * the file and turns each element of the chosen array into a bean from createBean. It hands each
 * bean to addBean, which posts it to messageHandler so items grows on the handler's thread.
 * loaderListener.onFinish refreshes the list and shows either the rows or the no-data message.
 */
package com.mellenia.android.backup.ui.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.common.FileUtils;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.pulltorefresh.library.PullToRefreshBase;
import com.mellenia.android.sync.list.ProgressTracker;
import com.mellenia.android.ui.view.SearchHeaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonListFragment extends BackupListFragment {
	
	protected ProgressTracker jsonLoader = null;
	
	/**
	 * Set when the view is destroyed, and JsonLoadTask checks it before each element so it stops
	 * adding beans.
	 */
	protected boolean destroyed = false;
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		
		jsonLoader = new ProgressTracker();
	}

	@Override
	protected void setupView() {
		super.setupView();
		
		this.searchHeaderView.setListener(searchListener);
		
		jsonLoader.setListener(loaderListener);
		jsonLoader.start(0, 1);
		
		mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		this.destroyed = true;
	}

	@Override
	protected void onRefreshPage(int pageNum) {
		
	} 
	
	public abstract String getCacheKey();
	
	public abstract String getArrayName();

	public abstract String getSubArrayName();
	
	public abstract IBackupBean createBean();
	
	public abstract void updateList();
	
	protected void addBean(IBackupBean bean) {
		Message m = messageHandler.obtainMessage(0);
		m.obj = bean;
		messageHandler.sendMessage(m);
	}
	
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case 0:
				// updateList runs once per added bean, before the adapter is refreshed.
				items.add((IBackupBean)msg.obj);
				updateList();
				adapter.notifyDataSetChanged();
				
				break;
			}
		}
	};
	
	private SearchHeaderView.SearchListener searchListener = new SearchHeaderView.SearchListener() {

		@Override
		public void onSearch(String keyword) {	
			// Search only records the keyword and resets the page, and no reload starts here.
			searchKeyword = keyword;
			mPage.setCurrentPage(1);
		}
		@Override
		public void onClose() {
			searchKeyword = null;
			mPage.setCurrentPage(1);
		}
	};
	
	private ProgressTracker.ProgressListener loaderListener = new ProgressTracker.ProgressListener() {
		@Override
		public void onProgress(String title, String message, int percent,int current, int total) {}
		@Override
		public void onFinish() {
			
			updateList();
			adapter.notifyDataSetChanged();
			
			messageView.onHideView();
			mListView.setVisibility(View.VISIBLE);
			
			// Load-more stays off because the whole file is loaded at once.
			mPRListView.setMode(PullToRefreshBase.Mode.DISABLED);
			
			if(items == null || items.size() <= 0) {
				mListView.setVisibility(View.INVISIBLE);
				messageView.onShowNotDataMsgView();
			}
		}
	};
	
	public class JsonLoadTask implements Runnable {

		@Override
		public void run() {
			
			String path = BackupConfig.getInstance().getPath();
			// The file name joins the configured path, the prefix and the extension for 0 with no
			// separators.
			String content = FileUtils.readFile(path + BackupConfig.getInstance().getPrefix() + FormatUtils.getFileExtension(0));
			
			if(TextUtils.isEmpty(content)) {
				jsonLoader.finish();
			} else {
				
				try {
					
					String cacheKey = getCacheKey();
					
					JSONObject json = new JSONObject(content);
					JSONArray array = null;
					
					// Without a sub-array name, the array sits directly under getArrayName().
					// Otherwise it is nested one object deeper. A missing key makes org.json
					// throw, and the outer catch turns that into finish().
					if(TextUtils.isEmpty(getSubArrayName())) 
					{
						array = json.getJSONArray(getArrayName());
					} else {
						
						JSONObject parent = json.getJSONObject(getArrayName());
						if(parent != null) {
							array = parent.getJSONArray(getSubArrayName());
						}
					}
					
					if(array != null && array.length() > 0) {
						
						int total = array.length();
						
						for(int i=0;i<total;i++) {
							
							// A destroyed view ends the loop, but finish() still runs after it.
							if(destroyed) { break; }
							
							try {
								
								IBackupBean bean = createBean();
								bean.toBean(array.getJSONObject(i));

								// Progress is reported in thousandths of the element index.
								// Element 5 of 20 reports 250, and the last of 20 reports 950
								// rather than 1000.
								jsonLoader.update(cacheKey,bean.getBTitle(),(int)((float)i / total * 1000));

								addBean(bean);
								
							} catch (JSONException e) {
								// A malformed element is skipped and the loop continues.
								e.printStackTrace();
							}
						}
						
						jsonLoader.finish();
					} else {
						jsonLoader.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					jsonLoader.finish();
				}
			}
		}
	}
}
