/*
 * Stand-in for the phone's content providers (Android's contacts, SMS, call log, calendar, browser and clock
 * providers, which Robolectric does not host) and for the clock app that a phone has installed. Tests and the
 * app's start (AppStart) call install() before the app reads the phone's data.
 */
package com.mellenia.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Stands for the device's content providers that the backup DAOs use (Robolectric hosts none): contacts,
 * call log, sms and mms-sms threads, calendar, the old browser provider and the deskclock alarms. One
 * in-memory SQLite database holds a table per path; views give what the real providers derive (contacts
 * from raw contacts and data, threads from sms, event colours from calendars).
 */
public final class FakeProviders {
	private static final String NAME = "'vnd.android.cursor.item/name'", PHONE = "'vnd.android.cursor.item/phone_v2'";
	private static final String NOW = "CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER)";
	/**
	 * The views fix some columns that the real providers work out. v_contacts gives
	 * in_visible_group as 1 for every contact; the real provider derives it from group visibility.
	 * v_threads counts, dates and snips only sms rows and gives snippet_cs, archived, type and
	 * has_attachment as 0; the real conversations list also counts MMS messages and attachments.
	 */
	private static final String[] SCHEMA = {
			// contacts: one contact per raw contact (no aggregation); raw ids start at 101, data ids at 1001
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, times_contacted INTEGER DEFAULT 0, "
					+ "last_time_contacted INTEGER DEFAULT 0, contact_last_updated_timestamp INTEGER)",
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, "
					+ "account_type TEXT, sourceid TEXT, starred INTEGER DEFAULT 0, custom_ringtone TEXT, "
					+ "send_to_voicemail INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, "
					+ "is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0, "
					+ "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, "
					+ "data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT)",
			"INSERT INTO sqlite_sequence (name, seq) VALUES ('raw_contacts', 100), ('data', 1000)",
			"CREATE TABLE groups_t (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, group_visible INTEGER "
					+ "DEFAULT 0, favorites INTEGER DEFAULT 0, account_name TEXT, account_type TEXT, system_id TEXT, "
					+ "deleted INTEGER DEFAULT 0, auto_add INTEGER DEFAULT 0, group_is_read_only INTEGER DEFAULT 0)",
			"CREATE TRIGGER contacts_del AFTER DELETE ON contacts BEGIN DELETE FROM raw_contacts WHERE contact_id = old._id; END",
			"CREATE TRIGGER raw_del AFTER DELETE ON raw_contacts BEGIN DELETE FROM data WHERE raw_contact_id = old._id; "
					+ "DELETE FROM contacts WHERE _id = old.contact_id AND NOT EXISTS "
					+ "(SELECT 1 FROM raw_contacts WHERE contact_id = old.contact_id); END",
			"CREATE TRIGGER raw_upd AFTER UPDATE ON raw_contacts BEGIN UPDATE contacts SET contact_last_updated_timestamp = "
					+ NOW + " WHERE _id = new.contact_id; END",
			"CREATE TRIGGER groups_del AFTER DELETE ON groups_t BEGIN DELETE FROM data WHERE "
					+ "mimetype = 'vnd.android.cursor.item/group_membership' AND data1 = old._id; END",
			"CREATE VIEW v_contacts AS SELECT c._id AS _id, COALESCE((SELECT data1 FROM data WHERE raw_contact_id = r._id "
					+ "AND mimetype = " + NAME + " AND data1 <> '' ORDER BY _id LIMIT 1), (SELECT data1 FROM data WHERE "
					+ "raw_contact_id = r._id AND mimetype IN (" + PHONE + ", 'vnd.android.cursor.item/email_v2') ORDER BY _id "
					+ "LIMIT 1)) AS display_name, EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = "
					+ PHONE + ") AS has_phone_number, r.starred AS starred, r.custom_ringtone AS custom_ringtone, "
					+ "r.send_to_voicemail AS send_to_voicemail, c.times_contacted AS times_contacted, c.last_time_contacted "
					+ "AS last_time_contacted, c.contact_last_updated_timestamp AS contact_last_updated_timestamp, "
					+ "(SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/photo' "
					+ "LIMIT 1) AS photo_id, r._id AS name_raw_contact_id, 1 AS in_visible_group "
					+ "FROM contacts c JOIN raw_contacts r ON r.contact_id = c._id",
			"CREATE VIEW v_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name, r.account_type "
					+ "AS account_type, c.display_name AS display_name, c.starred AS starred, c.has_phone_number AS "
					+ "has_phone_number FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN v_contacts c ON "
					+ "c._id = r.contact_id",
			"CREATE VIEW v_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, data3 AS label, "
					+ "starred, has_phone_number, " + norm("data1") + " AS norm FROM v_data WHERE mimetype = " + PHONE,
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER DEFAULT 1, date "
					+ "INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, "
					+ "countryiso TEXT, geocoded_location TEXT, is_read INTEGER, subscription_id TEXT)",
			// sms; threads keep the recipients, the rest of a conversation row comes from its messages
			"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER, "
					+ "date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER "
					+ "DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, "
					+ "locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT, "
					+ "seen INTEGER DEFAULT 0)",
			"CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
			"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)",
			"CREATE TRIGGER sms_del AFTER DELETE ON sms WHEN NOT EXISTS (SELECT 1 FROM sms WHERE thread_id = old.thread_id) "
					+ "BEGIN DELETE FROM threads WHERE _id = old.thread_id; END",
			"CREATE VIEW v_threads AS SELECT t._id AS _id, CAST(MAX(s.date) AS INTEGER) AS date, CAST(COUNT(s._id) AS "
					+ "INTEGER) AS message_count, t.recipient_ids AS recipient_ids, (SELECT body FROM sms WHERE thread_id = "
					+ "t._id ORDER BY date DESC, _id DESC LIMIT 1) AS snippet, 0 AS snippet_cs, MIN(s.read) AS read, "
					+ "0 AS archived, 0 AS type, MAX(s.type = 5) AS error, 0 AS has_attachment "
					+ "FROM threads t JOIN sms s ON s.thread_id = t._id GROUP BY t._id",
			"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, name TEXT, "
					+ "calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, visible INTEGER "
					+ "DEFAULT 1, sync_events INTEGER DEFAULT 0, calendar_timezone TEXT, ownerAccount TEXT, isPrimary "
					+ "INTEGER, deleted INTEGER DEFAULT 0, dirty INTEGER, _sync_id TEXT)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT, "
					+ "eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER DEFAULT 0, "
					+ "eventTimezone TEXT, eventEndTimezone TEXT, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, "
					+ "hasAlarm INTEGER DEFAULT 0, organizer TEXT, eventColor INTEGER, eventStatus INTEGER, availability "
					+ "INTEGER DEFAULT 0, accessLevel INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, dirty INTEGER, _sync_id TEXT)",
			"CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method "
					+ "INTEGER DEFAULT 0)",
			"CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT, "
					+ "attendeeEmail TEXT, attendeeStatus INTEGER, attendeeRelationship INTEGER, attendeeType INTEGER)",
			"CREATE VIEW v_events AS SELECT e.*, COALESCE(e.eventColor, c.calendar_color) AS displayColor, c.account_name "
					+ "AS account_name, c.account_type AS account_type, c.calendar_displayName AS calendar_displayName, "
					+ "c.calendar_color AS calendar_color, c.ownerAccount AS ownerAccount, c.visible AS visible "
					+ "FROM events e LEFT JOIN calendars c ON c._id = e.calendar_id",
			"CREATE TRIGGER calendars_del AFTER DELETE ON calendars BEGIN DELETE FROM events WHERE calendar_id = old._id; END",
			"CREATE TRIGGER events_del AFTER DELETE ON events BEGIN DELETE FROM reminders WHERE event_id = old._id; "
					+ "DELETE FROM attendees WHERE event_id = old._id; END",
			"CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, visits INTEGER DEFAULT 0, "
					+ "date INTEGER, created INTEGER, description TEXT, bookmark INTEGER DEFAULT 0, favicon BLOB, "
					+ "thumbnail BLOB, touch_icon BLOB, user_entered INTEGER)",
			"CREATE TABLE searches (_id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT, date INTEGER)",
			"CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER, minutes INTEGER, daysofweek INTEGER, "
					+ "alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT)" };

	// authority/first path segment, table written, table or view read
	private static final String[][] ROUTES = {
			{ "com.android.contacts/contacts", "contacts", "v_contacts" },
			{ "com.android.contacts/raw_contacts", "raw_contacts", "raw_contacts" },
			{ "com.android.contacts/data", "data", "v_data" },
			{ "com.android.contacts/groups", "groups_t", "groups_t" },
			{ "com.android.contacts/phone_lookup", null, "v_lookup" },
			{ "call_log/calls", "calls", "calls" },
			{ "sms/", "sms", "sms" },
			{ "mms-sms/conversations", "sms", "v_threads" },
			{ "mms-sms/canonical-address", "canonical_addresses", "canonical_addresses" },
			{ "mms-sms/canonical-addresses", "canonical_addresses", "canonical_addresses" },
			{ "com.android.calendar/calendars", "calendars", "calendars" },
			{ "com.android.calendar/events", "events", "v_events" },
			{ "com.android.calendar/reminders", "reminders", "reminders" },
			{ "com.android.calendar/attendees", "attendees", "attendees" },
			{ "browser/bookmarks", "bookmarks", "bookmarks" },
			{ "browser/searches", "searches", "searches" },
			{ "com.android.deskclock/alarm", "alarm", "alarm" } };
	public static final String CLOCK_PACKAGE = "com.android.deskclock";

	private static SQLiteDatabase db;

	/**
	 * Call at the start of a Robolectric test: a fresh empty database behind every authority, the
	 * deskclock package installed (AlarmBackup's first choice) as a system app with its APK and label,
	 * and the app as the default SMS app.
	 */
	public static void install() {
		if (db != null) db.close();
		// The database is in memory only, so every install() starts from empty tables and nothing
		// survives between tests. The real providers keep their data in files on the device.
		db = SQLiteDatabase.create(null);
		for (String sql : SCHEMA) db.execSQL(sql);
		for (String[] t : new String[][] { { "INSERT", "new" }, { "UPDATE", "new" }, { "DELETE", "old" } })
			db.execSQL("CREATE TRIGGER data_" + t[0] + " AFTER " + t[0] + " ON data BEGIN UPDATE contacts SET "
					+ "contact_last_updated_timestamp = " + NOW + " WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = "
					+ t[1] + ".raw_contact_id); END");
		List<String> authorities = new ArrayList<String>();
		for (String[] route : ROUTES) {
			String authority = route[0].substring(0, route[0].indexOf('/'));
			if (!authorities.contains(authority)) {
				authorities.add(authority);
				Robolectric.setupContentProvider(Provider.class, authority);
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo clock = new PackageInfo();
		clock.packageName = CLOCK_PACKAGE;
		clock.versionName = "1.0";
		clock.applicationInfo = new ApplicationInfo();
		clock.applicationInfo.packageName = CLOCK_PACKAGE;
		clock.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		clock.applicationInfo.nonLocalizedLabel = "Clock";
		// The APK file holds only the package name's text. A real APK is a zip archive with a
		// manifest, so only this file's path, presence and size match a real one.
		clock.applicationInfo.sourceDir = clock.applicationInfo.publicSourceDir = clockApk();
		shadowOf(app.getPackageManager()).installPackage(clock);
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
	}

	/** The database behind the providers, for seeding or checking rows directly. */
	public static SQLiteDatabase db() {
		return db;
	}

	// The clock's APK file, in the sandbox's temp folder where a phone has /system/app/DeskClock.
	private static String clockApk() {
		Path apk = RuntimeEnvironment.getTempDirectory().createIfNotExists("system-app").resolve("DeskClock.apk");
		try {
			Files.write(apk, CLOCK_PACKAGE.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return apk.toString();
	}

	private static String norm(String column) {
		return "REPLACE(REPLACE(REPLACE(REPLACE(" + column + ", ' ', ''), '-', ''), '(', ''), ')', '')";
	}

	private static String normNumber(String number) {
		return number == null ? "" : number.replaceAll("[ ()-]", "");
	}

	private static long firstLong(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** Where a uri reads and writes: extra conditions on the read view, and the key column rows are written by. */
	private static final class Route {
		String table, view, key = "_id";
		Uri base;
		boolean byId;
		final List<String> where = new ArrayList<String>(), args = new ArrayList<String>();

		Route(Uri uri) {
			List<String> segs = uri.getPathSegments();
			boolean sms = "sms".equals(uri.getAuthority());
			String seg = sms || segs.isEmpty() ? "" : segs.get(0);
			for (String[] route : ROUTES) {
				if (route[0].equals(uri.getAuthority() + "/" + seg)) {
					table = route[1];
					view = route[2];
				}
			}
			if (view == null) throw new IllegalArgumentException("Unknown URL " + uri);
			base = uri.buildUpon().path(seg).clearQuery().build();
			String next = segs.size() > (sms ? 0 : 1) ? segs.get(sms ? 0 : 1) : null;
			if ("v_threads".equals(view)) key = "thread_id";
			if ("phone_lookup".equals(seg)) {
				// A lookup matches only a stored number that is equal once spaces, dashes and
				// parentheses are removed. For example, "(555) 123-4567" finds "555-1234567", but
				// "+1 555 123 4567" does not. The real phone lookup also matches numbers that
				// differ by a country prefix.
				and("norm = ?", normNumber(next));
			} else if ("phones".equals(next)) {
				and("mimetype = ?", "vnd.android.cursor.item/phone_v2");
			} else if (next != null && TextUtils.isDigitsOnly(next)) {
				byId = true;
				if (segs.size() == 3 && "photo".equals(segs.get(2))) {
					view = "v_data";
					and("contact_id = ?", next);
					and("mimetype = ?", "vnd.android.cursor.item/photo");
				} else if ("v_threads".equals(view)) {
					// conversations/<id> is the thread's messages
					view = "sms";
					key = "_id";
					and("thread_id = ?", next);
				} else {
					and("_id = ?", next);
				}
			}
		}

		void and(String condition, String arg) {
			where.add(condition);
			args.add(arg);
		}

		String where(String selection) {
			List<String> all = new ArrayList<String>(where);
			if (!TextUtils.isEmpty(selection)) all.add("(" + selection + ")");
			return all.isEmpty() ? "" : " WHERE " + TextUtils.join(" AND ", all);
		}

		String[] args(String[] selectionArgs) {
			List<String> all = new ArrayList<String>(args);
			if (selectionArgs != null) for (String arg : selectionArgs) all.add(arg);
			return all.toArray(new String[0]);
		}

		// The written rows: those of the view that the uri and selection pick, by their key column.
		String rows(String key, String selection) {
			return key + " IN (SELECT _id FROM " + view + where(selection) + ")";
		}
	}

	/** One provider class for every authority; all share the database. */
	public static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// This always returns null. The real contacts, call log, SMS and calendar providers
			// return a MIME type for each of their uris.
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Route r = new Route(uri);
			Cursor c = db.rawQuery("SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM "
					+ r.view + r.where(selection) + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder),
					r.args(selectionArgs));
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			Route r = writable(uri, false);
			ContentValues v = new ContentValues(values);
			if ("raw_contacts".equals(r.table)) {
				ContentValues contact = new ContentValues();
				contact.put("contact_last_updated_timestamp", System.currentTimeMillis());
				v.put("contact_id", db.insertOrThrow("contacts", null, contact));
			} else if ("data".equals(r.table) && "vnd.android.cursor.item/name".equals(v.getAsString("mimetype"))
					&& TextUtils.isEmpty(v.getAsString("data1"))) {
				// the provider builds the display name from prefix, given, middle, family, suffix
				List<String> parts = new ArrayList<String>();
				for (String k : new String[] { "data4", "data2", "data5", "data3", "data6" })
					if (!TextUtils.isEmpty(v.getAsString(k))) parts.add(v.getAsString(k));
				v.put("data1", parts.isEmpty() ? null : TextUtils.join(" ", parts));
			} else if ("sms".equals(r.table)) {
				Long thread = v.getAsLong("thread_id");
				if (thread == null || thread <= 0) v.put("thread_id", threadId(v.getAsString("address")));
				if (v.get("type") == null) v.put("type", 1);
				if (v.get("date") == null) v.put("date", System.currentTimeMillis());
			} else if ("events".equals(r.table)) {
				checkEvent(v);
			} else if ("calendars".equals(r.table) && (!"true".equals(uri.getQueryParameter("caller_is_syncadapter"))
					|| uri.getQueryParameter("account_name") == null || uri.getQueryParameter("account_type") == null)) {
				throw new IllegalArgumentException("Only sync adapters with an account may insert calendars: " + uri);
			}
			long id = db.insertOrThrow(r.table, null, v);
			notifyChange(r);
			return ContentUris.withAppendedId(r.base, id);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			Route r = writable(uri, false);
			// a contact's flags live on its raw contacts
			boolean contact = "contacts".equals(r.table);
			int n = db.update(contact ? "raw_contacts" : r.table, values, r.rows(contact ? "contact_id" : r.key, selection),
					r.args(selectionArgs));
			if (n > 0) notifyChange(r);
			return n;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			Route r = writable(uri, true);
			int n = db.delete(r.table, r.rows(r.key, selection), r.args(selectionArgs));
			if (n > 0) notifyChange(r);
			return n;
		}

		// The real providers write in a batch as one transaction.
		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			db.beginTransaction();
			try {
				ContentProviderResult[] results = super.applyBatch(operations);
				db.setTransactionSuccessful();
				return results;
			} finally {
				db.endTransaction();
			}
		}

		private Route writable(Uri uri, boolean delete) {
			Route r = new Route(uri);
			// phone lookups are read-only; the call log deletes by selection only, not by an id uri
			if (r.table == null || (delete && r.byId && "calls".equals(r.table)))
				throw new UnsupportedOperationException("Cannot write that URL: " + uri);
			return r;
		}

		// What the calendar provider demands of a new event from an app.
		private void checkEvent(ContentValues v) {
			boolean end = v.getAsLong("dtend") != null, duration = !TextUtils.isEmpty(v.getAsString("duration"));
			if (v.getAsLong("calendar_id") == null) throw new IllegalArgumentException("New events must specify a calendar id");
			if (v.getAsLong("dtstart") == null) throw new IllegalArgumentException("DTSTART cannot be empty.");
			if (v.getAsString("eventTimezone") == null) throw new IllegalArgumentException("New events must include an eventTimezone");
			if (!end && !duration) throw new IllegalArgumentException("DTEND and DURATION cannot both be null for an event.");
			if (end && duration) throw new IllegalArgumentException("Cannot have both DTEND and DURATION in an event");
		}

		// The thread of a single recipient: its canonical address id is the thread's recipient_ids.
		private long threadId(String address) {
			String number = normNumber(address);
			long addressId = firstLong("SELECT _id FROM canonical_addresses WHERE " + norm("address") + " = ?", number);
			if (addressId < 0) {
				ContentValues cv = new ContentValues();
				cv.put("address", address);
				addressId = db.insertOrThrow("canonical_addresses", null, cv);
			}
			long thread = firstLong("SELECT _id FROM threads WHERE recipient_ids = ?", String.valueOf(addressId));
			if (thread < 0) {
				ContentValues cv = new ContentValues();
				cv.put("recipient_ids", String.valueOf(addressId));
				thread = db.insertOrThrow("threads", null, cv);
			}
			return thread;
		}

		// Contacts and sms changes show in all their related lists, as the real providers notify.
		private void notifyChange(Route r) {
			String authority = r.base.getAuthority();
			String[] uris = "com.android.contacts".equals(authority)
					? new String[] { "content://com.android.contacts/contacts", "content://com.android.contacts/raw_contacts",
							"content://com.android.contacts/data", "content://com.android.contacts/groups" }
					: authority.endsWith("sms") ? new String[] { "content://sms", "content://mms-sms/conversations" }
							: new String[] { r.base.toString() };
			for (String uri : uris) getContext().getContentResolver().notifyChange(Uri.parse(uri), null);
		}
	}
}
