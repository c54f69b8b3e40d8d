/*
 * Watches activity lifecycle events to detect when the app moves between foreground and
 * background, and reacts to each change. A started-activity counter marks the change in both
 * directions. On returning after a long absence, it may send the user to login. Otherwise it sends
 * a wake-up report and may broadcast a wake-up intent. On going to the background, it saves the
 * time, sends a hide report, and schedules a delayed toast. A second counter of created activities
 * controls when the shared Timer is released.
 */
package com.rentedex.cmp.manager.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.plugins.apps.CMPDebugConfigPlugin;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CMPActivityManager {

    /**
     * Activities started but not yet stopped; zero means the app is in the background.
     */
    private static AtomicInteger count = new AtomicInteger(0);
    /**
     * Activities created but not yet destroyed.
     */
    private static AtomicInteger liveCount = new AtomicInteger(0);
    /**
     * Time in milliseconds when the app last went to the background, mirrored in the
     * "lastRequestTime" preference.
     */
    private static long lastRequestTime;
    private static Timer timer;
    public static boolean isBackGround = false;

    public static AtomicInteger getCount() {
        return count;
    }

    /**
     * Persisting the value lets isLongTimeToBack work after the process restarts and the in-memory
     * value is back to 0.
     */
    public static void setLastRequestTime(long lastRequestTime) {
        CMPActivityManager.lastRequestTime = lastRequestTime;
        SpeechApp.getInstance().getSharedPreferences("lastRequestTime", Context.MODE_PRIVATE).edit().putLong("lastRequestTime", lastRequestTime).apply();
    }

    /**
     * Only when the in-memory value is 0 does it load the saved time, defaulting to now, so a
     * first launch returns false. The threshold is 10*1000*60 = 600000 ms; leaving at T and
     * returning at T+11 minutes gives 660000 > 600000, which is true. If loading throws, the value
     * stays 0 and the result is true.
     */
    public static boolean isLongTimeToBack() {
        if(lastRequestTime == 0){ //第一次进入应用或者是后台转前台
            try {
                lastRequestTime = SpeechApp.getInstance().getSharedPreferences("lastRequestTime", Context.MODE_PRIVATE).getLong("lastRequestTime",System.currentTimeMillis());
            }catch (Exception e){

            }
        }

        return (System.currentTimeMillis() - lastRequestTime > 10 * 1000 * 60);
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                liveCount.incrementAndGet();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.e("====", activity + "onActivityStarted");
                // getAndIncrement returns the old value, so this branch runs only on the 0→1
                // change, that is, coming to the foreground.
                if (count.getAndIncrement() == 0) {  //判断是否在后台
                    isBackGround = false;
                    LogUtils.i("====", "切到前台  ====");
                    // A long absence on any screen other than login or load sends no wake-up
                    // report. It redirects to login only when versionCompare is false, and the
                    // return also skips showing the debug float.
                    if (isLongTimeToBack() && !(activity instanceof LoginActivity) && !(activity instanceof LoadActivity)) {
                        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
                            CMPIntentUtil.toLoginActivity(activity, false, true);
                            return;
                        }
                    } else {
                        // Login and load screens send the wake-up report only when the token is
                        // valid.
                        if ((!(activity instanceof LoginActivity) && !(activity instanceof LoadActivity)) || CookieManager.isTokenOk()) {
                            SendAppStateUtile.sendWekeUpRequest(activity);
                        }

                        // The stored flag is compared as the string "true".
                        if ("true".equals(LocalDataUtile.getDataForKey("needWakeUp")) && !(activity instanceof LoginActivity) && !(activity instanceof LoadActivity) && !(activity instanceof ServerSiteActivity)) {
                            Intent intent = new Intent();
                            intent.setAction("WEAKUP");
                            intent.putExtra("weakup", true);
                            application.sendBroadcast(intent);
                        }
                    }
                    CMPDebugConfigPlugin.showDebugFloat(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching zero means the last visible activity has stopped, so the app is now in
                // the background.
                if (count.decrementAndGet() == 0) {  //判断是否在后台
                    LogUtils.i("====", "切到后台  =======");
                    OkHttpRequestUtil.reSetIgnore();
                    isBackGround = true;
                    // The saved time is what isLongTimeToBack compares against on the next return
                    // to the foreground.
                    setLastRequestTime(System.currentTimeMillis());
                    SendAppStateUtile.hide(activity);
                    XiaoZhiUtil.stopWeakUp(activity);
                    CMPDebugConfigPlugin.hideDebugFloat();
                    if (timer == null) {
                        timer = new Timer();
                    }
                    // After 500 ms, the toast appears only if no activity has started meanwhile,
                    // so a quick switch between activities shows nothing.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (count.get() == 0) {
                                AndroidUtil.toastShort(activity.getResources().getString(R.string.exit_to_back));
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // When the last created activity is destroyed, the Timer is cancelled and set to
                // null. A cancelled Timer cannot schedule again, so the next background change
                // creates a new one.
                if (liveCount.decrementAndGet() == 0) {
                    if (timer != null) {
                        timer.purge();
                        timer.cancel();
                        timer = null;
                    }
                }
            }


        });

    }
}
