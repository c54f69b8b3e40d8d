package com.rentedex.cmp.common.utils.network.entity;

/**
 * The app's connection state: the network type ("wifi", "4g", "none") and whether the server
 * answers ("connect") or not ("disconnect").
 */
public class CMPNetinfo {
    private volatile String networkType;
    private volatile String serverStatus;

    public CMPNetinfo(String networkType, String serverStatus) {
        this.networkType = networkType;
        this.serverStatus = serverStatus;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }
}
