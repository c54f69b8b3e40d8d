/*
 * Wraps one private SharedPreferences file. Each put opens its own editor and calls apply, so the
 * value can be read back at once while the disk write happens later; getEditor is for several
 * changes saved together.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file ("default" unless named).
 */
public class SharedPreferencesUtils {
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        this(context, "default");
    }

    public SharedPreferencesUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The caller must call apply or commit on the returned editor, or its changes are lost.
     */
    public SharedPreferences.Editor getEditor() {
        return sp.edit();
    }

    public String getStringValue(String key, String def) {
        return sp.getString(key, def);
    }

    public void putStringValue(String key, String value) {
        // apply gives no result, so a failed disk write goes unreported here.
        sp.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBooleanValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public float getFloatValue(String key, float def) {
        return sp.getFloat(key, def);
    }

    public void putFloatValue(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }
}
