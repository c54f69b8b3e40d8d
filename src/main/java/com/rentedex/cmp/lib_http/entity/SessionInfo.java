package com.rentedex.cmp.lib_http.entity;

/**
 * The signed-in session: the server's session id, the login token with its expiry (millis) and the
 * base URL of the server that issued them.
 */
public class SessionInfo {
    private String jsessionId;
    private String token;
    private String baseUrl;
    private long tokenValidTime;

    public String getJsessionId() {
        return jsessionId;
    }

    public void setJsessionId(String jsessionId) {
        this.jsessionId = jsessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public long getTokenValidTime() {
        return tokenValidTime;
    }

    public void setTokenValidTime(long tokenValidTime) {
        this.tokenValidTime = tokenValidTime;
    }
}
