/*
 * Reads pixel density, screen size, text direction and the dark theme state from Android resources
 * and the skin library, and returns them as plain numbers, booleans and strings.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import com.rentedex.cmp.m3_base.skinlibrary.skins.SkinResource;

import java.util.Locale;

/**
 * Screen sizes and unit conversions.
 */
public class DisplayUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28. This uses the system density, not a context's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the current language is written right to left. */
    public static boolean isRTL() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /** The current theme as the server names it: "1" dark, "0" light. */
    public static String getCurrentTheme(Context context) {
        boolean night = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // The theme is dark when either the system night mode or the skin library's dark mode is
        // on.
        return night || SkinResource.isDarkMode() ? "1" : "0";
    }
}
