/*
 * Helpers around the Android default SMS app: checking the platform version, reading and comparing
 * the default SMS package, and launching the system request to change it. onShowDialog shows a
 * confirm dialog; on KitKat or later, confirming asks the user to make this app the default when
 * it is not already.
 */
package com.mellenia.android.backup.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.mellenia.android.ui.dialog.ConfirmDialog;
import com.mellenia.android.ui.listener.OnConfirmListener;

public class TelephonyMessage {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_BACKUP = 1;
	public static final int TYPE_RESTORE = 2;
	/**
	 * Used only when this app asks to become the default SMS app, so that the activity's
	 * onActivityResult can recognise the answer.
	 */
	public static final int REQ_CODE_MESSAGE = 0xFE;
	public static int sBackupType = TYPE_UNKNOWN;
	
	public static boolean isKitKat() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return true;
		}

		return false;
	}

	public static String getDefaultSmsPackage(Context context){
		return Telephony.Sms.getDefaultSmsPackage(context);
	}
	
	public static boolean isDefaultSmsPackage(Context context){
		boolean isDefault = false;
		
		String packageName = context.getPackageName();
		isDefault = packageName.equals(Telephony.Sms.getDefaultSmsPackage(context));
		
		return isDefault;
	}
	
	public static void onStartDefaultSmsPackageActivity(final Activity activity) {
		if (null == activity || activity.isFinishing()) {
			return;
		}

		String packageName = activity.getPackageName();
		String defPackageName = Telephony.Sms.getDefaultSmsPackage(activity);

		// Nothing is launched when this app is already the default. A null default package counts
		// as different.
		if (!packageName.equals(defPackageName)) {
			onStartDefaultSmsPackageActivity(activity, packageName);
		}
	}

	public static void onStartDefaultSmsPackageActivity(Activity activity, String packageName) {
		if (null == activity
				|| activity.isFinishing()
				|| TextUtils.isEmpty(packageName)) {
			return;
		}

		String selfPackageName = activity.getPackageName();
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
		
		// Only a request that names this app expects a result; a request naming another package
		// starts the system activity without one.
		if (packageName.equalsIgnoreCase(selfPackageName)) {
			activity.startActivityForResult(intent, REQ_CODE_MESSAGE);
		} else {
			activity.startActivity(intent);
		}
	}
	
	public static void onShowDialog(final Activity activity, String text) {
		if (null == activity || activity.isFinishing() || TextUtils.isEmpty(text)) {
			return;
		}

		final ConfirmDialog dialog = new ConfirmDialog(activity, new OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				// Below KitKat, confirming does nothing.
				if (isKitKat()) {
					onStartDefaultSmsPackageActivity(activity);
				}
			}
		});
		dialog.setStyle(5, 0);
		dialog.show();
		// The text is set after show, on the dialog that is already showing.
		dialog.setText(text);
	}
}
