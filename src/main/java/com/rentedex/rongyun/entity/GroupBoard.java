package com.rentedex.rongyun.entity;

import org.json.JSONObject;

/**
 * One tab of a group's chat page: the chat itself, or an H5 board given by its app id and
 * parameters. Compared by identity.
 */
public class GroupBoard {
    public final String name;
    public final String appId;
    public final JSONObject param;

    public GroupBoard(String name, String appId, JSONObject param) {
        this.name = name;
        this.appId = appId;
        this.param = param;
    }
}
