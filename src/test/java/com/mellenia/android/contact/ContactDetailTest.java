/*
 * Tests a contact's detail page in BackupDetailFragActivity, opened from its list row. It covers a
 * phone contact (LocalContactDetailFragment) and a cloud contact (ContactEditFragment). Each test
 * enters edit mode with main_right, changes fields through the add-fields menu and the field
 * dialogs, then saves and confirms. It checks the fake provider's data rows or the server's stored
 * item, then deletes and hands the detail's result back to the list by hand. The list must then be
 * empty.
 */
package com.mellenia.android.contact;

import static com.mellenia.android.contact.Ui.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.contact.ContactBackupFragment2;
import com.mellenia.android.backup.ui.contact.ContactCloudFragment;
import com.mellenia.android.backup.ui.contact.ContactEditFragment;
import com.mellenia.android.backup.ui.contact.LocalContactDetailFragment;
import com.mellenia.android.backup.ui.view.ContactItemView;

import stubserver.StubServer;

/** A contact's detail page (type 1) on the phone and in the cloud, edited through its views and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
	private StubServer server;

	@BeforeClass
	public static void startServer() {
		// Starts the server once for the class; setUp asks for it again to keep a handle.
		TestApp.server();
	}

	@Before
	public void setUp() {
		server = TestApp.server();
		FakeProviders.install();
	}

	static String data(String mimetype, String column) {
		Cursor c = FakeProviders.db().rawQuery("SELECT " + column + " FROM data WHERE mimetype = ?",
				new String[] { "vnd.android.cursor.item/" + mimetype });
		// Reads only the first row of that mimetype, and returns null when no row exists.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** The edit rows (ContactItemView) of a field layout. */
	static View field(View page, String layout, int i) {
		// Only ContactItemView children are counted, so other views in the layout are skipped. For
		// example, i = 1 returns the second ContactItemView.
		ViewGroup g = (ViewGroup) v(page, layout);
		int n = 0;
		for (int k = 0; k < g.getChildCount(); k++)
			if (g.getChildAt(k) instanceof ContactItemView && n++ == i) return g.getChildAt(k);
		throw new AssertionError("no row " + i + " in " + layout);
	}

	/** Adds an organization through the "add fields" menu and fills it in its dialog (a title alone is refused). */
	static void fillOrganization(Activity detail, View page, String title, String company) {
		click(page, "btn_addfields");
		menu(detail, 1); // after the name entry (no phonetic name yet)
		// The organization row added by the menu is opened by clicking its content area.
		click(field(page, "ll_organization", 0), "ll_content");
		View d = dialog();
		((EditText) v(d, "title")).setText(title);
		click(d, "btnOK");
		assertTrue("a title alone is not enough", ShadowDialog.getLatestDialog().isShowing());
		((EditText) v(d, "company")).setText(company);
		click(d, "btnOK");
	}

	/** Picks a new photo in edit mode: the header's gallery entry, a PNG as the picked picture. */
	static void pickPhoto(Activity detail, View page, String name) throws Exception {
		click(page, "contact_icon");
		menu(detail, 1);
		// A real PNG is written to the cache directory, so the page gets a decodable image at the
		// returned URI.
		File image = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The photo menu entry must have started a pick for result. receiveResult feeds the file's
		// URI back as if the gallery answered.
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	@Test
	public void phoneDetailEditsAndDeletes() {
		new ContactBackup().insert(app(), contact("Dana", "5550101", null));
		BackupListFragActivity a = list(0);
		final View root = page(a, ContactBackupFragment2.class).getView();
		// The list loads asynchronously, so the row is clicked only after it appears.
		TestApp.waitFor(() -> rows(root).size() == 1);
		row(root, "Dana").performClick();
		BackupDetailFragActivity d = next(a, BackupDetailFragActivity.class, 1026);
		View page = page(d, LocalContactDetailFragment.class).getView();
		assertTrue(TestApp.texts(page).containsAll(asList("Dana", "5550101")));
		assertFalse("the loading cover starts hidden", v(page, "load_msg_view").isShown());

		click(page, "main_right"); // edit
		fillOrganization(d, page, "CTO", "Acme");
		// the phonetic name: the name entry shows the hidden name row, whose dialog fills it
		click(page, "btn_addfields");
		menu(d, 0);
		click(field(page, "ll_structured_name", 0), "ll_content");
		View nameDialog = dialog();
		click(nameDialog, "btnOK");
		assertTrue("an empty name is not taken", ShadowDialog.getLatestDialog().isShowing());
		((EditText) v(nameDialog, "family_name")).setText("Zhang");
		((EditText) v(nameDialog, "given_name")).setText("Dan");
		click(nameDialog, "btnOK");
		// typing into the trailing empty phone row keeps the number and opens another empty row
		((EditText) v(field(page, "ll_phone", 1), "et_content")).setText("5550202");
		// The layout now holds three phone rows: the original, the typed one and a new empty one.
		assertEquals(3, ((ViewGroup) v(page, "ll_phone")).getChildCount());

		click(page, "main_right"); // save
		click(dialog(), "btnOK");
		// Organization company is data1 and title is data4 in ContactsContract's columns.
		assertEquals("Acme", data("organization", "data1"));
		assertEquals("CTO", data("organization", "data4"));
		// The dialog's family and given names land in the phonetic columns data9 and data7. The
		// display name in data1 stays unchanged.
		assertEquals("Zhang", data("name", "data9"));
		assertEquals("Dan", data("name", "data7"));
		assertEquals("Dana", data("name", "data1"));
		assertEquals(asList("5550101", "5550202"), ContactListTest.numbers());
		// The saved detail reports "update" in its result, which tells the list to refresh.
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("update", false));

		click(page, "btn_delete");
		click(dialog(), "btnOK");
		assertTrue(d.isFinishing());
		assertEquals(0, ContactListTest.names().size());
		// The result is passed back to the list activity by hand, so it can drop the deleted row.
		shadowOf(a).receiveResult(d.getIntent(), Activity.RESULT_OK, shadowOf(d).getResultIntent());
		TestApp.waitFor(() -> rows(root).isEmpty());
		assertTrue(rows(root).isEmpty());
	}

	@Test
	public void cloudDetailEditsAndDeletes() throws Exception {
		TestApp.start();
		// The cloud page needs a logged-in user; login returns the id under which the server
		// stores items.
		long user = login();
		upload(contact("Eve", "5550303", "eve@example.com"));
		BackupListFragActivity a = list(1);
		final View root = page(a, ContactCloudFragment.class).getView();
		TestApp.waitFor(() -> rows(root).size() == 1);
		row(root, "Eve").performClick();
		BackupDetailFragActivity d = next(a, BackupDetailFragActivity.class, 1026);
		View page = page(d, ContactEditFragment.class).getView();
		assertTrue(TestApp.texts(page).containsAll(asList("Eve", "5550303", "eve@example.com")));

		click(page, "main_right");
		fillOrganization(d, page, "Chief", "Initech");
		// a new photo from the gallery: uploaded first, then the contact points at it
		pickPhoto(d, page, "eve.png");
		click(page, "main_right");
		click(dialog(), "btnOK");
		// Saving is asynchronous here, so the test waits for the result intent before reading the
		// server.
		TestApp.waitFor(() -> shadowOf(d).getResultIntent() != null);
		List<Map<String, Object>> stored = server.items("contact", user);
		assertEquals(1, stored.size());
		String org = String.valueOf(stored.get(0).get("org"));
		assertTrue(org, org.contains("Initech") && org.contains("Chief"));
		assertTrue(String.valueOf(stored.get(0).get("email")).contains("eve@example.com"));
		// The photo was uploaded first; the stored contact then points at the file path the server
		// returned.
		assertTrue(String.valueOf(stored.get(0).get("photo_url")).startsWith("/files/contact/"));

		// the session ends: the next photo's upload fails, the loading cover goes, cancel leaves edit mode
		click(page, "main_right");
		pickPhoto(d, page, "eve2.png");
		// The session ends only after the photo is picked, so the failure happens during save.
		endSession();
		click(page, "main_right");
		click(dialog(), "btnOK");
		// Even after the failed upload, the loading cover must hide.
		assertTrue(TestApp.waitFor(() -> !v(page, "load_msg_view").isShown()));
		click(page, "main_left");

		click(page, "btn_delete");
		click(dialog(), "btnOK");
		TestApp.waitFor(() -> d.isFinishing());
		// Deleting on the cloud page must remove the item from the server, not just from the
		// screen.
		assertTrue(server.items("contact", user).isEmpty());
		shadowOf(a).receiveResult(d.getIntent(), Activity.RESULT_OK, shadowOf(d).getResultIntent());
		TestApp.waitFor(() -> rows(root).isEmpty());
		assertTrue(rows(root).isEmpty());
	}

	/** Cancel drops unsaved edits, an unchanged save asks nothing, a new photo alone is saved, a custom phone label keeps its text. */
	@Test
	public void cancelsUnchangedSavesAndCustomLabels() throws Exception {
		new ContactBackup().insert(app(), contact("Hal", "5550707", null));
		BackupListFragActivity a = list(0);
		final View root = page(a, ContactBackupFragment2.class).getView();
		TestApp.waitFor(() -> rows(root).size() == 1);
		row(root, "Hal").performClick();
		BackupDetailFragActivity d = next(a, BackupDetailFragActivity.class, 1026);
		View page = page(d, LocalContactDetailFragment.class).getView();
		click(page, "main_right");
		((EditText) v(field(page, "ll_phone", 0), "et_content")).setText("5550000");
		// Cancel must restore the original number in the row's bean and leave edit mode without
		// finishing the activity.
		click(page, "main_left");
		assertEquals("5550707", ((ContactItemView) field(page, "ll_phone", 0)).getBean().getBTitle());
		assertFalse(d.isFinishing());
		assertFalse(v(page, "main_left_text").isShown());

		click(page, "main_right");
		// Saving with no changes must show no confirmation dialog and set no result.
		click(page, "main_right");
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(d).getResultIntent());

		click(page, "main_right");
		pickPhoto(d, page, "hal.png");
		click(page, "main_right");
		click(dialog(), "btnOK");
		// length(data15) is non-null only when a photo row exists with a stored image.
		assertNotNull("the new photo is in the photo row", data("photo", "length(data15)"));

		click(page, "main_right");
		click(field(page, "ll_phone", 0), "ll_label");
		View labels = dialog();
		((ListView) v(labels, "lv_options")).performItemClick(null, 0, 0);
		((EditText) v(labels, "et_custom")).setText("Boat");
		click(labels, "btnOK");
		click(page, "main_right");
		click(dialog(), "btnOK");
		assertEquals("0", data("phone_v2", "data2"));
		assertEquals("Boat", data("phone_v2", "data3"));
		assertEquals("5550707", data("phone_v2", "data1"));

		// a short number with no stored or fetched details: the lookup ends, its loading cover hidden
		click(page, "main_right");
		((EditText) v(field(page, "ll_phone", 1), "et_content")).setText("911");
		click(page, "main_right");
		click(dialog(), "btnOK");
		// This button starts a lookup for the number. With no details stored or fetched, the
		// lookup must still end with its cover hidden.
		click(field(page, "ll_phone", 1), "iv_phone_xj");
		assertTrue(TestApp.waitFor(() -> !v(page, "load_msg_view").isShown()));
	}
}
