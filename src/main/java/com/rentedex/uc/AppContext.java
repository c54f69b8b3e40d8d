package com.rentedex.uc;

import android.app.Activity;
import android.app.Application;

/**
 * The application as the chat (UC) part sees it: the running instance and its top activity.
 */
public abstract class AppContext extends Application {
    private static AppContext appContext;
    /** Set by the start screen once the app has been loaded. */
    public boolean isLoad;

    public static AppContext getInstance() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public abstract Activity getTopActivity();
}
