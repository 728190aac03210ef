/*
 * Drives the app's first launch under Robolectric against the stub server. The first test builds
 * the main activity and takes the splash intent it starts for a result. It runs the splash until
 * it finishes and server info is loaded, then hands RESULT_OK back and checks the tabs, the
 * CoreService start and a rise of exactly one in the server's device count. The second test
 * changes the server info so that the start stops at a message, and checks that no tabs or service
 * follow. tearDown puts the server info back afterwards.
 */
package com.mellenia.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.android.common.MobileUtils;
import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.core.service.CoreService;
import com.mellenia.android.http.util.SecurityUtils;
import com.mellenia.android.ui.activity.SplashActivity;

import stubserver.StubServer;

/** The launcher shows the splash, then the four tabs, starts CoreService and registers the device. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestApp.server();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Puts back the values (0, 1) that give a normal start, after the second test has changed
		// them.
		server.setServerInfo(0, 1);
	}

	/**
	 * Looks strings and view ids up by name through getIdentifier; an unknown string name gives id
	 * 0, and getString then throws.
	 */
	private String str(String name) {
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	private View view(Activity a, String name) {
		return a.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	/** The times the stand-in server has seen this phone's device registration. */
	private long registrations() {
		// The server's records hold device_number in the form device_e gives, so the phone's id is
		// converted before matching. Returns that record's count, or 0 when the device is not
		// listed.
		String device = SecurityUtils.device_e(MobileUtils.getDeviceId(app));
		for (Map<String, Object> d : server.items("device", -1))
			if (device.equals(d.get("device_number"))) return ((Number) d.get("count")).longValue();
		return 0;
	}

	@Test
	public void splashThenFourTabsServiceAndDevice() {
		// Taken first, because earlier starts may already have raised the count.
		final long before = registrations();
		BackupMainFragActivity main = Robolectric.buildActivity(BackupMainFragActivity.class).setup().get();
		// The main activity starts the splash for a result, and Robolectric does not launch it, so
		// the splash is built here from that intent.
		ShadowActivity.IntentForResult splashIntent = shadowOf(main).getNextStartedActivityForResult();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent.intent).setup().get();
		assertTrue(TestApp.texts(splash.getWindow().getDecorView())
				.contains(String.format(str("about_copyright"), Calendar.getInstance().get(Calendar.YEAR))));
		// Waits until the splash has finished and server info is present, which needs the stub
		// server's answer.
		assertTrue(TestApp.waitFor(() -> splash.isFinishing() && BaseApplication.getApplication().getServerInfo() != null));
		assertEquals(server.baseUrl(), BaseApplication.getApplication().getServerInfo().getApiUrl());
		// Hands the splash's OK result to the main activity by hand, then idles the main looper so
		// that the tab setup and the service start run.
		shadowOf(main).receiveResult(splashIntent.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> texts = TestApp.texts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Cloud", "Local", "Discover", "Me")));
		assertEquals(View.VISIBLE, view(main, "viewpager").getVisibility());
		assertTrue(texts.contains(str("backup_calllog")));
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
		assertEquals("com.mellenia.android.core.userlogin.action", service.getAction());
		// Registration finishes later than the service start, so the count is polled until it is
		// exactly one higher.
		assertTrue(TestApp.waitFor(() -> registrations() == before + 1));
	}

	@Test
	public void serverUpgradeOrNewerVersionStopsAtMessage() {
		// A first value of 1 stops the start at server_upgrade; below, a second value of 2 stops
		// it at server_version_low.
		server.setServerInfo(1, 1);
		BackupMainFragActivity main = TestApp.start();
		assertTrue(TestApp.texts(main.getWindow().getDecorView()).contains(str("server_upgrade")));
		assertEquals(View.GONE, view(main, "viewpager").getVisibility());
		// When the start stops at the message, CoreService is never started.
		assertNull(shadowOf(main).getNextStartedService());

		server.setServerInfo(0, 2);
		main = TestApp.start();
		assertTrue(TestApp.texts(main.getWindow().getDecorView()).contains(str("server_version_low")));
		assertEquals(View.GONE, view(main, "viewpager").getVisibility());
	}
}
