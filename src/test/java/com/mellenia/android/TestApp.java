/*
 * Shared test helpers built around one StubServer per JVM, whose address reaches the app through
 * system properties. reset clears the static state, cookies, files and request queue that outlive
 * a test; start drives the launcher through the splash and back; waitFor advances the main looper
 * until a condition holds, and texts collects the visible texts. Tests call server() or start
 * first, and reset runs between tests, so each test starts from a fresh state against the same
 * server.
 */
package com.mellenia.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.android.module.config.DefaultConfig;
import com.mellenia.android.api.MelleniaAPI;
import com.mellenia.android.backup.bean.message.MessageManager;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.config.BackupInitializer;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.backup.ui.backup.ContactBackupData;
import com.mellenia.android.backup.ui.utils.ApkUtils;
import com.mellenia.android.backup.ui.utils.TelephonyMessage;
import com.mellenia.android.base.BaseAppManager;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.bitmap.BitmapCache;
import com.mellenia.android.cloud.cache.ResponseCache;
import com.mellenia.android.db.MelleNiaSQLiteHelper;
import com.mellenia.android.httpclient.HttpHandler;
import com.mellenia.android.httpclient.HttpManager;
import com.mellenia.android.httpfile.HttpFileCacheWork;
import com.mellenia.android.ui.activity.SplashActivity;
import com.mellenia.android.ui.fragment.AboutFragment;
import com.mellenia.android.ui.util.ShareHelper;
import com.mellenia.android.user.db.UserDbHelper;

import stubserver.StubServer;

/**
 * Test helpers: one stand-in server per JVM that the app is pointed at, the app's start past the
 * splash, and waiting for the app's background work.
 */
public final class TestApp {
	/**
	 * Created on first use and kept for the whole JVM; server() is synchronized so only one is
	 * ever created.
	 */
	private static StubServer server;

	/** The password the stand-in server gives its admin (user 10000, user name "admin"). */
	public static final String ADMIN_PASSWORD = "admin-test1";

	/**
	 * Starts the stand-in server once, with the admin's password, and points MelleniaAPIConfig at it;
	 * TestBaseApplication calls it before the app first reads its server address.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			// The property is set before the server starts, so it is in place when the server
			// starts.
			System.setProperty("stubserver.admin.password", ADMIN_PASSWORD);
			server = StubServer.start(0);
			// The app's file URL and API URL point at the same server.
			System.setProperty("mellenia.server.url", server.baseUrl());
			System.setProperty("mellenia.file.url", server.baseUrl());
		}
		return server;
	}

	/**
	 * A fresh process for every test (TestBaseApplication calls it): Robolectric keeps the app's classes, and so
	 * their static fields, from test to test in one JVM, the session cookie lives in the JVM-wide CookieHandler,
	 * the external storage folder and the stand-in server outlive a test.
	 */
	public static void reset() {
		MessageManager.release();
		if (CookieHandler.getDefault() instanceof CookieManager)
			((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		// Static flags are put back to the values each test expects to start with.
		AboutFragment.showDetails = true;
		ApkUtils.cancelled = false;
		TelephonyMessage.sBackupType = TelephonyMessage.TYPE_UNKNOWN;
		// Deletes the app's folder on external storage with everything in it.
		delete(new File(ShareHelper.ROOT_DIR + ShareHelper.APP_DIR));
		// adverts of an earlier test end now
		server().clear("adv");
		// Every static, non-final field of these classes is set to null; final fields are left
		// alone because they cannot be set this way.
		try {
			// singletons and caches made again on first use or by the app's start
			for (Class<?> c : new Class<?>[] { ContactBackupData.class, BackupConfig.class, BackupInitializer.class,
					DefaultConfig.class, HttpManager.class, HttpHandler.class, ResponseCache.class, UserDbHelper.class,
					MelleNiaSQLiteHelper.class, BitmapCache.class, HttpFileCacheWork.class, BaseAppManager.class })
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
						field(c, f.getName()).set(null, null);
			// a request whose answer was still on its way when the last test ended stays the queue's head and stops it
			List<?> queue = (List<?>) field(MelleniaAPI.class, "mList").get(null);
			// The list, the run set and the running flag are cleared together while holding the
			// list's monitor.
			synchronized (queue) {
				queue.clear();
				((Set<?>) field(MelleniaAPI.class, "mRunSet").get(null)).clear();
				field(MelleniaAPI.class, "mIsRunning").set(null, false);
			}
		} catch (ReflectiveOperationException e) {
			// A missing or inaccessible field fails the test at once.
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		// getDeclaredField finds private fields, and setAccessible lets them be read and written.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void delete(File f) {
		// Children are deleted before their folder, since File.delete does not remove a folder
		// that still has files; a missing path gives a null listing and a failed delete, with no
		// error.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Runs the main looper (and its clock) until the condition holds, at most 10 s of real time. */
	public static boolean waitFor(Condition condition) {
		// Each round advances the looper's clock by 100 ms and sleeps 20 ms of real time, so
		// background threads can progress; the result is false on timeout or interrupt, and the
		// caller decides what that means.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.holds()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public interface Condition {
		boolean holds();
	}

	/** The launcher activity as the app starts it: main screen, then the splash, then its result. */
	public static BackupMainFragActivity start() {
		server();
		// setup takes the main screen through creation to resume, during which it starts the
		// splash for a result; the shadow hands back that intent.
		final BackupMainFragActivity main = Robolectric.buildActivity(BackupMainFragActivity.class).setup().get();
		ShadowActivity.IntentForResult splashIntent = shadowOf(main).getNextStartedActivityForResult();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent.intent).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				// the splash ends with its animation, which the test's clock may finish before the server answers
				return splash.isFinishing() && BaseApplication.getApplication().getServerInfo() != null;
			}
		});
		// The splash's result is delivered to the main screen by hand, and the looper is idled so
		// the main screen handles it before the activity is returned.
		shadowOf(main).receiveResult(splashIntent.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The texts of the shown TextViews (buttons included) under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks the ancestors, so a hidden subtree is skipped entirely.
		if (!view.isShown()) {
			return;
		}
		// Buttons extend TextView and so are included; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
