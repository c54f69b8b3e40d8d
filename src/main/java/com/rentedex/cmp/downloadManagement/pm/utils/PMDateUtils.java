/*
 * Formats epoch milliseconds as text with a given date format.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PMDateUtils {
    /**
     * "2024-05-01 09:30"; one format a thread, as SimpleDateFormat is not thread-safe.
     */
    public static final ThreadLocal<SimpleDateFormat> sYMDHMFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        }
    };

    /**
     * The format's own time zone applies, so with sYMDHMFormat.get() in a UTC zone, 0 gives
     * "1970-01-01 00:00".
     */
    public static String longToStr(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }
}
