package app.ocr.util;

import android.util.Base64;

/**
 * The two Base64 alphabets that Base64Codec decodes with, and the padded standard encoder.
 */
public final class Base64Alphabet {
    public static final char[] STANDARD_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    public static final char[] URL_SAFE_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
    public static final Encoder standardEncoder = new Encoder();

    private Base64Alphabet() {
    }

    public static final class Encoder {
        /** Standard Base64, padded with '=', on one line. */
        public byte[] encode(byte[] src) {
            return Base64.encode(src, Base64.NO_WRAP);
        }
    }
}
