/*
 * Runs the contacts list screen's three tabs end to end under Robolectric: the phone tab (index
 * 0), the cloud tab (index 1) and the backup-file tab (index 2). Each test seeds data into the
 * fake providers, the stub server or a backup file, opens the list through Ui.list, waits for rows
 * to load and then drives selection, search, delete, export or number cleaning. Results are
 * checked both on screen and in the underlying store. The static helpers names() and numbers()
 * read the fake provider database directly, and ContactMergeTest reuses names().
 */
package com.mellenia.android.contact;

import static com.mellenia.android.contact.Ui.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.backup.LocalBackupTask;
import com.mellenia.android.backup.ui.contact.ContactBackupFragment2;
import com.mellenia.android.backup.ui.contact.ContactCloudFragment;
import com.mellenia.android.backup.ui.contact.ContactViewFragment;
import com.mellenia.android.backup.ui.contact.LocalContactBackupFragment;
import com.mellenia.android.backup.ui.utils.FormatUtils;

import stubserver.StubServer;

/** The contact lists of the phone, the cloud and the backup file. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
	/**
	 * Kept per test so the cloud test can read back what the server actually stored for the
	 * logged-in user.
	 */
	private StubServer server;

	// before the first test's application reads the server address
	@BeforeClass
	public static void startServer() {
		TestApp.server();
	}

	@Before
	public void setUp() {
		// Fetched again before every test, so each test checks the same server that the
		// application talks to.
		server = TestApp.server();
		// Runs before every test, so each one starts from the provider data it inserts itself.
		FakeProviders.install();
	}

	/**
	 * Reads display names straight from the provider's v_contacts view, not from the screen, so
	 * asserts prove what was stored; ORDER BY makes the result independent of insert order.
	 */
	static List<String> names() {
		List<String> out = new ArrayList<String>();
		Cursor c = FakeProviders.db().rawQuery("SELECT display_name FROM v_contacts ORDER BY display_name", null);
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}

	@Test
	public void phoneListSelectsAllAndDeletes() {
		// Inserted out of alphabetical order so the sorted list at the next asserts is the
		// screen's doing; each number is "555 0" plus the name's length, e.g. "Carol" gives "555
		// 05".
		for (String name : new String[] { "Carol", "Alice", "Bob" })
			new ContactBackup().insert(app(), contact(name, "555 0" + name.length(), null));
		BackupListFragActivity a = list(0);
		final View root = page(a, ContactBackupFragment2.class).getView();
		// Rows load asynchronously, so the test waits for three; waitFor's result is ignored here
		// and the assertEquals that follows gives the readable failure if it timed out.
		TestApp.waitFor(() -> rows(root).size() == 3);
		assertEquals(asList("Alice", "Bob", "Carol"), rows(root));

		// a long press starts the selection with that row; select all, then Bob's box is unticked
		row(root, "Alice").performLongClick();
		click(root, "btn_all_select");
		// Select-all may update rows after the click returns, so the count is polled before being
		// asserted.
		TestApp.waitFor(() -> checked(root) == 3);
		assertEquals(3, checked(root));
		click(row(root, "Bob"), "checkbox");
		assertEquals(2, checked(root));

		// Delete only asks for confirmation; nothing is removed until the dialog's OK is clicked.
		click(root, "btn_delete");
		click(dialog(), "btnOK");
		TestApp.waitFor(() -> rows(root).size() == 1);
		assertEquals(asList("Bob"), rows(root));
		// The provider must also hold only Bob, proving the delete reached the data and not just
		// the adapter.
		assertEquals(asList("Bob"), names());
	}

	/**
	 * Counts ticked boxes over the shown rows only, because rowViews skips hidden views; with no
	 * rows it returns 0.
	 */
	static int checked(View root) {
		int n = 0;
		for (View row : rowViews(root)) n += ((CheckBox) v(row, "checkbox")).isChecked() ? 1 : 0;
		return n;
	}

	@Test
	public void cloudListSearchesAndDeletes() {
		// Needed before any cloud call so the app has its cloud keys; the phone-only tests skip
		// it.
		TestApp.start();
		long user = login();
		// Carol and Alice share "05" while only Bob has "03", so the number search further down
		// can match exactly one contact.
		upload(contact("Carol", "05", null), contact("Alice", "05", null), contact("Bob", "03", null));
		BackupListFragActivity a = list(1);
		final View root = page(a, ContactCloudFragment.class).getView();
		TestApp.waitFor(() -> rows(root).size() == 3);
		assertEquals(asList("Alice", "Bob", "Carol"), rows(root));

		// the search goes to the server: by name, then by number
		((EditText) v(root, "et_search")).setText("Car");
		click(root, "iv_search");
		TestApp.waitFor(() -> rows(root).size() == 1);
		assertEquals(asList("Carol"), rows(root));
		((EditText) v(root, "et_search")).setText("03");
		click(root, "iv_search");
		// After the "Car" search one row already shows, so waiting for a size of one would pass at
		// once; waiting for Carol to leave proves the second search result arrived.
		TestApp.waitFor(() -> !rows(root).contains("Carol"));
		assertEquals(asList("Bob"), rows(root));
		// Closing the search restores the full list of three.
		click(root, "iv_close");
		TestApp.waitFor(() -> rows(root).size() == 3);

		// A long press selects only that row, so delete removes just Alice.
		row(root, "Alice").performLongClick();
		click(root, "btn_delete");
		click(dialog(), "btnOK");
		TestApp.waitFor(() -> rows(root).size() == 2);
		assertEquals(asList("Bob", "Carol"), rows(root));
		List<String> stored = new ArrayList<String>();
		// The server's items for this user are read back, showing the delete was sent and not just
		// dropped from the list.
		for (Map<String, Object> o : server.items("contact", user)) stored.add((String) o.get("display_name"));
		assertEquals(2, stored.size());
		assertFalse(stored.contains("Alice"));
	}

	@Test
	public void fileListShowsTheBackupReadOnly() {
		TestApp.start();
		// Amy gets an email so the detail check can find a field the list row does not show.
		new ContactBackup().insert(app(), contact("Zed", "5550909", null));
		new ContactBackup().insert(app(), contact("Amy", "5550808", "amy@example.com"));
		BackupConfig config = BackupConfig.getInstance();
		LocalBackupTask backup = new LocalBackupTask(app());
		// Writes to the BackupConfig folder and prefix with FormatUtils' extension for 0; run() is
		// called directly, so the file exists before the tab opens.
		backup.configure(null, config.getPath() + config.getPrefix() + FormatUtils.getFileExtension(0), 0, true, false,
				false, false, false, false, false);
		backup.run();
		FakeProviders.install(); // the tab reads the file, not the phone

		BackupListFragActivity a = list(2);
		final View root = page(a, LocalContactBackupFragment.class).getView();
		TestApp.waitFor(() -> rows(root).size() == 2);
		assertEquals(asList("Amy", "Zed"), rows(root));
		row(root, "Amy").performClick();
		// The row click must start the detail page for result with request code 1026; next builds
		// that activity from the recorded intent.
		BackupDetailFragActivity d = next(a, BackupDetailFragActivity.class, 1026);
		View page = page(d, ContactViewFragment.class).getView();
		assertTrue(TestApp.texts(page).containsAll(asList("Amy", "5550808", "amy@example.com")));
		// A hidden main_right action means the file's contact cannot be edited from this page.
		assertFalse(v(page, "main_right_text").isShown());
	}

	/** The title's menu: entry 1 exports every phone contact as vCard 2.1 to the backup folder. */
	@Test
	public void exportsVcard() throws Exception {
		TestApp.start();
		// The dashed number checks that export strips dashes ("555-0404" must come out as
		// "5550404"); the structured name, organization and note added below each produce a vCard
		// line asserted later.
		ContactBean fay = contact("Fay", "555-0404", "fay@example.com");
		ContactStructuredNameBean name = new ContactStructuredNameBean();
		name.setDisplayName("Fay");
		name.setPhoneticFamilyName("Li");
		name.setPhoneticGivenName("Fei");
		fay.getStruNameList().add(name);
		ContactOrganizationBean org = new ContactOrganizationBean(1);
		org.setCompany("Acme");
		org.setTitle("CTO");
		org.setLabel("Work");
		fay.getOrgList().add(org);
		ContactNoteBean note = new ContactNoteBean();
		note.setNote("likes tea");
		fay.getNoteList().add(note);
		new ContactBackup().insert(app(), fay);
		new ContactBackup().insert(app(), contact("Gus", "5550505", null));
		// Deleted first so a file left by an earlier run cannot satisfy the content checks.
		File file = new File(BackupConfig.getInstance().getPath() + "contacts.vcf");
		file.delete();

		BackupListFragActivity a = list(0);
		TestApp.waitFor(() -> rows(page(a, ContactBackupFragment2.class).getView()).size() == 2);
		// The title's right button opens the context menu; menu(a, 1) then answers it as if entry
		// 1 was picked.
		click(a.getWindow().getDecorView(), "main_right");
		menu(a, 1);
		assertTrue(TestApp.texts(dialog()).contains("Export contacts to " + file.getPath() + "?"));
		click(dialog(), "btnOK");
		// The export runs after OK, and the progress dialog closing marks that the file has been
		// written.
		TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Splitting on the marker gives one more piece than there are cards: two cards give three
		// pieces (an empty one before the first), minus 1 is 2.
		assertEquals(2, text.split("BEGIN:VCARD").length - 1);
		for (String line : new String[] { "FN:Fay", "TEL;CELL:5550404", "EMAIL;HOME:fay@example.com", "ORG:Acme",
				"TITLE:CTO", "NOTE:likes tea", "SORT-STRING:LiFei", "FN:Gus", "TEL;CELL:5550505" })
			assertTrue(line + " in " + text, text.contains(line + "\r\n"));

		// a file that can't be written shows as a failure, and the dialog stays until it is closed
		file.delete();
		// A directory at the file's path makes the write fail while keeping the path and confirm
		// text the same.
		file.mkdir();
		click(a.getWindow().getDecorView(), "main_right");
		menu(a, 1);
		click(dialog(), "btnOK");
		assertTrue(TestApp.waitFor(() -> TestApp.texts(dialog()).contains("Export failed: the file could not be written")));
		// Removes the empty directory so later runs can write the file again.
		file.delete();
	}

	/** The title's menu: entry 0 cleans the phone numbers by the chosen rule. */
	@Test
	public void cleansNumbers() {
		// Display names are "N" plus the number, e.g. "N555+86", so each contact is distinct; the
		// numbers are read back in insert order by numbers().
		for (String number : new String[] { "+86 138-0000-1111", "17951 555 0606", "555+86", "+44 (0)20 7946" })
			new ContactBackup().insert(app(), contact("N" + number, number, null));
		BackupListFragActivity a = list(0);
		TestApp.waitFor(() -> rows(page(a, ContactBackupFragment2.class).getView()).size() == 4);
		// the custom rule with no text runs nothing; with text it removes that very text
		clean(a, 5, "");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Option 5 with "(0)" removes just that text: "+44 (0)20 7946" becomes "+44 20 7946", and
		// the other numbers contain no "(0)".
		clean(a, 5, "(0)");
		List<String> custom = asList("+86 138-0000-1111", "17951 555 0606", "555+86", "+44 20 7946");
		TestApp.waitFor(() -> numbers().equals(custom));
		assertEquals(custom, numbers());
		// all rules: the 17951 and +86 prefixes go only at the start, dashes and spaces everywhere
		clean(a, 4, null);
		List<String> all = asList("13800001111", "5550606", "555+86", "+44207946");
		TestApp.waitFor(() -> numbers().equals(all));
		assertEquals(all, numbers());
		// Cleaning ends with a dialog asking for a new cloud backup, since the cloud copy still
		// holds the old numbers.
		assertTrue(TestApp.texts(dialog()).contains("Numbers cleaned. Back up your contacts to the cloud again."));
	}

	/**
	 * Opens the title menu, picks entry 0, then clicks the option row; the option index is passed
	 * as both position and id.
	 */
	static void clean(BackupListFragActivity a, int option, String text) {
		click(a.getWindow().getDecorView(), "main_right");
		menu(a, 0);
		View options = dialog();
		((ListView) v(options, "lv_options")).performItemClick(null, option, option);
		// A null text leaves the custom field as it is; an empty string explicitly clears it.
		if (text != null) ((EditText) v(options, "et_custom")).setText(text);
		click(options, "btnOK");
	}

	/**
	 * Phone rows are those whose mimetype ends in phone_v2; ordering by _id keeps insert order,
	 * which the expected lists follow.
	 */
	static List<String> numbers() {
		List<String> out = new ArrayList<String>();
		Cursor c = FakeProviders.db().rawQuery("SELECT data1 FROM data WHERE mimetype LIKE '%phone_v2' ORDER BY _id", null);
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}
}
