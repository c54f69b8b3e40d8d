/*
 * Keeps two static timestamps that work as time windows. A setter stores the current time, and the
 * matching check stays true for 90 seconds (repeat login) or 120 seconds (office) afterwards.
 */
package com.rentedex.cmp.common.utils;

import com.rentedex.cmp.common.extentions.RxJavaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class RepeatLoginUtil {
    /**
     * Starts at 0, so the check is false until the first set.
     */
    private static long repeatTime = 0;

    public static boolean isIsRepeatLogin() {
        // Example: set at 1,000,000 ms, this returns true at 1,089,999 and false from 1,090,000
        // on.
        return System.currentTimeMillis() - repeatTime < 90 * 1000;
    }

    public static void setIsRepeatLogin(boolean isRepeatLogin) {
        // The argument is not read, so any call, even with false, restarts the 90-second window.
        repeatTime = System.currentTimeMillis();
    }

    public static void setTagRepeatLogin() {
        RxJavaKt.delay(120 * 1000L, null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        });
    }

    private static long officeTime = 0;
    public static String currSession = "";

    public static void setIsOffice(boolean isRepeatLogin) {
        officeTime = System.currentTimeMillis();
    }

    public static void setTagOfficeLogin() {
        RxJavaKt.delay(120 * 1000L, null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        });
    }

    public static boolean isIsOffice() {
        return System.currentTimeMillis() - officeTime < 120 * 1000;
    }

    public static void doLog(String str) {
    }

    public static void doLog1(String str) {
    }
}
