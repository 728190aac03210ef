/*
 * Writes the cloud calendars and their events to the device in two stages. loadFirst asks for the
 * calendar list, and calendarListener inserts every calendar, records which device row each cloud
 * calendar became, then requests the first event page. parsePage rewrites every event's calendar
 * id through that map before the events are handed on, so each page depends on the calendar stage
 * having finished.
 */
package com.mellenia.android.sync.list;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.CalendarBackup;
import com.mellenia.android.backup.db.CalendarEventDao;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudCalendarApi;
import com.mellenia.android.parse.backup.BackupJsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the cloud calendars and their events into the device as RestoreTask does: every calendar
 * is inserted, then every event goes into the calendar inserted for its cloud calendar.
 */
@SuppressLint("UseSparseArrays")
public class CalendarLoader extends SyncLoader {

	/** cloud calendar id => device calendar id **/
	private Map<Long, Long> calendarIds = new HashMap<Long, Long>();

	public CalendarLoader(Context context, PagedListLoader.ListConfig config, String tag) {
		super(context, config, new CalendarEventDao(), tag);
	}

	/** The calendars come first; calendarListener then loads the first page. */
	@Override
	protected void loadFirst() {
		// Cleared so ids from an earlier run cannot be applied to this run's events.
		calendarIds.clear();
		CloudCalendarApi.getCalendarList(new CommonHttpHandler(context, false, Integer.valueOf(257), null, calendarListener), null);
	}

	public String getSortField() {
		return "dtstart";
	}

	public void loadPage(int page) {
		CloudCalendarApi.getEventBackupList(pageCallback(), page);
	}

	/** The page's events moved into the device calendars; those of a calendar not inserted are dropped. */
	@Override
	protected List<IBackupBean> parsePage(String content) {
		List<IBackupBean> events = BackupJsonParser.parseEventList(content, pageInfo);
		if (events != null) {
			for (Iterator<IBackupBean> it = events.iterator(); it.hasNext(); ) {
				CalendarEventBean event = (CalendarEventBean) it.next();
				// Example: cloud calendar 12 inserted as device row 5 turns an event's calendar id
				// 12 into 5.
				Long calendarId = calendarIds.get(event.getCalendarId());
				if (calendarId != null)
					event.setCalendarId(calendarId);
				else
					it.remove();
			}
		}
		return events;
	}

	private CommonHttpHandler.HttpResultListener calendarListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			// A cancel seen here ends the loader before any calendar is written.
			if (cancelled) {
				showEmpty(true);
				return;
			}
			List<IBackupBean> calendars = BackupJsonParser.parseCalendarList(result, null);
			CalendarBackup calendarDao = new CalendarBackup();
			for (int i = 0, count = calendars != null ? calendars.size() : 0; i < count; i++) {
				IBackupBean calendar = calendars.get(i);
				// Taken first because the insert below overwrites it; a calendar whose insert
				// fails gets no entry, so parsePage drops its events.
				long cloudId = calendar.getId();
				// insert gives the bean the id of the new row.
				if (calendarDao.insert(context, calendar))
					calendarIds.put(cloudId, calendar.getId());
			}
			loadPage(pageInfo.getCurrentPage());
		}

		@Override
		public void onHttpFailed(Object what, Object arg, int errCode, String result) {
			// Without the calendar list no event could be placed, so the loader ends with no page
			// requested.
			showEmpty(true);
		}
	};
}
