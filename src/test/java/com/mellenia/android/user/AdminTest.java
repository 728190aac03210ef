/*
 * Drives the admin pages through the app's own screens under Robolectric. A user is registered
 * straight over HTTP, the app is started and logged in as admin from the user center, and the
 * settings row then opens the admin activity, whose user, device and cloud tabs are checked in
 * turn. Each check waits with TestApp.waitFor, because lists and counts fill in only after a
 * server answer. The second test opens the admin activity with nobody logged in and expects the
 * cloud tab to show the network error text. Both tests share the one server that TestApp.server()
 * starts before the class runs, so counts include users that other tests made.
 */
package com.mellenia.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.user.backup.CloudCountFragment;
import com.mellenia.android.user.backup.DateListFragment;
import com.mellenia.android.user.backup.DeviceDateListFragment;
import com.mellenia.android.user.backup.DeviceListFragment;
import com.mellenia.android.user.backup.UserListFragment;
import com.mellenia.android.user.ui.activity.UserAdFragActivity;

/** The admin pages, from the settings row that only user 10000 (logged in as "admin") sees. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	@Test
	public void adminPagesFromSettings() {
		String name = Ui.newName();
		// The user is registered over HTTP before the app starts. Its name must then appear among
		// today's users even though this session never logs in as it.
		Ui.post("/api/UserCenter/UserRegister", "user_name=" + name + "&password=secret1");
		BackupMainFragActivity main = TestApp.start();
		Ui.click(main, "rb_tab_mcenter");
		Ui.click(main, "btn_login");
		// Login returns the app's current user. Checking id 10000 confirms the admin account
		// before sl_admin is looked for.
		assertEquals(10000L, Ui.login(Ui.open(Ui.started(main).intent), "admin", TestApp.ADMIN_PASSWORD).getUserId());
		Ui.click(main, "sl_setting");
		Activity settings = Ui.open(Ui.started(main).intent);
		Ui.click(settings, "sl_admin");
		// The admin screen is started without a result, so it is taken from getNextStartedActivity
		// rather than from Ui.started.
		FragmentActivity admin = (FragmentActivity) Ui.open(shadowOf(settings).getNextStartedActivity());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		// Users per day under the total; a day opens its users.
		final ListView days = Ui.list(Ui.page(admin, DateListFragment.class, 0));
		// The total counts every user the server holds, not just today's. Passing -1 to items is
		// the same all-users query that Ui.serverUser scans.
		final String total = String.format(Ui.string("admin_user_count_format"), TestApp.server().items("user", -1).size());
		TestApp.waitFor(() -> Ui.rows(days).contains("[" + total + "]"));
		assertTrue(Ui.rows(days).contains("[" + total + "]"));
		// The total is no day: a tap on it opens nothing.
		assertFalse(days.getAdapter().isEnabled(days.getHeaderViewsCount() - 1));
		Ui.clickRow(days, today);
		FragmentActivity users = (FragmentActivity) Ui.open(shadowOf(admin).getNextStartedActivity());
		assertTrue(Ui.rows(Ui.list(Ui.page(users, UserListFragment.class, 0))).toString().contains(name));

		// Devices per day; a day opens its devices (the app registered this one at its start).
		Ui.click(admin, "rb_tab_device");
		Ui.clickRow(Ui.list(Ui.page(admin, DeviceDateListFragment.class, 0)), today);
		FragmentActivity devices = (FragmentActivity) Ui.open(shadowOf(admin).getNextStartedActivity());
		// The device row is matched by the app's name, not by a device id.
		assertTrue(Ui.rows(Ui.list(Ui.page(devices, DeviceListFragment.class, 0))).toString().contains(Ui.string("app_name")));

		// The cloud's counts.
		Ui.click(admin, "rb_tab_cloud");
		// The contact count row reads its label and then 0, in the form List.toString gives to the
		// texts that TestApp.texts gathers.
		final String contacts = "[" + Ui.string("admin_contact") + ", 0]";
		TestApp.waitFor(() -> TestApp.texts(Ui.view(admin, "sl_contact")).toString().equals(contacts));
		assertEquals(contacts, TestApp.texts(Ui.view(admin, "sl_contact")).toString());
	}

	@Test
	public void cloudCountsShowAFailedRequest() {
		// Logged out, the server refuses the counts.
		FragmentActivity admin = Robolectric.buildActivity(UserAdFragActivity.class).setup().get();
		Ui.click(admin, "rb_tab_cloud");
		// The title is looked up in the cloud fragment's own view. Its text is read only once it
		// is shown, because it appears after the request has failed.
		final View title = Ui.view(Ui.page(admin, CloudCountFragment.class, 0).getView(), "tv_title");
		TestApp.waitFor(() -> title.isShown());
		assertEquals(Ui.string("network_exception"), ((TextView) title).getText().toString());
	}
}
