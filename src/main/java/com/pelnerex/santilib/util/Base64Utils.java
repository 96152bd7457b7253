package com.pelnerex.santilib.util;

import android.util.Base64;

/** Base64 of the room's chat payloads (the text travels as its Base64, on one line). */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
