/*
 * Loads the native library "mellenia" when the class initializes and exposes three static native
 * methods that return key strings; a load failure is only printed.
 */
package com.mellenia.android.jni;

public class JLAuth {

    static {
        try {
            System.loadLibrary("mellenia");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * App Key
     */
    public static native String appKey();
    /**
     * Access Password Key
     */
    public static native String accPwdKey();
    /**
     * Token Key
     */
    public static native String token();

}
