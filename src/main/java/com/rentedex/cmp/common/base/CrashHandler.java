/*
 * Installs itself as the process-wide default uncaught-exception handler, logs each crash with its
 * thread's name, then passes it to the handler it replaced.
 */
package com.rentedex.cmp.common.base;

import com.rentedex.cmp.common.utils.LogUtils;

/** Writes an uncaught exception to the app's log before the default handler ends the app. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init on the installed handler does nothing.
        if (current == this) {
            return;
        }
        defaultHandler = current;
        // Another CrashHandler already installed is left in place.
        if (defaultHandler instanceof CrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtils.e("CrashHandler", "crash in thread " + thread.getName(), throwable);
        // With no earlier handler, the crash is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
