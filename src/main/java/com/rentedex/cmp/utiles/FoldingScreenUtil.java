package com.rentedex.cmp.utiles;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Folding screens: the screen size (px) the sign-in and the main screen were laid out for.
 */
public class FoldingScreenUtil {
    public static int width;
    public static int height;
    public static int mainWidth;
    public static int mainHeight;

    public static void initWidthHeight(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    public static void initWidthHeightMain(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        mainWidth = dm.widthPixels;
        mainHeight = dm.heightPixels;
    }
}
