/*
 * Tests the cloud tab while logged in and logged out. Logged in, call logs are added straight
 * through the cloud API and a login-success broadcast makes the tab reload. The test then checks
 * the shown count, the share chooser's text and the list activity that a category row starts.
 * Logged out, both transfer buttons must start the login screen.
 */
package com.mellenia.android.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.FakeProviders;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.ui.activity.BackupListFragActivity;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.home.CloudBackupFragment;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudCallLogApi;
import com.mellenia.android.user.ui.activity.UserLoginActivity;

/** The cloud tab shows the server's counts, shares them, opens a category; logged out it asks for a login. */
@RunWith(RobolectricTestRunner.class)
public class CloudHomeTest {
	@Before
	public void setUp() {
		TestApp.server();
		FakeProviders.install();
	}

	/**
	 * For example, cloudCount(2) gives the cloud label, ": 2", three spaces, then the call-log
	 * label. This must match the tab's text exactly.
	 */
	private static String cloudCount(int n) {
		return CloudUser.str("main_cloud") + ": " + n + "   " + CloudUser.str("backup_calllog_no_message");
	}

	@Test
	public void showsCloudCountsSharesThemAndOpensCategory() {
		BackupMainFragActivity main = TestApp.start();
		CloudUser.register();
		// The HTTP listener counts successful adds in a one-element array, because the anonymous
		// class can only capture final locals.
		final int[] added = new int[1];
		for (int i = 0; i < 2; i++) {
			CalllogBean call = new CalllogBean();
			call.setNumber("555010" + i);
			call.setDate(CloudUser.DATE + i);
			call.setType(1);
			// The two calls exist only on the server, not on the phone, so the cloud count and the
			// phone count differ.
			CloudCallLogApi.addCallLog(new CommonHttpHandler(null, false, 1, null, new CommonHttpHandler.HttpResultListener() {
				public void onHttpSuccess(Object what, Object arg, String result) {
					added[0]++;
				}

				public void onHttpFailed(Object what, Object arg, int errCode, String result) {
				}
			}), call);
		}
		// Both adds must succeed before the reload; otherwise the tab could count fewer than two.
		assertTrue(TestApp.waitFor(() -> added[0] == 2));
		// the login screen's broadcast makes the tab reload its counts
		main.sendBroadcast(new Intent("com.mellenia.android.core.userlogin.succ.action"));
		final CloudBackupFragment tab = CloudUser.cloudTab(main);
		assertTrue(TestApp.waitFor(() -> TestApp.texts(tab.getView()).contains(cloudCount(2))));

		CloudUser.view(tab, "iv_share").performClick();
		// Idles the main looper so any work the share click posted runs before the next started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text fills the app's total format with 0, 2 and 0. The 2 is the two call logs
		// added above.
		assertEquals(String.format(CloudUser.str("backup_share_total_format"), "0", "2", "0"), share.getStringExtra(Intent.EXTRA_TEXT));

		CloudUser.view(tab, "sl_calllog").performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(BackupListFragActivity.class.getName(), list.getComponent().getClassName());
		// The extras must match what BackupListFragActivity reads: index 1 and type 2 for the
		// call-log row.
		assertEquals(1, list.getIntExtra("index", -1));
		assertEquals(2, list.getIntExtra("type", -1));
	}

	@Test
	public void loggedOutBackupAndRestoreAskForLogin() {
		BackupMainFragActivity main = TestApp.start();
		CloudBackupFragment tab = CloudUser.cloudTab(main);
		// No count label followed by a colon means the tab loaded no cloud counts without a user.
		assertFalse(TestApp.texts(tab.getView()).toString().contains(CloudUser.str("main_cloud") + ":"));
		// Each button is clicked on its own, so each one must start the login screen.
		for (String button : new String[] { "iv_cloud_up", "iv_cloud_down" }) {
			CloudUser.view(tab, button).performClick();
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		}
	}
}
