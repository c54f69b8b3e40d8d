package com.rentedex.cmp.speech.domain.util;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.manager.MAppManager;

/**
 * The speech module's view of the app's state. The main screen's flags live in
 * MainActivityUtile, which the module reaches by name, as it doesn't depend on the app's screens.
 */
public class InvokeUtil {
    private static final String MAIN_UTIL = "com.rentedex.cmp.ui.main.utile.MainActivityUtile";

    /** App packages are being fetched. */
    public static boolean isDownloading() {
        return MAppManager.hasUpdate();
    }

    /** Smart messages may pop up on the main screen (MainActivityUtile.showSmartPOP). */
    public static boolean showSmartPop() {
        return flag("showSmartPOP");
    }

    public static void setShowSmartPOP(boolean show) {
        try {
            Class.forName(MAIN_UTIL).getField("showSmartPOP").setBoolean(null, show);
        } catch (Exception e) {
            LogUtils.e("InvokeUtil", e.toString());
        }
    }

    /** Smart messages wait while the password check is on screen (MainActivityUtile.isCheckPwd). */
    public static boolean showSmartPopAndhasCheckPwd() {
        return showSmartPop() && flag("isCheckPwd");
    }

    private static boolean flag(String name) {
        try {
            return Class.forName(MAIN_UTIL).getField(name).getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }
}
