/*
 * Carries one server's VPN settings in fields that the setters assign. The public fields can also
 * be read and written directly, while exit1 is private and has only a setter.
 */
package com.rentedex.cmp.m3_base.entity;

/**
 * A server's VPN account (gateway URL, user, password, SPA code), as kept in the preferences.
 */
public class VPNInfoData {
    /**
     * The key of the server this account belongs to.
     */
    public String serverKey;
    public String urlVPN;
    public String userNameVPN;
    public String pwVPN;
    public String spaCode;
    private String exit1;

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setUrlVPN(String urlVPN) {
        this.urlVPN = urlVPN;
    }

    public void setUserNameVPN(String userNameVPN) {
        this.userNameVPN = userNameVPN;
    }

    public void setPwVPN(String pwVPN) {
        this.pwVPN = pwVPN;
    }

    public void setSpaCode(String spaCode) {
        this.spaCode = spaCode;
    }

    public void setExit1(String exit1) {
        this.exit1 = exit1;
    }
}
