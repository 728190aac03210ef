/*
 * Covers merging two contacts picked on a list, for both the phone tab and the cloud tab. twins()
 * builds two contacts that share one number and hold one number under two types, plus an unrelated
 * third contact. Each test picks the pair, opens the merge page through merge(), checks which
 * phone rows it offers, saves and then checks the stored result: the provider for phone contacts,
 * the stub server and the result intent for cloud ones. The result intent is fed back to the list
 * activity so the list reloads without the removed contact.
 */
package com.mellenia.android.contact;

import static com.mellenia.android.contact.Ui.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.ui.activity.BackupDetailFragActivity;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.contact.ContactBackupFragment2;
import com.mellenia.android.backup.ui.contact.ContactCloudFragment;
import com.mellenia.android.backup.ui.contact.LocalContactMergeFragment;
import com.mellenia.android.backup.ui.contact.ServerContactMergeFragment;
import com.mellenia.android.backup.ui.view.ContactItemView;

import stubserver.StubServer;

/** Two contacts picked on a list are merged on the merge page (detail type 10). */
@RunWith(RobolectricTestRunner.class)
public class ContactMergeTest {
	/**
	 * Read in the cloud test to inspect the contacts stored for the user.
	 */
	private StubServer server;

	@BeforeClass
	public static void startServer() {
		TestApp.server();
	}

	@Before
	public void setUp() {
		server = TestApp.server();
		FakeProviders.install();
	}

	// Ann and Ann Lee share 111 as a mobile number; 333 is home on one and mobile on the other
	static ContactBean[] twins() {
		// contact() gives each number type 2, so "111" is type 2 on both Ann and Ann Lee, while
		// "333" is type 1 here and type 2 on Ann Lee.
		ContactBean ann = contact("Ann", "111", "ann@example.com");
		ann.getPhoneList().add(phone("333", 1));
		ContactBean lee = contact("Ann Lee", "111", null);
		lee.getPhoneList().add(phone("333", 2));
		lee.getPhoneList().add(phone("222", 2));
		// Cal is never picked, so he must survive every merge unchanged.
		return new ContactBean[] { ann, lee, contact("Cal", "999", null) };
	}

	/** Picks two rows and opens the merge page for them. */
	static BackupDetailFragActivity merge(BackupListFragActivity a, View root, String first, String second) {
		// The long press starts selection with the first row and the checkbox adds the second, so
		// exactly two are picked before merging.
		row(root, first).performLongClick();
		click(row(root, second), "checkbox");
		click(root, "btn_merge");
		// Merge opens the detail page for result with request code 1027; next fails if any other
		// activity was started.
		return next(a, BackupDetailFragActivity.class, 1027);
	}

	/** The merge page's phone rows that hold a number. */
	static List<String> phones(View page) {
		List<String> out = new ArrayList<String>();
		ViewGroup g = (ViewGroup) v(page, "ll_phone");
		for (int i = 0; i < g.getChildCount(); i++) {
			ContactItemView row = (ContactItemView) g.getChildAt(i);
			// Rows that are not valid hold no number and are skipped, so the list holds only real
			// entries.
			if (row.isValid()) out.add(row.getBean().getBTitle());
		}
		return out;
	}

	@Test
	public void mergesPhoneContacts() {
		for (ContactBean c : twins()) new ContactBackup().insert(app(), c);
		BackupListFragActivity a = list(0);
		final View root = page(a, ContactBackupFragment2.class).getView();
		TestApp.waitFor(() -> rows(root).size() == 3);
		BackupDetailFragActivity d = merge(a, root, "Ann", "Ann Lee");
		View page = page(d, LocalContactMergeFragment.class).getView();
		assertFalse("the loading cover starts hidden", v(page, "load_msg_view").isShown());
		// one row per distinct number and type: the shared mobile 111 once, 333 twice
		List<String> phones = phones(page);
		// Distinct (number, type) pairs: (111,2), (333,1), (333,2) and (222,2), so four rows, with
		// 111 shown once.
		assertEquals(4, phones.size());
		assertTrue(phones.containsAll(asList("111", "333", "222")));
		assertTrue(TestApp.texts(v(page, "ll_email")).contains("ann@example.com"));

		// the header's arrows pick whose name and id the merged contact keeps
		String shown = ((TextView) v(page, "display_name")).getText().toString();
		// The name must change after the arrow, proving it switched the kept contact and not just
		// the screen.
		click(page, "iv_next");
		String kept = ((TextView) v(page, "display_name")).getText().toString();
		assertNotEquals(shown, kept);
		click(page, "main_right");
		click(dialog(), "btnOK");

		// Only the kept name and Cal remain, so the other merged contact was deleted from the
		// provider.
		assertEquals(asList(kept, "Cal"), ContactListTest.names());
		// The kept contact now holds all four numbers and Ann's single email, whoever was kept.
		ContactBean merged = (ContactBean) new ContactBackup().loadBean(app(), id(kept));
		assertEquals(4, merged.getPhoneList().size());
		assertEquals(1, merged.getMailList().size());
		Intent result = shadowOf(d).getResultIntent();
		assertTrue(result.getBooleanExtra("merge", false));
		// Hands the merge result back to the list as if the merge page had finished, which makes
		// the list reload.
		shadowOf(a).receiveResult(d.getIntent(), Activity.RESULT_OK, result);
		TestApp.waitFor(() -> rows(root).size() == 2);
		assertEquals(asList(kept, "Cal"), rows(root));
	}

	/**
	 * Assumes exactly one contact has that name; with none, moveToFirst fails and getLong throws.
	 */
	static long id(String name) {
		Cursor c = FakeProviders.db().rawQuery("SELECT _id FROM v_contacts WHERE display_name = ?", new String[] { name });
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	@Test
	public void mergesCloudContacts() throws Exception {
		TestApp.start();
		long user = login();
		upload(twins());
		BackupListFragActivity a = list(1);
		final View root = page(a, ContactCloudFragment.class).getView();
		TestApp.waitFor(() -> rows(root).size() == 3);
		// Picked in the reverse order to the phone test, so the merge page's choice does not rely
		// on the pick order.
		BackupDetailFragActivity d = merge(a, root, "Ann Lee", "Ann");
		View page = page(d, ServerContactMergeFragment.class).getView();
		assertEquals(4, phones(page).size());
		String kept = ((TextView) v(page, "display_name")).getText().toString();
		click(page, "main_right");
		click(dialog(), "btnOK");
		// The save goes to the server, so the test waits until the page has set its result.
		TestApp.waitFor(() -> shadowOf(d).getResultIntent() != null);

		List<Map<String, Object>> stored = server.items("contact", user);
		assertEquals(2, stored.size());
		// Server order is not assumed; the item whose name equals the kept one is taken as the
		// merged contact.
		Map<String, Object> merged = stored.get(0).get("display_name").equals(kept) ? stored.get(0) : stored.get(1);
		assertEquals(kept, merged.get("display_name"));
		String phones = String.valueOf(merged.get("phone"));
		assertTrue(phones, phones.contains("111") && phones.contains("222") && phones.contains("333"));
		assertTrue(String.valueOf(merged.get("email")).contains("ann@example.com"));
		Intent result = shadowOf(d).getResultIntent();
		// del_id_arr lists the server ids dropped by the merge: exactly one, and never the kept
		// contact's id.
		List<?> deleted = (List<?>) result.getSerializableExtra("del_id_arr");
		assertEquals(1, deleted.size());
		assertNotEquals(((Number) merged.get("id")).longValue(), deleted.get(0));

		shadowOf(a).receiveResult(d.getIntent(), Activity.RESULT_OK, result);
		TestApp.waitFor(() -> rows(root).size() == 2);
		assertEquals(asList(kept, "Cal"), rows(root));

		// the session ends: a new photo's upload fails and the loading cover goes
		click(page, "main_right");
		ContactDetailTest.pickPhoto(d, page, "merged.png");
		// Cookies are cleared only after the photo is picked, so just the save's upload sees the
		// ended session.
		endSession();
		click(page, "main_right");
		click(dialog(), "btnOK");
		// waitFor returns false on timeout, so the assert fails if the loading cover never hides
		// after the failed upload.
		assertTrue(TestApp.waitFor(() -> !v(page, "load_msg_view").isShown()));
	}
}
