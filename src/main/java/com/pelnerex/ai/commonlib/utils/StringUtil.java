package com.pelnerex.ai.commonlib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Text helpers. getPath and getPathEncode build the strings that requests are signed over: the
 * entries sorted by key, as key=value joined by the separator; getPathEncode URL-encodes the values.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getNotNullString(String str) {
        return str == null ? "" : str;
    }

    public static String getPath(Map<String, String> map, String separator) {
        return join(map, separator, false);
    }

    public static String getPathEncode(Map<String, String> map, String separator) {
        return join(map, separator, true);
    }

    private static String join(Map<String, String> map, String separator, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            String value = getNotNullString(e.getValue());
            try {
                sb.append(e.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    /** The decoded query parameters of a URL, or null when it has no query. */
    public static Map<String, String> getUrlMap(String url) {
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0 || start == url.length() - 1) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return map;
    }

    /** Seconds as mm:ss, e.g. 75 gives "01:15". */
    public static String formatTimeMS(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds as minutes and seconds, with hours when there are any, e.g. 900 gives "15分00秒". */
    public static String formatLongToTimeStr(long seconds) {
        long hours = seconds / 3600;
        String ms = String.format("%02d分%02d秒", seconds % 3600 / 60, seconds % 60);
        return hours > 0 ? hours + "小时" + ms : ms;
    }

    /** The non-empty parts joined by the separator. */
    public static String append(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!isNullOrEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
