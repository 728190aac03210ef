package com.mellenia.android.backup.ui.activity;

import android.app.Activity;

import com.mellenia.android.backup.ui.utils.TelephonyMessage;

public class ComposeSmsActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		TelephonyMessage.onStartDefaultSmsPackageActivity(this);
	}
}
