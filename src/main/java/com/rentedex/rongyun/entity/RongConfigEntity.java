package com.rentedex.rongyun.entity;

/**
 * The IM settings handed over at sign-in (from the UC info): the token, the app key, and for a
 * private deployment ("private") the navigation server's address and port.
 */
public class RongConfigEntity {
    private String uc_deployment;
    private String token;
    private String ucRongAppKey;
    private String uc_rongservice_ip;
    private String uc_rongservice_navi_port;

    public String getUc_deployment() {
        return uc_deployment;
    }

    public String getToken() {
        return token;
    }

    public String getUcRongAppKey() {
        return ucRongAppKey;
    }

    public String getUc_rongservice_ip() {
        return uc_rongservice_ip;
    }

    public String getUc_rongservice_navi_port() {
        return uc_rongservice_navi_port;
    }
}
