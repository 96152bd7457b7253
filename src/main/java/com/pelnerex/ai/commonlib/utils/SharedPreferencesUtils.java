package com.pelnerex.ai.commonlib.utils;

import android.content.Context;

/** Values the SDK keeps in its own preferences file. */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "msxf_sdk";

    public static void save(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The stored value, or null when the key was never saved. */
    public static Object get(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
    }
}
