/*
 * Lists calendar events read from a backup file on disk and lets the user narrow them to one
 * calendar. setupView starts LoadCalendarEventsTask, which parses the file's calendar array into
 * calendars and a title list, and passes each event to addBean while reporting progress through
 * jsonLoader. The title list is laid out as 'all', one title per calendar, then 'cancel', and
 * onSelectContextMenu maps a picked position back onto that layout, so both must keep the same
 * order. Picking a different calendar stores its id and reruns the task, which reads and parses
 * the whole file again.
 */
package com.mellenia.android.backup.ui.fragment.list.calendar;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BaseJsonListFragment;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.utils.comparator.CalendarEventComparator;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历事件（备份文件）
 */

public class CalendarEventFileFragment extends BaseJsonListFragment {

	
	private List<CalendarBean> calendars = null;
	private ArrayList<String> calendarTitles = null;
	/**
	 * -1 means no filter, so every calendar's events are loaded; any other value is the id of the
	 * one calendar whose events are kept.
	 */
	private long selectedCalendarId = -1;
	
	public CalendarEventFileFragment() {}
	
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		
		calendars = new ArrayList<CalendarBean>();
		calendarTitles = new ArrayList<String>();
	}
	
	/**
	 * 初始化View
	 */
	@Override
	protected void setupView() {
		super.setupView();
		
		// The first load runs with selectedCalendarId still at -1, so events from all calendars
		// are shown.
		MelleniaAPI.runTask(new LoadCalendarEventsTask());
	}
	
	@Override
	public String getCacheKey() {
		return MRes.getResString(mContext, "backup_calendar");
	}

	@Override
	public String getArrayName() {
		return "calendar";
	}

	@Override
	public String getSubArrayName() {
		return "event";
	}

	@Override
	public IBackupBean createBean() {
		return new CalendarEventBean();
	}

	@Override
	public void updateList() {
		// 重新排序
		Collections.sort(items, new CalendarEventComparator());
	}

	@Override
	public void onItemClick(int position, IBackupBean bean) {
		BackupDetailFragActivity.startForResult(getActivity(), 
				2, 4, bean, 1026);
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindCalendarItem(mContext, holder, bean, searchKeyword);
		// Clearing the long-click listener leaves rows of this file-based list with no long-press
		// action.
		holder.itemLayout.setOnLongClickListener(null);
	}

	@Override
	public void onIdsLoaded(ArrayList<Long> ids) {
	}
	
	/**
	 * 获取所有日历的标题
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getTitles(){ return calendarTitles; }
	
	@Override
	public void onSelectContextMenu(int position) {
		// A size above 2 means at least one calendar was read ('all', one calendar, 'cancel' gives
		// 3), and the last position, 'cancel', is ignored. With calendars A and B the titles are
		// [all, A, B, cancel]: position 0 gives -1, position 2 gives calendars.get(1), which is B,
		// and position 3 does nothing.
		if(calendarTitles.size() > 2 && position < calendarTitles.size() - 1){
			long calendarId = -1;
			if(position == 0){
				calendarId = -1;
			}else{
				calendarId = calendars.get(position - 1).getId();
			}
			
			// Picking the filter that is already active does nothing, which avoids re-reading the
			// file.
			if(selectedCalendarId != calendarId) {
				selectedCalendarId =  calendarId;
				messageView.onShowLoadView();
				MelleniaAPI.runTask(new LoadCalendarEventsTask());
			}
		}
	}

	private class LoadCalendarEventsTask implements Runnable {

		@Override
		public void run() {
			String path = BackupConfig.getInstance().getPath();
			// The backup file name is the configured path, the configured prefix and the extension
			// returned for 0, joined with no separator.
			String fileName = path + BackupConfig.getInstance().getPrefix() + 
					FormatUtils.getFileExtension(0);
			String content = FileUtils.readFile(fileName);
			
			if(TextUtils.isEmpty(content)){
				calendarTitles.add(getRString("all"));
				calendarTitles.add(getRString("cancel"));
				jsonLoader.onLoadFinished();
			}else{
				// All three lists are cleared before they are rebuilt, so a reload after a filter
				// change does not repeat items or titles.
				items.clear();
				calendars.clear();
				calendarTitles.clear();
			
				calendarTitles.add(getRString("all"));
				
				try {
					String cacheKey = getCacheKey();
					JSONObject json = new JSONObject(content);
					JSONArray array = json.getJSONArray(getArrayName());
					int count = array.length();
					for (int i = 0; i < count; ++i) {
						if (destroyed) break;
						JSONObject jsonObject 	= array.getJSONObject(i);
						IBackupBean bean		= new CalendarBean();
						bean.toBean(jsonObject);
						// Every calendar is recorded and given a title, even when the filter below
						// skips its events, so the menu keeps offering every calendar.
						calendars.add((CalendarBean) bean);
						calendarTitles.add(bean.getBTitle());
						jsonLoader.onProgress(i, count);
						
						if(selectedCalendarId != -1 && selectedCalendarId != bean.getId()){
							continue;
						}
						JSONArray eventArray = jsonObject.getJSONArray(getSubArrayName());
						int eventCount = eventArray.length();
						for (int j = 0; j < eventCount; ++j) {
							if (destroyed) break;
							// A malformed event is skipped on its own and the loop moves to the
							// next one. A JSONException outside this inner try, such as a bad
							// calendar entry or a missing event array, ends the whole outer loop.
							try {
								bean = createBean();
								bean.toBean(eventArray.getJSONObject(j));
								// Progress is counted in thousandths of this calendar's events:
								// event 5 of 20 gives 5 / 20 * 1000 = 250.
								jsonLoader.onItemProgress(cacheKey, bean.getBTitle(), (int) ((float) j / eventCount * 1000));
								addBean(bean);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also after a file that is not JSON or has no calendar array.
				calendarTitles.add(getRString("cancel"));
				jsonLoader.onLoadFinished();
			}
		}
	}
}
