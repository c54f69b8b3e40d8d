/*
 * Mutable holder of one user's sign-in state: credentials, token, the raw sign-in answer, member
 * IDs, policy flags and lock settings. CMPUserInfoManager keeps the current user as one shared
 * cached instance. Setters called on the object it returns change what every later getUserInfo()
 * caller sees, yet nothing reaches the store until setUserInfo runs again. No method here checks
 * or derives anything; each getter returns what its setter last stored, or null or false.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

import java.io.Serializable;

/**
 * A user who signed in on a server, stored as JSON in a UserInfoRealmObject. Values are kept as the
 * callers give them (they encode login names and passwords themselves).
 */
public class UserInfo implements Serializable {

    /** How the user signed in last. */
    public enum LoginType {
        /**
         * loginType stays null until setLoginType runs, so callers need a null case besides these
         * six constants.
         */
        TYPE_MOKEY, TYPE_PHONEVERIFY, TYPE_PHONE, TYPE_IP, TYPE_ORG, phoneVerifyTabByMsg
    }

    /**
     * loginName is not part of the key the manager looks records up by; that key is built from
     * serverID and userID only.
     */
    private String loginName;
    private String userPassword;
    private String phoneNumber;
    private String token;
    private String tokenExpired;
    private String smsCode;
    /**
     * The manager looks a user up by pKey serverID_userID, so s1 and 42 give s1_42. It checks the
     * cached current user against the current server by serverID alone.
     */
    private String serverID;
    private String loginUrl;
    /**
     * getUcInfoJsonObj parses this raw answer text on each call and reads data.ucInfo. It returns
     * null when the text is null, is not JSON, or lacks either object.
     */
    private String loginResult;
    private boolean nextAutoLogin;
    private boolean forceLogin;
    /**
     * isSetGesture and getSetGesture both read this field. setGesture and userGesture are separate
     * fields, and no method here keeps them in step.
     */
    private boolean setGesture;
    private String gesturePassword;
    /**
     * userID is the second half of the lookup key, so a null userID still produces a key, ending
     * in _null.
     */
    private String userID;
    private String userName;
    private String statisticId;
    private String jessionId;
    /**
     * These are named like ServerMemberEntity's accountId to postId but spelled with ID, and they
     * are set only through the setters here; nothing in this class reads that entity.
     */
    private String accountID;
    private String departmentID;
    private String levelID;
    private String postID;
    /**
     * These four flags share names with ServerUserConfig's flags, but nothing in this class copies
     * them; each stays false until its setter runs.
     */
    private boolean passwordStrong;
    private boolean passwordOvertime;
    private boolean passwordChangeForce;
    private boolean devBindingForce;
    private String accShortName;
    /**
     * partJobUserInfo is a single String, not a structure; any parsing is up to the reader.
     */
    private String partJobUserInfo;
    private boolean showedPrivacyProtection;
    /**
     * A boolean, separate from biometricAuthenticationState's string; no method here ties the two
     * together.
     */
    private boolean userFingerPrintToUnlock;
    private boolean userGesture;
    private LoginType loginType;
    /** Whether the pages turned the fingerprint unlock on ("true"/"false", as they set it). */
    private String biometricAuthenticationState;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(String tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        // If this changes on the cached current user, getUserInfo misses the cache while the IDs
        // differ and reloads the user from the store.
        this.serverID = serverID;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(String loginResult) {
        // getUcType and getUcConfig reparse this text on every call. Replacing it on the cached
        // user therefore changes what they return at once.
        this.loginResult = loginResult;
    }

    public boolean isNextAutoLogin() {
        return nextAutoLogin;
    }

    public void setNextAutoLogin(boolean nextAutoLogin) {
        this.nextAutoLogin = nextAutoLogin;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public boolean isSetGesture() {
        return setGesture;
    }

    /** Kotlin callers name this flag "setGesture". */
    public boolean getSetGesture() {
        return setGesture;
    }

    public void setSetGesture(boolean setGesture) {
        this.setGesture = setGesture;
    }

    public String getGesturePassword() {
        return gesturePassword;
    }

    public void setGesturePassword(String gesturePassword) {
        this.gesturePassword = gesturePassword;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatisticId() {
        return statisticId;
    }

    public void setStatisticId(String statisticId) {
        this.statisticId = statisticId;
    }

    public String getJessionId() {
        return jessionId;
    }

    public void setJessionId(String jessionId) {
        this.jessionId = jessionId;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getLevelID() {
        return levelID;
    }

    public void setLevelID(String levelID) {
        this.levelID = levelID;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public boolean isPasswordStrong() {
        return passwordStrong;
    }

    public void setPasswordStrong(boolean passwordStrong) {
        this.passwordStrong = passwordStrong;
    }

    public boolean isPasswordOvertime() {
        return passwordOvertime;
    }

    public void setPasswordOvertime(boolean passwordOvertime) {
        this.passwordOvertime = passwordOvertime;
    }

    public boolean isPasswordChangeForce() {
        return passwordChangeForce;
    }

    public void setPasswordChangeForce(boolean passwordChangeForce) {
        this.passwordChangeForce = passwordChangeForce;
    }

    public boolean isDevBindingForce() {
        return devBindingForce;
    }

    public void setDevBindingForce(boolean devBindingForce) {
        this.devBindingForce = devBindingForce;
    }

    public String getAccShortName() {
        return accShortName;
    }

    public void setAccShortName(String accShortName) {
        this.accShortName = accShortName;
    }

    public String getPartJobUserInfo() {
        return partJobUserInfo;
    }

    public void setPartJobUserInfo(String partJobUserInfo) {
        this.partJobUserInfo = partJobUserInfo;
    }

    public boolean isShowedPrivacyProtection() {
        return showedPrivacyProtection;
    }

    public void setShowedPrivacyProtection(boolean showedPrivacyProtection) {
        this.showedPrivacyProtection = showedPrivacyProtection;
    }

    public boolean isUserFingerPrintToUnlock() {
        return userFingerPrintToUnlock;
    }

    public void setUserFingerPrintToUnlock(boolean userFingerPrintToUnlock) {
        this.userFingerPrintToUnlock = userFingerPrintToUnlock;
    }

    public boolean isUserGesture() {
        return userGesture;
    }

    public void setUserGesture(boolean userGesture) {
        this.userGesture = userGesture;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getBiometricAuthenticationState() {
        return biometricAuthenticationState;
    }

    public void setBiometricAuthenticationState(String biometricAuthenticationState) {
        this.biometricAuthenticationState = biometricAuthenticationState;
    }
}
