/*
 * Checks the HTTP layer that server calls share, against the stub server. The first test shows how
 * BaseHttpAPI joins the configured API and file base URLs with paths. The second shows how
 * CommonHttpHandler turns an envelope result code or an HTTP error into a listener failure, while
 * the MelleniaAPI queue keeps running later requests. setUp sets the cloud credentials and clears
 * cookies, so every test starts logged out.
 */
package com.mellenia.android.app;

import static org.junit.Assert.*;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.mellenia.android.TestApp;
import com.mellenia.android.api.BaseHttpAPI;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.api.MelleniaAPIConfig;
import com.mellenia.android.api.MelleniaServerAPI;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudApiBase;
import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;
import com.mellenia.android.jni.JLAuth;

/** The request rules every server call rests on: URL joining, the response envelope and its error codes, the request queue. */
@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {
	private Application app;

	@Before
	public void setUp() {
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
		// Passes JLAuth's token and app key, with 1L, before any cloud request is made.
		CloudApiBase.init(JLAuth.token(), 1L, JLAuth.appKey());
		// logged out: no session cookie left from another test's login
		if (CookieHandler.getDefault() instanceof CookieManager)
			((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	/** Reaches MelleniaAPI's queue for a path the server does not know. */
	static final class Api extends MelleniaAPI {
		/**
		 * Queues a POST to any path through the same request method the real APIs use, with empty
		 * parameters and no extra arguments.
		 */
		static void post(String path, RequestCallBack callback) {
			request(path, "POST", null, new RequestParams(), null, callback);
		}
	}

	@Test
	public void urlsJoinBaseAndPathWithOneSlash() {
		// The API base has a trailing slash and the file base none, so the asserts below show that
		// either form gives exactly one slash.
		MelleniaAPIConfig.getInstance().initServerAddr("http://api.test/", "http://files.test");
		assertEquals("http://api.test/api/A/B", BaseHttpAPI.getHttpUrl("/api/A/B"));
		assertEquals("http://api.test/api/A/B", BaseHttpAPI.getHttpUrl("api/A/B"));
		// A full URL comes back unchanged instead of being joined to the base.
		assertEquals("https://other.test/x", BaseHttpAPI.getHttpUrl("https://other.test/x"));
		// the version info always goes to the built-in server
		assertEquals(MelleniaAPIConfig.DEF_SVR_URL + "/api/Server/GetServerVerInfo",
				BaseHttpAPI.getHttpUrl("/api/Server/GetServerVerInfo"));
		assertEquals("http://files.test/files/a.png", BaseHttpAPI.getFileUrl("/files/a.png"));
		assertEquals("http://files.test/files/a.png", BaseHttpAPI.getFileUrl("files/a.png"));
		// Empty and null file paths both give an empty string, not the bare file base.
		assertEquals("", BaseHttpAPI.getFileUrl(""));
		assertEquals("", BaseHttpAPI.getFileUrl(null));
	}

	@Test
	public void envelopeErrorsReachListenerAndQueueGoesOn() {
		final List<String> events = new ArrayList<String>();
		CommonHttpHandler.HttpResultListener listener = new CommonHttpHandler.HttpResultListener() {
			public void onHttpSuccess(Object what, Object arg, String result) {
				events.add("ok:" + what);
			}

			public void onHttpFailed(Object what, Object arg, int errCode, String result) {
				events.add("fail:" + what + ":" + errCode);
			}
		};
		// Sent while logged out, so the server answers with an envelope code instead of a count.
		CloudApiBase.getCloudCount(new CommonHttpHandler(app, true, "count", null, listener));
		Api.post("/api/Nothing/Here", new CommonHttpHandler(app, true, "unknown", null, listener));
		MelleniaServerAPI.getServerVerInfo(new CommonHttpHandler(app, true, "info", null, listener));
		// The three handlers share one listener, so the order of events is the order in which the
		// queue delivered the results.
		assertTrue(TestApp.waitFor(() -> events.size() == 3));
		// result 2100 (not logged in) and HTTP 404 are failures; the queue still runs the next request
		assertEquals("[fail:count:2100, fail:unknown:404, ok:info]", events.toString());
		// only app errors above 507 are shown to the user, with their server_<code> text
		assertEquals(1, ShadowToast.shownToastCount());
		// The resource is looked up by name, so the check holds whatever text server_2100 has in
		// the resources.
		assertEquals(app.getString(app.getResources().getIdentifier("server_2100", "string", app.getPackageName())),
				ShadowToast.getTextOfLatestToast());
	}
}
