package com.rentedex.cmp.m3_base.skinlibrary.skins;

import android.content.Context;
import android.content.res.Configuration;

import com.rentedex.cmp.m3_base.skinlibrary.SkinManager;

/**
 * The resources of the current skin.
 */
public class SkinResource {

    /** Whether the dark skin is on: the system's night mode, once the skin manager knows the app. */
    public static boolean isDarkMode() {
        Context context = SkinManager.getContext();
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
