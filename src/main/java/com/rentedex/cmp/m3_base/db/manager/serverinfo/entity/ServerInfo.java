/*
 * Holds one server's address parts and the answers of its environment check, and turns itself into
 * a storage record. The URL getters rebuild their strings on every call from model, ip and port,
 * and add the context path, which defaults to /rentedex. getRealmObj takes a JSON snapshot of the
 * whole object and sets pKey beside it, so a setter called later changes nothing stored until a
 * new record is built and saved. CMPUserInfoManager uses getServerID() to find and check the
 * current user of the current server.
 */
package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;

import java.io.Serializable;

/**
 * A server address and what its environment check answered. It is stored as JSON in a
 * ServerInfoRealmObject whose key (pKey) is "identifier_scheme://host:port"; serverID is the
 * server's identifier.
 */
public class ServerInfo implements Serializable {
    /**
     * transient keeps pKey out of Java serialization. getRealmObj passes it to the record
     * separately as the record's key, so it must be set before that call.
     */
    private transient String pKey;
    /**
     * This class has no setter for serverID. Once the server is current, the value must not be
     * null, because CMPUserInfoManager.getUserInfo calls equals on it.
     */
    private String serverID;
    private String serverVersion;
    private String serverurl;
    private String serverResult;
    /**
     * model holds the scheme, ip holds the host and port holds the port. getScheme, getHost and
     * getPort read them back.
     */
    private String model;
    private String ip;
    private String port;
    private String contextPath;
    private String hint;
    private String canUseVPN;
    private UpdateServer updateServer;
    private DesktopAppInfo handleDesktopAppInfo;
    private PushMsgAppInfo handlePushMsgAppInfo;
    private String orgCode;
    private String cloudId;
    private String phoneNumber;
    private String languageTag;
    private String privacyViewType;
    private String privacyUri;
    private boolean fromCloud;
    private boolean fromAssAccount;
    private boolean use;
    private boolean allowRotation;
    /**
     * The field is public and has no accessors, so callers read and write it directly.
     */
    public boolean forceSystemWebview;

    public String getpKey() {
        return pKey;
    }

    public void setpKey(String pKey) {
        this.pKey = pKey;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /** scheme://host:port, with /mobile_portal for servers that still answer through that proxy. */
    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    /** scheme://host:port plus the server's context path. */
    public String getServerurlForRentedex() {
        return getBaseUrl() + getContextPath();
    }

    public String getBaseUrl() {
        return getScheme() + "://" + getHost() + ":" + getPort();
    }

    public String getScheme() {
        return model;
    }

    public String getHost() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    /** "/rentedex" unless the server was added under another context path. */
    public String getContextPath() {
        // Only null takes the default, so setContextPath(null) restores /rentedex. Any other
        // string is appended as given, even one without a leading slash.
        return contextPath == null ? "/rentedex" : contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getServerResult() {
        return serverResult;
    }

    public void setServerResult(String serverResult) {
        this.serverResult = serverResult;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getCanUseVPN() {
        return canUseVPN;
    }

    public UpdateServer getUpdateServer() {
        return updateServer;
    }

    public void setUpdateServer(UpdateServer updateServer) {
        this.updateServer = updateServer;
    }

    public DesktopAppInfo getHandleDesktopAppInfo() {
        return handleDesktopAppInfo;
    }

    public PushMsgAppInfo getHandlePushMsgAppInfo() {
        return handlePushMsgAppInfo;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public String getPrivacyViewType() {
        return privacyViewType;
    }

    public void setPrivacyViewType(String privacyViewType) {
        this.privacyViewType = privacyViewType;
    }

    public String getPrivacyUri() {
        return privacyUri;
    }

    public void setPrivacyUri(String privacyUri) {
        this.privacyUri = privacyUri;
    }

    public boolean isFromCloud() {
        return fromCloud;
    }

    public void setFromCloud(boolean fromCloud) {
        this.fromCloud = fromCloud;
    }

    public boolean isFromAssAccount() {
        return fromAssAccount;
    }

    public void setFromAssAccount(boolean fromAssAccount) {
        this.fromAssAccount = fromAssAccount;
    }

    /** Whether this is the current server. */
    public boolean isUse() {
        return use;
    }

    public void setUse(boolean use) {
        this.use = use;
    }

    public boolean isAllowRotation() {
        return allowRotation;
    }

    public void setAllowRotation(boolean allowRotation) {
        this.allowRotation = allowRotation;
    }

    /** The record that stores this server. */
    public ServerInfoRealmObject getRealmObj() {
        ServerInfoRealmObject realmObject = new ServerInfoRealmObject();
        // The record's serverID column receives pKey, not the serverID field, so records are keyed
        // by the combined form.
        realmObject.setServerID(pKey);
        // A new record is built on every call and nothing is written here; storing it is up to the
        // caller.
        realmObject.setJsonString(GsonUtil.toJson(this));
        return realmObject;
    }
}
