/*
 * Tracks whether the app is in the foreground from activity lifecycle callbacks and notifies
 * registered listeners when that state flips. init creates the single instance and registers it
 * with the Application, and getInstance throws until then. Start and resume mark the app as
 * foreground. Stop checks at once whether the tracked activity has left, while pause schedules the
 * same check after CHECK_DELAY, which a later start or resume cancels.
 */
package com.garsadex.sdk.sso.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    private static final long CHECK_DELAY = 2000;
    private boolean foreground;
    private Activity pausedActivity;
    /**
     * The last started or resumed activity. A background check only acts when it is for this
     * activity, so when an older activity stops after a newer one has started, nothing happens.
     */
    private Activity activity;
    /**
     * new Handler() binds to the looper of the creating thread, so init must run on a thread that
     * has one, normally the main thread.
     */
    private Handler handler = new Handler();
    private ArrayList<Foreground.ForegroundListener> listeners = new ArrayList(4);

    public static Foreground getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - first invocation must use parameterised init/get");
        } else {
            return instance;
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener that calls
     * addListener during the callback does not change the list being iterated.
     */
    private void notifyBecameForeground() {
        int size;
        Foreground.ForegroundListener[] copy;
        synchronized (this) {
            if (listeners.isEmpty()) {
                SFLogN.debug("EasyappUtil_Foreground","listeners is Empty");
                return;
            }
            size = listeners.size();
            copy = new Foreground.ForegroundListener[size];

            listeners.toArray(copy);
        }
        // 复制监听列表后在锁外回调
        int index = 0;
        while (index < size) {
            Foreground.ForegroundListener listener = copy[index];
            listener.onBecameForeground();
            SFLogN.debug("EasyappUtil_Foreground", "dispatchBecameForeground -- " + listener.toString());
            ++index;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.pausedActivity = null;
        if (this.pendingPauseCount-- <= 0) {
            if (!activity.isChangingConfigurations()) {
                // The weak reference keeps the delayed task from holding the activity. Example: if
                // A pauses and B resumes within 2000 ms, the task is removed and nothing fires; if
                // nothing resumes, the check runs and reports background.
                final WeakReference<Activity> activityRef = new WeakReference(activity);
                this.handler.postDelayed(this.pendingBackgroundCheck = new Runnable() {
                    public void run() {
                        Foreground.this.checkWentBackground(activityRef.get());
                    }
                }, CHECK_DELAY);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SFLogN.info("EasyappUtil_Foreground", "became foreground");
        this.activity = activity;

        if (this.pendingBackgroundCheck != null) {
            this.handler.removeCallbacks(this.pendingBackgroundCheck);
        }

        // Configuration changes such as rotation are excluded, so recreating an activity does not
        // report a transition.
        if (!this.foreground && activity != null &&
                !activity.isChangingConfigurations()) {
            this.foreground = true;

            SFLogN.warn("EasyappUtil_Foreground", "onActivityResumed, became foreground");
            this.notifyBecameForeground();
        }

        this.foreground = true;

    }

    private int pendingPauseCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        this.activity = activity;
        if (this.pendingBackgroundCheck != null) {
            this.handler.removeCallbacks(this.pendingBackgroundCheck);
        }

        if (!this.foreground && activity != null &&
                !activity.isChangingConfigurations()) {
            this.foreground = true;

            SFLogN.warn("EasyappUtil_Foreground", "onActivityStarted, became foreground");
            this.notifyBecameForeground();
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Checks immediately rather than waiting. When the user leaves the app, the current
        // activity stops and background is reported at once. When A opens B, B has already started
        // before A stops, so A's stop does not match and nothing fires.
        if (this.pendingBackgroundCheck != null) {
            this.handler.removeCallbacks(this.pendingBackgroundCheck);
        }
        this.checkWentBackground(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Later calls return the existing instance and ignore their argument, so the callbacks are
     * registered only once.
     */
    public static Foreground init(Application app) {
        if (instance == null) {
            instance = new Foreground();
            SFLogN.info("EasyappUtil_Foreground", "Foreground init");
            app.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    /**
     * There is no duplicate check: a listener added twice is called twice per transition.
     */
    public void addListener(Foreground.ForegroundListener listener) {
        synchronized (this) {
            this.listeners.add(listener);
        }
    }

    private void checkWentBackground(Activity activity) {
        if (this.foreground && activity == this.activity && activity != null && !activity.isChangingConfigurations()) {
            this.foreground = false;

            SFLogN.warn("EasyappUtil_Foreground", "went background");
            this.notifyBecameBackground();
        }
    }

    private void notifyBecameBackground() {
        int size;
        Foreground.ForegroundListener[] copy;
        synchronized (this) {
            if (this.listeners.isEmpty()) {
                return;
            }

            size = this.listeners.size();
            copy = new Foreground.ForegroundListener[size];

            this.listeners.toArray(copy);
        }

        int index = 0;
        while (index < size) {
            Foreground.ForegroundListener listener = copy[index];
            listener.onBecameBackground();
            ++index;
        }
    }


    private Runnable pendingBackgroundCheck;

    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
