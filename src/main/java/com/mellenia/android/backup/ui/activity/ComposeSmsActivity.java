/*
 * Opens the default-SMS-app prompt through TelephonyMessage each time it resumes, and closes as
 * soon as any result comes back.
 */
package com.mellenia.android.backup.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.mellenia.android.backup.ui.utils.TelephonyMessage;

public class ComposeSmsActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		TelephonyMessage.onStartDefaultSmsPackageActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The prompt has been answered; staying would ask again at once in onResume.
		finish();
	}
}
