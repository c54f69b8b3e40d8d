/*
 * Fronts an inner SFSecuritySDK as a process-wide singleton. It caches the app's settings, picks
 * the server type (SDP or VPN), rebuilds the inner SDK whenever that type changes, and relays the
 * inner SDK's callbacks to the app on the main thread. Each start*Auth method validates the URL
 * and records the pending request in fields, then takes one of three routes: server selection,
 * whose callback rebuilds the SDK and goes on to line selection or auth; line selection, whose
 * success callback starts the pending auth; or the pending auth at once. Auth success is held back
 * until the online step succeeds. Selection, auth and online failures all go through
 * dispatchAuthFailed, which also wipes the stored selection state so the next attempt selects
 * again.
 */
package com.garsadex.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.java.com.sangfor.sdk.utils.SPUtil;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.sdk.Internal.SessionSecretStore;
import com.garsadex.sdk.base.ISFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFGetPswStrategyListener;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFOnlineMessage;
import com.garsadex.sdk.base.SFOnlineResultListener;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSdkInitCheckListener;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFTunnelControlListener;
import com.garsadex.sdk.base.SFTunnelExitListener;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.interval.TunnelStatusListener;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFLaunchInfo;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.sdk.randcode.RandCodeHandler;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.utils.SFLogN;

import java.io.IOException;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * SDK 内部实现类
 */
public class SecuritySDKWrapper implements ISFSecuritySDKWrapper {

    /**
     * Log tag shared by every SFLogN and Log call in this class.
     */
    private static final String TAG = "SFMobileSecuritySDK";

    /**
     * Message text reported whenever a start*Auth method rejects the access address after
     * normalizing and validating it.
     */
    private static final String ACCESS_ADDRESS_FORMAT_ERROR = "接入地址格式有误";
    /**
     * Message text reported when startSessionAuth decrypts the caller's session to an empty value.
     */
    private static final String SESSION_ERROR_MESSAGE = "session错误！";

    /**
     * Holder idiom: INSTANCE is created once, when the JVM first initializes this nested class,
     * which happens on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static final SecuritySDKWrapper INSTANCE = new SecuritySDKWrapper();
    }

    public static SecuritySDKWrapper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set by initSDK, preferring the application context, and passed to every inner SDK that
     * reinitSdkForType builds.
     */
    private Context context = null;

    // sdk 内部实现
    private SFSecuritySDK sdk = null;

    // sdk 是否初始化
    private boolean initialized = false;

    // sdk 当前 type
    private SFSDKType serverType = SFSDKType.SDK_TYPE_UNKNOWN;

    // 注入的 type
    private SFSDKType inputSdkType = SFSDKType.SDK_TYPE_UNKNOWN;
    /**
     * Mode, flags and extras captured by initSDK and reused each time reinitSdkForType builds a
     * new inner SDK. The flags already include the process bit that initSDK ORs in, so the value 1
     * here is replaced before any inner SDK is built.
     */
    private SFSDKMode sdkMode = null;
    private int sdkFlags = 1;
    private Map<SFSDKExtras, String> sdkExtras = null;

    /**
     * Normalized URL of the latest auth request. shouldSelectServer compares it with the stored
     * last URL, and onOnlineSuccess persists it.
     */
    private String inputUrl = null;
    /**
     * Address chosen by line selection and used by startPendingAuth for primary auth. It is
     * cleared on failure and on a server-type change, so the next request runs line selection
     * again.
     */
    private String lineUrl = null;
    /**
     * Server path for path-based auth; startPendingAuth uses it only when authTypeMode is false.
     */
    private String authPath = null;
    private SFAuthMode authMode = SFAuthMode.Unknown;
    private SFAuthType authType = SFAuthType.AUTH_TYPE_UNKNOWN;
    /**
     * Parameters of the pending auth request. For session auth it holds the decrypted session
     * under the svpn_session key.
     */
    private Map<String, String> authParams = null;
    /**
     * Options the app set, kept even before init so reinitSdkForType can replay all of them onto
     * each rebuilt inner SDK.
     */
    private Map<SFSDKOptions, String> sdkOptions = new HashMap<SFSDKOptions, String>();
    /**
     * App and signature whitelists kept for replay on rebuild; null means the app never set them.
     */
    private String[] whiteAppList = null;
    private String[] whiteSignatureList = null;
    /**
     * Network whitelist string kept for replay on rebuild; it is replayed only when non-empty.
     */
    private String networkWhitelist = null;
    /**
     * True when the pending auth is identified by authType and false when it is identified by
     * authPath; startPendingAuth branches on this flag.
     */
    private boolean authTypeMode;
    /**
     * App's auth callback. Progress, success and failure all reach it through the main-thread
     * dispatch below, unless RandCodeHandler consumes the event first.
     */
    private SFAuthResultListener authResultCallback = null;
    private SFLaunchEntry.SFAppLaunchListener appLaunchListener = null;
    /**
     * A set, so registering an equal listener twice keeps a single entry, and that listener is
     * called once per logout.
     */
    private Set<SFLogoutListener> logoutListeners = new HashSet<>();
    private SFTunnelStatusListener tunnelStatusListener = null;
    /**
     * The currently running server selector, if any. cancelServerSelector cancels it, destroys it
     * and clears the field before a new one is created.
     */
    private SFServerSelector serverSelector = null;
    /**
     * Message from the inner onAuthSuccess. It is held until onOnlineSuccess copies its server
     * info into the message that the app receives.
     */
    private SFBaseMessage authSuccessMessage = null;
    /**
     * Created in initSDK. It gets first look at auth progress and failures and can consume them
     * before the app sees them.
     */
    private RandCodeHandler randCodeHandler = null;

    /**
     * Bound to the main looper; callbacks that arrive on other threads are posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SecuritySDKWrapper() {
    }

    /**
     * Continues the pending auth after line selection succeeds, or reports the failure as an auth
     * failure.
     */
    private final SFLineResultListener lineResultListener = new SFLineResultListener() {
        @Override
        public void onSelectLineSuccess(String url) {
            SFLogN.info(TAG, "onSelectLineSuccess, lineUrl: " + url);

            // Written under the instance lock because shouldSelectLine and startPendingAuth read
            // lineUrl while holding that same lock.
            synchronized (SecuritySDKWrapper.this) {
                lineUrl = url;
            }

            // startPendingAuth reads the lineUrl just stored, so primary auth is sent to the
            // selected line.
            startPendingAuth();
        }

        @Override
        public void onSelectLineFailed(SFBaseMessage msg) {
            SFLogN.warn2(TAG, "onSelectLineFailed", "message: " + msg);

            // A line failure is reported like an auth failure, which also resets the stored server
            // type, last URL and line.
            dispatchAuthFailed(msg);
        }
    };

    /**
     * Fans the inner SDK's single logout callback out to every registered app listener.
     */
    private final SFLogoutListener logoutListener = new SFLogoutListener() {

        @Override
        public void onLogout(SFLogoutType logoutType, SFBaseMessage info) {
            SFLogN.info(TAG, "onLogout:" + logoutType);

            final SFLogoutListener[] listeners;
            final int listenerCount;
            // The set is copied into an array under the lock and the listeners are called after
            // the lock is released. A listener can therefore register or unregister during its
            // callback without altering the array being walked, and no app code runs while the
            // lock is held.
            synchronized (SecuritySDKWrapper.this) {

                if (logoutListeners.isEmpty()) {
                    SFLogN.warn2(TAG, "not callback onLogout", "mLogoutListeners is empty");
                    return;
                }

                listenerCount = logoutListeners.size();
                listeners = new SFLogoutListener[listenerCount];
                logoutListeners.toArray(listeners);
            }

            for (int i = 0; i < listenerCount; ++i) {

                final SFLogoutListener listener = listeners[i];

                SFLogN.info(TAG, "callback onLogout, listener: " + listener);

                // Called inline when already on the main thread and posted otherwise, so the app
                // receives onLogout on the main thread in both cases.
                if (isMainThread()) {
                    listener.onLogout(logoutType, info);
                } else {
                    final SFLogoutType type = logoutType;
                    final SFBaseMessage msg = info;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onLogout(type, msg);
                        }
                    });
                }
            }
        }
    };

    /**
     * Adapts the inner SDK's auth callbacks. Progress goes to the app, success is held for the
     * online step, and failure goes through dispatchAuthFailed.
     */
    private final SFAuthResultListener authResultListener = new SFAuthResultListener() {

        @Override
        public void onAuthProgress(SFAuthType type, SFBaseMessage msg) {
            SFLogN.info(TAG, "onAuthProgress:" + type);

            // RandCodeHandler may handle the progress step itself; when handleAuthProgress returns
            // true, the app is not told about it.
            if (null != randCodeHandler) {
                if (randCodeHandler.handleAuthProgress(type, msg)) {
                    SFLogN.info(TAG, "onAuthProgress rand is consumer");
                    return;
                }
            }

            // Same main-thread rule as for logout: the call is made inline on the main looper's
            // thread and posted from any other thread.
            if (null != authResultCallback) {
                if (isMainThread()) {
                    authResultCallback.onAuthProgress(type, msg);
                } else {
                    final SFAuthType t = type;
                    final SFBaseMessage m = msg;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            authResultCallback.onAuthProgress(t, m);
                        }
                    });
                }
            } else {
                SFLogN.fatal(TAG, "not callback onAuthProgress",
                        "mAuthResultListener is null",
                        "app will not receive auth result callback",
                        "check setAuthResultListener has been called and param is not null");
            }
        }

        // Nothing is sent to the app here. The message is kept, and the app hears of success only
        // once onOnlineSuccess fires.
        @Override
        public void onAuthSuccess(SFBaseMessage info) {
            SFLogN.info(TAG, "onAuthSuccess:" + info.toString());
            authSuccessMessage = info;
        }

        @Override
        public void onAuthFailed(SFBaseMessage info) {
            SFLogN.info(TAG, "onAuthFailed:" + info.toString());

            dispatchAuthFailed(info);
        }
    };

    /**
     * Final step of a successful login. It persists the input URL and reports success to the app;
     * an online failure is reported as an auth failure.
     */
    private final SFOnlineResultListener onlineResultListener = new SFOnlineResultListener() {

        @Override
        public void onOnlineSuccess(SFBaseMessage info) {
            SFLogN.info(TAG, "onOnlineSuccess");

            // The URL is saved only after the session is online, so shouldSelectServer skips
            // selection when the same URL is used again after a success.
            if (!TextUtils.isEmpty(inputUrl)) {
                saveLastInputUrl(inputUrl);
            }

            if (null != authResultCallback) {
                // Moves the server info from the held auth-success message into this one. The held
                // message is then cleared so that a later online success cannot reuse stale info.
                if (null != authSuccessMessage) {
                    info.mServerInfo = authSuccessMessage.mServerInfo;

                    authSuccessMessage = null;
                }

                // RandCodeHandler is told about success before the app callback runs or is posted.
                if (null != randCodeHandler) {
                    randCodeHandler.onAuthSuccess();
                }

                if (isMainThread()) {
                    authResultCallback.onAuthSuccess(info);
                } else {
                    final SFBaseMessage msg = info;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            authResultCallback.onAuthSuccess(msg);
                        }
                    });
                }
            } else {
                SFLogN.fatal(TAG, "not callback onAuthSuccess",
                        "mAuthResultListener is null",
                        "app will not receive auth success callback",
                        "check setAuthResultListener has been called and param is not null");
            }
        }

        @Override
        public void onOnlineFailed(SFOnlineMessage info) {
            SFLogN.info(TAG, "onOnlineFailed:" + info.toString());

            dispatchAuthFailed(info);
        }
    };

    /**
     * Forwards app-launch events to the listener the app set; with no listener, the event is
     * logged and dropped.
     */
    private final SFLaunchEntry.SFAppLaunchListener appLaunchCallback = new SFLaunchEntry.SFAppLaunchListener() {

        @Override
        public void onAppLaunched(SFLaunchInfo info) {
            if (null != appLaunchListener) {
                appLaunchListener.onAppLaunched(info);
            } else {
                SFLogN.warn2(TAG, "onAppLaunched do nothing", "mAppLaunchListener is null");
            }
        }
    };

    /**
     * Forwards tunnel state changes to the app's tunnel listener, or logs them when no listener is
     * set.
     */
    private final TunnelStatusListener tunnelStatusCallback = new TunnelStatusListener() {

        @Override
        public void onTunnelStatusChanged(SFTunnelStatus tunnelState) {
            SFLogN.info(TAG, "onTunnelStatusChanged: " + tunnelState);

            if (null != tunnelStatusListener) {
                tunnelStatusListener.onTunnelStatusChanged(tunnelState);
            } else {
                SFLogN.warn2(TAG, "onTunnelStatusChanged do nothing", "mTunnelStatusListener is null");
            }
        }
    };

    /**
     * The inner exit event is reported to the app's tunnel listener as onTunnelStoped.
     */
    private final SFTunnelExitListener tunnelExitListener = new SFTunnelExitListener() {

        @Override
        public void onTunnelExit() {
            SFLogN.info(TAG, "onTunnelExit");

            if (null != tunnelStatusListener) {
                tunnelStatusListener.onTunnelStoped();
            } else {
                SFLogN.warn2(TAG, "onTunnelExit do nothing", "mTunnelStatusListener is null");
            }
        }
    };

    /**
     * Only start completion reaches the app as onTunnelStarted; stop completion is only logged.
     */
    private final SFTunnelControlListener tunnelControlListener = new SFTunnelControlListener() {

        @Override
        public void onTunnelStartFinish(SFBaseMessage info) {

            SFLogN.info(TAG, "onTunnelStartFinish, msg: " + info.mErrStr + ", errCode: " + info.mErrCode);

            if (null != tunnelStatusListener) {
                tunnelStatusListener.onTunnelStarted(info);
            } else {
                SFLogN.warn2(TAG, "onTunnelStartFinish do nothing", "mTunnelStatusListener is null");
            }
        }

        @Override
        public void onTunnelStopFinish(SFBaseMessage info) {
            SFLogN.info(TAG, "onTunnelStopFinish: " + info);
        }
    };

    /**
     * Lets the online stage ask for a rebuild under a different server type. It returns true only
     * when the rebuild took place.
     */
    private final SFSdkInitCheckListener sdkInitCheckListener = new SFSdkInitCheckListener() {

        @Override
        public boolean checkToReInitSDKAndOnline(SFSDKType sdkType) {

            // An UNKNOWN type cannot select an SDK to build, so the request is refused.
            if (sdkType == SFSDKType.SDK_TYPE_UNKNOWN) {
                SFLogN.info(TAG, "checkToReInitSDKAndOnline call, sdkType is unknown, can not re init.");
                return false;
            }

            // Example: while on SDP, a request for SDP returns false and a request for VPN leads
            // to a rebuild.
            if (sdkType == serverType) {
                SFLogN.info(TAG, "checkToReInitSDKAndOnline call, sdkType is same with current sdk type, can not re init, sdkType:" + sdkType);
                return false;
            }

            // The type is switched before the rebuild, and lineUrl is cleared so the next auth
            // runs line selection against the rebuilt SDK.
            SFSDKType preSdkType = serverType;
            serverType = sdkType;
            synchronized (SecuritySDKWrapper.this) {
                lineUrl = null;
            }
            SFLogN.info(TAG, "checkToReInitSDKAndOnline call, will re init sdk and change online state.");
            reinitSdkForType(preSdkType, serverType);

            return true;
        }
    };

    /**
     * Returns false before init instead of touching the inner SDK.
     */
    @Override
    public boolean allowResetPassword() {
        if (sdk == null) {
            SFLogN.warn2(TAG, "allowResetPassword called failed", "internal sdk is not initialized");
            return false;
        }

        return sdk.allowResetPassword();
    }

    /**
     * A null listener is accepted and clears the listener; later tunnel events are then only
     * logged.
     */
    @Override
    public synchronized void setTunnelStatusListener(SFTunnelStatusListener listener) {
        SFLogN.info(TAG, "setTunnelStatusListener called");

        if (null == listener) {
            SFLogN.warn2(TAG, "setTunnelStatusListener is null", "");
        }

        this.tunnelStatusListener = listener;
    }

    /**
     * Stops every stage that may be running: server selection, then line selection, then the inner
     * SDK's own work.
     */
    @Override
    public synchronized void cancelAuth() {
        SFLogN.info(TAG, "cancelAuth called");

        cancelServerSelector();

        if (sdk != null) {
            sdk.getLineEntry().cancel();
            sdk.cancel();
        }
    }

    /**
     * The value is stored even before init so reinitSdkForType can replay it, and it is also
     * pushed to the live SDK if one exists.
     */
    @Override
    public synchronized void setSDKOptions(SFSDKOptions option, String value) {
        sdkOptions.put(option, value);
        if (sdk != null) {
            sdk.setOption(option, value);
        }
    }

    /**
     * Returns the cached value, which is null for an option that was never set.
     */
    @Override
    public synchronized String getSDKOptions(SFSDKOptions option) {
        return sdkOptions.get(option);
    }

    /**
     * A null context is rejected with IllegalArgumentException before the cleaner runs.
     */
    @Override
    public synchronized void clearApplicationData(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        new com.garsadex.sdk.environment.appdata.AppDataCleaner(context).clearApplicationData();
    }

    /**
     * Only asks the inner SDK to log out; the app is told through logoutListener when the inner
     * SDK calls it back.
     */
    @Override
    public synchronized void logout() {
        SFLogN.info(TAG, "logout called");
        if (sdk != null) {
            sdk.logout();
        }
    }

    /**
     * A null listener is ignored with a warning rather than being added to the set.
     */
    @Override
    public synchronized void registerLogoutListener(SFLogoutListener l) {
        if (null == l) {
            SFLogN.warn2(TAG, "listener is null", "");
            return;
        }

        SFLogN.info(TAG, "registerLogoutListener called, litener " + l);

        logoutListeners.add(l);
    }

    /**
     * Removes every registered listener; later logouts only log that the set is empty.
     */
    @Override
    public synchronized void clearLogoutListeners() {
        SFLogN.info(TAG, "clearLogoutListeners called");

        logoutListeners.clear();
    }

    /**
     * Removal uses equals, matching how the set stored the listener.
     */
    @Override
    public synchronized void unregisterLogoutListener(SFLogoutListener l) {
        if (null == l) {
            SFLogN.warn2(TAG, "listener is null", "");
            return;
        }

        SFLogN.info(TAG, "unregisterLogoutListener called, litener " + l);

        logoutListeners.remove(l);
    }

    /**
     * A null listener is accepted; later launch events are then logged and dropped.
     */
    @Override
    public synchronized void setAppLaunchListener(SFLaunchEntry.SFAppLaunchListener l) {
        SFLogN.info(TAG, "setAppLaunchListener called");

        if (null == l) {
            SFLogN.warn2(TAG, "setAppLaunchListener is null", "");
        }

        this.appLaunchListener = l;
    }

    /**
     * Before init the string is only stored and true is returned. After init, the live SDK's
     * answer is returned. The stored value is replayed on rebuild when non-empty.
     */
    @Override
    public synchronized boolean setNetworkWhitelist(String urlsString) {
        SFLogN.info(TAG, "setNetworkWhitelist called");

        networkWhitelist = urlsString;
        if (sdk != null) {
            return sdk.setNetworkWhitelist(urlsString);
        }
        return true;
    }

    /**
     * The listener is also handed to RandCodeHandler when that exists. Before initSDK only the
     * field is set, and initSDK passes the field on.
     */
    @Override
    public synchronized void setAuthResultListener(SFAuthResultListener l) {
        if (null == l) {
            SFLogN.info(TAG, "setAuthResultListener null");
        } else {
            SFLogN.info(TAG, "setAuthResultListener ok");
        }

        if (randCodeHandler != null) {
            randCodeHandler.setAuthResultListener(l);
        }

        authResultCallback = l;
    }

    /**
     * Session auth with an encrypted session string of the kind getSession returns. It follows the
     * same selection routes as the other start methods.
     */
    @Override
    public void startSessionAuth(String url, String session) {

        if (sdk == null) {
            SFLogN.warn2(TAG, "startSessionAuth called failed", "internal sdk is not initialized");
            return;
        }

        url = normalizeUrl(url);
        url = removeWhitespace(url);
        url = IDN.toASCII(url);
        SFLogN.info(TAG, "startSessionAuth call, url:" + url);
        if (!isValidUrl(url)) {
            SFLogN.error2(TAG, "startSessionAuth failed",
                    "invalid url");

            SFBaseMessage info = new SFBaseMessage(SFErrorCode.SF_ERROR_ADDRESS_FORMAT.value(),
                    ACCESS_ADDRESS_FORMAT_ERROR, "");
            dispatchAuthFailed(info);
            return;
        }

        // Decrypted with the key from getSessionSecret, the same key getSession uses to encrypt,
        // so a value from getSession round-trips here.
        final String key = getSessionSecret();
        com.garsadex.sdk.device.crypto.SessionCipher sessionDecrypt = new com.garsadex.sdk.device.crypto.SessionCipher(key);
        String realSession = sessionDecrypt.decrypt(session);

        // An empty decryption result fails the request with SF_ERROR_SESSION_INVALID before any
        // state is changed.
        if (TextUtils.isEmpty(realSession)) {
            SFLogN.error2(TAG, "startSessionAuth failed",
                    "session is empty.");
            dispatchAuthFailed(
                    new SFBaseMessage(SFErrorCode.SF_ERROR_SESSION_INVALID.value(), SESSION_ERROR_MESSAGE, ""));
            return;
        }

        SFLogN.info(TAG, "startSessionAuth called");
        // Only svpn_session is stored; startPendingAuth reads it back for the inner session auth.
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_session", realSession);
        // The pending-request fields are written before routing, because each route eventually
        // ends in startPendingAuth, which reads them.
        inputUrl = url;
        authType = SFAuthType.AUTH_TYPE_SESSION;
        authMode = SFAuthMode.LoginAuth;
        // startPendingAuth checks for AUTH_TYPE_SESSION before it looks at this flag, so the flag
        // does not choose the branch for session auth.
        authTypeMode = true;
        authParams = params;
        // Selection callbacks chain on to line selection or startPendingAuth, so each route ends
        // in the same pending auth.
        if (shouldSelectServer()) { // 是否选服
            SFLogN.info(TAG, "startSelectServer now");
            startSelectServer(url);
        } else if (shouldSelectLine(url)) { // 是否选核对线路
            SFLogN.info(TAG, "startSelectLine now");
            startSelectLine2(url);
        } else { // 直接调顶层下一步
            startPendingAuth();
        }
    }

    /**
     * Null data becomes an empty string and is sent under kAuthKeyUserContentData as a path-based
     * login.
     */
    @Override
    public void startPrimaryAuth(String url, String path, String data) {
        if (data == null) {
            data = "";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("kAuthKeyUserContentData", data);
        startPrimaryAuthByPath(url, path, params, SFAuthMode.LoginAuth);
    }

    /**
     * User name and password are sent as a typed PASSWORD auth in LoginAuth mode.
     */
    @Override
    public void startPasswordAuth(String url, String user, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_name", user);
        params.put("svpn_password", password);
        startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_PASSWORD, params, SFAuthMode.LoginAuth);
    }

    /**
     * The certificate path and password are passed through unchanged as a typed CERTIFICATE auth.
     */
    @Override
    public void startCertAuth(String url, String certPath, String certPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_cert_path", certPath);
        params.put("svpn_cert_password", certPassword);
        startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_CERTIFICATE, params, SFAuthMode.LoginAuth);
    }

    /**
     * Starts the forget-password pre step in ForgetPwdAuth mode with an empty parameter map.
     */
    @Override
    public void startPrimaryForgetPwdAuth(String url) {
        Map<String, String> params = new HashMap<String, String>();
        startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_FORGET_PWD_PRE, params, SFAuthMode.ForgetPwdAuth);
    }

    /**
     * Starts the SMS pre step with the phone number under sms_phone, in PrimarySmsAuth mode.
     */
    @Override
    public void startPrimarySmsAuth(String url, String phoneNumber) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sms_phone", phoneNumber);
        startPrimaryAuthByType(url, SFAuthType.AUTH_TYPE_PRIMARY_SMS_PRE, params, SFAuthMode.PrimarySmsAuth);
    }

    /**
     * Path-based login with a fixed server path; the caller's params are passed through unchanged.
     */
    @Override
    public void startThirdAuth(String url, Map<String, String> params) {
        startPrimaryAuthByPath(url, "/por/login_dingtalk.csp", params, SFAuthMode.LoginAuth);
    }

    /**
     * Goes straight to the auth entry with no URL handling or selection, since it continues an
     * auth that is already running.
     */
    @Override
    public synchronized void doSecondaryAuth(SFAuthType authType, Map<String, String> params) {

        SFLogN.info(TAG, "doSecondaryAuth called, authType: " + authType);

        if (sdk == null) {
            SFLogN.warn2(TAG, "doSecondaryAuth called failed", "internal sdk is not initialized");
            return;
        }

        sdk.getAuthEntry().doSecondaryAuth(authType, params);
    }

    /**
     * The rand-code refresh goes through the auth entry; the call is a no-op before init.
     */
    @Override
    public void regetRandCode(SFRegetRandCodeListener l) {

        if (sdk == null) {
            SFLogN.warn2(TAG, "regetRandCode called failed", "internal sdk is not initialized");
            return;
        }

        sdk.getAuthEntry().reGetRandCode(l);
    }

    /**
     * The SMS code refresh goes through the auth entry; the call is a no-op before init.
     */
    @Override
    public void regetSmsCode(SFRegetSmsListener l) {

        if (sdk == null) {
            SFLogN.warn2(TAG, "regetSmsCode called failed", "internal sdk is not initialized");
            return;
        }

        sdk.getAuthEntry().reGetSmsCode(l);
    }

    /**
     * The call is a no-op before init; the result comes through the listener.
     */
    @Override
    public void resetPassword(String userName, String userPassword, SFResetPasswordListener l) {

        if (sdk == null) {
            SFLogN.warn2(TAG, "resetPassword called failed", "internal sdk is not initialized");
            return;
        }

        sdk.resetPassword(userName, userPassword, l);
    }

    /**
     * Returns early, without calling the listener, when either the SDK or the listener is null.
     */
    @Override
    public void getPswStrategy(SFGetPswStrategyListener l) {

        if (sdk == null) {
            SFLogN.warn2(TAG, "getPswStrategy called failed", "internal sdk is not initialized");
            return;
        }

        if (l == null) {
            SFLogN.warn2(TAG, "getPswStrategy called failed", "SFGetPswStrategyListener is null");
            return;
        }

        sdk.getPswStrategy(l);
    }

    /**
     * Both lists are stored for replay on rebuild and are applied at once when an inner SDK
     * exists.
     */
    @Override
    public synchronized void setWhiteAppList(String[] appList, String[] signatureList) {

        SFLogN.info(TAG, "setWhiteAppList called");

        whiteAppList = appList;
        whiteSignatureList = signatureList;
        if (sdk != null) {
            sdk.setWhiteAppList(appList, signatureList);
        }
    }

    /**
     * Returns the stored array itself, not a copy; null if the list was never set.
     */
    @Override
    public synchronized String[] getWhiteAppList() {

        SFLogN.info(TAG, "getWhiteAppList called");
        return whiteAppList;
    }

    @Override
    public synchronized String[] getWhiteSignatureList() {

        SFLogN.info(TAG, "getWhiteSignatureList called");
        return whiteSignatureList;
    }

    /**
     * Combines the auth state with the online state so that the app never sees AuthOk for a
     * session that is not online.
     */
    @Override
    public synchronized SFAuthStatus getAuthStatus() {

        SFLogN.info(TAG, "getAuthStatus called");

        if (sdk == null) {
            SFLogN.warn2(TAG, "getAuthStatus called failed", "internal sdk is not initialized");
            return SFAuthStatus.AuthStatusNone;
        } else {
            SFAuthStatus status = sdk.getAuthEntry().getAuthStatus();
            // AuthOk is kept only while the online state is ONLINE, otherwise None is reported;
            // all other statuses pass through unchanged.
            if (status == SFAuthStatus.AuthStatusAuthOk) {

                SFOnlineState query = sdk.getOnlineEntry().queryState();
                if (query == SFOnlineState.ONLINE_STATE_ONLINE) {
                    status = SFAuthStatus.AuthStatusAuthOk;
                } else {
                    status = SFAuthStatus.AuthStatusNone;
                }
            }
            return status;
        }
    }

    /**
     * Encrypts the inner session with the key from getSessionSecret so that startSessionAuth can
     * decrypt it. Returns an empty string before init or when there is no session.
     */
    @Override
    public String getSession() {
        if (sdk == null) {
            SFLogN.warn2(TAG, "getSession called failed", "internal sdk is not initialized");
            return "";
        } else {
            String serverSession = sdk.getSession();
            if (!TextUtils.isEmpty(serverSession)) {
                SFLogN.warn(TAG, "getSession is ok");
                final String key = getSessionSecret();
                com.garsadex.sdk.device.crypto.SessionCipher sessionEncrypt = new com.garsadex.sdk.device.crypto.SessionCipher(key);
                return sessionEncrypt.encrypt(serverSession);
            } else {
                SFLogN.warn(TAG, "getSession empty");
                return "";
            }
        }
    }

    /**
     * Builds the cipher key from the secret held by SessionSecretStore; both getSession and
     * startSessionAuth depend on it.
     */
    private String getSessionSecret() {
        String key = "";
        String sessionSecret = SessionSecretStore.getInstance().getSessionSecret();
        SFLogN.info(TAG, "sessionSecret isEmpty: " + TextUtils.isEmpty(sessionSecret));
        try {
            // The raw secret is converted, then encoded. On IOException the error is logged and
            // the key keeps its initial value.
            key = com.garsadex.sdk.sso.key.SecretKeyEncoder.encode(com.garsadex.sdk.sso.secret.SecretConverter.convert(sessionSecret));
        } catch (IOException e) {
            SFLogN.error2(TAG, "getSessionSecretKey failed", "", e);
        }
        return key;
    }

    /**
     * Returns false before init; otherwise returns the inner SDK's answer.
     */
    @Override
    public synchronized boolean startAutoTicket() {

        SFLogN.info(TAG, "startAutoTicket called");

        if (sdk == null) {
            SFLogN.warn2(TAG, "startAutoTicket called failed", "internal sdk is not initialized");
            return false;
        }
        return sdk.startAutoTicket();
    }

    @Override
    public String packLog(String logI) {
        return SFSecuritySDK.packLog(logI);
    }

    @Override
    public String getSDKLogDir() {

        return SFSecuritySDK.getSDKLogDir();
    }

    /**
     * Config goes to the sandbox entry; returns false before init.
     */
    @Override
    public boolean updateConfig(String config) {

        SFLogN.info(TAG, "updateConfig called");

        if (sdk == null) {
            SFLogN.warn2(TAG, "updateConfig called failed", "internal sdk is not initialized");
            return false;
        }

        return sdk.getSandboxEntry().updateConfig(config);
    }

    /**
     * Policy goes to the sandbox entry; returns false before init.
     */
    @Override
    public boolean updatePolicy(String policy) {

        SFLogN.info(TAG, "updatePolicy called");

        if (sdk == null) {
            SFLogN.warn2(TAG, "updatePolicy called failed", "internal sdk is not initialized");
            return false;
        }

        return sdk.getSandboxEntry().updatePolicy(policy);
    }

    /**
     * One-time setup. It loads the inner library, sets up RandCodeHandler, decides the server type
     * and builds the first inner SDK.
     */
    @Override
    public synchronized void initSDK(Context context, SFSDKMode mode, int flags, Map<SFSDKExtras, String> extras) {

        Log.i(TAG, "initSDK called");

        // A second call returns at once, keeping the first call's context, mode, flags and extras.
        if (initialized) {
            SFLogN.warn2(TAG, "initialization SDK ignored", "You have initialized this object and cannot be initialized twice");
            return;
        }

        // The application context is preferred; the context passed in is kept only when it has
        // none.
        if (context.getApplicationContext() == null) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }

        // Bit 0x400 is ORed into the caller's flags in the main process and 0x1000 in any other
        // process, before the flags are stored and used.
        if (com.garsadex.sdk.utils.MainProcessChecker.isMainProcess(this.context)) {
            SFLogN.info(TAG, "is main process");
            flags |= 0x400;
        } else {
            flags |= 0x1000;
        }

        // Stored so that each later rebuild initializes the inner SDK with the same values.
        sdkMode = mode;
        sdkFlags = flags;
        sdkExtras = extras;

        // 	加载内部 sdk
        SFSecuritySDK.loadSDK(context, mode, flags, extras);
        // RandCodeHandler is created after loadSDK and given any auth listener set before init,
        // since setAuthResultListener could not reach it earlier.
        randCodeHandler = RandCodeHandler.getInstance();
        randCodeHandler.init(context);
        randCodeHandler.setAuthResultListener(authResultCallback);

        // 解析 type
        serverType = inputSdkType = resolveInputServerType(flags);

        // Example: with no type bits and no stored type, SDP is used; with no bits and a stored
        // VPN type, VPN is used. An explicit type from the flags is stored as the last type for
        // later runs.
        SFSDKType preSdkType = SFServerSelector.getLastServerType();
        if (inputSdkType == SFSDKType.SDK_TYPE_UNKNOWN) {
            serverType = preSdkType == SFSDKType.SDK_TYPE_UNKNOWN ? SFSDKType.SDK_TYPE_SDP : preSdkType;
        } else {
            SFServerSelector.setLastServerType(inputSdkType);
        }

        // Builds the first inner SDK. sdk is still null here, so reinitSdkForType skips its
        // same-type check and teardown.
        if (serverType != SFSDKType.SDK_TYPE_UNKNOWN) {
            reinitSdkForType(preSdkType, serverType);
        }

        SFLogN.info(TAG, "initSDK suc, sdkVersion: " + getSdkVersion());

        // Set last, so if an exception is thrown above, initialized stays false and a later
        // initSDK call is not ignored.
        initialized = true;
    }

    @Override
    public String getSdkVersion() {
        return SFSecuritySDK.getSdkVersion();
    }

    @Override
    public boolean isRunOnEmulator() {
        return com.garsadex.sdk.environment.emulator.EmulatorDetector.getInstance().isEmulator();
    }

    @Override
    public boolean isDeviceRooted() {
        return com.garsadex.sdk.environment.root.RootDetector.isRooted();
    }

    /**
     * True only when the current server type is SDP.
     */
    @Override
    public boolean isSDPServer() {
        return null != serverType && serverType == SFSDKType.SDK_TYPE_SDP;
    }

    /**
     * A null context is rejected with IllegalArgumentException; otherwise the answer comes from
     * KeyguardManager.
     */
    @Override
    public boolean isKeyguardSecure(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * A null context is rejected; CryptoFilesManager decides whether migration is needed.
     */
    @Override
    public synchronized boolean isNeedMigrateData(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        return CryptoFilesManager.getInstance().isNeedConversionDataOnAndroid11(context);
    }

    /**
     * A null context is rejected with IllegalArgumentException before any migration step runs.
     */
    @Override
    public synchronized void doMigrateSandBoxData(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        // When waitingMigratingIfNeed(false) returns false, the process ends through
        // System.exit(0), and the conversion below never runs.
        if (!CryptoFilesManager.getInstance().waitingMigratingIfNeed(false)) {
            SFLogN.info(TAG, "migrating android 11 data error!");
            System.exit(0);
        }
        CryptoFilesManager.getInstance().doConVersionDataAndMigrate(context);
    }

    @Override
    public void enableDebugLog(boolean enabled) {
        SFSecuritySDK.enableDebugLog(enabled);
    }

    /**
     * Decides whether a request must first run server selection to learn the server type.
     */
    private boolean shouldSelectServer() {

        synchronized (this) {
            // When the app forced a type through the flags, selection is never run.
            if (inputSdkType != SFSDKType.SDK_TYPE_UNKNOWN) {
                SFLogN.info(TAG, "should not SelectServer, mInputSdkType is " + inputSdkType);
                return false;
            }

            // getLastInputUrl returns null for a non-String stored value; TextUtils.equals treats
            // two nulls as equal.
            String lastServerInputUrl = getLastInputUrl();

            // 现场是 SDK_TYPE_UNKNOWN 时，不论 url 是否相同，都需要调度
            // 否则，判断当前输入 url 和上一个入库的 url 是否相同，不同才调度
            if (serverType != SFSDKType.SDK_TYPE_UNKNOWN && TextUtils.equals(inputUrl, lastServerInputUrl)) {

                SFLogN.info(TAG, "should not SelectServer, lastInputUrl equal currentInputUrl");

                return false;
            }

            SFLogN.info(TAG, "shouldSelectServer called");
        }

        return true;
    }

    /**
     * Line selection is skipped only when lineUrl is non-empty and exactly equals the request URL.
     * Example: after a successful line selection, a repeat request to the same normalized URL goes
     * straight to auth.
     */
    private boolean shouldSelectLine(String url) {

        synchronized (this) {

            // Because this test must pass for the direct route, lineUrl equals the request URL
            // whenever startPendingAuth runs without any selection.
            if (!TextUtils.isEmpty(lineUrl) && lineUrl.equals(url)) {
                return false;
            }

            SFLogN.info(TAG, "shouldSelectLine:" + url);

            return true;
        }
    }

    /**
     * Sends the stored pending request to the inner SDK; sdk must already be built by initSDK or a
     * rebuild.
     */
    private void startPendingAuth() {

        synchronized (this) {

            // Session auth uses inputUrl and the inner SDK's own startSessionAuth rather than the
            // auth entry, so lineUrl is not used for it.
            if (authType == SFAuthType.AUTH_TYPE_SESSION) {

                sdk.startSessionAuth(inputUrl, authParams.get("svpn_session"));
                return;
            }

            // Typed auth passes authType and path auth passes authPath; both send the request to
            // lineUrl.
            if (authTypeMode) {
                sdk.getAuthEntry().startPrimaryAuth(lineUrl, authType, authParams, authMode);
            } else {

                sdk.getAuthEntry().startPrimaryAuth(lineUrl, authPath, authParams, authMode);
            }
        }
    }

    /**
     * Stored under SP_LAST_SERVER_INPUT_URL; shouldSelectServer compares later requests against
     * this value.
     */
    private void saveLastInputUrl(String url) {

        SPUtil.put("SP_LAST_SERVER_INPUT_URL", url);
    }

    private String getLastInputUrl() {
        Object o = SPUtil.get("SP_LAST_SERVER_INPUT_URL", "");
        // A stored value that is not a String yields null.
        return o instanceof String ? (String) o : null;
    }

    /**
     * Runs server selection for the URL. The callback stores the chosen type, rebuilds the inner
     * SDK and continues to line selection or auth.
     */
    private void startSelectServer(final String inputUrl) {
        synchronized (this) {

            // Any earlier selector is cancelled and destroyed first, so only one selector's result
            // can arrive.
            cancelServerSelector();

            serverSelector = SFServerSelector.create(inputUrl, new SFServerSelector.Callback() {

                @Override
                public void onResult(SFBaseMessage message, ServerInfo serverInfo) {
                    // The callback takes the instance lock because it changes serverType, lineUrl
                    // and sdk, which other entry points read under the same lock.
                    synchronized (SecuritySDKWrapper.this) {

                        // A null result or an UNKNOWN type ends the request as an auth failure
                        // with the selector's message.
                        if (null == serverInfo || serverInfo.type == SFSDKType.SDK_TYPE_UNKNOWN) {
                            SFLogN.error2(TAG, "start SelectServer failed", message.toString());
                            dispatchAuthFailed(message);
                            return;
                        }

                        SFSDKType preSdkType = serverType;
                        serverType = serverInfo.type;
                        // The type and URL are stored before the rebuild, so the next request with
                        // the same URL and a known type skips selection.
                        SFServerSelector.setLastServerType(serverType);
                        saveLastInputUrl(inputUrl);
                        if (preSdkType != serverType) {
                            // A type change invalidates the chosen line, because it was selected
                            // on the old inner SDK.
                            lineUrl = null;
                        }

                        SFLogN.info(TAG, "start SelectServer onResult called, mSdkType:" + serverType
                                + ",url:" + inputUrl + ",lastSdkType: " + SFServerSelector.getLastServerType());

                        // 依据调度结果重建内部 sdk
                        reinitSdkForType(preSdkType, serverType);

                        // Line selection uses the selector's inputUrl, not the URL this method was
                        // given.
                        if (!shouldSelectLine(serverInfo.inputUrl)) {
                            startPendingAuth();
                        } else {
                            // 初始化完成后返回核对线路
                            startSelectLine2(serverInfo.inputUrl);
                        }
                    }
                }
            });

            // The result is delivered to onResult above.
            serverSelector.execute(15);
        }
    }

    /**
     * Requires a built sdk; the result comes back through lineResultListener.
     */
    private synchronized void startSelectLine2(String url) {
        SFLogN.info(TAG, "startSelectLine called, inputUrl: " + url);

        sdk.getLineEntry().startSelectLine(url);
    }

    /**
     * Path-based counterpart of startPrimaryAuthByType. It normalizes the URL but does not strip
     * whitespace or apply IDN.
     */
    private void startPrimaryAuthByPath(String url, String path, Map<String, String> params, SFAuthMode authMode) {
        synchronized (this) {
            url = normalizeUrl(url);
            if (!isValidUrl(url)) {
                SFLogN.error2(TAG, "startPrimaryAuth failed",
                        "invalid url");
                // Reports the address-format failure with a literal code and returns before any
                // pending-request field changes.
                dispatchAuthFailed(new SFBaseMessage(2007L,
                        ACCESS_ADDRESS_FORMAT_ERROR, ""));
                return;
            }

            SFLogN.info(TAG, "startPrimaryAuth called, path:" + path);

            // Records the pending request that startPendingAuth reads, whether it runs now or
            // after a selection callback.
            inputUrl = url;
            authPath = path;
            authParams = params;
            this.authMode = authMode;
            authTypeMode = false;

            if (shouldSelectServer()) { // 是否选服
                SFLogN.info(TAG, "startSelectServer now");
                startSelectServer(url);
            } else if (shouldSelectLine(url)) { // 是否选核对线路
                SFLogN.info(TAG, "startSelectLine now");
                startSelectLine2(url);
            } else { // 直接调顶层下一步
                startPendingAuth();
            }
        }
    }

    /**
     * Typed auth entry point for password, certificate, SMS and forget-password requests.
     * Validation and routing are the same as for path auth.
     */
    private synchronized void startPrimaryAuthByType(String url, SFAuthType type, Map<String, String> params, SFAuthMode authMode) {
        url = normalizeUrl(url);
        if (!isValidUrl(url)) {
            SFLogN.error2(TAG, "startPrimaryAuth failed",
                    "invalid url");

            SFBaseMessage info = new SFBaseMessage(SFErrorCode.SF_ERROR_ADDRESS_FORMAT.value(),
                    ACCESS_ADDRESS_FORMAT_ERROR, "");
            dispatchAuthFailed(info);
            return;
        }

        SFLogN.info(TAG, "startPrimaryAuth called, authType:" + type);

        inputUrl = url;
        authType = type;
        authParams = params;
        this.authMode = authMode;
        authTypeMode = true;

        // Routing order: server selection first, then line selection, then auth directly.
        final boolean shouldSelectServer = shouldSelectServer();
        if (shouldSelectServer) { // 是否选服
            SFLogN.info(TAG, "startSelectServer now");
            startSelectServer(url);
        } else if (shouldSelectLine(url)) { // 是否选核对线路
            SFLogN.info(TAG, "startSelectLine now");
            startSelectLine2(url);
        } else { // 直接调顶层下一步
            startPendingAuth();
        }
    }

    /**
     * Static and independent of init; it only passes the config and listener to SFSecuritySDK.
     */
    public static void setSpaConfig(String config, SFSetSpaConfigListener l) {
        SFLogN.info(TAG, "setSpaConfig called");

        SFSecuritySDK.setSpaConfig(config, l);
    }

    /**
     * Replaces the inner SDK when the type changes and replays the cached settings onto the new
     * one. With an existing SDK and the same type, nothing happens.
     */
    private synchronized void reinitSdkForType(SFSDKType preSdkType, SFSDKType sdkType) {
        SFLogN.info(TAG, "init SecuritySDK lastType:" + preSdkType + ",currentType:" + sdkType);

        // Example: pre VPN and current VPN with a live SDK returns at once; pre VPN and current
        // SDP tears the old SDK down and builds a new one.
        if (null != sdk) {
            if (preSdkType == sdkType) {
                SFLogN.info(TAG, "init SecuritySDK lastType and currentType are equal");
                return;
            }

            SFLogN.info(TAG, "init SecuritySDK lastType and currentType are not equal，destroy last inner sdk");

            // 清理设备信息缓存
            StoreInfoManager.getInstance().clearCache();
            // Device-info caches are cleared and receivers removed before the old SDK is
            // destroyed, so the new one does not see data gathered under the old type.
            DeviceIdCacheManager.getInstance().clearCache();
            SFCommonReceiverManager.getInstance().unregisterAllReceiver();
            destroySdk();
        }

        SFLogN.info(TAG, "mSdkMode: " + sdkMode + "  mSdkFlags: " + sdkFlags);

        // The new instance is handed to SFSecuritySDKFactory, then initialized with the new type
        // and the stored mode, flags and extras.
        sdk = new SFSecuritySDK();
        SFSecuritySDKFactory.getInstance().updateSecuritySDK(sdk);
        sdk.initSDK(context, sdkType, sdkMode, sdkFlags, sdkExtras);

        // The wrapper's listeners are attached to the new SDK so its callbacks keep flowing to the
        // app.
        registerSdkListeners();

        // Every option the app set is replayed, including those set before this SDK existed.
        if (!sdkOptions.isEmpty()) {
            Iterator<Map.Entry<SFSDKOptions, String>> i = sdkOptions.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<SFSDKOptions, String> info = i.next();
                sdk.setOption(info.getKey(), info.getValue());
            }
        }

        // Replayed when either list was ever set; the other may be null.
        if (null != whiteAppList || null != whiteSignatureList) {
            sdk.setWhiteAppList(whiteAppList, whiteSignatureList);
        }

        if (!TextUtils.isEmpty(networkWhitelist)) {
            sdk.setNetworkWhitelist(networkWhitelist);
        }
    }

    /**
     * Connects the wrapper's adapter listeners to the inner SDK's entries; requires sdk to be
     * non-null.
     */
    private void registerSdkListeners() {

        sdk.registerLineResultListener(lineResultListener);
        sdk.setAuthResultListener(authResultListener);
        sdk.setLogoutListener(logoutListener);
        sdk.setOnlineListener(onlineResultListener);
        sdk.getLaunchEntry().setAppLaunchListener(appLaunchCallback);
        sdk.getTunnelEntry().setTunnelStateListener(tunnelStatusCallback);
        sdk.getTunnelEntry().setTunnelExitListener(tunnelExitListener);
        sdk.getTunnelEntry().setTunnelControlListener(tunnelControlListener);
        sdk.getOnlineEntry().setSFSdkInitCheckListener(sdkInitCheckListener);
    }

    /**
     * Detaches the listeners, stops any selector, then cancels and uninitializes the inner SDK and
     * drops it.
     */
    private void destroySdk() {

        unregisterSdkListeners();
        cancelServerSelector();
        if (null != sdk) {
            sdk.cancel();
            sdk.unInit();
            sdk = null;
        }
    }

    /**
     * Dereferences sdk, so a live instance is needed; destroySdk is reached here only after
     * reinitSdkForType has checked that sdk is not null.
     */
    private void unregisterSdkListeners() {

        sdk.unRegisterLineResultListener(lineResultListener);
        sdk.setAuthResultListener(null);
        sdk.setLogoutListener(null);
        sdk.setOnlineListener(null);
        sdk.getLaunchEntry().setAppLaunchListener(null);
        sdk.getOnlineEntry().setSFSdkInitCheckListener(null);
    }

    /**
     * Common failure path. It tells RandCodeHandler or the app, then resets the selection state so
     * the next request selects a server and a line again.
     */
    private synchronized void dispatchAuthFailed(SFBaseMessage message) {

        SFLogN.error2(TAG, "dispatchAuthFailed called", "message: " + message);

        // When RandCodeHandler consumes the failure, the method returns before the reset below, so
        // the stored type, URL and line are kept.
        if (null != randCodeHandler && randCodeHandler.handleAuthFailed(message)) {
            SFLogN.info(TAG, "dispatchAuthFailed rand is consumer");
            return;
        }

        if (null != authResultCallback) {

            if (isMainThread()) {
                authResultCallback.onAuthFailed(message);
            } else {
                mainHandler.post(new Runnable() {
                    public void run() {
                        authResultCallback.onAuthFailed(message);
                    }
                });
            }
        } else {
            SFLogN.fatal(TAG, "not callback onAuthFailed",
                    "mAuthResultListener is null",
                    "app will not receive auth failed callback",
                    "check setAuthResultListener has been called and param is not null");
        }

        // Clearing the stored type, the last URL and lineUrl makes shouldSelectServer and
        // shouldSelectLine return true for the next request.
        SFServerSelector.setLastServerType(SFSDKType.SDK_TYPE_UNKNOWN);
        saveLastInputUrl("");
        lineUrl = null;
    }

    /**
     * A no-op when no selector is active; otherwise the selector is cancelled, destroyed and
     * cleared.
     */
    private void cancelServerSelector() {

        if (null != serverSelector) {
            serverSelector.cancel();
            serverSelector.destoryInstance();

            serverSelector = null;
        }
    }

    /**
     * Compares the current thread with the main looper's thread; callback dispatch uses this to
     * choose between inline calls and posts.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private String normalizeUrl(String url) {

        String tmp = "";

        if (!TextUtils.isEmpty(url)) {
            tmp = url.toLowerCase();

            if (!tmp.startsWith("https://") && !tmp.startsWith("http://")) {
                tmp = "https://" + tmp;
                return tmp;
            }
        }

        return tmp;
    }

    /**
     * Rejects an empty URL, a URL that java.net.URL cannot parse, and an explicit port of 0 or
     * above 65535.
     */
    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            SFLogN.error2(TAG, "invalid url format",
                    "url is empty");

            return false;
        }

        String lowerUrl = url.toLowerCase();

        try {
            int port = new URL(lowerUrl).getPort();
            if (port == 0 || port > 65535) {
                SFLogN.error2(TAG, "invalid url port",
                        "url: " + url);
                return false;
            }
        } catch (MalformedURLException e) {
            SFLogN.error2(TAG, "invalid url format",
                    "url: " + url);
            return false;
        }

        return true;
    }

    /**
     * Reads the type bits from the flags: 0x20000 selects SDP and 0x10000 selects VPN.
     */
    private synchronized SFSDKType resolveInputServerType(int flags) {
        SFSDKType inputServerType = SFSDKType.SDK_TYPE_UNKNOWN;

        // Example: 0x20000 gives SDP and 0x10000 gives VPN; 0x30000 sets both bits and gives
        // UNKNOWN, which leaves the choice to the stored type or server selection.
        if ((flags & 0x20000) != 0 && (flags & 0x10000) != 0) {
            SFLogN.info(TAG, "The VPN and SDP types are set simultaneously, so inputServerType is reset to SDK_TYPE_UNKNOWN");
        } else if ((flags & 0x20000) != 0) {
            inputServerType = SFSDKType.SDK_TYPE_SDP;
        } else if ((flags & 0x10000) != 0) {
            inputServerType = SFSDKType.SDK_TYPE_VPN;
        }

        SFLogN.info(TAG, "inputServerType is " + inputServerType);

        return inputServerType;
    }

    /**
     * Null or empty input is returned unchanged.
     */
    private String removeWhitespace(String s) {

        if (TextUtils.isEmpty(s)) {
            return s;
        }

        return s.replaceAll("\\s+", "").trim();
    }
}
