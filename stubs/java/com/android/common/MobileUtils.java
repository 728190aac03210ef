// Stand-in for the maker's base library (com.android.common): device, package and network facts.
package com.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class MobileUtils {

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The telephony id where the platform still hands it out, else ANDROID_ID, else a random id
	 * kept in the app's preferences, so the result is never null and stays the same.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceId(Context ctx) {
		String id = null;
		try {
			id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = ctx.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = sp.getString("device_id", null);
			if (null == id) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("device_id", id).apply();
			}
		}
		return id;
	}

	/** The line number, or "" when it is unknown or not allowed. */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceNumber(Context ctx) {
		String number = null;
		try {
			number = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
		}
		return null == number ? "" : number;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = getActiveNetwork(ctx);
		return null != info && info.isConnected();
	}

	/** The active network is a mobile one, not Wi-Fi. */
	public static boolean is3G(Context ctx) {
		NetworkInfo info = getActiveNetwork(ctx);
		return null != info && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean checkApkExist(Context ctx, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			ctx.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static NetworkInfo getActiveNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return null == cm ? null : cm.getActiveNetworkInfo();
	}

	/** Mainland mobile number → carrier: 0 China Mobile, 1 China Unicom, 2 China Telecom, -1 unknown. */
	public static class MobileFormat {
		private static final String MOBILE = ",134,135,136,137,138,139,147,148,150,151,152,157,158,159,172,178,182,183,184,187,188,195,197,198,";
		private static final String UNICOM = ",130,131,132,145,146,155,156,166,167,171,175,176,185,186,196,";
		private static final String TELECOM = ",133,149,153,162,173,174,177,180,181,189,190,191,193,199,";

		private final String number;

		public MobileFormat(String number) {
			String digits = null == number ? "" : number.replaceAll("[^0-9]", "");
			if (digits.length() == 13 && digits.startsWith("86")) {
				digits = digits.substring(2);
			}
			this.number = digits;
		}

		public int getFacilitatorType() {
			if (number.length() != 11 || number.charAt(0) != '1') {
				return -1;
			}
			String prefix = "," + number.substring(0, 3) + ",";
			if (MOBILE.contains(prefix)) {
				return 0;
			} else if (UNICOM.contains(prefix)) {
				return 1;
			} else if (TELECOM.contains(prefix)) {
				return 2;
			}
			return -1;
		}
	}
}
