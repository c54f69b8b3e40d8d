/*
 * Reports connectivity from the active network only. A null context or a missing connectivity
 * service counts as no network, so isConnected gives false and getNetworkState gives "none".
 */
package com.rentedex.cmp.common.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network as the app names it: "wifi", "4g" (mobile data) or "none".
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static String getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, mobile or not, is reported as "4g".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "4g";
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
