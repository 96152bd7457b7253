/*
 * Reports the device model and Android release for the SDK.
 */
package com.pelnerex.ai.commonlib.utils;

import android.os.Build;

public class SystemUtils {

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
