package com.rentedex.cmp.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar: its colour, the style of its text and icons, and whether the window hides it.
 */
public class CMPStatusBarUtiles {
    /** While set, screens keep the status bar colour they have. */
    private static boolean ignore;

    public static void setIgnore(boolean ignore) {
        CMPStatusBarUtiles.ignore = ignore;
    }

    /** Whether the window is full screen (no status bar shown). */
    public static boolean isFullScreen(Window window) {
        return window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isFullScreen(Activity activity) {
        return activity != null && isFullScreen(activity.getWindow());
    }

    /** Whether a colour is light enough to need dark status bar text. */
    public static boolean isWhiteEnough(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance >= 186;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Colours the activity's status bar with a colour resource. */
    public static void setStatusBarBackgroundColor(Activity activity, int colorRes) {
        if (activity == null || ignore) {
            return;
        }
        int color = ContextCompat.getColor(activity, colorRes);
        psetStatusBarBackgroundColor(activity.getWindow(), color, isWhiteEnough(color));
    }

    /** Colours the dialog's status bar with a colour resource. */
    public static void setStatusBarBackgroundColor(Dialog dialog, int colorRes) {
        if (dialog == null || dialog.getWindow() == null || ignore) {
            return;
        }
        int color = ContextCompat.getColor(dialog.getContext(), colorRes);
        psetStatusBarBackgroundColor(dialog.getWindow(), color, isWhiteEnough(color));
    }

    /** Colours the activity's status bar with a colour value. */
    public static void psetStatusBarBackgroundColor(Activity activity, int color) {
        if (activity != null) {
            psetStatusBarBackgroundColor(activity.getWindow(), color, isWhiteEnough(color));
        }
    }

    /** Colours the window's status bar; isLight: dark text and icons on it. */
    public static void psetStatusBarBackgroundColor(Window window, int color, boolean isLight) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setStatusBarTextStyle(window, isLight);
    }

    /** isLight: the bar is light, so its text and icons are dark. */
    public static void setStatusBarTextStyle(Window window, boolean isLight) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = isLight ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** Shows the status bar again where the window hid it; hideNavigation keeps the navigation bar hidden. */
    public static void cancelStatusBarAutoHide(Activity activity, boolean hideNavigation) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (!hideNavigation) {
            flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
    }
}
