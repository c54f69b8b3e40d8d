package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

/**
 * What this build of the app offers.
 */
public class FeatureSupportControl {
    /** From this server version on, the server answers without the mobile_portal proxy and with the versioned paths. */
    public static final String NO_PROXY_SERVICE_VERSION = "2.0.0";

    /** Tablet layout on screens at least 600dp wide. */
    public static boolean isPadLayout(Context activity) {
        return activity != null && activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The login screen and server-address screens of this version (NewLoginImpl, ...New fragments). */
    public static boolean isLoginNew() {
        return true;
    }

    public static boolean isSupportPhoneLogin() {
        return true;
    }

    public static boolean isSupportSmsLogin() {
        return true;
    }

    public static boolean isSupportOrgLogin() {
        return true;
    }

    /** The hardware-key login needs a key device and its SDK, which this build doesn't have. */
    public static boolean isSupportMokeyLogin() {
        return false;
    }

    public static boolean isShareTypeNew() {
        return true;
    }

    public static boolean isFileSelectTypeNew() {
        return true;
    }

    /** Download group of files picked in the file selector. */
    public static String getFileSelectKey() {
        return "fileSelect";
    }
}
