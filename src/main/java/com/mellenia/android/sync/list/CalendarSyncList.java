/*
 * Uploads the local calendar events the cloud lacks, after making sure each local calendar has a
 * cloud calendar to hold them. loadFirst requests the cloud calendar list, and calendarListener
 * matches local calendars to cloud ones by display name and queues the rest. sendNextCalendar
 * sends the queue one calendar per request, recording each returned id, and once the queue is
 * empty it requests the first event page. save then sends each event with its calendar's cloud id,
 * found through calendarIds.
 */
package com.mellenia.android.sync.list;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.db.CalendarBackup;
import com.mellenia.android.backup.db.CalendarEventDao;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudCalendarApi;
import com.mellenia.android.parse.backup.BackupJsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendar sync class. The local calendars whose display name the cloud lacks are sent first,
 * one at a time, and every local calendar id is mapped to its cloud id by display name. Then the
 * events are walked by dtstart as in MergeSyncList: an equal dtstart is the same event.
 */
@SuppressLint("UseSparseArrays")
public class CalendarSyncList extends MergeSyncList {

	/** local calendar id => cloud calendar id **/
	private Map<Long, Long> calendarIds = new HashMap<Long, Long>();

	/** local calendars still to send **/
	private List<CalendarBean> newCalendars = new ArrayList<CalendarBean>();

	public CalendarSyncList(Context context, ListConfig config, String finder) {
		super(context, config, new CalendarEventDao("dtstart ASC"), finder);
	}

	/** The calendar list comes first; sendNextCalendar starts the event walk. */
	@Override
	protected void loadFirst() {
		// Both are filled by this run's replies, so nothing from an earlier run is kept.
		calendarIds.clear();
		newCalendars.clear();
		CloudCalendarApi.getCalendarList(new CommonHttpHandler(context, false, Integer.valueOf(257), null, calendarListener), null);
	}

	public String getSortField() {
		return "dtstart";
	}

	public void loadPage(int page) {
		CloudCalendarApi.getEventBackupList(pageCallback(), page);
	}

	@Override
	protected List<IBackupBean> parsePage(String content) {
		return BackupJsonParser.parseEventList(content, pageInfo);
	}

	@Override
	protected Object sortKey(IBackupBean bean) {
		return ((CalendarEventBean) bean).getDtstart();
	}

	@Override
	protected void save(IBackupBean bean) {
		CalendarEventBean event = (CalendarEventBean) bean;
		Long cloudId = calendarIds.get(event.getCalendarId());
		// An event whose calendar has no cloud id, because its send failed or returned no positive
		// id, goes up with 0L as the calendar id.
		CloudCalendarApi.addCalendarEvent(addCallback(bean), event, cloudId != null ? cloudId : 0L);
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
			// The calendar is the handler's arg, so the 259 reply can map its local id to the id
			// the server returns.
			CloudCalendarApi.addCalendar(new CommonHttpHandler(context, false, Integer.valueOf(259), calendar, calendarListener), calendar);
		}
	}

	private CommonHttpHandler.HttpResultListener calendarListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object what, Object arg, String result) {
			// One listener serves both the list request (257) and each calendar send (259); what
			// tells them apart.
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
				// If two cloud calendars share a display name, the later one in the list wins the
				// map entry.
				cloudNames.put(calendar.getDisplayName(), calendar.getId());
			}
			for (IBackupBean bean : readAll(new CalendarBackup())) {
				CalendarBean calendar = (CalendarBean) bean;
				// Two local calendars with the same name both map to one cloud calendar when it
				// exists; when it does not, both are queued and sent separately.
				if (cloudNames.containsKey(calendar.getDisplayName()))
					calendarIds.put(calendar.getId(), cloudNames.get(calendar.getDisplayName()));
				else
					newCalendars.add(calendar);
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
