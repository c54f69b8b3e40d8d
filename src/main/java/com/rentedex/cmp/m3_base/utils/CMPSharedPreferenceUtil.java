/*
 * Reads and writes string and boolean settings in a private preferences file. Each stored key is
 * built with LocalDataUtile.scopedKey, so a value saved with the server or user flag is read back
 * only under the same server and user IDs.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;

/**
 * The app's settings file. As in LocalDataUtile, a key can be kept per server and per user; the
 * flag "sync" writes at once instead of in the background.
 */
public class CMPSharedPreferenceUtil {
    /**
     * This is a separate file from LocalDataUtile's, so the same key in both classes names two
     * different values.
     */
    private static final String FILE = "cmp_settings";

    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void write(SharedPreferences.Editor editor, boolean sync) {
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static String getStringValue(String key) {
        return getStringValue(key, false, false);
    }

    public static String getStringValue(String key, boolean isServer, boolean isUser) {
        // A missing key reads as the empty string, not null, so callers can't tell an unset value
        // from one saved as empty.
        return sp().getString(LocalDataUtile.scopedKey(key, isServer, isUser), "");
    }

    public static void saveValue(String key, String value) {
        saveValue(key, value, false, false);
    }

    public static void saveValue(String key, String value, boolean isServer, boolean isUser) {
        // String saves always commit at once, whatever the caller wants; only the boolean save
        // below lets the caller choose.
        write(sp().edit().putString(LocalDataUtile.scopedKey(key, isServer, isUser), value), true);
    }

    public static boolean getBooleanValue(String key, boolean isServer, boolean isUser, boolean sync, boolean def) {
        return sp().getBoolean(LocalDataUtile.scopedKey(key, isServer, isUser), def);
    }

    public static void saveValue(String key, boolean value, boolean isServer, boolean isUser, boolean sync) {
        write(sp().edit().putBoolean(LocalDataUtile.scopedKey(key, isServer, isUser), value), sync);
    }
}
