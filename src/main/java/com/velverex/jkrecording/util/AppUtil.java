package com.velverex.jkrecording.util;

import android.os.Build;

/**
 * The handset's maker, OS version and model, sent with the SMS-code request.
 */
public class AppUtil {

    public static String getVender() {
        return Build.MANUFACTURER;
    }

    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
