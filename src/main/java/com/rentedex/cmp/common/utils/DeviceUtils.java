package com.rentedex.cmp.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device: its brand, its id, its time zone and whether it is a tablet.
 */
public class DeviceUtils {
    private static final String PREFS = "device_info";
    private static final String KEY_UUID = "uuid";

    /** The brand in lower case, e.g. "huawei". */
    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ENGLISH);
    }

    /** The brand as the maker writes it in English. */
    public static String getEnBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static boolean isHUAWEI() {
        return "huawei".equals(getBrand());
    }

    public static boolean isOPPO() {
        return "oppo".equals(getBrand());
    }

    /** Honor devices that have Honor's own push service (Android 10 and later). */
    public static boolean isSuperHonorPush() {
        return "honor".equals(getBrand()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /** A tablet: the smallest screen side is at least 600dp. */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The device's id: the Android id, or else an id made once and kept.
     */
    @SuppressLint("HardwareIds")
    public static String getUuid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
