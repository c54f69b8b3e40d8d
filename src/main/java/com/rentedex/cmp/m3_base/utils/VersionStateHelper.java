package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

/**
 * Notes from which shell version the app was last updated, so that a change that came with a
 * version is made once after updating across it (not on a fresh install).
 */
public class VersionStateHelper {
    /** The changes that are made once after an update. */
    public enum KEY {
        LOGIN_BG
    }

    private static final String FILE = "version_state";
    private static final String LAST_VERSION = "lastVersion";
    private static final String UPDATED_FROM = "updatedFrom";

    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Called at each start with the running shell version. */
    public static void init(String version) {
        SharedPreferences sp = sp();
        String last = sp.getString(LAST_VERSION, null);
        SharedPreferences.Editor editor = sp.edit().putString(LAST_VERSION, version);
        if (last != null && !last.equals(version)) {
            editor.putString(UPDATED_FROM, last);
        }
        editor.apply();
    }

    /**
     * Whether the app was last updated from below the given version to it or above, and the change
     * under this key is not done yet; with done, it counts as done from now on.
     */
    public static boolean isUpdateFirst(KEY key, String version, boolean done) {
        SharedPreferences sp = sp();
        String from = sp.getString(UPDATED_FROM, null);
        String current = sp.getString(LAST_VERSION, null);
        String doneKey = key.name() + "_" + version;
        boolean first = from != null && current != null && !sp.getBoolean(doneKey, false)
                && ServerInfoManager.compare(from, version) < 0 && ServerInfoManager.compare(current, version) >= 0;
        if (first && done) {
            sp.edit().putBoolean(doneKey, true).apply();
        }
        return first;
    }
}
