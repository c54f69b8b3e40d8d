// Stand-in for the MobTech share SDK set-up (com.mob.MobSDK). The share service is a server that
// isn't here: the stand-in only keeps the app key.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static String appKey;

    public static void init(Context context, String key, String secret) {
        appKey = key;
    }
}
