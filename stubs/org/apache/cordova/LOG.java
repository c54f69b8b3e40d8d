// Stand-in for Apache Cordova's LOG (org.apache.cordova): log calls with a settable level, on android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    public static int LOGLEVEL = Log.ERROR;

    /**
     * Unlike Cordova, which logs the new level at info, this stub changes it silently.
     */
    public static void setLogLevel(int logLevel) {
        LOGLEVEL = logLevel;
    }

    public static boolean isLoggable(int logLevel) {
        return logLevel >= LOGLEVEL;
    }

    public static void d(String tag, String s) {
        if (isLoggable(DEBUG)) Log.d(tag, s);
    }

    public static void w(String tag, String s) {
        if (isLoggable(WARN)) Log.w(tag, s);
    }

    public static void e(String tag, String s) {
        if (isLoggable(ERROR)) Log.e(tag, s);
    }

    public static void e(String tag, String s, Throwable e) {
        if (isLoggable(ERROR)) Log.e(tag, s, e);
    }
}
