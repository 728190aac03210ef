// Stand-in for the maker's base library (com.android.common): input checks.
package com.android.common;

import java.util.regex.Pattern;

public class ValidUtils {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** The one password rule of the app: 6 to 16 letters or digits. */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkPhone(String phone) {
		return null != phone && PHONE.matcher(phone).matches();
	}

	public static boolean checkEmail(String email) {
		return null != email && EMAIL.matcher(email).matches();
	}

	public static boolean checkPassword(String password) {
		return null != password && PASSWORD.matcher(password).matches();
	}
}
