package com.rentedex.cmp.common.utils;

/**
 * Start-up and request timing log, written through LogUtils under the tag "LoadLog".
 */
public class LoadLogUtils {
    private static final String TAG = "LoadLog";
    private static long lastTime = System.currentTimeMillis();

    public static void loadLog(String msg) {
        LogUtils.i(TAG, msg);
    }

    /** Logs the step; with sinceLast the time since the previous timed step is added. */
    public static void timeLog(String step, boolean sinceLast) {
        long now = System.currentTimeMillis();
        LogUtils.i(TAG, sinceLast ? step + " +" + (now - lastTime) + "ms" : step);
        lastTime = now;
    }

    public static void httpLog(String name, String url, boolean isResponse) {
        LogUtils.i(TAG, name + (isResponse ? " <- " : " -> ") + url);
    }
}
