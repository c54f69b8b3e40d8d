package com.rentedex.cmp;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The default handler of uncaught exceptions that Android's runtime always sets and a plain JVM
 * lacks. The crash reporter (bugly), once the app starts it, hands a crash on to the handler it
 * found, and with none it ends the test JVM. Here a late thread of an earlier test (one that runs on
 * after Robolectric's reset) has its exception printed, as the JVM does, and the run goes on.
 */
public class SystemUncaughtHandler extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Exception in thread \"" + thread.getName() + "\"");
            e.printStackTrace();
        });
    }
}
