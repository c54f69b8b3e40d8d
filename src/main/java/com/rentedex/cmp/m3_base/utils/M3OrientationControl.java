package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.rentedex.cmp.m3_base.entity.BarInfo;

/**
 * Orientation of the app pages: a page's URL may ask for one ("orientation=portrait|landscape")
 * and for the native title bar ("useNativebanner=1"); else the screen's rule applies.
 */
public class M3OrientationControl extends OrientationControl {

    /** Turns the screen as the page's URL asks, or by the screen's rule. */
    public static void setOrientation(Activity activity, String url) {
        String orientation = queryOf(url, "orientation");
        if (orientation == null) {
            setOrientationByScreen(activity, false);
        } else {
            routeScreenOrientation(activity, orientation);
        }
    }

    /** "portrait" or "landscape" locks that way; anything else goes back to the screen's rule. */
    public static void routeScreenOrientation(Activity activity, String orientation) {
        if ("portrait".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setOrientationByScreen(activity, false);
        }
    }

    /** The URL's useNativebanner value: 1 for the native title bar, else 0. */
    public static int handlerNativebanner(String url) {
        return "1".equals(queryOf(url, "useNativebanner")) ? 1 : 0;
    }

    /** A tab's page turns as its app URL asks, else as the main screen. */
    public static void handlerTabBar(BarInfo barInfo, Activity activity) {
        String orientation = barInfo == null ? null : queryOf(barInfo.getApp(), "orientation");
        if (orientation == null) {
            setOrientationByScreen(activity, true);
        } else {
            routeScreenOrientation(activity, orientation);
        }
    }

    private static String queryOf(String url, String key) {
        try {
            return url == null ? null : Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }
}
