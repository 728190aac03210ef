/*
 * Exercises the three tabs of the apps screen against the stub server and the fake providers. The
 * backup tab copies a selected app's APK into the backup data folder and follows uninstalls done
 * by the system. The cloud tab needs a login, then lists apps added to the server. The install tab
 * reads its apps from the backup file. Rows for apps already on the phone, such as FakeProviders'
 * clock package, start nothing, while missing apps open a market details link. The last test calls
 * ApkUtils.copyApk directly to show that a cancelled or failed copy leaves no file.
 */
package com.mellenia.android.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.apps.AppBackupPage;
import com.mellenia.android.backup.ui.apps.AppInstallPage;
import com.mellenia.android.backup.ui.apps.AppRestorePage;
import com.mellenia.android.backup.ui.utils.ApkUtils;
import com.mellenia.android.cloud.api.CloudAppApi;
import com.mellenia.android.ui.dialog.ProgressDialog;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

/** The apps screen (type 7): phone apps backed up as APKs, the server's apps, the backup file's apps. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
	@Before
	public void setUp() throws Exception {
		TestApp.server();
		FakeProviders.install();
		TestApp.start();
	}

	@Test
	public void backsSelectedApkUpBesideBackupFile() throws Exception {
		Ui.install("com.example.notes", "Notes", "2.1", "notes-apk");
		File dir = new File(BackupConfig.getInstance().getDataPath());
		// Empties the data folder, so the single-file check at the end counts only this backup's
		// APK.
		for (File f : dir.listFiles()) f.delete();
		BackupListFragActivity a = Ui.open(0, 7);
		final AppBackupPage page = Ui.page(a, AppBackupPage.class);
		assertTrue(TestApp.waitFor(() -> Ui.row(Ui.list(page), "Notes") != null));
		// The long click selects the row that the backup button then acts on.
		Ui.row(Ui.list(page), "Notes").itemLayout.performLongClick();
		page.getView().findViewById(Ui.id("btn_backup")).performClick();
		// Confirms the backup dialog; the copy then runs behind a progress dialog.
		ShadowDialog.getLatestDialog().findViewById(Ui.id("btnOK")).performClick();
		File copy = new File(dir, "Notes_2.1.apk");
		// The copy is over once the latest dialog is the progress dialog and it has closed.
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing()));
		// The copy is named name_version.apk and holds the installed APK's bytes unchanged.
		assertEquals("notes-apk", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		// The data path is the backup path with apps appended, so the APKs sit beside the backup
		// file.
		assertEquals(BackupConfig.getInstance().getPath() + "apps", dir.getPath());
		assertEquals(1, dir.list().length);
	}

	@Test
	public void uninstallAsksSystemAndRemovedAppLeavesList() throws Exception {
		Ui.install("com.example.notes", "Notes", "2.1", "notes-apk");
		Ui.install("com.example.todo", "Todo", "1.0", "todo-apk");
		BackupListFragActivity a = Ui.open(0, 7);
		final AppBackupPage page = Ui.page(a, AppBackupPage.class);
		assertTrue(TestApp.waitFor(() -> Ui.row(Ui.list(page), "Notes") != null));
		Ui.nextStarted();
		// The row's own button asks the system to uninstall that one package.
		Ui.row(Ui.list(page), "Notes").button.performClick();
		Intent delete = Ui.nextStarted();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.notes", delete.getDataString());
		// Robolectric does not act on ACTION_DELETE, so the test removes the package and sends the
		// removal broadcast itself.
		shadowOf(Ui.app().getPackageManager()).deletePackage("com.example.notes");
		Ui.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		assertTrue(TestApp.waitFor(() -> !Ui.shows(page, "Notes")));
		// Other rows remain, so the page dropped only the removed app.
		assertTrue(Ui.shows(page, "Mellenia Backup"));

		// a batch uninstall cancelled on the system screen sends no removal: the app stays and the page stops waiting
		Ui.row(Ui.list(page), "Todo").itemLayout.performLongClick();
		page.getView().findViewById(Ui.id("btn_delete")).performClick();
		ShadowDialog.getLatestDialog().findViewById(Ui.id("btnOK")).performClick();
		// The batch path starts the uninstall for a result, which lets the test answer it with a
		// cancel.
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("package:com.example.todo", ask.intent.getDataString());
		final View loading = page.getView().findViewById(Ui.id("load_msg_view"));
		// The page shows its loading view while it waits for the system's answer.
		assertTrue(loading.isShown());
		shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(TestApp.waitFor(() -> !loading.isShown()));
		assertTrue(Ui.shows(page, "Todo"));
	}

	@Test
	public void cloudTabOffersLoginThenListsServersAppsAndOpensMarketForMissingOnes() {
		Ui.logout();
		BackupListFragActivity a = Ui.open(1, 7);
		final AppRestorePage page = Ui.page(a, AppRestorePage.class);
		final View login = page.getView().findViewById(Ui.id("btn_login"));
		assertTrue(TestApp.waitFor(() -> login.isShown()));
		Ui.nextStarted();
		login.performClick();
		Intent loginIntent = Ui.nextStarted();
		assertEquals(UserLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		// Both apps are added to the server after login but before the login result reaches the
		// page, so its list request sees them.
		Ui.login();
		for (String[] app : new String[][] { { "Clock", FakeProviders.CLOCK_PACKAGE }, { "Weather", "com.example.weather" } }) {
			final AppsBean bean = new AppsBean();
			bean.setName(app[0]);
			bean.setPackages(app[1]);
			bean.setVersion("3.0");
			Ui.request(cb -> CloudAppApi.addApp(cb, bean, null));
		}
		// Returning OK from the login activity makes the page fetch the server's apps.
		shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertTrue(TestApp.waitFor(() -> Ui.row(Ui.list(page), "Weather") != null && Ui.row(Ui.list(page), "Clock") != null));
		Ui.row(Ui.list(page), "Clock").itemLayout.performClick();
		// The clock package counts as installed, so clicking its row starts nothing; Weather is
		// missing and opens its market page.
		assertNull(Ui.nextStarted());
		Ui.row(Ui.list(page), "Weather").itemLayout.performClick();
		assertEquals("market://details?id=com.example.weather", Ui.nextStarted().getDataString());
	}

	@Test
	public void installTabListsBackupFileAppsWithInstallForMissingOnes() throws Exception {
		// With no backup file the tab shows No data.
		Ui.backupFile().delete();
		AppInstallPage none = Ui.page(Ui.open(2, 7), AppInstallPage.class);
		assertTrue(TestApp.waitFor(() -> Ui.shows(none, "No data")));
		// The backup file lists apps under apps, each with package, name and version.
		Ui.writeBackupFile("{\"apps\":[{\"package\":\"com.example.weather\",\"name\":\"Weather\",\"version\":\"3.0\"},"
				+ "{\"package\":\"" + FakeProviders.CLOCK_PACKAGE + "\",\"name\":\"Clock\",\"version\":\"1.0\"}]}");
		// Opened again so that a new page reads the new file.
		BackupListFragActivity a = Ui.open(2, 7);
		final AppInstallPage page = Ui.page(a, AppInstallPage.class);
		assertTrue(TestApp.waitFor(() -> Ui.row(Ui.list(page), "Weather") != null && Ui.row(Ui.list(page), "Clock") != null));
		// The installed clock package gets no install button.
		assertFalse(Ui.row(Ui.list(page), "Clock").button.isShown());
		Ui.nextStarted();
		Ui.row(Ui.list(page), "Weather").button.performClick();
		assertEquals("market://details?id=com.example.weather", Ui.nextStarted().getDataString());
	}

	@Test
	public void cancelledOrFailedCopyLeavesNoPartialApk() throws Exception {
		AppsBean bean = new AppsBean();
		bean.setName("Notes");
		bean.setVersion("2.1");
		bean.setFilePath(Ui.install("com.example.notes", "Notes", "2.1", "notes-apk").getPath());
		String dir = BackupConfig.getInstance().getDataPath();
		// With the cancelled flag set, the copy stops and leaves no file.
		ApkUtils.cancelled = true;
		ApkUtils.copyApk(null, dir, bean);
		assertFalse(new File(dir + "Notes_2.1.apk").exists());
		// The flag is static, so it is reset before the next copies, which it would cancel too.
		ApkUtils.cancelled = false;
		// an APK that can't be read leaves no empty copy either
		String apk = bean.getFilePath();
		// A source path that does not exist makes the copy fail without leaving a file.
		bean.setFilePath(dir + "gone.apk");
		ApkUtils.copyApk(null, dir, bean);
		assertFalse(new File(dir + "Notes_2.1.apk").exists());
		bean.setFilePath(apk);
		ApkUtils.copyApk(null, dir, bean);
		// 9 is the length of "notes-apk", the installed contents, so the copy from a readable
		// source is complete.
		assertEquals(9, new File(dir + "Notes_2.1.apk").length());
	}
}
