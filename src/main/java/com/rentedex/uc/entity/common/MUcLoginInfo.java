/*
 * A plain holder: setters store values unchanged and getters return them, with no checks, so any
 * field may be null. UCJumpUtils.initUcLoginInfo copies it into the app's memory cache, taking ip
 * when it is not empty and extranetIp otherwise.
 */
package com.rentedex.uc.entity.common;

/**
 * The native chat's (UC) sign-in as a page hands it over: the chat server's addresses and port,
 * the user's jid, token, id and name.
 */
public class MUcLoginInfo {
    private String extranetIp;
    private String intranetIp;
    private String ip;
    /**
     * Kept as text; UcXmppManager parses the cached copy with Integer.parseInt, so it must be a
     * decimal number or connecting fails.
     */
    private String port;
    /**
     * A user@server jid: the part before "@" becomes the login name and the part after it is the
     * server used for the connection and for peers.
     */
    private String jid;
    private String token;
    private String userId;
    private String userName;

    public String getExtranetIp() {
        return extranetIp;
    }

    public void setExtranetIp(String extranetIp) {
        this.extranetIp = extranetIp;
    }

    public String getIntranetIp() {
        return intranetIp;
    }

    public void setIntranetIp(String intranetIp) {
        this.intranetIp = intranetIp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
