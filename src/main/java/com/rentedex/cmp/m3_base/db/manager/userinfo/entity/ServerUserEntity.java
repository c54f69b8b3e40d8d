/*
 * Top level of the answer's data. currentMember and config hold the nested member and policy
 * objects and are null when absent, so callers must check them before reading. The four strings,
 * including ltoken and ltoken_expired, are returned as filled.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** "data" of the sign-in answer. */
public class ServerUserEntity {
    private ServerMemberEntity currentMember;
    private ServerUserConfig config;
    private String statisticId;
    private String ticket;
    private String ltoken;
    private String ltoken_expired;

    public ServerMemberEntity getCurrentMember() {
        return currentMember;
    }

    public ServerUserConfig getConfig() {
        return config;
    }

    public String getStatisticId() {
        return statisticId;
    }

    public String getTicket() {
        return ticket;
    }

    public String getLtoken() {
        return ltoken;
    }

    public String getLtoken_expired() {
        return ltoken_expired;
    }
}
