package com.rentedex.cmp.m3_base.db.object.not_realm;

/** Where a message came from, as handed to the page: a name, whether a group, whether sent by the user. */
public class FromBean {
    private String name;
    private boolean isGroup;
    private boolean isSend;

    public FromBean(String name, boolean isGroup, boolean isSend) {
        this.name = name;
        this.isGroup = isGroup;
        this.isSend = isSend;
    }
}
