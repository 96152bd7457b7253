package com.velverex.jkrecording.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates from the backend, shown in the phone's time zone.
 */
public class DateUtils {

    /** "2024-05-01T08:30:00.000Z" (UTC) as "2024-05-01 16:30" here; other text as it is, null as "". */
    public static String parse(String date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(utc.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
