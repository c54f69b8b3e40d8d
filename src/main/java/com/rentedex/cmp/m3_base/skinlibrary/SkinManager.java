package com.rentedex.cmp.m3_base.skinlibrary;

import android.content.Context;

/**
 * The app's skin: knows the application, whose configuration says whether the dark skin is on.
 */
public class SkinManager {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
