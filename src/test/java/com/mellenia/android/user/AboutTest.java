package com.mellenia.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.mellenia.android.TestApp;
import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.ui.fragment.WebFragment;

/** The about screen from the settings page; the splash and notice adverts and the advert's web page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	@Test
	public void aboutFromSettings() throws Exception {
		BackupMainFragActivity main = TestApp.start();
		Ui.click(main, "rb_tab_mcenter");
		Ui.click(main, "sl_setting");
		Activity settings = Ui.open(Ui.started(main).intent);
		Ui.click(settings, "sl_about");
		final Activity about = Ui.open(shadowOf(settings).getNextStartedActivity());
		TestApp.waitFor(() -> Ui.view(about, "about_version") != null);
		Context c = RuntimeEnvironment.getApplication();
		// The version text must equal the versionName in the installed package's info.
		assertEquals(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName,
				((TextView) Ui.view(about, "about_version")).getText().toString());
		assertEquals(String.format(Ui.string("about_copyright"), Calendar.getInstance().get(Calendar.YEAR)),
				((TextView) Ui.view(about, "about_copyright")).getText().toString());
	}

	private static Map<String, Object> advert(String name) {
		// The advert is looked up afresh on each call, so a wait loop that calls it sees the
		// counts the server has updated.
		for (Map<String, Object> a : TestApp.server().items("adv", -1)) {
			if (name.equals(a.get("adv_name"))) {
				return a;
			}
		}
		// If no advert has that name, the test fails with the name as the message.
		throw new AssertionError(name);
	}

	@Test
	public void advertsShowAndOpenTheirPage() throws Exception {
		// The advert picture, on the stand-in's file server.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "adv.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A one-element array lets the callback hand its result back to the test method.
		final String[] image = new String[1];
		FileMgrAPI.uploadCommentFile(new CommonHttpHandler(null, 1, null, new CommonHttpHandler.HttpResultListener() {
			public void onHttpSuccess(Object what, Object arg, String result) {
				image[0] = FileMgrParseAPI.uploadCommentFile(result);
			}

			public void onHttpFailed(Object what, Object arg, int errCode, String result) {
			}
		}), png.getPath());
		TestApp.waitFor(() -> image[0] != null);
		long now = System.currentTimeMillis();
		String page = TestApp.server().baseUrl() + "/offer.html";
		// Short-lived, so that other tests' starts meet no adverts.
		TestApp.server().addAdvert("splash", "splash-ad", "Hello", "", image[0], page, now - 1000, now + 120000);
		TestApp.server().addAdvert("notice", "notice-ad", "News", "", image[0], page, now - 1000, now + 120000);

		BackupMainFragActivity main = TestApp.start();
		TestApp.waitFor(() -> (Long) advert("splash-ad").get("view_count") > 0);
		// Showing the splash advert counts exactly one view.
		assertEquals(1L, advert("splash-ad").get("view_count"));
		// The cloud tab's notice advert; a tap counts and opens the page.
		TestApp.waitFor(() -> (Long) advert("notice-ad").get("view_count") > 0);
		assertEquals(1L, advert("notice-ad").get("view_count"));
		assertTrue(Ui.view(main, "notice_view").isShown());
		Ui.view(Ui.view(main, "notice_view"), "iv_adv").performClick();
		// A tap hides the notice advert and then opens its page in a new activity.
		assertFalse(Ui.view(main, "notice_view").isShown());
		final Activity web = Ui.open(shadowOf(main).getNextStartedActivity());
		TestApp.waitFor(() -> (Long) advert("notice-ad").get("click_count") > 0);
		assertEquals(1L, advert("notice-ad").get("click_count"));
		WebView view = (WebView) Ui.page((FragmentActivity) web, WebFragment.class, 0).getView();
		// The page fragment's WebView has loaded the advert's page address.
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
	}
}
