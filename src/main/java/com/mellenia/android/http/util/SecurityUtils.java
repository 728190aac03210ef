/*
 * Encrypts a device string with DesUtils and a fixed key; a null device gives null.
 */
package com.mellenia.android.http.util;

public class SecurityUtils {

    /** Fixed key, so one device always gives the same value; the server only stores and compares it. */
    private static final String DEVICE_KEY = "mldevice";

    public static String device_e(final String device) {
        return DesUtils.encrypt(device, DEVICE_KEY);
    }

}
