/*
 * Filters and prints the app's log messages. Each call maps to an android.util.Log priority and is
 * printed only when that priority is at or above writeToFileLevel, with an optional process-name
 * prefix and stack trace. LogInfo messages are built only after the level check passes. All the
 * state is static and shared by every caller.
 */
package com.rentedex.cmp.common.utils;

import android.util.Log;

import com.google.gson.GsonBuilder;

/**
 * The app's log: messages at or above writeToFileLevel (android.util.Log levels) go to the system
 * log. setWriteToFileLevel lowers the level for some hours; stopLogIfOverTime restores it after.
 */
public class LogUtils {
    /**
     * Priorities rise from VERBOSE 2 to ERROR 6, so at WARN (5) only the e methods get through.
     */
    private static final int DEFAULT_LEVEL = Log.WARN;
    private static final String TAG = "CMP";

    public static String APPLICATION_ID = "";
    public static int writeToFileLevel = DEFAULT_LEVEL;
    /**
     * 0 means no time limit is pending; otherwise it holds the millisecond time after which the
     * level goes back to WARN.
     */
    private static long levelUntil = 0;
    private static String processName = "";
    private static boolean canWriteExternal;

    /** A message built only when it is logged. */
    public interface LogInfo {
        String getLog();
    }

    public static void initEnv(String process, boolean writeExternal) {
        processName = process == null ? "" : process;
        canWriteExternal = writeExternal;
    }

    public static void setWriteToFileLevel(int level, int hours) {
        writeToFileLevel = level;
        // The L makes the product a long: 2 hours gives now + 7,200,000 ms.
        levelUntil = System.currentTimeMillis() + hours * 3600_000L;
    }

    public static void stopLogIfOverTime() {
        // The level stays changed past the limit until some caller runs this method.
        if (levelUntil > 0 && System.currentTimeMillis() > levelUntil) {
            writeToFileLevel = DEFAULT_LEVEL;
            levelUntil = 0;
        }
    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        if (level < writeToFileLevel) {
            return;
        }
        String text = (processName.isEmpty() ? "" : "[" + processName + "] ") + msg;
        // A null tag falls back to "CMP"; a stack trace goes on the lines after the message.
        Log.println(level, tag == null ? TAG : tag, tr == null ? text : text + "\n" + Log.getStackTraceString(tr));
    }

    private static void log(int level, String tag, LogInfo info) {
        // getLog is not called when the message is filtered, so building costly text is skipped; a
        // null info is dropped.
        if (level >= writeToFileLevel && info != null) {
            log(level, tag, info.getLog(), null);
        }
    }

    public static void v(String msg) {
        log(Log.VERBOSE, TAG, msg, null);
    }

    public static void d(String msg) {
        log(Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, LogInfo info) {
        log(Log.DEBUG, tag, info);
    }

    /** Logs the message with the stack of the caller. */
    public static void dStack(String tag, LogInfo info) {
        if (Log.DEBUG >= writeToFileLevel && info != null) {
            // The new Throwable only captures the current stack, so the printed trace shows the
            // path that led here, not an error.
            log(Log.DEBUG, tag, info.getLog(), new Throwable("stack"));
        }
    }

    public static void i(String msg) {
        log(Log.INFO, TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, LogInfo info) {
        log(Log.INFO, tag, info);
    }

    public static void e(String msg) {
        log(Log.ERROR, TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, LogInfo info) {
        log(Log.ERROR, tag, info);
    }

    public static void e(Throwable tr) {
        // String.valueOf gives the throwable's toString, or "null" when tr is null.
        log(Log.ERROR, TAG, String.valueOf(tr), tr);
    }

    public static void e(String msg, Throwable tr) {
        log(Log.ERROR, TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public static String getFormattedJson(Object obj) {
        // Builds a pretty-printing Gson on each call, so the JSON spans several indented lines.
        return new GsonBuilder().setPrettyPrinting().create().toJson(obj);
    }
}
