/*
 * Static steps shared by the area-specific tests. Views and ids are looked up by resource name,
 * fragments by class, and ListView rows with headers and footers left out. install puts a package
 * with a real small APK file into Robolectric's package manager. logout clears the app user and
 * the cookies, and login registers a new user on the test server and waits until the app holds it.
 */
package com.mellenia.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.mellenia.android.api.UserCenterAPI;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.UserCenterParseAPI;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;

/** Steps the per-area test helpers share: views by id name, pages, list rows, a user app, a logged-in user. */
public final class TestUi {
	/**
	 * Counts the users made in this JVM so each generated name is new.
	 */
	private static int users = 0;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static int id(String name) {
		// Resolves an id by its name in the app's package; an unknown name gives 0.
		return app().getResources().getIdentifier(name, "id", app().getPackageName());
	}

	public static View view(View root, String name) {
		return root.findViewById(id(name));
	}

	/** The activity's fragment of exactly that class, else the first of a subclass; null if none. */
	public static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
		T sub = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// An exact class match wins even when a subclass instance came earlier in the list.
			if (f.getClass() == type) return type.cast(f);
			if (sub == null && type.isInstance(f)) sub = type.cast(f);
		}
		return sub;
	}

	/** The shown row views of a list: its children without the header and footer rows (the pull-to-refresh header). */
	public static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter position first visible + i; with one header, ten items and one
			// footer (count 12) it keeps positions 1 to 10.
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount())
				rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** The number of data rows of a list (headers and footers left out). */
	public static int count(ListView list) {
		// With one header, ten items and one footer: 12 - 1 - 1 = 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** An installed user app whose APK is a real small file. */
	public static File install(String pkg, String label, String version, String content) {
		// The APK is named after the package in the cache folder, and a second install of the same
		// package overwrites it.
		File apk = new File(app().getCacheDir(), pkg + ".apk");
		try {
			FileOutputStream out = new FileOutputStream(apk);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Both source paths point at the written file, so code reading either one finds its
		// content.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
		return apk;
	}

	/** No user in the app and no session cookie. */
	public static void logout() {
		BaseApplication.getApplication().setUserInfo(null);
		if (CookieHandler.getDefault() instanceof CookieManager)
			((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	/** Registers a fresh user on the stand-in server through the app's API; the answer logs the app in. */
	public static UserInfoBean login(String prefix) {
		BaseApplication.getApplication().setUserInfo(null);
		// The counter and the last six digits of nanoTime make the name; for prefix "u" on the
		// third call with a remainder of 123456 it is "u3_123456".
		final String name = prefix + (++users) + "_" + System.nanoTime() % 1000000;
		// The listener sets the parsed user in BaseApplication; a failed register sets nothing.
		UserCenterAPI.userRegister(new CommonHttpHandler(app(), 1, null, new CommonHttpHandler.HttpResultListener() {
			public void onHttpSuccess(Object what, Object arg, String result) {
				BaseApplication.getApplication().setUserInfo(UserCenterParseAPI.getUserInfo(result));
			}

			public void onHttpFailed(Object what, Object arg, int errCode, String result) {
			}
		}), name, "secret1");
		// If no user arrives within waitFor's limit, the test fails and the message names the
		// user.
		if (!TestApp.waitFor(() -> BaseApplication.getApplication().getUserInfo() != null))
			throw new AssertionError("register of " + name + " failed");
		return BaseApplication.getApplication().getUserInfo();
	}
}
