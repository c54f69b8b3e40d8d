/*
 * Turns a Date into year-month-day text, making a new formatter on each call so no formatter is
 * shared between threads.
 */
package com.rentedex.cmp.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts.
 */
public class DateUtil {
    /** "yyyy-MM-dd". */
    public static String getDateYMD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
