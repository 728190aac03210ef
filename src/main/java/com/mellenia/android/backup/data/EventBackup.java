package com.mellenia.android.backup.data;

import com.mellenia.android.backup.db.CalendarEventDao;

/**
 * The calendar event DAO under the name BackupCounter counts through.
 */
public class EventBackup extends CalendarEventDao {
}
