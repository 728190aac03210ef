/*
 * Restores contacts, call logs, messages, calendars, browser data and alarms from a JSON backup
 * file into the device's stores. The caller runs configure, which sets up the progress listener
 * and picks the sections, before run, which reads the file and counts the requested sections
 * present, then restores each one in a fixed order. Contacts, call logs and messages go through a
 * sorted merge against the device's current rows, so existing entries are updated rather than
 * duplicated. Calendars, browser data and alarms are inserted as they come. Every section draws
 * its progress from a shared 0 to 1000 scale split evenly across the counted sections.
 */
package com.mellenia.android.backup.ui.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.backup.db.AlarmBackup;
import com.mellenia.android.backup.db.BaseBackup;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.backup.db.CalendarBackup;
import com.mellenia.android.backup.db.CalendarEventDao;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.backup.db.MessageBackup;
import com.mellenia.android.backup.db.SearchBackup;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.db.contact.ContactGroupDao;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.BrowserSearchBean;
import com.mellenia.android.backup.bean.CalendarBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactAccountBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.bean.contact.ContactGroupsBean;
import com.mellenia.android.backup.ui.utils.comparator.CalllogComparator;
import com.mellenia.android.backup.ui.utils.comparator.ContactComparator;
import com.mellenia.android.backup.ui.utils.comparator.MessageComparator;
import com.mellenia.android.base.task.listener.ProgressListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on a worker thread as a Runnable and shares the cursor, state, counters and progress
 * reporter held by FileBackupTask.
 */
public class RestoreTask extends FileBackupTask implements Runnable {
    // Variable
    
    private Map<String, Account>                accountsByType              = null;
    
    // Constructor
    
    public RestoreTask(Context _context) {
        super(_context);
        // Indexes the device accounts by type so backed-up contact accounts can be matched later.
        // Accounts with an empty name or type are skipped. Because put overwrites, only the last
        // account returned for each type is kept: with two accounts of the same type, contacts can
        // be matched to the later one only.
        accountsByType = new HashMap<String, Account>();
        Account[] accounts = AccountManager.get(_context).getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                if (!TextUtils.isEmpty(account.name) && !TextUtils.isEmpty(account.type)) {
                    accountsByType.put(account.type, account);
                }
            }
        }
    }
    
    public void configure(ProgressListener progressListener, String _backupPath, int _alertId, boolean _includeContacts,
            boolean _includeCallLog, boolean _includeMessages, boolean _includeCalendar, boolean _includeBrowser,
            boolean _includeAlarm, boolean _includeApps) {
        
        // Setup must come before the fields below are used, since run reports through the progress
        // reporter prepared here.
        super.setup(progressListener);
        
        backupPath = _backupPath;
        
        includeContacts = _includeContacts;
        includeCallLog = _includeCallLog;
        includeMessages = _includeMessages;
        includeCalendar = _includeCalendar;
        includeBrowser = _includeBrowser;
        includeAlarm = _includeAlarm;
        includeApps = _includeApps;
    }
    
    @Override
    public void run() {
        // With no context or path there is nothing to read, so the listener is finished at once
        // and state is left untouched.
        if (null == context || TextUtils.isEmpty(backupPath)) {
            progressReporter.onFinish();
            return;
        }
        
        String json = FileUtils.readFile(backupPath);
        if (TextUtils.isEmpty(json)) {
            progressReporter.onFinish();
            return;
        }
        
        // A path that does not end in .json is read but never parsed, and it falls straight
        // through to the finish below.
        if (backupPath.endsWith(".json")) {
            try {
                String mAllTypes = MRes.getResString(context, "backup_restore_start");
                progressReporter.onCount(completedCount, totalCount);
                progressReporter.onProgress(mAllTypes, mAllTypes, 0);
                
                JSONObject jsonObject = new JSONObject(json);
                // Each section is counted in totalCount before any restore starts, so every
                // section's share of the progress scale is fixed up front. For example, with
                // contacts, messages and alarms requested and present, totalCount becomes 3 and
                // each section gets about 333 of the 1000 units.
                boolean bContact = checkSection(includeContacts, jsonObject, "contact");
                boolean bCallLog = checkSection(includeCallLog, jsonObject, "calllog");
                boolean bMessage = checkSection(includeMessages, jsonObject, "message");
                boolean bCalendar = checkSection(includeCalendar, jsonObject, "calendar");
                boolean bBrowser = checkSection(includeBrowser, jsonObject, "browser");
                boolean bAlarm = checkSection(includeAlarm, jsonObject, "alarm");
                
                // state 0 means the task has been stopped
                if (bContact && state != 0) {
                    // The sections run in this order, and state is checked again before each one,
                    // so a stop request skips the remaining sections.
                    restoreContacts(jsonObject.getJSONObject("contact"));
                }
                
                if (bCallLog && state != 0) {
                    restoreCallLogs(jsonObject.getJSONArray("calllog"));
                }
                
                if (bMessage && state != 0) {
                    restoreMessages(jsonObject.getJSONObject("message"));
                }
                
                if (bCalendar && state != 0) {
                    restoreCalendars(jsonObject.getJSONArray("calendar"));
                }
                
                if (bBrowser && state != 0) {
                    restoreBrowser(jsonObject.getJSONObject("browser"));
                }
                
                if (bAlarm && state != 0) {
                    restoreAlarms(jsonObject.getJSONArray("alarm"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Set after any parse outcome, including a JSONException, but not on the early returns
        // above.
        state = 3;
        progressReporter.onFinish();
    }
    
    /**
     * Returns true and counts the section only when it was requested and the key exists, so an
     * absent section never uses progress share.
     */
    private boolean checkSection(boolean _needRestore, JSONObject _json, String _type) {
        boolean ret = false;
        if (_needRestore && _json != null && !TextUtils.isEmpty(_type) && _json.has(_type)) {
            totalCount++;
            ret = true;
        }
        return ret;
    }
    
    @SuppressLint("UseSparseArrays")
    private void restoreContacts(JSONObject _jsonContact) {
        if (_jsonContact == null) {
            return;
        }
        
        startRestoreContacts();
        
        // Progress maps into this section's slice of 1000: the width is 1000/totalCount and the
        // start is (completedCount-1)*1000/totalCount. For example, with totalCount 3 and
        // completedCount 1, the start is 0 and the width about 333.
        final float itemCount = 1000;
        final float defaultPercentage = (itemCount / totalCount);
        final float percentageStart = (completedCount - 1) * 1000 / totalCount;
        int groupCount = 0;
        int contactCount = 0;
        JSONArray jsonGroups = null;
        JSONArray jsonContacts = null;
        // A missing or wrongly typed group or contact array leaves its count at 0 and its array
        // null, so that half of the restore is skipped.
        try {
            if (_jsonContact.has("group")) {
                jsonGroups = _jsonContact.getJSONArray("group");
                groupCount = jsonGroups.length();
            }
            if (_jsonContact.has("contact")) {
                jsonContacts = _jsonContact.getJSONArray("contact");
                contactCount = jsonContacts.length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // restore groups
        Map<String, Long> oldNewGroupIds = new HashMap<String, Long>();
        // The first map keys each backed-up group's id by its title. The second maps a backed-up
        // id to the id of the device group with the same title. If two backup groups share a
        // title, the later id wins.
        Map<Long, Long> backupedOldNewGroupIds = new HashMap<Long, Long>();
        final String MType = MRes.getResString(context, "backup_contact_group");
        ContactGroupDao groupBackup = new ContactGroupDao();
        
        if (jsonGroups != null) {
            JSONArray jsonRestoredGroupNames = new JSONArray();
            for (int i = 0; i < groupCount && state != 0; i++) {
                try {
                    ContactGroupsBean group = new ContactGroupsBean();
                    group.toBean(jsonGroups.getJSONObject(i));
                    oldNewGroupIds.put(group.getTitle(), group.getId());
                    
                    // Groups and contacts share one slice, with groups first. For example, with 10
                    // groups, 30 contacts and a slice of 0 to 333, group 5 reports 5/40*333, which
                    // is about 41.
                    progressReporter.onProgress(MType, group.getBTitle(), (int) (i / ((float) groupCount + contactCount)
                            * defaultPercentage + percentageStart));
                    groupBackup.insert(context, group);
                    addBean(jsonRestoredGroupNames, group);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Map the backed-up group ids to the ids of the groups now on the device, matched by title.
        backupedOldNewGroupIds.clear();
        // The device groups are queried after all inserts, so newly created groups also get their
        // device ids mapped.
        cursor = groupBackup.query(context, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                IBackupBean group = groupBackup.readBean(context, cursor);
                if (group != null && oldNewGroupIds != null && !TextUtils.isEmpty(group.getBTitle())
                        && oldNewGroupIds.containsKey(group.getBTitle())) {
                    backupedOldNewGroupIds.put(oldNewGroupIds.get(group.getBTitle()), group.getId());
                }
                cursor.moveToNext();
            } while (state != 0 && !cursor.isAfterLast());
        }
        
        closeCursor();
        
        // restore contact
        final String CType = MRes.getResString(context, "backup_contact");
        if (jsonContacts != null && state != 0) {
            List<IBackupBean> clistRestore = new ArrayList<IBackupBean>();
            for (int i = 0; i < contactCount && state != 0; i++) {
                try {
                    ContactBean contact = new ContactBean();
                    contact.toBean(jsonContacts.getJSONObject(i));
                    // The contact's group rows are rewritten to device ids before sorting and
                    // merging. Otherwise they would point at the ids from the backed-up device.
                    remapGroupIds(backupedOldNewGroupIds, contact);
                    clistRestore.add(contact);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            // The merge below walks this list and the device cursor together, so both must be in
            // the same ascending order. The cursor is ordered by display_name and compared by
            // title here.
            Collections.sort(clistRestore, new ContactComparator());
            ContactBackup restoreBackup = new ContactBackup("display_name ASC");
            // When the device has no contacts, the cursor is closed. The loop then sees a null
            // dbData and inserts every remaining backup contact.
            cursor = restoreBackup.query(context, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            } else {
                closeCursor();
            }
            
            int i = 0;
            while (i < clistRestore.size() && state != 0) {
                ContactBean restoreData = (ContactBean) clistRestore.get(i);
                // Reads the device row at the cursor's current position without moving it. Only
                // moveToNext advances the device side of the merge.
                ContactBean dbData = (ContactBean) restoreBackup.readBean(context, cursor);
                if (dbData != null) {
                    dbData.sortComparator();
                }
                
                // update account list.
                if (restoreData != null) {
                    List<IBackupBean> accountList = new ArrayList<IBackupBean>();
                    List<IBackupBean> oldAccounts = restoreData.getAccountList();
                    if (oldAccounts != null && oldAccounts.size() > 0) {
                        for (IBackupBean oldAccount : oldAccounts) {
                            ContactAccountBean item = (ContactAccountBean) oldAccount;
                            // A backed-up account is kept only if the device has an account of
                            // that type with the same name. Any other account is dropped from the
                            // contact.
                            if (!TextUtils.isEmpty(item.getType()) && accountsByType.containsKey(item.getType())) {
                                Account curAccount = accountsByType.get(item.getType());
                                if (curAccount.name != null
                                        && curAccount.type != null
                                        && (curAccount.name.equals(item.getName()) && curAccount.type.equals(item
                                                .getType()))) {
                                    accountList.add(oldAccount);
                                }
                            }
                        }
                    }
                    
                    restoreData.setAccountList(accountList);
                    // If no backed-up account survives and a device row is at hand, the device
                    // contact's accounts are used instead, so the restored contact still lands in
                    // an account.
                    if (dbData != null && accountList.size() <= 0) {
                        oldAccounts = dbData.getAccountList();
                        if (oldAccounts != null && oldAccounts.size() > 0) {
                            restoreData.setAccountList(oldAccounts);
                        }
                    }
                    
                    restoreData.sortComparator();
                }
                
                if (restoreData != null) {
                    // Contact positions are offset by groupCount so their progress continues after
                    // the groups in the same slice.
                    progressReporter.onProgress(CType, restoreData.getBTitle(), (int) ((i + groupCount) / ((float) groupCount + contactCount)
                            * defaultPercentage + percentageStart));
                }
                
                // Null titles become empty strings so the compareTo calls below cannot throw. An
                // empty title sorts before every non-empty one.
                String restoreName = restoreData != null ? restoreData.getBTitle() : "";
                String dbName = dbData != null ? dbData.getBTitle() : "";
                
                if (restoreName == null) {
                    restoreName = "";
                }
                if (dbName == null) {
                    dbName = "";
                }
                
                if (restoreData == null) {
                    break;
                }
                // Once the device rows are used up, each remaining backup contact is inserted as a
                // new row.
                if (dbData == null) {
                    restoreBackup.restore(context, null, restoreData);
                    i++;
                    continue;
                }
                // Standard sorted merge. A device name lower than the backup name advances the
                // device cursor. A higher one means the backup contact is missing, so it is
                // inserted. Equal names advance both sides, and the device row is updated only
                // when restoreData.equals(false, dbData) reports a difference.
                if (dbName.compareTo(restoreName) < 0) {
                    moveToNext();
                } else if (dbName.compareTo(restoreName) > 0) {
                    restoreBackup.restore(context, null, restoreData);
                    i++;
                } else if (dbName.equals(restoreName)) {
                    i++;
                    moveToNext();
                    if (!restoreData.equals(false, dbData)) {
                        restoreBackup.restore(context, dbData, restoreData);
                    }
                }
            }
        }
        
        closeCursor();
        finishRestoreContacts();
    }
    
    private void restoreCallLogs(JSONArray _jsonPhones) {
        if (_jsonPhones == null) {
            return;
        }
        
        startRestoreCallLog();
        
        final float itemCount = 1000;
        final float defaultPercentage = (itemCount / totalCount);
        final float percentageStart = (completedCount - 1) * 1000 / totalCount;
        final String MType = MRes.getResString(context, "backup_calllog");
        // The device call log is read in date order to match the sort of the backup list. The
        // merge keys on the date alone.
        CallLogBackup phoneBackup = new CallLogBackup("date ASC");
        int count = _jsonPhones.length();
        List<IBackupBean> listRestore = new ArrayList<IBackupBean>();
        for (int i = 0; i < count && state != 0; i++) {
            try {
                CalllogBean item = new CalllogBean();
                item.toBean(_jsonPhones.getJSONObject(i));
                listRestore.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(listRestore, new CalllogComparator());
        cursor = phoneBackup.query(context, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        } else {
            closeCursor();
        }
        int i = 0;
        while (i < listRestore.size() && state != 0) {
            CalllogBean restoreData = (CalllogBean) listRestore.get(i);
            CalllogBean dbData = (CalllogBean) phoneBackup.readBean(context, cursor);
            if (restoreData != null) {
                // Unlike contacts, progress advances with the list index, so a step that only
                // moves the device cursor reports the same value again.
                progressReporter.onProgress(MType, restoreData.getBTitle(), (int) (i / (float) count * defaultPercentage + percentageStart));
            }
            if (restoreData == null) {
                break;
            }
            if (dbData == null) {
                phoneBackup.restore(context, null, restoreData);
                i++;
                continue;
            }
            // A backup entry older than the current device row has no match and is inserted. A
            // newer one advances the cursor. An equal date is treated as the same call and is
            // updated only if its fields differ. For example, backup dates 10 and 20 against
            // device dates 15 and 20 give: 10 inserted, 15 skipped, 20 compared.
            if (restoreData.getDate() < dbData.getDate()) {
                phoneBackup.restore(context, null, restoreData);
                i++;
            } else if (restoreData.getDate() > dbData.getDate()) {
                moveToNext();
            } else if (restoreData.getDate() == dbData.getDate()) {
                i++;
                moveToNext();
                if (!restoreData.equals(false, dbData)) {
                    phoneBackup.restore(context, dbData, restoreData);
                }
            }
        }
        
        closeCursor();
        finishRestoreCallLog();
    }
    
    private void restoreMessages(JSONObject _jsonMessage) {
        if (_jsonMessage == null) {
            return;
        }
        
        startRestoreMessages();
        
        final float itemCount = 1000;
        final float defaultPercentage = (itemCount / totalCount);
        final float percentageStart = (completedCount - 1) * 1000 / totalCount;
        final String MType = MRes.getResString(context, "backup_message");
        try {
            // Only the sms array is restored. Any other key in the message section is ignored.
            if (_jsonMessage.has("sms") && state != 0) {
                JSONArray jsonMessages = _jsonMessage.getJSONArray("sms");
                MessageBackup messageBackup = new MessageBackup();
                int count = jsonMessages.length();
                List<IBackupBean> listRestore = new ArrayList<IBackupBean>();
                for (int i = 0; i < count && state != 0; i++) {
                    try {
                        MessageBean message = new MessageBean();
                        message.toBean(jsonMessages.getJSONObject(i));
                        listRestore.add(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                Collections.sort(listRestore, new MessageComparator());
                // The query uses MessageBackup's default order, and the date comparison below
                // assumes it is ascending like the list sorted by MessageComparator.
                cursor = messageBackup.query(context, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                } else {
                    closeCursor();
                }
                int i = 0;
                while (i < listRestore.size() && state != 0) {
                    MessageBean restoreData = (MessageBean) listRestore.get(i);
                    MessageBean dbData = (MessageBean) messageBackup.readBean(context, cursor);
                    if (restoreData != null) {
                        progressReporter.onProgress(MType, restoreData.getBTitle(), (int) (i / (float) count * (defaultPercentage / 1)
                                + percentageStart + (defaultPercentage / 1) * 0));
                    }
                    if (restoreData == null) {
                        break;
                    }
                    if (dbData == null) {
                        messageBackup.restore(context, null, restoreData);
                        i++;
                        continue;
                    }
                    // The same date-keyed merge as for call logs: an older date is inserted, a
                    // newer one skips the device row, and an equal date is updated only if the
                    // fields differ.
                    if (restoreData.getDate() < dbData.getDate()) {
                        messageBackup.restore(context, null, restoreData);
                        i++;
                    } else if (restoreData.getDate() > dbData.getDate()) {
                        moveToNext();
                    } else if (restoreData.getDate() == dbData.getDate()) {
                        i++;
                        moveToNext();
                        if (!restoreData.equals(false, dbData)) {
                            messageBackup.restore(context, dbData, restoreData);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        closeCursor();
        finishRestoreMessages();
    }
    
    private void restoreCalendars(JSONArray _jsonCalendars) {
        if (_jsonCalendars == null) {
            return;
        }
        
        startRestoreCalendar();
        
        final float itemCount = 1000;
        final float defaultPercentage = (itemCount / totalCount);
        final float percentageStart = (completedCount - 1) * 1000 / totalCount;
        final String MType = MRes.getResString(context, "backup_calendar");
        BaseBackup calendarBackup = new CalendarBackup();
        // Calendars are inserted without checking for existing ones, so restoring the same file
        // twice adds them again.
        int calendarCount = _jsonCalendars.length();
        for (int i = 0; i < calendarCount && state != 0; i++) {
            try {
                JSONObject jsonCalendar = _jsonCalendars.getJSONObject(i);
                IBackupBean calendar = new CalendarBean();
                // The calendar is inserted before its events, and each event takes
                // calendar.getId() as read after that insert.
                calendar.toBean(jsonCalendar);
                calendarBackup.insert(context, calendar);
                if (jsonCalendar.has("event")) {
                    BaseBackup eventBackup = new CalendarEventDao();
                    // A JSONException in any event abandons the rest of that calendar's events,
                    // because the try wraps the whole calendar.
                    JSONArray jsonEvents = jsonCalendar.getJSONArray("event");
                    int eventCount = jsonEvents.length();
                    for (int j = 0; j < eventCount && state != 0; j++) {
                        CalendarEventBean event = new CalendarEventBean();
                        event.toBean(jsonEvents.getJSONObject(j));
                        event.setCalendarId(calendar.getId());
                        // Each calendar gets an equal sub-slice of width
                        // defaultPercentage/calendarCount, and events advance within it. For
                        // example, with a slice of 0 to 333 and 3 calendars, event 5 of 10 in
                        // calendar 1 reports about 111+55, which is 166.
                        progressReporter.onProgress(MType, event.getTitle(), (int) (j / (float) eventCount
                                * (defaultPercentage / calendarCount) + percentageStart + (defaultPercentage / calendarCount)
                                * i));
                        eventBackup.insert(context, event);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        finishRestoreCalendar();
    }
    
    private void restoreBrowser(JSONObject _jsonBrowser) {
        if (_jsonBrowser == null) {
            return;
        }
        
        startRestoreBrowser();
        
        final float itemCount = 1000;
        final float defaultPercentage = itemCount / totalCount;
        final float percentageStart = (completedCount - 1) * 1000 / totalCount;
        JSONArray jsonBookmarks = null;
        JSONArray jsonSearchs = null;
        int bookmarkCount = 0;
        int searchCount = 0;
        // A missing array leaves its count at 0, so that kind neither reports progress nor inserts
        // anything.
        try {
            if (_jsonBrowser.has("bookmark")) {
                jsonBookmarks = _jsonBrowser.getJSONArray("bookmark");
                bookmarkCount = jsonBookmarks.length();
            }
            if (_jsonBrowser.has("search")) {
                jsonSearchs = _jsonBrowser.getJSONArray("search");
                searchCount = jsonSearchs.length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String MType = MRes.getResString(context, "backup_browser");
        if (jsonBookmarks != null) {
            BaseBackup bookmarkBackup = new BookmarkBackup();
            for (int i = 0; i < bookmarkCount && state != 0; i++) {
                try {
                    BrowserBookmarkBean bookmark = new BrowserBookmarkBean();
                    bookmark.toBean(jsonBookmarks.getJSONObject(i));
                    // Bookmarks and searches share one slice with bookmarks first. With 4
                    // bookmarks and 4 searches, bookmark 2 reports 2/8 of the slice.
                    progressReporter.onProgress(MType, bookmark.getBTitle(), (int) (i
                            / ((float) bookmarkCount + searchCount) * defaultPercentage + percentageStart));
                    bookmarkBackup.insert(context, bookmark);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        }
        MType = MRes.getResString(context, "backup_browser");
        if (jsonSearchs != null) {
            BaseBackup searchBackup = new SearchBackup();
            for (int i = 0; i < searchCount && state != 0; i++) {
                try {
                    BrowserSearchBean search = new BrowserSearchBean();
                    search.toBean(jsonSearchs.getJSONObject(i));
                    // Search positions are offset by bookmarkCount so their progress follows on
                    // from the bookmarks.
                    progressReporter.onProgress(MType, search.getBTitle(), (int) ((i + bookmarkCount)
                            / ((float) bookmarkCount + searchCount) * defaultPercentage + percentageStart));
                    searchBackup.insert(context, search);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        }
        
        finishRestoreBrowser();
    }
    
    private void restoreAlarms(JSONArray _jsonAlarms) {
        if (_jsonAlarms == null) {
            return;
        }
        
        startRestoreAlarm();
        
        final float itemCount = 1000;
        final float defaultPercentage = itemCount / totalCount;
        final float percentageStart = (completedCount - 1) * 1000 / totalCount;
        final String MType = MRes.getResString(context, "backup_alarm");
        BaseBackup alarmBackup = new AlarmBackup();
        int alarmCount = _jsonAlarms.length();
        // Alarms are inserted one by one with no matching against existing alarms, and a bad entry
        // is skipped without stopping the loop.
        for (int i = 0; i < alarmCount && state != 0; i++) {
            try {
                JSONObject jsonAlarm = _jsonAlarms.getJSONObject(i);
                AlarmBean alarm = new AlarmBean();
                alarm.toBean(jsonAlarm);
                // The alarm's message is used as the progress label because alarms have no title
                // field in this call.
                progressReporter.onProgress(MType, alarm.getMessage(), (int) (i / (float) alarmCount * defaultPercentage
                        + percentageStart));
                alarmBackup.insert(context, alarm);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        finishRestoreAlarm();
    }
    
    /**
     * Update the group id for contact.
     */
    private void remapGroupIds(Map<Long, Long> _oldNewGroupIds, IBContactBean _contact) {
        // This returns early only when the map is non-null and the contact is null.
        if (_oldNewGroupIds != null && _contact == null) {
            return;
        }
        
        List<IBackupBean> groups = _contact.getGroupList();
        int count = groups != null ? groups.size() : 0;
        for (int i = 0; i < count; i++) {
            // Replaces each group row id that has a device counterpart. Ids that have no mapping,
            // such as groups that failed to restore or whose title matched no device group, are
            // left unchanged.
            Long oldId = ((ContactGroupBean) groups.get(i)).getRowId();
            Long newId = _oldNewGroupIds.get(oldId);
            if (newId != null) {
                ((ContactGroupBean) groups.get(i)).setRowId(newId);
            }
        }
    }
}
