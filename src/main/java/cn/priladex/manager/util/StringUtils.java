/*
 * Static helpers: a null-or-empty string test, a new random UUID string, and the device maker from
 * Build.
 */
package cn.priladex.manager.util;

import android.os.Build;

import java.util.UUID;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceManufacture() {
        return Build.MANUFACTURER;
    }
}
