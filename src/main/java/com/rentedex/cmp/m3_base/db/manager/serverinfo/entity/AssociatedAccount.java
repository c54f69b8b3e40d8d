package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

import android.text.TextUtils;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import java.io.Serializable;

/**
 * An account the user can switch to: a user (userId) of a server (serverId) at schema://ip:port,
 * signed in with loginName or phoneNumber and password, both kept DES-encoded as the login code
 * stores them. Accounts added together share a groupId.
 */
public class AssociatedAccount implements Serializable {
    private String id;
    private String groupId;
    private String serverId;
    private String userId;
    private String schema;
    private String ip;
    private String port;
    private String loginName;
    private String password;
    private String phoneNumber;
    private String desc;
    private String companyShortName;
    private String originShortName;
    private boolean fromAssAcc;
    private long lastGetMessageTime;
    private String partJobPkey;
    private String orgAccountId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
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

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** The short name of the unit the account signs in to. */
    public String getCompanyShortName() {
        return companyShortName;
    }

    public void setCompanyShortName(String companyShortName) {
        this.companyShortName = companyShortName;
    }

    /** The short name of the account's unit when it was added. */
    public String getOriginShortName() {
        return originShortName;
    }

    public void setOriginShortName(String originShortName) {
        this.originShortName = originShortName;
    }

    public boolean getFromAssAcc() {
        return fromAssAcc;
    }

    public void setFromAssAcc(boolean fromAssAcc) {
        this.fromAssAcc = fromAssAcc;
    }

    /** Until when the account's messages were seen (ms); later ones count as new. */
    public long getLastGetMessageTime() {
        return lastGetMessageTime;
    }

    public void setLastGetMessageTime(long lastGetMessageTime) {
        this.lastGetMessageTime = lastGetMessageTime;
    }

    public String getPartJobPkey() {
        return partJobPkey;
    }

    /**
     * Makes this the signed-in user's account on the stored server with this key, for switching to
     * one of the user's part-time posts there.
     */
    public void setPartJobPkey(String partJobPkey) {
        this.partJobPkey = partJobPkey;
        ServerInfo server = ServerInfoManager.getServerInfo(partJobPkey);
        UserInfo user = CMPUserInfoManager.getUserInfo();
        if (server != null && user != null && TextUtils.equals(server.getServerID(), user.getServerID())) {
            fill(server, user);
        }
    }

    /** The unit of the part-time post to switch to (PartJobManager.PartJob); null for the account's own. */
    public String getOrgAccountId() {
        return orgAccountId;
    }

    public void setOrgAccountId(String orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    /** The key of the stored ServerInfo of the account's server, as ServerInfo.getpKey(); null until known. */
    public String getPKey() {
        if (partJobPkey != null) {
            return partJobPkey;
        }
        if (serverId == null || schema == null || ip == null || port == null) {
            return null;
        }
        return serverId + "_" + schema.toLowerCase() + "://" + ip.toLowerCase() + ":" + port;
    }

    /** Takes server address and user from the given server and its signed-in user. */
    public void fill(ServerInfo server, UserInfo user) {
        serverId = server.getServerID();
        schema = server.getScheme();
        ip = server.getHost();
        port = server.getPort();
        userId = user.getUserID();
        loginName = user.getLoginName();
        password = user.getUserPassword();
        phoneNumber = user.getPhoneNumber();
        companyShortName = user.getAccShortName();
        if (TextUtils.isEmpty(originShortName)) {
            originShortName = companyShortName;
        }
    }
}
