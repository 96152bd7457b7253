/*
 * Logs at error level under one fixed tag; a null message logs as "null".
 */
package com.velverex.jkrecording.util;

import android.util.Log;

/**
 * Log shorthand.
 */
public class L {

    private static final String TAG = "jkrecording";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
