/*
 * Keeps a static reference to the running application and, through lifecycle callbacks registered
 * in onCreate, the activities that are created but not yet destroyed, in creation order, plus a
 * count of resumed ones. The last entry of that list is read as the top activity and the one
 * before it as the second. isActivityVisible and the stack mean nothing until onCreate has run.
 */
package com.rentedex.cmp.common.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.rentedex.uc.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's base: keeps itself as the instance and the stack of living activities.
 */
public class BaseApplication extends AppContext {
    public static BaseApplication instance;
    private static int resumedCount;
    /**
     * A copy-on-write list, so a caller looping over getActivityStack is not disturbed by
     * activities added or removed during the loop.
     */
    private final List<Activity> activityStack = new CopyOnWriteArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    /** Whether one of the app's activities is in the foreground. */
    public static boolean isActivityVisible() {
        return resumedCount > 0;
    }

    @Override
    public void onCreate() {
        // Set before the parent's onCreate so anything it reaches can already call getInstance.
        instance = this;
        resumedCount = 0;
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Incremented on each resume and decremented on each pause, so the count is
                // positive only while at least one activity sits between the two.
                resumedCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedCount--;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }
        });
    }

    /** The app's default preferences. */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public List<Activity> getActivityStack() {
        return activityStack;
    }

    @Override
    public Activity getTopActivity() {
        // Null on an empty stack; with three activities it returns index 2, the most recently
        // created.
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    public Activity getSecTopActivity() {
        // Null with fewer than two activities; with three it returns index 1.
        return activityStack.size() < 2 ? null : activityStack.get(activityStack.size() - 2);
    }
}
