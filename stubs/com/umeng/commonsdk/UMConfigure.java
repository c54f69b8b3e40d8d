// Stand-in for the Umeng analytics set-up (com.umeng.commonsdk.UMConfigure). The analytics service
// is a server that isn't here: the stand-in only keeps the app key and channel.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }
}
