package com.garsadex.sdk.netmonitor;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Process-wide singleton; the receiver and context it holds are shared by every caller.
 */
public class NetworkMonitor {
    public static final NetworkMonitor getInstance() {
        return InstanceHolder.instance;
    }

    public interface NetworkListener {
        /**
         * Receive network change notifications
         * @param info current network state info
         * @param isConnect current network is connect
         */
        void onNetworkChanged(NetworkInfo info, boolean isConnect);
    }

    public interface WiFiStateListener {
        /**
         * Receive WiFi state change notifications
         * @param netState network state
         * @param wifiState WiFi state
         * @param info current network info
         */
        void onWiFiChanged(int netState, int wifiState, NetworkInfo info);
    }

    private NetworkMonitor() {

    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final NetworkMonitor instance = new NetworkMonitor();
    }

    private NetworkMonitorReceiver receiver = null;
    private Context appContext;

    /**
     * Unregister the network monitor receiver
     * @param context Applied Context
     */
    public void unregister(Context context) {
        // Unregisters through the context stored by register, not the argument. Clearing receiver
        // also drops every listener it held, so a later register starts with none.
        if (receiver != null) {
            appContext.unregisterReceiver(receiver);
        }
        appContext = null;
        receiver = null;
    }

    /**
     * Register the network monitor receiver on the application context
     */
    public void register(Context context) {
        // The context argument is not used; the core's context is stored and later used by
        // unregister.
        appContext = GarsadexCore.getInstance().getContext();
        // Only one receiver is registered; repeated calls refresh appContext but add no second
        // receiver.
        if (receiver == null) {
            receiver = new NetworkMonitorReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregister a network listener
     * @param listener Listening object
     * @return Whether to successfully uninstall true succeeded, false failed
     */
    public boolean unregisterNetworkListener(NetworkListener listener) {
        // Returns false while no receiver exists, even for a non-null listener.
        if (listener != null && receiver != null) {
            return receiver.removeNetworkListener(listener);
        } else {
            SFLogN.error("NetworkMonitor", "Unregister network monitor fail, NetworkListener is null");
            return false;
        }
    }

    /**
     * Register for network hearing
     * @param listener Listening object
     * @return Whether the registration is successful, true is successful, false is failed
     */
    public boolean registerNetworkListener(NetworkListener listener) {
        // Listeners can only be added between register and unregister; before register this
        // returns false.
        if (listener != null && receiver != null) {
            return receiver.addNetworkListener(listener);
        } else {
            SFLogN.error("NetworkMonitor", "Register network monitor fail, NetworkListener is null");
            return false;
        }
    }

    /**
     * Unregister a WiFi state listener
     * @param listener Listening object
     */
    public boolean unregisterWiFiListener(WiFiStateListener listener) {
        if (listener != null && receiver != null) {
            return receiver.removeWiFiListener(listener);
        } else {
            SFLogN.error("NetworkMonitor", "Unregister wifi change listener fail, WiFiStateListener is null");
            return false;
        }
    }

    /**
     * Register a WiFi state listener
     * @param listener Listening object
     */
    public boolean registerWiFiListener(WiFiStateListener listener) {
        if (listener != null && receiver != null) {
            return receiver.addWiFiListener(listener);
        } else {
            SFLogN.error("NetworkMonitor", "Register wifi change listener fail, WiFiStateListener is null");
            return false;
        }
    }
}
