package com.rentedex.cmp.utiles;

import android.content.Context;

import com.rentedex.push.utiles.DevTokenUtile;

/**
 * The application's meta-data in the manifest (e.g. mob_appKey, build_time).
 */
public class MainifestUtile {

    /** The value of the meta-data of this name, or null. */
    public static String getMetaValue(Context context, String key) {
        return DevTokenUtile.getMetaValue(context, key);
    }
}
