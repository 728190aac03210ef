package com.mellenia.android.sync.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.CalendarBackup;
import com.mellenia.android.backup.db.CalendarEventDao;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.BackupRequestSender;
import com.mellenia.android.parse.backup.BackupJsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendar sync class. The local calendars whose display name the cloud lacks are sent first,
 * one at a time, and every local calendar id is mapped to its cloud id by display name. Then the
 * events are walked by dtstart as in CallLogSyncList: an equal dtstart is the same event.
 */
@SuppressLint("UseSparseArrays")
public class CalendarSyncList extends PagedListLoader {

	/** local calendar id => cloud calendar id **/
	private Map<Long, Long> calendarIds = new HashMap<Long, Long>();

	/** local calendars still to send **/
	private List<CalendarBean> newCalendars = new ArrayList<CalendarBean>();

	public CalendarSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new CalendarEventDao("dtstart ASC"), finder);
	}

	@Override
	public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
		super.init(context, listener, type, step, range, batch);
		calendarIds.clear();
		newCalendars.clear();
		totalCount = dao.getCount(context, null);
		BackupRequestSender.getCalendarList(new CommonHttpHandler(context, false, Integer.valueOf(257), null, calendarListener), null);
	}

	public String getSortField() {
		return "dtstart";
	}

	public void loadPage(int page) {
		BackupRequestSender.getEventBackupList(pageCallback(), page);
	}

	public void saveEvent(IBackupBean bean) {
		CalendarEventBean event = (CalendarEventBean) bean;
		Long cloudId = calendarIds.get(event.getCalendarId());
		BackupRequestSender.addCalendarEvent(addCallback(bean), event, cloudId != null ? cloudId : 0L);
	}

	@Override
	public void onPageResult(String content) {
		items = BackupJsonParser.parseEventList(content, pageInfo);
		long nextLong = (items != null && items.size() > 0) ? ((CalendarEventBean) items.get(items.size() - 1)).getDtstart() : -1;
		setSortRange(getSortField(), lastId, nextLong);
		syncNext();
	}

	@Override
	public void syncNext() {
		boolean next = false;
		CalendarEventBean cloud = (CalendarEventBean) itemAt(items, 0);
		CalendarEventBean local = (CalendarEventBean) readCurrent();
		if (local != null || cloud != null) {
			if (cloud == null || (local != null && local.getDtstart() < cloud.getDtstart())) {
				saveEvent(local);
				syncedCount++;
			}
			else if (local == null || local.getDtstart() > cloud.getDtstart()) {
				items.remove(0);
				next = true;
			}
			else {
				syncedCount++;
				items.remove(0);
				skipCurrent();
				next = true;
			}
		}
		else if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
			loadPage(pageInfo.getCurrentPage() + 1);
		}
		else {
			// After the last cloud page, the local events later than every cloud event are sent.
			closeCursor();
			if (lastId != -1)
				setSortRange(getSortField(), lastId, -1);
			if (cursor != null && cursor.getCount() > 0)
				syncNext();
			else
				showEmpty(true);
		}
		if (local != null)
			reporter.onProgress(tag, local.getBTitle(), syncedCount, totalCount);
		if (next)
			syncNext();
	}

	/**
	 * Sends the next new calendar, or starts the event walk when none is left.
	 */
	private void sendNextCalendar() {
		if (cancelled)
			showEmpty(true);
		else if (newCalendars.isEmpty())
			loadPage(pageInfo.getCurrentPage());
		else {
			CalendarBean calendar = newCalendars.remove(0);
			BackupRequestSender.addCalendar(new CommonHttpHandler(context, false, Integer.valueOf(259), calendar, calendarListener), calendar);
		}
	}

	private CommonHttpHandler.HttpResultListener calendarListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			if ((Integer) what == 259) {
				// The new cloud calendar's id comes back as "id".
				long cloudId = BaseParseAPI.getLong("id", result);
				if (cloudId > 0)
					calendarIds.put(((CalendarBean) arg).getId(), cloudId);
				sendNextCalendar();
				return;
			}
			Map<String, Long> cloudNames = new HashMap<String, Long>();
			List<IBackupBean> cloudCalendars = BackupJsonParser.parseCalendarList(result, null);
			for (int i = 0, count = cloudCalendars != null ? cloudCalendars.size() : 0; i < count; i++) {
				CalendarBean calendar = (CalendarBean) cloudCalendars.get(i);
				cloudNames.put(calendar.getDisplayName(), calendar.getId());
			}
			CalendarBackup calendarDao = new CalendarBackup();
			Cursor local = calendarDao.query(context, null);
			if (local != null) {
				for (local.moveToFirst(); !local.isAfterLast(); local.moveToNext()) {
					CalendarBean calendar = (CalendarBean) calendarDao.readBean(context, local);
					if (calendar == null)
						continue;
					if (cloudNames.containsKey(calendar.getDisplayName()))
						calendarIds.put(calendar.getId(), cloudNames.get(calendar.getDisplayName()));
					else
						newCalendars.add(calendar);
				}
				local.close();
			}
			sendNextCalendar();
		}

		@Override
		public void onHttpFailed(Object what, Object arg, int errCode, String result) {
			// A calendar that could not be sent leaves its events without a cloud calendar; a
			// failed calendar list ends the loader.
			if ((Integer) what == 259)
				sendNextCalendar();
			else
				showEmpty(true);
		}
	};
}
