package com.rentedex.cmp.common.utils;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Folding screens: an activity's screen changed size when the device was folded or unfolded.
 */
public class CommonFoldingScreenUtil {

    /** Lays the activity out again for its new screen size. */
    public static void noticeScreenChanged(Activity activity, Configuration newConfig) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        LogUtils.i("CommonFoldingScreenUtil", activity.getClass().getSimpleName() + " screen "
                + newConfig.screenWidthDp + "x" + newConfig.screenHeightDp + "dp");
        activity.getWindow().getDecorView().requestLayout();
    }
}
