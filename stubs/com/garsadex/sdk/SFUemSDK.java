// Stand-in for the VPN SDK's main entry (com.garsadex.sdk.SFUemSDK). The VPN gateway is a host that
// can't be had here, so this plain stand-in opens no tunnel: it keeps the session in memory and
// reports authentication and logout to the listeners at once.
package com.garsadex.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSetSpaConfigListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SFUemSDK {

    /** Code of a refused login or SPA setting. */
    static final long ERROR_AUTH_FAILED = 2001;

    private static final SFUemSDK INSTANCE = new SFUemSDK();

    private SFSDKMode mode;
    private SFAuthStatus authStatus = SFAuthStatus.AuthStatusNone;
    private String serverUrl;
    private String userName;
    private String spaSecret;
    private SFAuthResultListener authResultListener;
    private final List<SFLogoutListener> logoutListeners = new ArrayList<>();

    public static SFUemSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void initSDK(Context context, SFSDKMode mode, int flags, Map<SFSDKExtras, String> extras) {
        this.mode = mode;
    }

    public synchronized SFAuthStatus getAuthStatus() {
        return authStatus;
    }

    /** No login ticket outlives a session here, so there is nothing to log in with. */
    public boolean startAutoTicket() {
        return false;
    }

    public synchronized void setAuthResultListener(SFAuthResultListener listener) {
        authResultListener = listener;
    }

    public synchronized void registerLogoutListener(SFLogoutListener listener) {
        if (listener != null && !logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
    }

    public synchronized void clearLogoutListeners() {
        logoutListeners.clear();
    }

    /** Ends an open session and tells every logout listener that the user ended it. */
    public void logout() {
        List<SFLogoutListener> listeners;
        SFBaseMessage message;
        synchronized (this) {
            if (authStatus != SFAuthStatus.AuthStatusAuthOk) {
                return;
            }
            authStatus = SFAuthStatus.AuthStatusNone;
            message = new SFBaseMessage(0, "", serverUrl);
            serverUrl = null;
            userName = null;
            listeners = new ArrayList<>(logoutListeners);
        }
        for (SFLogoutListener listener : listeners) {
            listener.onLogout(SFLogoutType.LOGOUT_TYPE_USER_ACTIVE, message);
        }
    }

    /** Takes {"loginAddress": url, "spaSecret": secret} and answers with the login address. */
    public static void setSpaConfig(String config, SFSetSpaConfigListener listener) {
        String address = null;
        String secret = null;
        try {
            JSONObject object = new JSONObject(config);
            address = object.optString("loginAddress");
            secret = object.optString("spaSecret");
        } catch (Exception e) {
            // reported below as a refused setting
        }
        SFBaseMessage message;
        if (isGatewayAddress(address) && !TextUtils.isEmpty(secret)) {
            INSTANCE.setSpaSecret(secret);
            message = new SFBaseMessage(0, "", address);
        } else {
            address = "";
            message = new SFBaseMessage(ERROR_AUTH_FAILED, "VPN单包授权配置错误", "");
        }
        if (listener != null) {
            listener.onSetSpaConfig(address, message);
        }
    }

    private synchronized void setSpaSecret(String secret) {
        spaSecret = secret;
    }

    /** Logs in to the gateway at url; an address that is no http(s) URL or a blank account is refused. */
    void startPasswordAuth(String url, String user, String password) {
        SFAuthResultListener listener;
        SFBaseMessage message;
        boolean success = isGatewayAddress(url) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password);
        synchronized (this) {
            if (success) {
                authStatus = SFAuthStatus.AuthStatusAuthOk;
                serverUrl = url;
                userName = user;
                message = new SFBaseMessage(0, "", url);
            } else {
                message = new SFBaseMessage(ERROR_AUTH_FAILED,
                        isGatewayAddress(url) ? "VPN用户名或密码为空" : "VPN地址格式错误", "");
            }
            listener = authResultListener;
        }
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onAuthSuccess(message);
        } else {
            listener.onAuthFailed(message);
        }
    }

    private static boolean isGatewayAddress(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && !TextUtils.isEmpty(uri.getHost());
    }

    public Auth getSFAuth() {
        return AUTH;
    }

    private static final Auth AUTH = new Auth();

    /** The login's captcha step; this gateway asks for no captcha, so there is none to fetch. */
    public static class Auth {
        public void regetRandCode(SFRegetRandCodeListener listener) {
            listener.onRegetRandCode(false, null, 0);
        }
    }

    @Override
    public synchronized String toString() {
        return "SFUemSDK{mode=" + mode + ", authStatus=" + authStatus + ", server=" + serverUrl
                + ", user=" + userName + ", spa=" + !TextUtils.isEmpty(spaSecret) + "}";
    }
}
