package com.rentedex.cmp.lib_swipeclose;

import android.app.Activity;

/**
 * Makes a screen's window translucent, so the screen below shows through around its content.
 */
public class WindowIsTranslucentSetUtil {

    /** Hears that the window's translucency changed. */
    public interface PageTranslucentListener {
        void onPageTranslucent(boolean translucent);
    }

    public static void convertActivityToTranslucent(Activity activity, PageTranslucentListener listener) {
        boolean done = activity.setTranslucent(true);
        if (listener != null) {
            listener.onPageTranslucent(done);
        }
    }
}
