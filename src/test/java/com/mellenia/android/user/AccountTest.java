/*
 * Tests the account screens against the server that TestApp.server starts: changing mobile and
 * password, sending an e-mail check, and the input checks. Each test registers a fresh user
 * through Ui. Screens are opened either from the intents that earlier screens started or directly
 * through page(type), and the results are read back from the server, from UserLoginDb and from
 * BaseApplication's user info. The last test registers a back-facing camera and drives the camera
 * screen until it returns the photo's path.
 */
package com.mellenia.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import com.mellenia.android.TestApp;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.ui.activity.TakePhotoCameraActivity;
import com.mellenia.android.user.db.UserLoginDb;
import com.mellenia.android.user.ui.activity.UserAccountFragActivity;

/** The account screens (and the user center's account row): e-mail, mobile and password; the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	private static Activity page(int type) {
		// The account screen is built directly with the "type" extra that chooses which page it
		// shows, without going through the user center.
		return Robolectric.buildActivity(UserAccountFragActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	private static void waitToast(final String name) {
		// Server answers arrive later, so the test waits until the latest toast is the named
		// string before asserting it.
		TestApp.waitFor(() -> Ui.string(name).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Ui.string(name), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountFromUserCenter() {
		BackupMainFragActivity main = TestApp.start();
		String name = Ui.newName();
		Ui.register(name);
		Ui.click(main, "rb_tab_mcenter");
		View center = Ui.view(main, "user_center");
		assertEquals(name, ((TextView) Ui.view(center, "tv_name")).getText().toString());
		Ui.view(center, "iv_setting").performClick();
		// The account screen's start request is kept so that Ui.finish can later close the account
		// screen back into the main activity.
		ShadowActivity.IntentForResult accountStarted = Ui.started(main);
		Activity account = Ui.open(accountStarted.intent);
		assertTrue(TestApp.texts(account.getWindow().getDecorView()).contains(name));

		Ui.click(account, "sl_mobile");
		ShadowActivity.IntentForResult started = Ui.started(account);
		final Activity mobile = Ui.open(started.intent);
		Ui.type(mobile, "user_mobile", "13800138000");
		Ui.click(mobile, "btn_next");
		// After "next", the test waits until the code field holds six characters, and only then
		// submits.
		TestApp.waitFor(() -> ((TextView) Ui.view(mobile, "user_code")).length() == 6);
		Ui.click(mobile, "btn_submit");
		Ui.finish(account, started, mobile);
		// The server's record of the user now has the new mobile number, and the account screen
		// shows it too.
		assertEquals("13800138000", Ui.serverUser(name).get("mobile"));
		assertTrue(TestApp.texts(account.getWindow().getDecorView()).contains("13800138000"));

		Ui.click(account, "sl_password");
		started = Ui.started(account);
		Activity password = Ui.open(started.intent);
		Ui.type(password, "old_password", "secret1");
		Ui.type(password, "new_password", "secret2");
		Ui.type(password, "enter_password", "secret2");
		Ui.click(password, "btn_submit");
		Ui.finish(account, started, password);
		// Logging in with the new password gets result 0 from the server, and the saved login is
		// updated to match.
		assertTrue(Ui.post("/api/UserCenter/UserLogin", "user_name=" + name + "&password=secret2").contains("\"result\":0"));
		assertEquals("secret2", UserLoginDb.getLastLogin().getPassword());

		Ui.click(account, "sl_email");
		final Activity email = Ui.open(Ui.started(account).intent);
		Ui.type(email, "user_email", "me@mail.example");
		Ui.click(email, "btn_send");
		TestApp.waitFor(() -> Ui.view(email, "tv_message").isShown());
		// The message names the address that was typed, filled into the string's format.
		assertEquals(String.format(Ui.string("user_send_to_email_validate_message"), "me@mail.example"),
				((TextView) Ui.view(email, "tv_message")).getText().toString());

		// Back in the user center, the header shows the new mobile.
		Ui.clickLeft(account);
		Ui.finish(main, accountStarted, account);
		// The user center header now shows the mobile set earlier in this test.
		assertEquals("13800138000", ((TextView) Ui.view(center, "tv_msg")).getText().toString());
	}

	@Test
	public void accountPagesCheckTheInput() {
		String name = Ui.newName();
		Ui.register(name);
		Activity mobile = page(UserAccountFragActivity.TYPE_MOBILE);
		Ui.type(mobile, "user_mobile", "12345");
		Ui.click(mobile, "btn_next");
		// The check on the five-digit number is asserted straight away, without waiting for a
		// toast.
		assertEquals(Ui.string("server_1407"), ShadowToast.getTextOfLatestToast());

		Activity password = page(UserAccountFragActivity.TYPE_PASSWORD);
		Ui.type(password, "old_password", "secret1");
		Ui.type(password, "new_password", "secret2");
		Ui.type(password, "enter_password", "secret3");
		Ui.click(password, "btn_submit");
		// The two new password fields differ, so the mismatch toast is shown.
		assertEquals(Ui.string("user_two_password_not_same"), ShadowToast.getTextOfLatestToast());
		// A wrong current password: the server refuses, the screen stays, the saved login is kept.
		Ui.type(password, "old_password", "wrong12");
		Ui.type(password, "enter_password", "secret2");
		Ui.click(password, "btn_submit");
		waitToast("server_1403");
		assertFalse(password.isFinishing());
		assertEquals("secret1", UserLoginDb.getLastLogin().getPassword());
		// After the refused change, the app is still logged in as the registered user.
		assertEquals(name, BaseApplication.getApplication().getUserInfo().getUserName());
	}

	@Test
	public void mobileAnsweredAfterTheScreenIsLeft() {
		Ui.register(Ui.newName());
		ActivityController<UserAccountFragActivity> screen = Robolectric.buildActivity(UserAccountFragActivity.class,
				new Intent().putExtra("type", UserAccountFragActivity.TYPE_MOBILE)).setup();
		final Activity mobile = screen.get();
		Ui.type(mobile, "user_mobile", "13900139000");
		Ui.click(mobile, "btn_next");
		TestApp.waitFor(() -> ((TextView) Ui.view(mobile, "user_code")).length() == 6);
		// The user leaves before the answer is handled: the update still counts, nothing fails.
		Ui.view(mobile, "btn_submit").performClick();
		// The screen goes through pause, stop and destroy before the submit answer can be handled.
		screen.pause().stop().destroy();
		TestApp.waitFor(() -> "13900139000".equals(BaseApplication.getApplication().getUserInfo().getMobile()));
		// The app's user info still takes the new mobile after the screen has gone.
		assertEquals("13900139000", BaseApplication.getApplication().getUserInfo().getMobile());
	}

	@Test
	public void cameraScreenReturnsThePhoto() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registering a back-facing camera at index 0 gives the screen a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		String path = new File(BaseApplication.getApplication().getHttpCachePath(), "camera_1.jpg").getPath();
		Activity camera = Robolectric.buildActivity(TakePhotoCameraActivity.class, new Intent().putExtra("path", path))
				.setup().get();
		// The screen's surface comes up: the camera opens.
		FakeSurfaceHolder holder = shadowOf((SurfaceView) Ui.view(camera, "cv_camera")).getFakeSurfaceHolder();
		// The surface callbacks are called by hand, because that is what makes the screen open the
		// camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Ui.click(camera, "iv_take_photo");
		// Taking the photo writes the file to the path given in the extra and shows the "use
		// photo" control.
		assertTrue(new File(path).isFile());
		assertTrue(Ui.view(camera, "tv_use_photo").isShown());
		Ui.click(camera, "tv_use_photo");
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// Choosing "use photo" finishes with RESULT_OK, and the result's data has the same path
		// that was passed in.
		assertEquals(path, shadowOf(camera).getResultIntent().getData().getPath());
	}
}
