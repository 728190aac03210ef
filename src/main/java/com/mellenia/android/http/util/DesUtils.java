/*
 * encrypt and decrypt share cipher, which builds the key from the string. encrypt hex-encodes the
 * cipher bytes, and decrypt turns the hex back into bytes before decrypting.
 */
package com.mellenia.android.http.util;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding with the first 8 UTF-8 bytes of the key (zero-padded); the cipher text is
 * uppercase hex. Null input or any failure gives null.
 */
public class DesUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(final String data, final String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // Each byte gives two hex digits, and PKCS5 pads to 8-byte blocks, so hex lengths
                // come in steps of 16: a 5-byte input gives 16 characters and an 8-byte input
                // gives 32.
                sb.append(String.format(Locale.US, "%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(final String data, final String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            // An odd-length string drops its last character; a pair that is not hex throws, and
            // the call ends in null.
            byte[] in = new byte[data.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
            }
            // A padding check failure, as from a wrong key, also ends in null.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(final int mode, final String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // copyOf cuts a longer key to 8 bytes and pads a shorter one with zero bytes.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 8), "DES"));
        return cipher;
    }

}
