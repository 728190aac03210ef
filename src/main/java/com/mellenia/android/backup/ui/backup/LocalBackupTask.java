/*
 * Backs up the chosen categories into one JSON document and writes it out with writeToFile(). The
 * categories are contacts with groups, call log, SMS with conversations, calendars with their
 * events, bookmarks with searches, alarms, and user apps. The APKs of user apps are also copied to
 * a directory next to the backup file. configure() must run first: it stores the flags and adds
 * one to totalCount for each chosen category. Each addX method wraps its work in the inherited
 * startX/finishX pair and draws its progress inside its own share of a 0–1000 scale. Every loop
 * stops once state becomes 0, but the gathered data is still written.
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.db.AlarmBackup;
import com.mellenia.android.backup.db.BackupDao;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.backup.db.CalendarBackup;
import com.mellenia.android.backup.db.CalendarEventDao;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.backup.db.ConversationBackup;
import com.mellenia.android.backup.db.MessageBackup;
import com.mellenia.android.backup.db.SearchBackup;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.db.contact.ContactGroupDao;
import com.mellenia.android.backup.ui.utils.ApkUtils;
import com.mellenia.android.backup.ui.utils.comparator.AppInfoComparator;
import com.mellenia.android.sync.list.ProgressTracker;
import com.mellenia.android.ui.share.ShareHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地备份任务(以文件的形式备份到本地)
 */
public class LocalBackupTask extends FileBackupTask implements Runnable
{
	/**
	 * 备份数据方式
	 */
	private int mode = 0;

	public LocalBackupTask(Context context)
	{
		super( context);
	}

	/**
	 * 配置参数
	 * 
	 * @param listener 进度监听接口
	 * @param filePath	文件路径
	 * @param mode 备数据的方式
	 */
	public void configure(ProgressTracker.ProgressListener listener, String filePath, int mode
			            , boolean includeContacts, boolean includeCallLog, boolean includeMessages
			            , boolean includeCalendar, boolean includeBrowser, boolean includeAlarm, boolean includeApps)
	{
		// The inherited setup() takes the listener; the path and flags below go into inherited
		// fields.
		setup(listener);
		
		this.backupPath = filePath;
		this.mode = mode;
		
		this.includeContacts = includeContacts;
		// totalCount counts the chosen categories. Example: contacts, messages and apps give 3, so
		// each one gets a slice of about 333.
		if (this.includeContacts) this.totalCount += 1;
		this.includeCallLog = includeCallLog;
		if (this.includeCallLog) this.totalCount += 1;
		this.includeMessages = includeMessages;
		if (this.includeMessages) this.totalCount += 1;
		this.includeCalendar = includeCalendar;
		if (this.includeCalendar) this.totalCount += 1;
		this.includeBrowser = includeBrowser;
		if (this.includeBrowser) this.totalCount += 1;
		this.includeAlarm = includeAlarm;
		if (this.includeAlarm) this.totalCount += 1;
		this.includeApps = includeApps;
		if (this.includeApps) this.totalCount += 1;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// With nothing chosen, the task finishes at once and no file is written.
		if (context == null || totalCount == 0)
		{
			progressReporter.finish();
			return;
		}
		
		state = 2;
		
		String des = MRes.getResString( context, "backup_start");
		progressReporter.updateCount(completedCount, totalCount);
		progressReporter.updateProgress( des, des, 0);
		
		// Only mode 0 gathers and writes data; any other mode goes straight to state 3 and
		// finish() with no output.
		if (mode == 0)
		{
			JSONObject jobjectContact = new JSONObject();
			JSONArray jarrayCallLog = new JSONArray();
			JSONObject jobjectMessage = new JSONObject();
			JSONArray jarrayCalendar = new JSONArray();
			JSONObject jobjectBrowser = new JSONObject();
			JSONArray jarrayAlarm = new JSONArray();
			JSONArray jarrayApps = new JSONArray();
			
			if (includeContacts)
				addContacts(jobjectContact);
			if (includeCallLog)
				addCallLogs(jarrayCallLog);
			if (includeMessages)
				addMessages(jobjectMessage);
			if (includeCalendar)
				addCalendars(jarrayCalendar);
			if (includeBrowser)
				addBrowser(jobjectBrowser);
			if (includeAlarm)
				addAlarms(jarrayAlarm);
			if (includeApps)
				addApps(jarrayApps);
			
			// All seven keys are passed to putObject/putArray, including categories that were not
			// chosen, whose containers were never filled.
			JSONObject jobject = new JSONObject();
			putObject(jobject, "contact", jobjectContact);
			putArray(jobject, "calllog", jarrayCallLog);
			putObject(jobject, "message", jobjectMessage);
			putArray(jobject, "calendar", jarrayCalendar);
			putObject(jobject, "browser", jobjectBrowser);
			putArray(jobject, "alarm", jarrayAlarm);
			putArray(jobject, "apps", jarrayApps);
			
			// The whole backup is built in memory as one JSON string before it is written.
			writeToFile(jobject.toString());
		}
		
		state = 3;
		progressReporter.finish();
	}
	
	/**
	 * 备份联系人至本地文件中
	 * 
	 * @param jobject 要添加的JSONObject
	 */
	private void addContacts(JSONObject jobject)
	{
		startContacts();
		
		// slice is one category's share of 1000; sliceStart is where this slice starts, using
		// completedCount - 1. Example: totalCount 4, completedCount 2 gives slice 250, sliceStart 250;
		// row 50 of 100 shows 50 / 100 * 250 + 250 = 375.
		float slice = 1000 / (float)totalCount;
		// The right-hand side is integer arithmetic, truncated before the float conversion.
		// Example: totalCount 3 and completedCount 2 give 333, not 333.33.
		float sliceStart = 1000 * (completedCount - 1) / totalCount;
		float offset = slice;
		int index = 0;
		int count = 0;
		int groupCount = 0;
		
		String des = MRes.getResString( context, "backup_contact_group");
		
		//联系人组
		ContactGroupDao groupBackup = new ContactGroupDao();
		ContactBackup contactBackup = new ContactBackup();
		
		// This first contacts query is used only to count rows. It is closed at once, and the
		// contacts are queried again after the groups.
		cursor = contactBackup.query( context);
		count = count + (cursor != null ? cursor.getCount() : 0);
		closeCursor();
		
		cursor = groupBackup.query( context);
		if (cursor != null)
		{
			groupCount = cursor.getCount();
			// Groups and contacts share one count, so both loops move through the same slice.
			count = count + groupCount;
		}
		
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			JSONArray jarray = new JSONArray();
			ContactGroupsBean item = null;
			int progress = 0;
			
			do {
				index = cursor.getPosition();
				item = (ContactGroupsBean) groupBackup.readBean( context, cursor);
				// Example: 10 groups and 90 contacts give count 100. With offset 250 and
				// sliceStart 250, group 5 shows 5 / 100 * 250 + 250 = 262.
				progress = (int) (index / (float)count * offset + sliceStart);
				progressReporter.updateProgress( des, item.getBTitle(), progress);
				
				addBean( jarray, item);
			} while (state != 0 && cursor.moveToNext());
			
			// The "group" key is set only when the group cursor had rows and the task was not
			// stopped.
			putArray(jobject, "group", jarray);
		}
		
		closeCursor();
		
		//联系人
		des = MRes.getResString( context, "backup_contact");
		
		cursor = contactBackup.query( context);
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			JSONArray jarray = new JSONArray();
			ContactBean item = null;
			int progress = 0;
			
			do {
				// 联系人的进度排在所有分组之后
				index = cursor.getPosition() + groupCount;
				item = (ContactBean) contactBackup.readBean( context, cursor);
				progress = (int) (index / (float)count * offset + sliceStart);
				progressReporter.updateProgress( des, item.getBTitle(), progress);
				
				addBean( jarray, item);
			} while (state != 0 && cursor.moveToNext());
			
			putArray(jobject, "contact", jarray);
		}
		
		closeCursor();
		
		finishContacts();
	}
	
	/**
	 * 备份通话记录至本地文件中
	 * 
	 * @param jarray 要添加的JSONArray
	 */
	private void addCallLogs(JSONArray jarray)
	{
		startCallLog();
		
		float slice = 1000 / (float)totalCount;
		float sliceStart = 1000 * (completedCount - 1) / totalCount;
		float offset = slice;
		int index = 0;
		
		String des = MRes.getResString( context, "backup_calllog");
		
		//通话记录
		BackupDao backup = new CallLogBackup();
		
		cursor = backup.query( context);
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			IBackupBean item = null;
			int progress = 0;
			
			do {
				index = cursor.getPosition();
				item = backup.readBean( context, cursor);
				// Each row takes an equal share of the whole slice. Example: 40 calls, offset 250,
				// sliceStart 0, row 20 shows 125.
				progress = (int) (index / (float)cursor.getCount() * offset + sliceStart);
				progressReporter.updateProgress( des, item.getBTitle(), progress);
				
				addBean( jarray, item);
			} while (state != 0 && cursor.moveToNext());
		}
		
		closeCursor();
		
		finishCallLog();
	}
	
	/**
	 * 备份信息和会话至本地文件中
	 * 
	 * @param jobject 要添加的JSONObject
	 */
	private void addMessages(JSONObject jobject)
	{
		startMessages();
		
		float slice = 1000 / (float)totalCount;
		float sliceStart = 1000 * (completedCount - 1) / totalCount;
		float offset = slice;
		int index = 0;
		
		String des = MRes.getResString( context, "backup_message");
		
		//信息
		BackupDao backup = new MessageBackup();
		
		cursor = backup.query( context);
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			JSONArray jarray = new JSONArray();
			IBackupBean item = null;
			int progress = 0;
			
			do {
				index = cursor.getPosition();
				item = backup.readBean( context, cursor);
				// Messages split their slice in halves: sms fills the first half (× 0) and
				// conversations the second (× 1). With slice 250, sliceStart 500, sms row 10 of 20
				// shows 562; conversations start at 625.
				progress = (int) (index / (float)cursor.getCount() * (slice / 2) + sliceStart + (slice / 2) * 0);
				progressReporter.updateProgress( des, item.getBTitle(), progress);
				
				addBean( jarray, item);
			} while (state != 0 && cursor.moveToNext());
			
			putArray(jobject, "sms", jarray);
		}
		
		closeCursor();
		
		// The conversation query reuses the shared cursor field, which is safe because the SMS
		// cursor was closed just above.
		backup = new ConversationBackup();
		
		cursor = backup.query( context);
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			JSONArray jarray = new JSONArray();
			IBackupBean item = null;
			int progress = 0;
			
			do {
				index = cursor.getPosition();
				item = backup.readBean( context, cursor);
				progress = (int) (index / (float)cursor.getCount() * (slice / 2) + sliceStart + (slice / 2) * 1);
				progressReporter.updateProgress( des, item.getBTitle(), progress);
				
				addBean( jarray, item);
			} while (state != 0 && cursor.moveToNext());
			
			putArray(jobject, "conv", jarray);
		}
		
		closeCursor();
		
		finishMessages();
	}
	
	/**
	 * 添加备份日历
	 * 
	 * @param jarray 要添加的JSONArray
	 */
	private void addCalendars(JSONArray jarray)
	{
		startCalendar();
		
		float slice = 1000 / (float)totalCount;
		float sliceStart = 1000 * (completedCount - 1) / totalCount;
		float offset = slice;
		int index = 0;
		
		String des = MRes.getResString( context, "backup_calendar");
		
		//日历
		CalendarBackup calendarBackup = new CalendarBackup();
		CalendarEventDao eventBackup = new CalendarEventDao();
		
		cursor = calendarBackup.query( context);
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			CalendarBean item = null;
			int progress = 0;
			int count = cursor.getCount();
			
			do {
				index = cursor.getPosition();
				// A null calendar adds nothing, but its position still takes up its share of the
				// slice.
				item = calendarBackup.readCalendar( context, cursor);
				if (item != null)
				{
					JSONArray jsonEvents = new JSONArray();
					// The events cursor is a local variable, so it is closed here directly and not
					// through closeCursor().
					Cursor eventCursor = eventBackup.queryEvents( context, item.getId());
					if (eventCursor != null && eventCursor.moveToFirst())
					{
						CalendarEventBean event = null;
						do {
							event = (CalendarEventBean) eventBackup.readBean( context, eventCursor);
							if (event != null)
							{
								// Each calendar gets an equal part of the slice however many
								// events it has. Example: offset 250, 5 calendars gives 50 each;
								// event 3 of 6 in calendar 2 shows sliceStart + 100 + 25.
								progress = (int) (eventCursor.getPosition() / (float)eventCursor.getCount() * (offset / count) + sliceStart + (offset / count) * index);
								progressReporter.updateProgress( des, event.getTitle(), progress);
								addBean(jsonEvents, event);
							}
						} while (state != 0 && eventCursor.moveToNext());
					}
					if (eventCursor != null)
					{
						eventCursor.close();
					}
					
					// The calendar's JSON gets its events under "event" and is put into the array
					// directly, without addBean.
					JSONObject jobject = item.toJsonObject();
					putArray(jobject, "event", jsonEvents);
					
					if (jarray != null)
						jarray.put(jobject);
				}
			} while (state != 0 && cursor.moveToNext());
		}
		
		closeCursor();
		
		finishCalendar();
	}
	
	/**
	 * 添加备份浏览器
	 * 
	 * @param jobject 要添加的JSONObject
	 */
	private void addBrowser(JSONObject jobject)
	{
		startBrowser();
		
		float slice = 1000 / (float)totalCount;
		float sliceStart = 1000 * (completedCount - 1) / totalCount;
		float offset = slice;
		int index = 0;
		
		String des = MRes.getResString( context, "backup_browser");
		
		//书签
		BackupDao backup = new BookmarkBackup();
		
		cursor = backup.query( context);
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			JSONArray jarray = new JSONArray();
			IBackupBean item = null;
			int progress = 0;
			
			do {
				index = cursor.getPosition();
				item = backup.readBean( context, cursor);
				// Bookmarks take the first half of the browser slice, searches the second (+ slice
				// / 2).
				progress = (int) (index / (float)cursor.getCount() * (slice / 2) + sliceStart);
				progressReporter.updateProgress( des, item.getBTitle(), progress);
				
				addBean( jarray, item);
			} while (state != 0 && cursor.moveToNext());
			
			putArray(jobject, "bookmark", jarray);
		}
		
		closeCursor();
		
		// As with messages, the search cursor reuses the shared cursor field after the bookmark
		// cursor is closed.
		backup = new SearchBackup();
		
		cursor = backup.query( context);
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			JSONArray jarray = new JSONArray();
			IBackupBean item = null;
			int progress = 0;
			
			do {
				index = cursor.getPosition();
				item = backup.readBean( context, cursor);
				progress = (int) (index / (float)cursor.getCount() * (slice / 2) + sliceStart + (slice / 2));
				progressReporter.updateProgress( des, item.getBTitle(), progress);
				
				addBean( jarray, item);
			} while (state != 0 && cursor.moveToNext());
			
			putArray(jobject, "search", jarray);
		}
		
		closeCursor();
		
		finishBrowser();
	}
	
	/**
	 * 添加闹钟备份
	 * 
	 * @param jarray 要添加的JSONArray
	 */
	private void addAlarms(JSONArray jarray)
	{
		startAlarm();
		
		float slice = 1000 / (float)totalCount;
		float sliceStart = 1000 * (completedCount - 1) / totalCount;
		float offset = slice;
		int index = 0;
		
		String des = MRes.getResString( context, "backup_alarm");
		
		//闹钟
		BackupDao backup = new AlarmBackup();
		
		cursor = backup.query( context);
		if (state != 0 && cursor != null && cursor.moveToFirst())
		{
			IBackupBean item = null;
			int progress = 0;
			
			do {
				// Null alarms are skipped without a progress update. The loop still goes on to the
				// next row.
				item = backup.readBean( context, cursor);
				if (item != null)
				{
					index = cursor.getPosition();
					progress = (int) (index / (float)cursor.getCount() * offset + sliceStart);
					progressReporter.updateProgress( des, item.getBTitle(), progress);
					
					addBean( jarray, item);
				}
			} while (state != 0 && cursor.moveToNext());
		}
		
		closeCursor();
		
		finishAlarm();
	}
	
	/**
	 * 添加备份应用程序
	 * 
	 * @param jarray 要添加的JSONArray
	 */
	private void addApps(JSONArray jarray)
	{
		startApps();
		
		float slice = 1000 / (float)totalCount;
		float sliceStart = 1000 * (completedCount - 1) / totalCount;
		float offset = slice;
		int index = 0;
		
		// APKs go to ShareHelper.APPS_DIR inside the directory that holds the backup file.
		File file = new File( backupPath);
		String path = file.getParent() + File.separator + ShareHelper.APPS_DIR;
		
		// The shared ApkUtils.cancelled flag is cleared before the copies. It is set back to true
		// after the loop, whether the loop ended normally or was stopped through state.
		ApkUtils.cancelled = false;
		String des = MRes.getResString( context, "backup_app");
		List<ApplicationInfo> data = ApkUtils.listInstalledApps( context);
		int count = 0;
		
		if (data != null)
			count = data.size();
		// The list is sorted only when it has entries; the order comes from AppInfoComparator.
		if (count > 0)
			Collections.sort( data, new AppInfoComparator());
		
		for (int i=0; i<count && state != 0; i++)
		{
			ApplicationInfo info = data.get(i);
			// Apps that are not user apps are skipped, but they still count in count and i, so the
			// bar can jump past them.
			if (ApkUtils.isUserApp(info))
			{
				AppsBean app = ApkUtils.toAppsBean( context, info);
				if (app != null)
				{
					index = i;
					progressReporter.updateProgress( des, app.getBTitle(), (int) (index / (float)count * offset + sliceStart));
					
					addBean( jarray, app);
					
					//写入应用
					ApkUtils.copyApk( null, path, app);
				}
			}
		}
		
		ApkUtils.cancelled = true;

		finishApps();
	}
}
