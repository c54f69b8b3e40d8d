package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

import java.io.Serializable;

/** Where the server's shell update is checked ("updateServer" of the server's answers). */
public class UpdateServer implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
