/*
 * Both methods ask the package manager for the package's launch intent; a null intent means the
 * app is not installed or not launchable, and startZhumu then does nothing.
 */
package com.rentedex.rongyun.utile;

import android.content.Context;
import android.content.Intent;

/**
 * The Zhumu meeting app, when it is installed.
 */
public class ZhumuUtil {
    private static final String PACKAGE = "com.suirui.zhumu";

    public static boolean isZhumuInstall(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(PACKAGE) != null;
    }

    public static void startZhumu(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (intent != null) {
            // Needed because the given context may be a non-activity context, such as the
            // application, which cannot start an activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
