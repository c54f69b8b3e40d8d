package com.rentedex.cmp.common.utils;

/**
 * Times as the app stores them.
 */
public class TimeUtil {

    /** Now, in milliseconds since the epoch, as text. */
    public static String getCurrentTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
