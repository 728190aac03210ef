/*
 * Loads call log entries from a backup file and shows them as a list with one row per phone
 * number. A background FileLoadTask reads the file named from BackupConfig, parses the JSON array
 * under "calllog" and merges entries that share a number. Each kept row is the newest call for its
 * number, carrying the count of all calls for that number. Rows are passed to addBean with
 * progress reported to jsonLoader, and finishLoading closes the load.
 */
package com.mellenia.android.backup.ui.calllog;

import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.utils.comparator.CalllogComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CalllogFileFragment
 * 
 * 文件备份的列表
 */
public class CalllogFileFragment extends BaseJsonListFragment {
	
	@Override
	protected void setupView () {
		// The base view setup runs first, then the file is read off the calling thread through
		// MelleniaAPI.runTask.
		super.setupView();
		
		// 加载
		MelleniaAPI.runTask(new FileLoadTask());
	}
	
	@Override
	public String getCacheKey() {
		return MRes.getResString(mContext, "backup_calllog");
	}

	@Override
	public String getArrayName() {
		return "calllog";
	}

	@Override
	public String getSubArrayName() {
		return null;
	}

	@Override
	public IBackupBean createBean() {
		return new CalllogBean();
	}

	@Override
	public void updateList() {
		// Sorts the shared items list in place with CalllogComparator.
		Collections.sort(items, new CalllogComparator());
	}

	@Override
	public void onSelectContextMenu(int menuId) {
		
	}

	/**
	 * Opens the detail screen for the merged row with request code 1026.
	 */
	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// 显示详细信息
		BackupDetailFragActivity.startForResult(getActivity(), 2, 2, bean, 1026);
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
		
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindCallLogItem(mContext, holder, bean, searchKeyword);
		// Clears any long-press listener a reused row view may carry, so rows here have no
		// long-press action.
		holder.itemLayout.setOnLongClickListener(null);
	}

	protected class FileLoadTask implements Runnable {
		@Override
		public void run () {
			// 从文件系统中加载
			String filePath = BackupConfig.getInstance().getPath();
			
			String jsonString = FileUtils.readFile(filePath + BackupConfig.getInstance().getPrefix() + FormatUtils.getFileExtension(0));
			// An empty or unreadable file ends the load at once with an empty list.
			if (TextUtils.isEmpty(jsonString)) {
				jsonLoader.finishLoading();
				return;
			}
			
			try {
				
				Map<String, CalllogBean> numbers = new HashMap<String, CalllogBean>();
				Map<String, Integer> totalCount = new HashMap<String, Integer>();
				
				String loadKey = getCacheKey();
				
				final JSONObject json = new JSONObject(jsonString);
				// 处理
				JSONArray jsonArray = null;
				// getSubArrayName returns null in this class, so the array is always read straight
				// from the "calllog" key. A missing key throws JSONException, which is caught
				// below and still ends the load.
				if (TextUtils.isEmpty(getSubArrayName())) {
					jsonArray = json.getJSONArray(getArrayName());
				} else {
					JSONObject subObject = json.getJSONObject(getArrayName());
					if (subObject != null) {
						jsonArray = subObject.getJSONArray(getSubArrayName());
					}
				}

				// 有数据
				if (jsonArray != null && jsonArray.length() > 0) {
					
					// 解析所有的号码
					for (int i = 0; i < jsonArray.length(); i++) {
						
						// A bad entry only skips itself; the remaining entries are still parsed.
						try {
							// 如果结束了
							if (destroyed) {
								break;
							}
							
							// Json
							CalllogBean bean = (CalllogBean) createBean();
							bean.toBean(jsonArray.getJSONObject(i));
							
							// 如果存在，则更新时间和总数
							if (numbers.containsKey(bean.getNumber())) {
								CalllogBean old = numbers.get(bean.getNumber());
								
								int count = totalCount.get(bean.getNumber());
								
								// 时间新的生效
								if (old.getDate() < bean.getDate()) {
									numbers.put(bean.getNumber(), bean);
								}
								
								totalCount.put(bean.getNumber(), count + 1);
								
								// 如果不存在，则添加
							} else {
								numbers.put(bean.getNumber(), bean);
								
								totalCount.put(bean.getNumber(), 1);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					int total = numbers.size();
					int done = 0;
					
					// 添加所有数据
					for (Map.Entry<String, CalllogBean> entry : numbers.entrySet()) {
						if (destroyed) {
							break ;
						}
						
						CalllogBean bean = entry.getValue();
						
						int count = totalCount.get(bean.getNumber());
						bean.setTotalCount(count);
						
						// Progress runs from 0 up to 1000. With 4 numbers it reports 0, 250, 500
						// and 750.
						jsonLoader.updateProgress(loadKey, bean.getBTitle(), (int)((float)done++ / total * 1000));
						
						addBean(bean);
					}

					// Returning here stops finishLoading from being called a second time. An empty
					// array falls through to the call at the end instead.
					jsonLoader.finishLoading();
					return;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				 
			jsonLoader.finishLoading();
		}
	}
	
}
