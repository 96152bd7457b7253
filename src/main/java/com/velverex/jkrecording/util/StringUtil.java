package com.velverex.jkrecording.util;

/**
 * Text formatting for the forms.
 */
public class StringUtil {

    /**
     * The ID card's validity as the OCR reads it ("20150312-20350312", "20150312-长期") in the form
     * the form shows and the backend keeps ("2015.03.12至2035.03.12"); VideoActivity turns it back.
     * Other text is returned as it is.
     */
    public static String parseValidDate(String validity) {
        if (validity == null || !validity.matches("\\d{8}-(\\d{8}|长期)")) {
            return validity;
        }
        String[] dates = validity.split("-");
        return date(dates[0]) + "至" + date(dates[1]);
    }

    private static String date(String date) {
        return date.length() == 8 ? date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6) : date;
    }
}
