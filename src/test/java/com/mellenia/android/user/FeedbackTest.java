/*
 * Walks feedback end to end on the server that TestApp.server() starts once for the class. A
 * registered user adds feedback and edits it, and then the admin logs in on the same feedback
 * screen and replies. Each step is checked both on screen and in the server's stored records. A
 * second test posts 25 items over HTTP and pulls the list up to load the next page, using pullUp
 * to synthesize the gesture. A third test hosts CommentInputView in a bare activity: it picks a
 * face and records a one-second voice comment, whose upload is checked byte for byte.
 */
package com.mellenia.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mellenia.android.TestApp;
import com.mellenia.android.TestUi;
import com.mellenia.android.api.bean.UserCommentBean;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.backup.ui.activity.BackupMainFragActivity;
import com.mellenia.android.ui.activity.FeedbackFragActivity;
import com.mellenia.android.ui.fragment.ListFragment;
import com.mellenia.android.ui.view.CommentInputView;

/** Feedback from the settings page: add, edit, the admin's reply; the list's pages; the comment input's faces and voice. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@BeforeClass
	public static void server() {
		TestApp.server();
	}

	/**
	 * Returns the feedback records the server holds for one user. The tests read get(0) as the
	 * single record that user made.
	 */
	private static List<Map<String, Object>> stored(long userId) {
		return TestApp.server().items("feedback", userId);
	}

	/**
	 * Counts only data rows. For example, an adapter count of 22 with one header and one footer
	 * gives 20.
	 */
	private static int rowCount(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void feedbackAddEditAndReply() {
		BackupMainFragActivity main = TestApp.start();
		String name = Ui.newName();
		// Registering through the register screen also logs the user in, which the feedback screen
		// needs before it can add feedback.
		final long id = Ui.register(name).getUserId();
		Ui.click(main, "rb_tab_mcenter");
		Ui.click(main, "sl_setting");
		Activity settings = Ui.open(Ui.started(main).intent);
		Ui.click(settings, "sl_feedback");
		FragmentActivity feedback = (FragmentActivity) Ui.open(shadowOf(settings).getNextStartedActivity());
		// Page 1 is the all-feedback list. It is taken now and used after the admin logs in.
		ListFragment all = Ui.page(feedback, ListFragment.class, 1);

		Ui.clickRight(feedback);
		Activity add = Ui.open(shadowOf(feedback).getNextStartedActivity());
		Ui.type(add, "et_title", "Crash");
		Ui.type(add, "et_content", "It stops");
		Ui.clickRight(add);
		// ll_info shows once the saved feedback is on screen, so the server record is read only
		// after that point.
		TestApp.waitFor(() -> Ui.view(add, "ll_info").isShown());
		assertEquals("It stops", stored(id).get(0).get("content"));
		assertEquals("Crash", ((TextView) Ui.view(add, "title")).getText().toString());
		assertTrue(Ui.rows(Ui.list(Ui.page(feedback, ListFragment.class, 0))).toString().contains("Crash"));
		// The list hears of it by a broadcast kept inside the app.
		for (Intent sent : shadowOf(add.getApplication()).getBroadcastIntents())
			if ("com.mellenia.android.ui.feedback.action".equals(sent.getAction()))
				assertEquals(add.getPackageName(), sent.getPackage());

		// The author edits it while it has no reply.
		Ui.clickRight(add);
		// The right button pressed just before switched the detail screen back to its editable
		// form, and the same button then saves the edit.
		Ui.type(add, "et_content", "It stops at once");
		Ui.clickRight(add);
		TestApp.waitFor(() -> Ui.view(add, "ll_info").isShown());
		assertEquals("It stops at once", ((TextView) Ui.view(add, "content")).getText().toString());
		assertEquals("It stops at once", stored(id).get(0).get("content"));

		// The admin (user 10000) logs in on the login screen the title button opens when logged out, opens the
		// feedback from all feedback, with its author's name, and replies.
		TestUi.logout();
		// With nobody logged in, the right title button starts the login screen instead of the add
		// screen.
		Ui.clickRight(feedback);
		Ui.login(Ui.open(shadowOf(feedback).getNextStartedActivity()), "admin", TestApp.ADMIN_PASSWORD);
		Ui.clickRow(Ui.list(all), "Crash");
		final Activity reply = Ui.open(shadowOf(feedback).getNextStartedActivity());
		// The reply screen shows the author's name for the feedback opened from the all-feedback
		// list.
		assertEquals(name, ((TextView) Ui.view(reply, "tv_user_name")).getText().toString());
		Ui.type(reply, "et_reply_content", "Fixed");
		Ui.click(reply, "btn_reply");
		TestApp.waitFor(() -> Ui.view(reply, "reply_content").isShown());
		assertEquals("Fixed", stored(id).get(0).get("reply_content"));
		assertEquals("Fixed", ((TextView) Ui.view(reply, "reply_content")).getText().toString());
	}

	@Test
	public void feedbackListLoadsTheNextPageOnPull() {
		UserInfoBean user = Ui.register(Ui.newName());
		// Posts 25 items over HTTP with the new user's session, five more than the first page
		// holds.
		for (int i = 1; i <= 25; i++) {
			Ui.post("/api/UserFeedback/Add", "session_id=" + user.getSessionId() + "&title=t" + i + "&content=c");
		}
		// Built directly, the screen uses the user that Ui.register has just logged in.
		FragmentActivity feedback = Robolectric.buildActivity(FeedbackFragActivity.class).setup().get();
		ListFragment mine = Ui.page(feedback, ListFragment.class, 0);
		final ListView list = Ui.list(mine);
		assertEquals(20, rowCount(list));

		// The "listview" id names the pull-to-refresh wrapper, which is the view that reads the
		// touches. The inner list is used only to count rows.
		View pull = Ui.view(mine.getView(), "listview");
		pullUp(list, pull);
		TestApp.waitFor(() -> rowCount(list) == 25);
		assertEquals(25, rowCount(list));
	}

	@Test
	public void commentInputFacesAndVoice() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final CommentInputView input = new CommentInputView(screen);
		// These bytes are written as the recording and must come back unchanged from the uploaded
		// file's URL.
		final byte[] sound = "#!AMR\n sound".getBytes("UTF-8");
		final List<UserCommentBean> comments = new ArrayList<UserCommentBean>();
		// The 1 given here returns as the comment's detail id, which is asserted below. The
		// recording callback receives the file path and must start the upload itself.
		// comments::add collects each comment that comes back.
		input.initData(1, (path, seconds) -> {
			// Robolectric's MediaRecorder writes nothing: the microphone's bytes go into the file it recorded to.
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(sound);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			input.uploadCommentSoundFile();
		}, comments::add);
		screen.setContentView(input);
		// Runs pending main-thread work so the view is laid out before its children are looked up.
		shadowOf(Looper.getMainLooper()).idle();

		// The face grid shows the face pictures; a picked face goes into the text as its token, drawn as its picture.
		Ui.click(screen, "iv_face");
		GridView faces = (GridView) Ui.view(screen, "gv_face");
		assertTrue(faces.getCount() > 0);
		assertTrue(((ImageView) Ui.view(faces.getChildAt(0), "iv_icon")).getDrawable() != null);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		Editable text = ((TextView) Ui.view(screen, "et_content")).getEditableText();
		assertEquals("[angry]", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

		// Holding the record button a second records (SoundRecorder times it by the real clock); the recording goes
		// up and comes back as a voice comment.
		View record = Ui.view(screen, "btn_record");
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(1000);
		// The up event is stamped 1000 ms after the down event, matching the real second slept.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		TestApp.waitFor(() -> !comments.isEmpty());
		assertEquals(1, comments.get(0).getDetailId());
		UserCommentBean.Content voice = comments.get(0).getContents().get(0);
		// Type 2 marks voice content, and its length must be at least 1 after the one-second hold.
		assertEquals(2, voice.type);
		assertTrue(voice.length >= 1);
		// The content is a URL on the server, and reading it fully must give exactly the bytes
		// written.
		assertTrue(Arrays.equals(sound, new URL(voice.content).openStream().readAllBytes()));
	}

	/** Scrolls to the end of the list and drags the finger up by 200 px. */
	private static void pullUp(ListView list, View pull) {
		// Selecting the last row scrolls the list to its end, where a pull-up loads the next page.
		list.setSelection(rowCount(list) - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the centre of the wrapper view.
		int x = pull.getWidth() / 2;
		int y = pull.getHeight() / 2;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Makes twenty moves, with dy running from 20 to 400 in steps of 20, each stamped t+dy.
		// The finger ends 400 px above its start at t+400.
		for (int dy = 20; dy <= 400; dy += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		// The finger lifts at t+500, at the place of the last move, 400 px up.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
		// Lets the load that the release triggers run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
