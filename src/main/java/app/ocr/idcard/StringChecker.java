/*
 * Holds a shared instance whose nullIfBlank maps null, empty or whitespace-only strings to null
 * and returns any other string unchanged.
 */
package app.ocr.idcard;

import kotlin.text.StringsKt;

public final class StringChecker {
    public static final StringChecker instance = new StringChecker();

    public final String nullIfBlank(String str) {
        return (str == null || StringsKt.isBlank(str)) ? null : str;
    }
}
