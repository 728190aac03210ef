// Stand-in for the maker's base library (com.android.common): UTF-8 text to and from Base64 text.
package com.android.common;

import java.nio.charset.StandardCharsets;

public class Base64 {

	/** Base64 of the UTF-8 bytes with no line breaks; null gives null. */
	public static String encode(String text) {
		return null == text ? null
				: android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
	}

	/** The UTF-8 text back; null or text that is not Base64 gives null. */
	public static String decode(String text) {
		if (null == text) {
			return null;
		}
		try {
			return new String(android.util.Base64.decode(text, android.util.Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
