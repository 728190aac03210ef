/*
 * Tests that the local tab backs the phone's data up into one JSON file and restores it, using the
 * rows that LocalPhone.seed writes into FakeProviders' database. Each test opens the tab through
 * LocalPhone.localTab, which deletes any earlier file, so every test starts with no backup. The
 * tests press buttons through LocalPhone.runJob and then check three things: the job's last
 * progress text, the JSON it wrote, and LocalPhone.dump of the providers. Restore tests compare
 * dump() before and after, so a restore passes only when it rebuilds exactly the rows that dump
 * selects.
 */
package com.mellenia.android.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Telephony;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import com.android.common.FileUtils;
import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.home.LocalBackupFragment;

/** The local tab backs the phone's data up into the JSON file and restores it. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {
	@Before
	public void setUp() {
		// The server and fake providers are set up before seed(), because seed writes into
		// FakeProviders' database and content resolver.
		TestApp.server();
		FakeProviders.install();
		LocalPhone.seed();
	}

	@Test
	public void backupWritesThePhonesDataIntoTheFile() throws Exception {
		final LocalBackupFragment tab = LocalPhone.localTab();
		// The counts are filled in in the background, so the test waits for them; "Phone: 3" is
		// the three contacts seed adds, and "Local: 0" holds because localTab removed any earlier
		// file.
		TestApp.waitFor(() -> LocalPhone.summary(tab, "sl_contact").equals("Local: 0   Phone: 3"));
		assertEquals("Local: 0   Phone: 3", LocalPhone.summary(tab, "sl_contact"));
		// The bar reads 1000 per mille, which is full, and the caption reads 7 of 7, one step for
		// each of the seven category rows from sl_contact to sl_app.
		assertEquals("1000 (7/7)", LocalPhone.progress(LocalPhone.runJob(tab, "btn_backup")));

		JSONObject json = new JSONObject(FileUtils.readFile(LocalPhone.backupFile().getPath()));
		JSONObject contact = json.getJSONObject("contact").getJSONArray("contact").getJSONObject(0);
		assertEquals("Ann Lee", contact.getString("display_name"));
		assertEquals("555 0101", contact.getJSONArray("phone").getJSONObject(0).getString("number"));
		assertEquals("Friends", json.getJSONObject("contact").getJSONArray("group").getJSONObject(0).getString("title"));
		// All three contacts are written, including the one with only a note and neither number
		// nor email.
		assertEquals(3, json.getJSONObject("contact").getJSONArray("contact").length());
		assertEquals("555 0199", json.getJSONArray("calllog").getJSONObject(1).getString("number"));
		assertEquals("hi back", json.getJSONObject("message").getJSONArray("sms").getJSONObject(1).getString("body"));
		// Both seeded messages share one address, so the file holds a single conversation for
		// them.
		assertEquals(1, json.getJSONObject("message").getJSONArray("conv").length());
		JSONObject calendar = json.getJSONArray("calendar").getJSONObject(0);
		// Events sit inside their calendar's entry, and each event keeps the id of that calendar.
		assertEquals(calendar.getLong("id"), calendar.getJSONArray("event").getJSONObject(0).getLong("calendar_id"));
		assertEquals("Dentist", calendar.getJSONArray("event").getJSONObject(0).getString("title"));
		assertEquals("robots", json.getJSONObject("browser").getJSONArray("search").getJSONObject(0).getString("search"));
		assertEquals(7, json.getJSONArray("alarm").getJSONObject(0).getInt("hour"));
		assertTrue(json.getJSONArray("apps").toString().contains("\"name\":\"Notes\""));
		// Besides its JSON entry, each app's package file is copied into an "apps" folder next to
		// the JSON, named as name_version.apk.
		assertTrue(new File(LocalPhone.backupFile().getParent(), "apps/Notes_2.1.apk").isFile());
		// the counts are read again, now with the file's
		assertTrue(TestApp.waitFor(() -> LocalPhone.summary(tab, "sl_calllog").equals("Local: 2   Phone: 2")));
		assertEquals("Local: 1   Phone: 1", LocalPhone.summary(tab, "sl_calendar"));
	}

	@Test
	public void restoreWritesTheFileBackIntoTheProviders() throws Exception {
		LocalBackupFragment tab = LocalPhone.localTab();
		LocalPhone.runJob(tab, "btn_backup");
		// This snapshot of the providers is the target that the restore must rebuild exactly.
		String phone = LocalPhone.dump();
		LocalPhone.wipe();
		assertEquals("", LocalPhone.dump());
		// Restore ends on a caption naming its last step with 6 of 6, where backup showed 7 of 7.
		assertEquals("1000 Alarms(6/6)", LocalPhone.progress(LocalPhone.runJob(tab, "btn_restore")));
		assertEquals(phone, LocalPhone.dump());

		// an entry the file can't read is skipped; the contacts, calls and messages around it are restored
		JSONObject json = new JSONObject(FileUtils.readFile(LocalPhone.backupFile().getPath()));
		// Appending a plain string where an object is expected gives each of these three arrays
		// one entry that cannot be read.
		json.getJSONObject("contact").getJSONArray("contact").put("broken");
		json.getJSONArray("calllog").put("broken");
		json.getJSONObject("message").getJSONArray("sms").put("broken");
		FileUtils.writeFile(LocalPhone.backupFile().getPath(), json.toString());
		LocalPhone.wipe();
		LocalPhone.runJob(tab, "btn_restore");
		assertEquals(phone, LocalPhone.dump());
	}

	/** Messages are written only as the default SMS app: restore asks for the role first and hands it back after. */
	@Test
	public void restoreAsksForTheSmsRoleFirstAndHandsItBack() {
		// The restore below can only run after the backup has written the file.
		LocalBackupFragment tab = LocalPhone.localTab();
		LocalPhone.runJob(tab, "btn_backup");
		LocalPhone.wipe();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
		// While another package holds the SMS role, pressing restore shows no progress dialog; it
		// starts the role request instead.
		assertNull(LocalPhone.press(tab, "btn_restore"));
		BackupMainFragActivity main = (BackupMainFragActivity) tab.getActivity();
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
		assertEquals(main.getPackageName(), ask.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		// Nothing has been restored yet, because the job waits for the role request's result.
		assertEquals("", LocalPhone.dump());

		ShadowTelephony.ShadowSms.setDefaultSmsPackage(main.getPackageName());
		// Setting this package as the default and then returning RESULT_OK stands for the user
		// granting the role, and only this lets the job start.
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing() && TestApp.waitFor(() -> !progress.isShowing()));
		assertEquals("hello\nhi back\n", LocalPhone.rows("SELECT body FROM sms ORDER BY date"));
		// When the job ends, a second activity is started that hands the role back to the package
		// that held it before.
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals("com.example.sms", back.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
	}

	/** RestoreTask's merge walks: rows the phone still holds are not added twice, changed ones take the file's values. */
	@Test
	public void restoreMergesWithWhatThePhoneHolds() {
		LocalBackupFragment tab = LocalPhone.localTab();
		// Only contacts, calls and messages stay ticked, so the merge is checked on those three
		// categories alone.
		LocalPhone.untick(tab, "sl_calendar", "sl_browser", "sl_alarm", "sl_app");
		LocalPhone.runJob(tab, "btn_backup");
		String phone = LocalPhone.dump();
		// Five edits follow: one deleted contact, one changed number, one changed call duration,
		// one deleted call and one edited message body.
		FakeProviders.db().execSQL("DELETE FROM contacts WHERE _id = 1");
		FakeProviders.db().execSQL("UPDATE data SET data1 = '555 9999' WHERE data1 = '555 0102'");
		FakeProviders.db().execSQL("UPDATE calls SET duration = 99 WHERE date = 1000");
		FakeProviders.db().execSQL("DELETE FROM calls WHERE date = 2000");
		FakeProviders.db().execSQL("UPDATE sms SET body = 'edited' WHERE date = 2000");
		LocalPhone.runJob(tab, "btn_restore");
		// dump() matches only if the edited number is back to its filed value with no leftover row
		// for the new one, and the deleted contact and call are back exactly once.
		assertEquals(phone, LocalPhone.dump());
		// A second restore over a phone that already matches the file must leave the rows
		// unchanged, so nothing is added twice.
		LocalPhone.runJob(tab, "btn_restore");
		assertEquals(phone, LocalPhone.dump());
	}

	/** A missing or broken file restores nothing; only the ticked categories are restored; with none ticked neither job runs. */
	@Test
	public void selectionAndMissingFile() {
		LocalBackupFragment tab = LocalPhone.localTab();
		String phone = LocalPhone.dump();
		// The first restore runs with no file at all, and the next one runs with a cut-off JSON
		// text.
		LocalPhone.runJob(tab, "btn_restore");
		FileUtils.writeFile(LocalPhone.backupFile().getPath(), "{\"calllog\": [{\"number\": ");
		LocalPhone.runJob(tab, "btn_restore");
		assertEquals(phone, LocalPhone.dump());

		LocalPhone.runJob(tab, "btn_backup");
		LocalPhone.wipe();
		// Only sl_calllog is left ticked, so after the wipe only the calls come back.
		LocalPhone.untick(tab, "sl_contact", "sl_message", "sl_calendar", "sl_browser", "sl_alarm", "sl_app");
		LocalPhone.runJob(tab, "btn_restore");
		// Each call prints as number|date|duration|type, so the first line is the seeded call at
		// date 1000, lasting 30, of type 1.
		assertEquals("555 0101|1000|30|1\n555 0199|2000|0|3\n", LocalPhone.dump());

		LocalPhone.untick(tab, "sl_calllog");
		LocalPhone.backupFile().delete();
		// With every category unticked, neither button shows a dialog, and no backup file is
		// created.
		assertNull(LocalPhone.press(tab, "btn_backup"));
		assertNull(LocalPhone.press(tab, "btn_restore"));
		assertFalse(LocalPhone.backupFile().exists());
	}
}
