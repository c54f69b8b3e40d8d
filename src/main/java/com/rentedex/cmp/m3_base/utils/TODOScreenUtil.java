package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen size the to-do page ("58") is laid out for when it is created early, before it is
 * shown: only on a phone held upright.
 */
public class TODOScreenUtil {
    private static int screenInfoWidth;
    private static int screenInfoHeight;

    /** Whether the page may be made early; keeps the screen's size in CSS pixels (dp). */
    public static boolean isCanPreInit(Context context) {
        if (context == null || FeatureSupportControl.isPadLayout(context)
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenInfoWidth = Math.round(dm.widthPixels / dm.density);
        screenInfoHeight = Math.round(dm.heightPixels / dm.density);
        return screenInfoWidth > 0 && screenInfoHeight > 0;
    }

    public static int getScreenInfoWidth() {
        return screenInfoWidth;
    }

    public static int getScreenInfoHeight() {
        return screenInfoHeight;
    }
}
