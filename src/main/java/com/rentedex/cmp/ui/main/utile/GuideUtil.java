package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.rentedex.cmp.R;

/** First-use hints of the main screen. */
public class GuideUtil {

    /** Once per install, when the nav shows the all-apps entry, points the user to it. */
    public static void showCommonAppGuide(Activity activity) {
        if (NavBarUtile.staticTabSetting == null || !NavBarUtile.staticTabSetting.isShowApps() || activity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("guide", Context.MODE_PRIVATE);
        if (prefs.getBoolean("commonApp", false)) {
            return;
        }
        prefs.edit().putBoolean("commonApp", true).apply();
        new AlertDialog.Builder(activity).setMessage(R.string.common_apps_guide).setPositiveButton(R.string.i_know, null).show();
    }
}
