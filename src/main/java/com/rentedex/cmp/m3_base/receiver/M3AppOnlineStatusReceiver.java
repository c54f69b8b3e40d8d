package com.rentedex.cmp.m3_base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.common.utils.network.NetworkUtils;

/**
 * Registered for the system's connectivity broadcast: hands the new network type to
 * M3AppOnlineStatusObserver.
 */
public class M3AppOnlineStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        M3AppOnlineStatusObserver.notifyNetworkChange(NetworkUtils.getNetworkState(context));
    }
}
