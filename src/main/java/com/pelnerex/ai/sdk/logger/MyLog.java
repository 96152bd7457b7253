package com.pelnerex.ai.sdk.logger;

import android.util.Log;

/**
 * The SDK modules' logger: tagged debug and error lines to logcat.
 */
public final class MyLog {
    private MyLog() {
    }

    public static void dTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void eTag(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
