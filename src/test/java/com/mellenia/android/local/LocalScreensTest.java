/*
 * Tests the invalid contacts list (type 9) and the backup settings screen, both reached from the
 * main activity that TestApp.start opens. In the first test, the contacts are scanned by running
 * the core service that the main activity starts. The cloud tab then opens the list activity, and
 * deleting a contact there removes it from the fake contacts tables. The second test goes from the
 * user center tab to the settings screen and reads the backup path and the file name prefix it
 * shows.
 */
package com.mellenia.android.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.activity.BackupSettingActivity;
import com.mellenia.android.backup.ui.backup.ContactBackupData;
import com.mellenia.android.backup.ui.home.CloudBackupFragment;
import com.mellenia.android.backup.ui.view.BaseBackupItemView;
import com.mellenia.android.core.service.CoreService;
import com.mellenia.android.pulltorefresh.library.PullToRefreshListView;
import com.mellenia.android.ui.dialog.ConfirmDialog;

/** The invalid contacts page (type 9) and the backup settings. */
@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest {
	@Before
	public void setUp() {
		TestApp.server();
		FakeProviders.install();
	}

	@Test
	public void invalidContactsListsThoseWithNeitherNumberNorEmail() {
		LocalPhone.seed();
		BackupMainFragActivity main = TestApp.start();
		// the core service the app starts scans the contacts (a fresh process: nothing scanned yet)
		final ContactBackupData data = ContactBackupData.getInstance(main);
		// The scan data is kept in a single shared object, so it is reset before the service scans
		// again.
		data.reset();
		// The service is built from the intent the main activity started, and create() is what
		// runs the scan.
		Robolectric.buildService(CoreService.class, shadowOf(main).getNextStartedService()).create();
		// The one contact counted is the seeded contact that has only a note.
		assertTrue(TestApp.waitFor(() -> data.state == 3 && data.getCount() == 1));

		CloudBackupFragment cloud = null;
		// The loop keeps the last cloud tab it finds; a NullPointerException follows if there is
		// none.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof CloudBackupFragment) cloud = (CloudBackupFragment) f;
		cloud.getView().findViewById(LocalPhone.id("ll_invalide_contact")).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(9, intent.getIntExtra("type", 0));
		BackupListFragActivity list = Robolectric.buildActivity(BackupListFragActivity.class, intent).setup().get();
		// Idling the main looper lets the list activity load its rows before their texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = TestApp.texts(list.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Cid Nobody"));
		assertFalse(texts.contains("Ann Lee") || texts.contains("Bob Ray"));
		// The cloud tab's counter shows the same count of 1.
		assertEquals("1", ((TextView) cloud.getView().findViewById(LocalPhone.id("tv_invalide_contact"))).getText());

		// long press selects the row, delete asks, OK deletes the contact from the phone
		ListView rows = ((PullToRefreshListView) list.findViewById(LocalPhone.id("listview"))).getRefreshableView();
		((BaseBackupItemView) TestUi.rows(rows).get(0)).getViewHolder().itemLayout.performLongClick();
		list.findViewById(LocalPhone.id("btn_delete")).performClick();
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
		ShadowDialog.getLatestDialog().findViewById(LocalPhone.id("btnOK")).performClick();
		// Contact 3 is deleted while contacts 1 and 2 stay.
		assertTrue(TestApp.waitFor(() -> LocalPhone.rows("SELECT _id FROM contacts").equals("1\n2\n")));
		// Once the contact is gone, the list is left with no rows.
		assertTrue(TestApp.waitFor(() -> TestUi.count(rows) == 0));
	}

	@Test
	public void settingsShowTheBackupPathAndPrefix() {
		BackupMainFragActivity main = TestApp.start();
		main.findViewById(LocalPhone.id("rb_tab_mcenter")).performClick();
		// Idling shows the user center tab's rows before one of them is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(LocalPhone.id("sl_backup_setting")).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		BackupSettingActivity settings = Robolectric.buildActivity(BackupSettingActivity.class, intent).setup().get();
		List<String> texts = TestApp.texts(settings.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(BackupConfig.getInstance().getPath()));
		// The screen shows the full configured path, and that path ends in the backup folder under
		// Mellenia.
		assertTrue(BackupConfig.getInstance().getPath().endsWith("/Mellenia/backup/"));
		// "Backup" is the file name prefix as the settings screen shows it.
		assertTrue(texts.contains("Backup file name") && texts.contains("Backup"));
	}
}
