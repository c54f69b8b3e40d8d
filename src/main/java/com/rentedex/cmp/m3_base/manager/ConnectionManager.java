package com.rentedex.cmp.m3_base.manager;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.network.NetworkUtils;
import com.rentedex.cmp.common.utils.network.entity.CMPNetinfo;

/**
 * Holds the app's current connection state. The network type starts as the device reports it and
 * the server is taken to answer until a request shows otherwise.
 */
public class ConnectionManager {
    private static CMPNetinfo cmpNetinfo;

    public static synchronized CMPNetinfo getCmpNetinfo() {
        if (cmpNetinfo == null) {
            cmpNetinfo = new CMPNetinfo(NetworkUtils.getNetworkState(BaseApplication.getInstance()), "connect");
        }
        return cmpNetinfo;
    }
}
