package com.pelnerex.ai.commonlib.utils;

import android.util.Log;

/** Log output of the SDK modules; delLog clears the old log folder under external storage. */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void delLog() {
        FileUtils.deleteDirectory(FileUtils.getSDCardRoot() + "/msxf/log");
    }
}
