/*
 * Launches ComposeSmsActivity with an smsto intent under different default SMS packages, and
 * checks when it starts the system request to become the default SMS app and how it closes.
 */
package com.mellenia.android.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

import com.mellenia.android.backup.ui.activity.ComposeSmsActivity;

/** The SMS compose entry asks to make this app the default SMS app. */
@RunWith(RobolectricTestRunner.class)
public class ComposeSmsTest {
	private ActivityController<ComposeSmsActivity> compose(String defaultSmsPackage) {
		// Set before setup, so the activity sees this default while it starts.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(defaultSmsPackage);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550101"));
		return Robolectric.buildActivity(ComposeSmsActivity.class, intent).setup();
	}

	@Test
	public void asksToBecomeDefaultSmsAppAndClosesOnTheAnswer() {
		ComposeSmsActivity activity = compose("com.android.messaging").get();
		ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
		assertEquals(activity.getPackageName(), ask.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		// A cancelled answer still closes the activity, and nothing further is started.
		shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void asksOnlyWhenNotAlreadyTheDefault() {
		// When this app is already the default, no request is started.
		ComposeSmsActivity own = compose(Ui.app().getPackageName()).get();
		assertNull(shadowOf(own).getNextStartedActivityForResult());
		// a device without any default SMS app
		ComposeSmsActivity none = compose(null).get();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT,
				shadowOf(none).getNextStartedActivityForResult().intent.getAction());
	}
}
