/*
 * Delegates the null-or-empty string check to StringUtil.
 */
package com.pelnerex.ai.commonlib.utils;

public class EmptyUtils {

    public static boolean isNullOrEmpty(String str) {
        return StringUtil.isNullOrEmpty(str);
    }
}
