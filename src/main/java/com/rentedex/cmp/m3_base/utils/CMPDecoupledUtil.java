package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.common.utils.LogUtils;

/**
 * Lets the base modules open the app's screens without depending on the app's classes: the app's
 * navigation (CMPIntentUtil) is looked up by name.
 */
public class CMPDecoupledUtil {
    private static final String INTENT_UTIL = "com.rentedex.cmp.utiles.intent.CMPIntentUtil";

    private static void call(String method, Class<?>[] types, Object... args) {
        try {
            Class.forName(INTENT_UTIL).getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            LogUtils.e("CMPDecoupledUtil", "can't call " + method + ": " + e);
        }
    }

    /** Starts the start screen again after the app was reclaimed: CMPIntentUtil.toLadActivity. */
    public static void toLoadActivity(Activity activity, boolean clearUser, boolean autoLogin) {
        if (activity == null) {
            return;
        }
        call("toLadActivity", new Class[]{Activity.class, boolean.class, boolean.class}, activity, clearUser, autoLogin);
    }

    /** Back to the start screen, which signs in again: CMPIntentUtil.toLoginActivity. */
    public static void toLoginActivity(Activity activity, boolean clearUser, boolean autoLogin) {
        if (activity == null) {
            return;
        }
        call("toLoginActivity", new Class[]{Activity.class, boolean.class, boolean.class}, activity, clearUser, autoLogin);
    }

    /** Checks for a newer client (the shell): OtherCheckUtil.checkUpdate on the main screen. */
    public static void checkShellUpdate(Activity activity, Object callbackContext) {
        try {
            Class.forName("com.rentedex.cmp.utiles.OtherCheckUtil")
                    .getMethod("checkUpdate", Activity.class, boolean.class, Class.forName("org.apache.cordova.CallbackContext"))
                    .invoke(null, activity, true, callbackContext);
        } catch (Exception e) {
            LogUtils.e("CMPDecoupledUtil", "can't check the client update: " + e);
        }
    }

    /** Opens a web page screen: CMPIntentUtil.startWebViewActivity. */
    public static void startWebViewActivity(Context context, Intent intent) {
        call("startWebViewActivity", new Class[]{Context.class, Intent.class}, context, intent);
    }
}
