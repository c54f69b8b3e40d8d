package com.rentedex.rongyun.zx;

/**
 * One chat permission of a conversation ("SENDFILE", "RECEIVEFILE") and its value ("true").
 */
public class ZXAuthItem {
    private String authKey;
    private String authValue;

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }
}
