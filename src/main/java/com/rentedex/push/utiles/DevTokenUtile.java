/*
 * Each getter passes one fixed meta-data name to getMetaValue, which reads the application's
 * manifest meta-data bundle.
 */
package com.rentedex.push.utiles;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The push channels' app keys and other build values, read from the manifest's application
 * meta-data. A missing value reads as null.
 */
public class DevTokenUtile {

    /**
     * Returns the value's toString, so an integer entry of 12345 comes back as "12345"; a missing
     * bundle, a missing key or an unknown package all give null.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception from the package lookup maps to null, the same as a missing
            // key.
            return null;
        }
    }

    public static String getXiaomiAppID(Context context) {
        return getMetaValue(context, "XIAOMI_APP_ID");
    }

    public static String getXiaomiToken(Context context) {
        return getMetaValue(context, "XIAOMI_APP_KEY");
    }

    public static String getOPPOAppKey(Context context) {
        return getMetaValue(context, "OPPO_APP_KEY");
    }

    public static String getOPPOAppSecret(Context context) {
        return getMetaValue(context, "OPPO_APP_SECRET");
    }

    public static String getMeiZuId(Context context) {
        return getMetaValue(context, "MEIZU_APP_ID");
    }

    public static String getMeiZuKey(Context context) {
        return getMetaValue(context, "MEIZU_APP_KEY");
    }
}
