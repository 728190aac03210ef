/*
 * Gives the local backup tests their seeded phone data, their view of the local tab, and a text
 * dump of the provider rows for comparison. seed and contact write directly into FakeProviders'
 * tables, and messages go through the content resolver. wipe empties those tables, and dump with
 * rows reads them back as text, leaving out the ids the provider assigns. The UI helpers find
 * views by resource name through TestUi and press buttons as a user would. press and runJob
 * together follow a job from its optional confirm dialog to its closed progress dialog.
 */
package com.mellenia.android.local;

import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.home.LocalBackupFragment;
import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.util.ShareHelper;

/** The phone's data for the local backup tests, the local tab, and a dump of the rows a restore writes. */
final class LocalPhone {
	/**
	 * These MIME types mark the kind of each contact data row, both in seed and in dump's join.
	 */
	static final String NAME = "vnd.android.cursor.item/name", PHONE = "vnd.android.cursor.item/phone_v2",
			EMAIL = "vnd.android.cursor.item/email_v2", NOTE = "vnd.android.cursor.item/note",
			MEMBER = "vnd.android.cursor.item/group_membership";

	/** Two contacts with a number (Ann in group Friends), one with neither number nor email, and one row of each other kind. */
	static void seed() {
		SQLiteDatabase db = FakeProviders.db();
		// The group gets fixed id 7, because the first contact's membership row stores "7" in
		// data1.
		db.execSQL("INSERT INTO groups_t (_id, title, notes, group_visible) VALUES (7, 'Friends', 'close', 1)");
		contact(1, "Ann Lee", PHONE, "555 0101", EMAIL, "ann@example.org", MEMBER, "7");
		// The photo row belongs to raw contact 101, the raw contact that contact(1, ...) creates,
		// and its image bytes are kept in data15 rather than data1.
		db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data15) VALUES (101, 'vnd.android.cursor.item/photo', X'FFD8FF00')");
		contact(2, "Bob Ray", PHONE, "555 0102");
		contact(3, "Cid Nobody", NOTE, "met once");
		db.execSQL("INSERT INTO calls (number, date, duration, type, new) VALUES ('555 0101', 1000, 30, 1, 0), ('555 0199', 2000, 0, 3, 0)");
		sms("555 0101", "hello", 1000, 1);
		sms("555 0101", "hi back", 2000, 2);
		db.execSQL("INSERT INTO calendars (account_name, account_type, name, calendar_displayName, calendar_color, "
				+ "calendar_access_level, calendar_timezone, ownerAccount) VALUES ('me', 'LOCAL', 'home', 'Home', -16776961, 700, 'UTC', 'me')");
		db.execSQL("INSERT INTO events (calendar_id, title, description, dtstart, dtend, eventTimezone, hasAlarm) "
				+ "VALUES (1, 'Dentist', 'teeth', 1500000000000, 1500003600000, 'UTC', 1)");
		db.execSQL("INSERT INTO reminders (event_id, minutes, method) VALUES (1, 15, 1)");
		db.execSQL("INSERT INTO attendees (event_id, attendeeName, attendeeEmail, attendeeStatus, attendeeRelationship, "
				+ "attendeeType) VALUES (1, 'Ann', 'ann@example.org', 1, 1, 1)");
		db.execSQL("INSERT INTO bookmarks (title, url, visits, date, created, bookmark) VALUES ('Example', 'http://example.org/', 3, 5, 4, 1)");
		db.execSQL("INSERT INTO searches (search, date) VALUES ('robots', 6)");
		TestUi.install("com.example.notes", "Notes", "2.1", "notes-apk");
		db.execSQL("INSERT INTO alarm (hour, minutes, daysofweek, alarmtime, enabled, vibrate, message, alert) "
				+ "VALUES (7, 30, 31, 0, 1, 1, 'Wake', 'content://alarm/1')");
	}

	/** A contact with a name row and (mimetype, data1) pairs. */
	static void contact(long id, String name, String... data) {
		SQLiteDatabase db = FakeProviders.db();
		// Each contact gets a raw contact with id 100 + id; contact 2, for example, gets raw
		// contact 102, and all of its data rows point there.
		db.execSQL("INSERT INTO contacts (_id) VALUES (" + id + ")");
		db.execSQL("INSERT INTO raw_contacts (_id, contact_id) VALUES (" + (100 + id) + ", " + id + ")");
		// The name row keeps the full name in data1 and the first word of the name in data2.
		db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2) VALUES (?, ?, ?, ?)",
				new Object[] { 100 + id, NAME, name, name.split(" ")[0] });
		// Arguments come in (mimetype, value) pairs, so an odd count would index past the array.
		// Phone and email rows get data2 "2"; other kinds get null.
		for (int i = 0; i < data.length; i += 2)
			db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2) VALUES (?, ?, ?, ?)",
					new Object[] { 100 + id, data[i], data[i + 1], PHONE.equals(data[i]) || EMAIL.equals(data[i]) ? "2" : null });
	}

	static void sms(String address, String body, long date, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("type", type);
		v.put("read", 1);
		// Messages go through the content resolver rather than raw SQL, so the provider also fills
		// in their conversation tables, which wipe later clears.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), v);
	}

	/** Empties the phone (in place: the app's background counts may still be reading). */
	static void wipe() {
		// The tables deleted here are contacts, groups, calls, messages with their threads and
		// addresses, calendars, browser rows and alarms.
		for (String table : new String[] { "contacts", "groups_t", "calls", "sms", "threads", "canonical_addresses", "calendars",
				"bookmarks", "searches", "alarm" })
			FakeProviders.db().execSQL("DELETE FROM " + table);
	}

	/** The rows a restore writes, without the ids the provider gives. */
	static String dump() {
		// Each category has its own query with a fixed order, so two dumps are equal only when the
		// same rows came back, whatever their new ids.
		return rows("SELECT title, notes, group_visible FROM groups_t ORDER BY title")
				+ rows("SELECT c.display_name, d.mimetype, COALESCE(g.title, d.data1, hex(d.data15)), d.data2 FROM data d JOIN v_contacts c ON "
						+ "c.name_raw_contact_id = d.raw_contact_id LEFT JOIN groups_t g ON d.mimetype = '" + MEMBER
						+ "' AND g._id = d.data1 ORDER BY 1, 2, 3")
				+ rows("SELECT number, date, duration, type FROM calls ORDER BY date")
				+ rows("SELECT address, body, date, type, read FROM sms ORDER BY date")
				+ rows("SELECT c.calendar_displayName, c.account_name, e.title, e.description, e.dtstart, e.dtend, "
						+ "e.eventTimezone, r.minutes, r.method, a.attendeeEmail, a.attendeeStatus FROM calendars c JOIN events e "
						+ "ON e.calendar_id = c._id LEFT JOIN reminders r ON r.event_id = e._id LEFT JOIN attendees a ON a.event_id = e._id")
				+ rows("SELECT title, url, visits, bookmark FROM bookmarks") + rows("SELECT search, date FROM searches")
				+ rows("SELECT hour, minutes, daysofweek, enabled, vibrate, message, alert FROM alarm");
	}

	static String rows(String sql) {
		StringBuilder sb = new StringBuilder();
		Cursor c = FakeProviders.db().rawQuery(sql, null);
		while (c.moveToNext()) {
			// Columns are joined with "|" and each row ends with "\n", giving for example "555
			// 0101|1000|30|1\n". A null column prints as "null".
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
		}
		c.close();
		return sb.toString();
	}

	static File backupFile() {
		// The file name is the configured backup path, then the configured prefix, then ".json".
		return new File(BackupConfig.getInstance().getPath() + BackupConfig.getInstance().getPrefix() + ".json");
	}

	/** Starts the app (no backup file yet), opens the local tab and waits for its first counts. */
	static LocalBackupFragment localTab() {
		// Deleting the file left by an earlier test makes the tab's first counts report no local
		// data.
		new File(ShareHelper.ROOT_PATH + ShareHelper.BACKUP_FOLDER + "Backup.json").delete();
		BackupMainFragActivity main = TestApp.start();
		main.findViewById(id("rb_tab_local")).performClick();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LocalBackupFragment) {
				final LocalBackupFragment tab = (LocalBackupFragment) f;
				// The tab's first counts are treated as loaded once the apps row shows any text.
				assertTrue(TestApp.waitFor(() -> summary(tab, "sl_app").length() > 0));
				return tab;
			}
		}
		throw new AssertionError("no local tab");
	}

	static View view(LocalBackupFragment tab, String name) {
		return TestUi.view(tab.getView(), name);
	}

	/** The count line of a category row. */
	static String summary(LocalBackupFragment tab, String row) {
		// The row gives text such as "Local: 0   Phone: 3".
		return ((android.widget.TextView) view(tab, row).findViewById(id("tv_message"))).getText().toString();
	}

	/** Turns a category row's switch off as the user does. */
	static void untick(LocalBackupFragment tab, String... rows) {
		for (String row : rows) view(tab, row).findViewById(id("chb_onoff")).performClick();
	}

	/** Presses backup or restore as the user does, confirming a warning; gives the dialog then on screen, or null. */
	static Dialog press(LocalBackupFragment tab, String button) {
		view(tab, button).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		// Some presses show a confirm dialog whose OK button starts out disabled. The helper waits
		// until OK is enabled, clicks it, and then reads whichever dialog was opened after that.
		if (shown instanceof ConfirmDialog && shown.isShowing()) {
			final View ok = shown.findViewById(id("btnOK"));
			assertTrue(TestApp.waitFor(() -> ok.isEnabled()));
			ok.performClick();
			shown = ShadowDialog.getLatestDialog();
		}
		// null means nothing is showing. This happens when no category is ticked, or when restore
		// started the SMS role request in place of a job.
		return shown != null && shown.isShowing() ? shown : null;
	}

	/** Presses a button and waits until the job's progress dialog has come and gone; gives that dialog. */
	static Dialog runJob(LocalBackupFragment tab, String button) {
		final Dialog progress = press(tab, button);
		// Returning the dialog after it has closed lets progress() read the bar and caption the
		// job left behind.
		assertTrue(progress != null && TestApp.waitFor(() -> !progress.isShowing()));
		return progress;
	}

	/** The progress dialog's bar (per mille) and caption, as the job left them. */
	static String progress(Dialog progress) {
		// The two parts are joined with a space; after a full backup this gives "1000 (7/7)".
		return ((android.widget.ProgressBar) progress.findViewById(id("pb_progress"))).getProgress() + " "
				+ ((android.widget.TextView) progress.findViewById(id("tv_progress"))).getText();
	}

	static int id(String name) {
		return TestUi.id(name);
	}
}
