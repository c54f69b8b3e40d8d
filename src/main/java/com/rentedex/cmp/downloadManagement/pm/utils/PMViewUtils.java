package com.rentedex.cmp.downloadManagement.pm.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.rentedex.cmp.common.base.BaseApplication;

import channel.other.tool.ChannelUtil;

public class PMViewUtils {
    private static final long FAST_CLICK_MS = 500;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static long sLastClickTime;

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The "yc" build channel's app, which shows the meeting's materials as one agenda tree.
     */
    public static boolean isYCApp() {
        return "yc".equals(ChannelUtil.getBaseInterface().getM3Channel());
    }

    /**
     * True for a click within 500 ms of the last one, which is then ignored.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < FAST_CLICK_MS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void showCenterToast(int resId) {
        showCenterToast(BaseApplication.getInstance(), resId);
    }

    public static void showCenterToast(Context context, int resId) {
        showCenterToast(context, context.getString(resId));
    }

    /**
     * Shows the text in the middle of the screen, from any thread.
     */
    public static void showCenterToast(final Context context, final String text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
