/*
 * Stateless helpers: a millisecond timestamp format, substring counting, and number parsing that
 * returns null instead of throwing.
 */
package com.lantevan.pgyersdk.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SdkUtils {

    // 设备时区的时间
    public static String formatTimestamp(long time) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe; e.g. 0 in UTC
        // gives 1970-01-01 00:00:00.000.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    // part 在 text 中出现的次数
    public static int countChar(String text, String part) {
        int count = 0;
        // Matches do not overlap: counting "aa" in "aaaa" gives 2, not 3.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            count++;
        }
        return count;
    }

    public static Double parseDoubleOrNull(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long parseLongOrNull(String text) {
        try {
            // A null text also throws NumberFormatException here, so it returns null.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
