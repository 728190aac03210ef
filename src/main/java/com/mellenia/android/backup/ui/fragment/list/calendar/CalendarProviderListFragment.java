/*
 * Lists events from the device calendar provider, with optional filtering to one calendar and edit
 * actions to share, select all or delete. setupData reads the device's calendars once into
 * calendarBeans and a title list laid out as 'all', one title per calendar, then 'cancel'.
 * onSelectContextMenu turns a menu position into selectedCalendarId and queries again.
 * getSelection reads that field to build the query, so the field must be set before the query is
 * issued. The control bar's actions work on selectedItems.
 */
package com.mellenia.android.backup.ui.fragment.list.calendar;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;

import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.CalendarBackup;
import com.mellenia.android.backup.db.CalendarEventDao;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.list.BackupListFragment2;
import com.mellenia.android.backup.ui.utils.CalllogActions;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.ConfirmListener;
import com.mellenia.android.ui.view.ListControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 日历事件（数据库）
 */

public class CalendarProviderListFragment extends BackupListFragment2 {
	private CalendarBackup calendarProvider = null;
	private List<CalendarBean> calendarBeans = null;
	private ArrayList<String> calendarTitles = null;
	/**
	 * -1 means events from all calendars are shown; any other value keeps only events whose
	 * calendar_id equals it.
	 */
	private long selectedCalendarId = -1;
	
	public CalendarProviderListFragment() {}
	
	/**
	 * 获取初始化数据
	 */
	@Override
	protected void setupData(Bundle savedInstanceState) {
		super.setupData(savedInstanceState);
		
		calendarBeans = new ArrayList<CalendarBean>();
		calendarTitles = new ArrayList<String>();
		
		dataProvider = new CalendarEventDao();
		calendarProvider = new CalendarBackup();
		
		Cursor cursor = calendarProvider.queryCalendars(mContext);
		// When the cursor is null or has no rows, no titles are added at all, so the size check in
		// onSelectContextMenu later rejects every position.
		if(cursor != null && cursor.moveToFirst()){
			CalendarBean bean = null;
			calendarTitles.add(getRString("all"));
			
			do{
				bean = calendarProvider.readCalendarBean(mContext, cursor);
				calendarBeans.add(bean);
				calendarTitles.add(bean.getBTitle());
			}while (cursor.moveToNext());
			calendarTitles.add(getRString("cancel"));
		}
		// The cursor is closed whether or not it had rows.
		if(cursor != null) cursor.close();
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		listControlView.initView(SHARE | ALL_SELECT | DELETE, controlListener);
	}

	@Override
	public Uri getContentUri() {
		return CalendarContract.Events.CONTENT_URI;
	}
	
	@Override
	public String getSelection(){
		// Rows flagged as deleted are always excluded. With calendar id 3 selected, the selection
		// becomes "deleted == 0 AND calendar_id = 3".
		String selection = "deleted == 0";
		if(selectedCalendarId != -1)
			selection += " AND calendar_id = " + selectedCalendarId;
		return selection;
	}
	
	@Override
	public String getSortOrder(){
		return "dtstart ASC";
	}
	
	@Override
	public void onItemClick(int position, IBackupBean bean) {
		// In edit mode a tap is left to the selection handling, so no detail screen opens.
		if(!isEditCheck()){
			BackupDetailFragActivity.startForResult(getActivity(), 
					0, 4, bean, 1026);
		}
	}

	@Override
	public void bindItemView(BaseBackupItemView.ViewHolder holder, int position, IBackupBean bean) {
		BaseBackupItemView.bindCalendarItem(mContext, holder, bean, defaultSortOrder);
		holder.arrowIcon.setVisibility(isEditCheck() ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * 获取所有日历的标题
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getCalendarTitles(){ return calendarTitles; }
	
	@Override
	public void onSelectContextMenu(int position) {
		// Position 0 is 'all', positions 1 to n map to calendarBeans[position - 1], and the last
		// position, 'cancel', is ignored. A size above 2 means at least one calendar was read.
		if(calendarTitles.size() > 2 && position < calendarTitles.size() - 1){
			long calendarId = -1;
			if(position == 0){
				calendarId = -1;
			}else{
				calendarId = calendarBeans.get(position - 1).getId();
			}
			
			if(selectedCalendarId != calendarId){
				selectedCalendarId =  calendarId;
				// Running the query again makes it pick up the new selectedCalendarId through
				// getSelection.
				queryCursor(adapter.getQueryHandler(), null, true);
			}
		}
	}
	
	/**
	 * 编辑、筛选顶部按钮
	 */
	private ListControlView.OnControlListener controlListener = new ListControlView.OnControlListener() {
		
		@Override
		public void onClick(int mode) {
			switch (mode) {
			case DELETE: // 删除
				final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmListener() {
					
					@Override
					public void onConfirm() {
						loadingView.onShowLoadView();
						// The delete task gets its own new CalendarEventDao rather than the
						// dataProvider field.
						MelleniaAPI.runTask(new DeleteTask(new CalendarEventDao()));
					}
				});
				confirmDialog.show();
				
				// The message is set after show() and uses the count of selectedItems at that
				// moment.
				confirmDialog.setMessage(FormatUtils.getDeleteConfirmText(mContext, selectedItems.size()));
				break;
			case ALL_SELECT: // 全选
				loadingView.onShowLoadView();
				MelleniaAPI.runTask(new SelectAllTask());
				break;
			case ALL_CANCEL: // 取消全选
				// Clearing the map, redrawing the rows and refreshing the count keeps the
				// checkboxes and the counter in step.
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				refreshSelectionCount();
				break;
			case SHARE: // 启动其他程序
				openSelectedEvent();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 打开选择的事件，只能是单个事件
	 */
	private void openSelectedEvent(){
		// Only the first entry yielded by the selected map's iterator is opened; with nothing
		// selected nothing happens.
		Iterator<Map.Entry<Long, IBackupBean>> iterator = selectedItems.entrySet().iterator();
		if(iterator.hasNext()){
			Map.Entry<Long, IBackupBean> entry = iterator.next();
			CalllogActions.openCalendarEvent(mContext, (CalendarEventBean) entry.getValue());
		}
	}
}
