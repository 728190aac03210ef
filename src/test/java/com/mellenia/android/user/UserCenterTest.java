/*
 * Exercises registration and login from the main screen's user center and from the cloud tab's
 * login prompt. Results are handed back with Ui.finish so the starting screen updates. The input
 * checks of both screens are covered through their toasts. The last login saved in UserLoginDb
 * feeds CoreService's automatic login, which one test triggers by restarting the service and
 * another by a connectivity broadcast. In that second case the logged-out user is skipped. All
 * tests share the server that TestApp.server() starts once for the class.
 */
package com.mellenia.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.core.service.CoreService;
import com.mellenia.android.user.db.UserLoginBean;
import com.mellenia.android.user.db.UserLoginDb;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;
import com.mellenia.android.user.ui.activity.UserLoginActivity;
import com.mellenia.android.user.ui.activity.UserRegisterActivity;

/** Register and log in from the user center, the automatic login of CoreService. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	/**
	 * Reads the user center's name label, which shows the logged-in user's name.
	 */
	private static String header(Activity main) {
		return ((TextView) Ui.view(Ui.view(main, "user_center"), "tv_name")).getText().toString();
	}

	/**
	 * Drains the recorded service starts until it reaches CoreService's. Any starts before it are
	 * discarded, and finding none gives an AssertionError.
	 */
	private static Intent coreIntent(Activity main) {
		Intent i;
		while ((i = shadowOf(main).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(CoreService.class.getName())) {
				return i;
			}
		}
		throw new AssertionError("CoreService not started");
	}

	@Test
	public void registerFromUserCenter() {
		BackupMainFragActivity main = TestApp.start();
		Ui.click(main, "rb_tab_mcenter");
		Ui.click(main, "btn_register");
		ShadowActivity.IntentForResult started = Ui.started(main);
		Activity reg = Ui.open(started.intent);
		String name = Ui.newName();
		Ui.register(reg, name);
		// Hands the register screen's result back to main, which then updates its header.
		Ui.finish(main, started, reg);

		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertNotNull(Ui.serverUser(name));
		assertEquals(name, BaseApplication.getApplication().getUserInfo().getUserName());
		assertEquals(name, header(main));
	}

	@Test
	public void registerFromTheCloudTabsLoginPrompt() {
		BackupMainFragActivity main = TestApp.start();
		// Tapping cloud upload while logged out starts the login screen without a result.
		Ui.click(main, "iv_cloud_up");
		Activity login = Ui.open(shadowOf(main).getNextStartedActivity());
		Ui.click(login, "btn_register");
		ShadowActivity.IntentForResult started = Ui.started(login);
		Activity reg = Ui.open(started.intent);
		String name = Ui.newName();
		Ui.register(reg, name);
		// The register result goes to the login screen, not to main.
		Ui.finish(login, started, reg);
		// Registered and logged in: the login screen is done too.
		assertNotNull(Ui.serverUser(name));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void loginFromUserCenterThenAutoLogin() {
		String name = Ui.newName();
		// The user is made over HTTP, so the app knows of it only through the login below.
		Ui.post("/api/UserCenter/UserRegister", "user_name=" + name + "&password=secret1");
		BackupMainFragActivity main = TestApp.start();
		// Taken before the clicks, this intent restarts CoreService later, as the app's own start
		// would.
		Intent core = coreIntent(main);
		Ui.click(main, "rb_tab_mcenter");
		Ui.click(main, "btn_login");
		ShadowActivity.IntentForResult started = Ui.started(main);
		Activity login = Ui.open(started.intent);
		Ui.type(login, "user_name", name);
		Ui.type(login, "password", "secret1");
		Ui.click(login, "btn_login");
		Ui.finish(main, started, login);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(name, header(main));
		// The last login is stored with its password in plain text. That stored pair is what
		// CoreService logs in with below.
		UserLoginBean saved = UserLoginDb.getLastLogin();
		assertEquals(name, saved.getUserName());
		assertEquals("secret1", saved.getPassword());

		// A new start of the app: CoreService logs the saved user in.
		BaseApplication.getApplication().setUserInfo(null);
		// The service is created and then started with flags 0 and start id 1, as on a fresh
		// start.
		Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);
		Ui.waitUser(name);
		assertEquals(name, BaseApplication.getApplication().getUserInfo().getUserName());
	}

	@Test
	public void registerAndLoginCheckTheInput() {
		Activity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		String name = Ui.newName();
		// Each case holds the name, the password, the confirmation and the string resource of the
		// expected toast. For example, "abc" entered twice gives user_password_format_error.
		String[][] cases = { { "", "secret1", "secret1", "user_name_no_input" },
				{ name, "", "", "user_password_no_input" }, { name, "abc", "abc", "user_password_format_error" },
				{ name, "secret1", "secret2", "user_two_password_not_same" } };
		// All cases run on the same screen, and a refused input must leave it open, which the
		// assert after the loop checks.
		for (String[] c : cases) {
			Ui.type(reg, "user_name", c[0]);
			Ui.type(reg, "password", c[1]);
			Ui.type(reg, "enter_password", c[2]);
			Ui.click(reg, "btn_submit");
			assertEquals(Ui.string(c[3]), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(reg.isFinishing());

		// The login screen: no password, then a wrong one (the server's error, the screen stays).
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Ui.type(login, "user_name", name);
		Ui.click(login, "btn_login");
		assertEquals(Ui.string("user_password_no_input"), ShadowToast.getTextOfLatestToast());
		Ui.type(login, "password", "wrong12");
		Ui.click(login, "btn_login");
		// A wrong password needs a server answer, so the test waits for the toast.
		TestApp.waitFor(() -> Ui.string("server_1402").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Ui.string("server_1402"), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// Neither the refused registrations nor the failed login created this user on the server.
		assertNull(Ui.serverUser(name));
	}

	@Test
	public void autoLoginOnNetworkChangeSkipsLoggedOutUsers() {
		String first = Ui.newName();
		String second = Ui.newName();
		// Registering logs each new user in, so the second user is the current one when the
		// account screen opens.
		Ui.register(first);
		Ui.register(second);
		// The account screen's logout marks the saved login of the second user.
		Activity account = Robolectric.buildActivity(UserAccountFragActivity.class,
				new Intent().putExtra("type", UserAccountFragActivity.TYPE_ACCOUNT)).setup().get();
		Ui.click(account, "btn_logout");
		assertNull(BaseApplication.getApplication().getUserInfo());
		assertEquals(second, UserLoginDb.getLastLogin().getUserName());

		// CoreService runs while offline; the network comes back.
		ConnectivityManager cm = (ConnectivityManager) account.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info is kept so it can be restored after the service starts offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The service is created with no active network, so it can log in only after the broadcast
		// below reports one.
		Robolectric.buildService(CoreService.class).create();
		shadowOf(cm).setActiveNetworkInfo(online);
		account.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The logged-out second user is passed over, and the first user's saved login is used
		// instead.
		Ui.waitUser(first);
		assertEquals(first, BaseApplication.getApplication().getUserInfo().getUserName());
	}
}
