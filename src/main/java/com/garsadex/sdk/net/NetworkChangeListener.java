package com.garsadex.sdk.net;

import android.net.NetworkInfo;

/**
 * Callback for network changes; isConnect tells whether the given network is connected.
 */
public interface NetworkChangeListener {
    /**
     * network change notify
     * @param info networkinfo
     * @param isConnect is connected
     */
    void onNetworkChanged(NetworkInfo info, boolean isConnect);
}
