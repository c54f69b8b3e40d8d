package com.rentedex.cmp.manager.user;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.RsaUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.lib_offlinecontact.service.OffContactService;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerMemberEntity;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerUserConfig;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerUserEntity;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.SpeechRobotUtil;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.smtool.sm3.SM3Utils;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.service.SafetyCheckService;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.mokey.MokeyCallBack;
import com.rentedex.cmp.ui.mokey.Mokey_Manger;
import com.rentedex.cmp.ui.serversite.PartJobManager;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.utiles.ShareUtil;
import com.rentedex.cmp.utiles.StatUtil;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.push.CmpPushManager;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.uc.AppContext;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtile {
    private static final String TAG = LoginUtile.class.getSimpleName();
    /**
     * Message ids handled by LoginHandler; -3005 is also the string code loginT checks in the
     * login response before reporting it as a binding error.
     */
    private static final int C_LoginAction_Success = 1000;
    private static final int C_LoginAction_Error = -1000;
    private static final int C_LoginAction_Error_Hve_binding = -3005;
    /**
     * 登录成功后调用的网络 登录 通知
     */
    private static final int C_LoginAction_doAfterLoginOnMain = 1;
    /**
     * 下载配置文件走这个命令
     */
    private static final int C_LoginAction_LoadAppConfig = 2;
    /**
     * 配置文件加载完成后下一步初始化App的数据走这个命令
     */
    private static final int C_LoginAction_InitAppData = 3;
    /**
     * App的数据初始化完成后 把数据转换成对应的cookie 走这个命令
     */
    private static final int C_LoginAction_SysDataToCookie = 4;
    /**
     * App的数据转换成对应的cookie 完成后走这个命令，主要用来将APP的缓存同步到H5
     */
    private static final int C_LoginAction_SysDataToH5 = 5;
    /**
     * 检查App更新
     */
    private static final int C_LoginAction_CheckAPPUpload = 6;
    /**
     * App U通登录
     */
    public static final int C_LoginAction_LOGIN_UC = 9;
    /**
     * 最近一次登录失败的错误信息
     */
    private static CMPErrorCode cacheLastFailed = null;
    /**
     * Keys of requestOk: KEY_CHECKUPDATE marks the update check finished or not needed, KEY_LOGIN
     * marks the login chain finished through sysDateToH5.
     */
    private static final String KEY_CHECKUPDATE = "checkUpdate";
    private static final String KEY_LOGIN = "login";
    /**
     * Completion flags shared by the update-check callback and the H5-sync callback; both read and
     * write it inside synchronized(LoginUtile.this), so exactly one of them sees the other's flag
     * and sends C_LoginAction_Success. loginT clears it at the start of each login request.
     */
    private final ConcurrentHashMap<String, Boolean> requestOk = new ConcurrentHashMap<>();
    /**
     * Held softly, so get() can return null once the activity is collected; getTString then yields
     * an empty string, and the value is passed as it is to ServerSiteCheckUtil and LanguageUtil.
     */
    private final SoftReference<Activity> activity;
    private LoginHandler mHandler;
    private LoginListener loginListener;
    /**
     * Set only by the handler's success case; from then on setLoginListener answers a new listener
     * at once instead of storing it.
     */
    private boolean loginOk;
    /**
     * 单点验证的ticket参数
     */
    private String ticket;
    /**
     * Token from the Mokey_Manger path; when it is non-empty loginT sends it as accToken together
     * with trustdo_type.
     */
    private String mAccToken = "";
    //返回缓存的错误信息
    private CMPErrorCode cacheErrorMsg;
    /**
     * Cleared by sysCookie when the WebView already holds a cookie for an unchanged session and
     * the sync is skipped; this class never sets it back to true.
     */
    public boolean resetedSession = true;
    /**
     * Session seen at construction, then replaced by each session copied into the WebView;
     * sysCookie compares the current session against it to decide whether a sync is needed.
     */
    private SessionInfo beginSession;
    /**
     * Set by getServer to halt any earlier loopList walk before a new cloud list is fetched, and
     * cleared again when the new list arrives.
     */
    private AtomicBoolean stopLooping = new AtomicBoolean();
    /**
     * Runs the stages posted by addTaskByID; once closeThreadPool nulls it, addTaskByID drops new
     * stages, so a running chain stops at its next hand-off.
     */
    private ExecutorService fixedThreadPool = null;

    public LoginUtile(Activity activity) {
        this.activity = new SoftReference<>(activity);
        // The handler is bound to the main looper, so every listener callback it makes runs on the
        // main thread.
        mHandler = new LoginHandler(this);
        beginSession = CookieManager.getSession();
        // fixedThreadPool is still null at this point, so this call does nothing before the
        // three-thread pool is created.
        closeThreadPool();
        fixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public void setLoginListener(LoginListener loginListener) {
        // After success the listener is answered immediately: with the cached error if the handler
        // ever recorded one, otherwise with onSuccess, and it is not stored.
        if (loginOk) {
            if (cacheErrorMsg != null)
                loginListener.onError(cacheErrorMsg);
            else
                loginListener.onSuccess();
        } else {
            this.loginListener = loginListener;
        }
    }

    /**
     * Credentials arrive DES-encoded and are decoded here, keeping the input unchanged if decoding
     * throws; loginT encodes them again before sending. The server is then chosen by the first
     * matching case: an organisation code, a phone login (cloud lookup), the Mokey_Manger token
     * path, or the saved server.
     */
    public void login(final LoginListener listener) {
        AssociatedAccountManager.reset();
        PartJobManager.reset();
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        this.loginListener = listener;
        try {
            listener.account = AndroidDesUtil.decode(listener.account);
        } catch (Exception e) {
        }
        try {
            listener.passWord = AndroidDesUtil.decode(listener.passWord);
        } catch (Exception e) {
        }
        if (!StringUtils.isEmpty(listener.orgCode)) {
            // This path ignores listener.isAuto; once the server is verified it always calls
            // loginT(false).
            getOrgServer(listener);
        } else if (listener.isPhoneLogin) {
            getServer(listener.isPhoneLoginFaildLast, listener.isAuto);
        } else if (listener.isMokey) {
            // onIntercept is called before the Mokey_Manger request and onFinishIntercept only
            // when it succeeds; its error goes straight to listener.onError from the callback
            // rather than through the handler, so cacheErrorMsg is not set.
            listener.onIntercept();
            //魔盒
            Mokey_Manger.doMokeyLogin((CMPBaseWebActivity) activity.get(), listener.account, new MokeyCallBack() {

                @Override
                public void onSuccess(String token) {
                    //token
                    mAccToken = token;
                    listener.onFinishIntercept();
                    //登录
                    loginT(listener.isAuto);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    listener.onError(new CMPErrorCode(errorCode, errorMsg, errorMsg));
                }
            });
        } else {
            listener.onFinishIntercept();
            loginT(listener.isAuto);
        }
    }

    public void getServerByOrgCode(String orgCode, final CMPResultCallback<ServerSiteCheckUtil.Params> callback) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("productCode", orgCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The lookup URL comes from OrgInfoUtil.cur and the organisation code is sent as
        // productCode.
        OkHttpRequestUtil.postAsync(OrgInfoUtil.cur.url, postJson.toString(), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                String serverUrl = null;
                try {
                    serverUrl = new JSONObject(content).optJSONObject("data").optString("domain");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String[] urls = serverUrl.split("/");
                if (urls.length < 3) {
                    return;
                }
                serverUrl = urls[0] + "/" + urls[1] + "/" + urls[2];
                // When the last colon sits below index 6, only the scheme colon is present (index
                // 4 for "http:", 5 for "https:"), so a default port is appended: 443 if the text
                // contains "https", otherwise 80. With a port such as :8080 the last colon lies
                // further right and the URL is kept.
                if (serverUrl.lastIndexOf(":") < 6) {
                    //默认端口使用
                    if (serverUrl.contains("https")) {
                        serverUrl = serverUrl + ":443";
                    } else {
                        serverUrl = serverUrl + ":80";
                    }
                }
                ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
                params.urls = new String[]{serverUrl};
                // The fourth part becomes the context path, e.g. "/app"; without one the fixed
                // default path is used.
                params.contextPath = urls.length > 3 ? "/" + urls[3] : "/rentedex";
                callback.onSuccess(params);
            }

            @Override
            public void onError(JSONObject content) {
                // Error text is taken from "msg", then from "message"; optInt gives code 0 when
                // "code" is absent.
                String message = content.optString("msg");
                if (StringUtils.isEmpty(message)) {
                    message = content.optString("message");
                }
                callback.onError(new CMPErrorCode(content.optInt("code"), message, message));
            }
        });
    }

    private void getOrgServer(final LoginListener listener) {
        // Resolves the server for listener.orgCode, verifies it, stores it as the current server
        // with its context path and org code, and refreshes certificates before handing over to
        // the listener.
        getServerByOrgCode(listener.orgCode, new CMPResultCallback<ServerSiteCheckUtil.Params>() {
            @Override
            public void onSuccess(final ServerSiteCheckUtil.Params params) {
                params.context = activity.get();
                params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
                    @Override
                    public void onSuccess(ServerInfoRealmObject serverInfoRealm) {
                        ServerInfo s = serverInfoRealm.getServerInfo();
                        s.setContextPath(params.contextPath);
                        s.setOrgCode(listener.orgCode);
                        ServerInfoManager.setServerInfo(s);
                        CertificatesHelper.reFreshCertificates();
                        // Login continues only if the listener's onServerChange calls onSuccess;
                        // the base implementation does nothing, and an onError there ends the
                        // attempt without a report.
                        loginListener.onServerChange(new CMPResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                loginT(false);
                            }

                            @Override
                            public void onError(CMPErrorCode error) {
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errormsg) {
                        sendErrorMessage(new CMPErrorCode(errorCode, errormsg, errormsg));
                    }
                };
                ServerSiteCheckUtil.verifyServer(params);
            }

            @Override
            public void onError(CMPErrorCode error) {
                sendErrorMessage(error);
            }
        });
    }

    /**
     * Builds and posts the login request to the current server; on a "200" response it saves the
     * user and session and starts the follow-up stages. Account and password are expected decoded
     * on entry and are left DES-encoded in loginListener afterwards.
     */
    private void loginT(final boolean isAuto) {
        // Third-party login parameters, when present, replace the account and password and supply
        // the ticket; if they fail to parse, the existing values are kept.
        if (!TextUtils.isEmpty(loginListener.threeLoginPar)) {
            try {
                JSONObject jsonObject = new JSONObject(loginListener.threeLoginPar);
                loginListener.account = jsonObject.optString("name");
                loginListener.passWord = jsonObject.optString("password");
                this.ticket = jsonObject.optString("ticket");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // An encoding failure stops the attempt before any request is made.
            loginListener.account = AndroidDesUtil.encode(loginListener.account);
            loginListener.passWord = AndroidDesUtil.encode(loginListener.passWord);
        } catch (Exception e) {
            sendErrorMessage(new CMPErrorCode(-1, "拼接登录参数错误", e.toString()));
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
            return;
        }
        OkHttpRequestUtil.refreshIgnore();
        final ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            sendErrorMessage(new CMPErrorCode(-1, getTString(activity.get(), R.string.login_error_server_null), getTString(activity.get(), R.string.login_error_server_null)));
            return;
        }
        // The endpoint path goes through M3UrlUtile's version mapping and is appended to the
        // server URL.
        final String loginUrl = serverInfo.getServerurl() + M3UrlUtile.getVersionedUrlPath("/api/verification/login");

        JSONObject jsonObject = new JSONObject();
        try {
            // 短信登录参数：phone_number、time、token或login_smsVerifyCode、signature
            // signature = sm3(登录号的后四位 + token或短信验证码 + deviceCode + time)
            if (loginListener.isPhoneVerifyLoginByMsg){
                jsonObject.put("phone_number", loginListener.account);
                // The same time value goes into both the body and the signature, so both carry the
                // same timestamp.
                Long time = System.currentTimeMillis();
                jsonObject.put("time", time);
                String loginName = AndroidDesUtil.decode(loginListener.account);
                // length - 5 + 1 equals length - 4, so preSignature is the last four characters of
                // the decoded number; for an 11-digit number ending in 1234 it is "1234".
                String preSignature = loginName.substring(loginName.length() - 5 + 1, loginName.length());
                String token;
                String signature;
                // A saved token is preferred over a typed code; its expiry is stored DES-encoded
                // as epoch milliseconds, and an expired token ends the attempt without sending
                // anything.
                if (loginListener.token != null && !loginListener.token.isEmpty()) {
                    Long tokenExpire = Long.valueOf(AndroidDesUtil.decode(loginListener.tokenExpire));
                    if (System.currentTimeMillis() > tokenExpire) {
                        sendErrorMessage(new CMPErrorCode(-1, "登录失败", "token expired"));
                        return;
                    }
                    token = AndroidDesUtil.decode(loginListener.token);
                    jsonObject.put("token", token);
                    signature = preSignature + token + DeviceUtils.getUuid(AppContext.getInstance()) + time;
                } else {
                    jsonObject.put("login_smsVerifyCode", loginListener.verify);
                    signature = preSignature + loginListener.verify + DeviceUtils.getUuid(AppContext.getInstance()) + time;
                }
                // The signature is the SM3 hash of the default-charset bytes of the concatenated
                // string.
                jsonObject.put("signature", SM3Utils.encrypt(signature.getBytes()));
            } else {
                //1为手机登录
                jsonObject.put("login_type", loginListener.isPhoneVerifyLogin ? 2 : loginListener.isPhoneLogin ? 1 : 0);
                if (loginListener.isPhoneLogin || loginListener.isPhoneVerifyLogin) {
                    jsonObject.put("login_mobliephone", loginListener.account);
                    // With the newer login feature a phone login also sends the number as name.
                    if (loginListener.isPhoneLogin && FeatureSupportControl.isLoginNew()) {
                        jsonObject.put("name", loginListener.account);
                    }
                } else {
                    jsonObject.put("name", loginListener.account);
                }
                // The code's key depends on the mode: login.smsVerifyCode for phone-verify,
                // login.VerifyCode for the others.
                if (!StringUtils.isEmpty(loginListener.verify)) {
                    if (loginListener.isPhoneVerifyLogin) {
                        jsonObject.put("login.smsVerifyCode", loginListener.verify);
                    } else {
                        jsonObject.put("login.VerifyCode", loginListener.verify);
                    }
                }
                jsonObject.put("password", loginListener.passWord);
            }

            jsonObject.put("client", FeatureSupportControl.isPadLayout(activity.get()) ? "androidpad" : "androidphone");

            jsonObject.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()));
            jsonObject.put("timezone", DeviceUtils.getTimeZoneID());
            // ticket, loginParams and orgAccountId may be null; JSONObject.put with a null value
            // removes the key, so those fields are then left out of the body.
            jsonObject.put("ticket", this.ticket);
            jsonObject.put("loginParams", loginListener.threeLoginPar);
            jsonObject.put("orgAccountId", loginListener.orgAccountId);
            if (!StringUtils.isEmpty(mAccToken)) {
                jsonObject.put("accToken", mAccToken);
                jsonObject.put("trustdo_type", "mokey_m3");
            }
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChDzcjw/rWgFwnxunbKp7/4e8w\n" +
                    "/UmXx2jk6qEEn69t6N2R1i/LmcyDT1xr/T2AHGOiXNQ5V8W4iCaaeNawi7aJaRht\n" +
                    "Vx1uOH/2U378fscEESEG8XDqll0GCfB1/TjKI2aitVSzXOtRs8kYgGU78f7VmDNg\n" +
                    "XIlk3gdhnzh+uoEQywIDAQAB";
            // Device id and send time are each RSA-encrypted with the embedded public key and sent
            // Base64-encoded.
            byte[] deviceIDByte = RsaUtil.encryptByPublicKey(DeviceUtils.getUuid(AppContext.getInstance()).getBytes(), publicKey);
            long sysTime = System.currentTimeMillis();
            byte[] sendTimeByte = RsaUtil.encryptByPublicKey((sysTime + "").getBytes(), publicKey);
            BASE64Encoder base64Encoder = new BASE64Encoder();

            jsonObject.put("deviceID", base64Encoder.encode(deviceIDByte));
            jsonObject.put("sendTime", base64Encoder.encode(sendTimeByte));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
        }
        final String params = jsonObject.toString();
        // && binds tighter than ||, so this is true when a verification code was entered, or when
        // an automatic login already has a session with a token; the flag is passed through to
        // postAsync.
        final boolean sessionTimerHold = !StringUtils.isEmpty(loginListener.verify) || isAuto && CookieManager.getSession() != null && !StringUtils.isEmpty(CookieManager.getSession().getToken());
        // Each request resets the update/login rendezvous. Automatic logins and re-logins mark the
        // update check as done so the chain alone decides success; other logins start the update
        // check on the main thread through the handler.
        requestOk.clear();
        if (isAuto || loginListener.isReLogin) {
            requestOk.put(KEY_CHECKUPDATE, true);
        } else {
            sendMessage(C_LoginAction_CheckAPPUpload);
        }
        LanguageUtil.attachBaseContext(activity.get());
        LoadLogUtils.loadLog("开始准备登录完成， 正式调用登录接口。。。。。");
        LoadLogUtils.httpLog("登录", loginUrl, false);
        // Sent as JSON with a timeout argument of 30000.
        OkHttpRequestUtil.postAsync("", loginUrl, params, 30000, "application/json", null, sessionTimerHold, new CMPThreadStringHttpResponseHandler(true, true) {
            @Override
            public void onSuccess(String content) {
                try {
                    LoadLogUtils.httpLog("登录", loginUrl, true);
                    LoadLogUtils.loadLog("登录接口返回数据，开始解析数据。。。。。");

                    JSONObject contentJsonObject = new JSONObject(content);
                    final String code = contentJsonObject.optString("code");
                    String message = contentJsonObject.optString("message");

                    // Only the string code "200" counts as success; this success callback can
                    // still carry a failure code in the body.
                    if ("200".equals(code)) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setLoginResult(content);

                        // With the newer login feature the server confirms a phone login: the flag
                        // stays true only if data.loginType is 1, which changes how the user
                        // record is filled below.
                        if (FeatureSupportControl.isLoginNew() && loginListener.isPhoneLogin) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                loginListener.isPhoneLogin = jsonObject.optJSONObject("data").optInt("loginType") == 1;
                            } catch (Exception e) {

                            }
                        }

                        // Phone-based modes store the encoded account as phone number and take the
                        // login name from the response's currentMember, encoding it; if that field
                        // is missing the name stays unset here, while in the SMS branch the outer
                        // catch reports a generic failure.
                        if (loginListener.isPhoneLogin || loginListener.isPhoneVerifyLogin) {
                            userInfo.setPhoneNumber(loginListener.account);
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String loginName = jsonObject.optJSONObject("data").optJSONObject("currentMember").getString("loginName");
                                userInfo.setLoginName(AndroidDesUtil.encode(loginName));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (loginListener.isPhoneVerifyLoginByMsg) {
                            userInfo.setPhoneNumber(loginListener.account);
                            JSONObject jsonObject = new JSONObject(content);
                            String loginName = jsonObject.optJSONObject("data").optJSONObject("currentMember").getString("loginName");
                            userInfo.setLoginName(AndroidDesUtil.encode(loginName));
                            userInfo.setSmsCode(loginListener.verify);
                        } else {
                            userInfo.setPhoneNumber("");
                            userInfo.setLoginName(loginListener.account);
                        }
                        userInfo.setServerID(serverInfo.getServerID());
                        userInfo.setLoginUrl(loginUrl);

                        // The password saved for auto-login is the encoded one.
                        userInfo.setUserPassword(loginListener.passWord);
                        userInfo.setNextAutoLogin(true);

                        // For SMS logins the ltk and expire response headers become the user's
                        // saved token and expiry; every header map is cached in HeaderUtile, where
                        // sysCookie later reads it for the WebView cookies.
                        if (getResponseHeaders() != null) {
                            Map<String, List<String>> headerMap = getResponseHeaders().toMultimap();
                            if (loginListener.isPhoneVerifyLoginByMsg) {
                                if (headerMap.containsKey("ltk")) {
                                    userInfo.setToken(headerMap.get("ltk").get(0));
                                }
                                if (headerMap.containsKey("expire")) {
                                    userInfo.setTokenExpired(headerMap.get("expire").get(0));
                                }
                            }
                            HeaderUtile.setCacheMapHander(headerMap);
                        }

                        // Throws on a malformed body, which the outer catch reports as a generic
                        // failure.
                        saveLoginResult(content, userInfo, true);
                    } else if ("-3005".equals(code)) {
                        // Reported through the normal error path with code
                        // C_LoginAction_Error_Hve_binding and the server's message, falling back
                        // to a fixed text.
                        sendErrorMessage(new CMPErrorCode(C_LoginAction_Error_Hve_binding, contentJsonObject.optString("message", "绑定失败"), ""));
                        return;
                    } else {
                        if (getResponseHeaders() != null) {
                            HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                        }
                        String dataString;
                        if (contentJsonObject.has("data")) {
                            dataString = contentJsonObject.optString("data");
                        } else {
                            dataString = message;
                        }

                        // Integer.decode parses the code string, e.g. "-1001" gives -1001; a
                        // non-numeric code throws and is reported as the generic failure. The
                        // error is kept in the static cacheLastFailed, which getServer and
                        // loopList use to choose or skip servers.
                        cacheLastFailed = new CMPErrorCode(Integer.decode(code), message, dataString);
                        sendErrorMessage(cacheLastFailed);
                        return;
                    }
                } catch (Exception e) {
                    sendErrorMessage(new CMPErrorCode(-1, "登录失败", e.toString()));
                    e.printStackTrace();
                    return;
                }
                //当静默登录并且仅登录接口的时候 就不执行了
                LoadLogUtils.loadLog("是否快速登录：" + loginListener.isAuto + "--" + loginListener.onlyLogin + "--" + (CookieManager.getSession() != null));
                // The follow-up stages run unless this is an automatic, login-only call that
                // already has a session; then only onLoginInterfaceSuccess is called, straight
                // from this callback rather than via the handler, and no success message is sent.
                if (!loginListener.isAuto || !loginListener.onlyLogin || CookieManager.getSession() == null) {
                    addTaskByID(C_LoginAction_LoadAppConfig);
                } else {
                    loginListener.onLoginInterfaceSuccess();
                }
                StatUtil.reportMultiAccount();
                // UC login is queued after every successful login response, whichever branch ran
                // above.
                addTaskByID(C_LoginAction_LOGIN_UC);
            }

            @Override
            public void onError(JSONObject content) {
                LoadLogUtils.loadLog("登录失败。。。。。。");
                if (getResponseHeaders() != null) {
                    HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());
                }
                // Fields are read with null checks since content may be null; code defaults to -1
                // and data falls back to the message.
                String errMessage = "";
                if (content != null && content.has("message"))
                    errMessage += content.optString("message");
                int statucode = -1;
                if (content != null && content.has("code"))
                    statucode = content.optInt("code");
                String dataString;
                if (content != null && content.has("data")) {
                    dataString = content.optString("data");
                } else {
                    dataString = errMessage;
                }
                // When the message is itself a JSON string, its inner message field replaces it;
                // otherwise the text is kept.
                try {
                    JSONObject contentJsonObject = new JSONObject(errMessage);
                    errMessage = contentJsonObject.getString("message");
                } catch (Exception e) {

                }
                cacheLastFailed = new CMPErrorCode(statucode, errMessage, dataString);
                sendErrorMessage(cacheLastFailed);
            }
        });
    }

    /**
     * 登录完成后重新加载配置项
     */
    public void doAfterLogin(LoginListener loginListener, boolean silence, boolean isState) {
        // Starts the follow-up chain without a login request, for a session that already exists.
        // The update check is marked done, so sysDateToH5 sends success when the chain finishes;
        // requestOk is not cleared here.
        LoadLogUtils.loadLog("登录接口返回数据， 开始获取配置项数据。。。。。");
        // isState saves the current portal list before the reload.
        if (isState) {
            CMPSharedPreferenceUtil.saveValue("lastPortalList", NavBarUtile.getPortal());
        }
        ConversationRealmUtile.clearConversationRealmConfiguration();
        requestOk.put(KEY_CHECKUPDATE, true);
        this.loginListener = loginListener;
        HandlerCommonErrorUtile.clearCachedErrorInfo();
        loadAppConfigFromService(silence);
    }

    private void checkAPPUpload() {
        // Update check started from loginT. On finish, success is sent only if the login chain has
        // already set KEY_LOGIN; otherwise KEY_CHECKUPDATE is left for sysDateToH5 to find. Both
        // sides hold the same lock, so success is sent once.
        CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadFinish(boolean isSuccess) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " c-1");
                    if (requestOk.containsKey(KEY_LOGIN) && requestOk.get(KEY_LOGIN)) {
                        sendMessage(C_LoginAction_Success);
                    }
                    requestOk.put(KEY_CHECKUPDATE, true);
                }
            }

            @Override
            public void isDownloadError(int errorCode) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " c-0");
                    // A download error fails the login attempt even when the login chain has
                    // already finished.
                    sendErrorMessage(new CMPErrorCode(errorCode, ResourcesUtile.getStringByResourcesId(R.string.common_service_error), "下载应用包错误" + errorCode));
                }
            }

            @Override
            public void isDownloadStart() {
            }

        });
    }

    public void loadAppConfigFromService(LoginListener loginListener) {
        // Restarts config loading with a new listener, marking the update check done so the chain
        // ends in success.
        requestOk.put(KEY_CHECKUPDATE, true);
        this.loginListener = loginListener;
        loadAppConfigFromService();
    }

    public void loadAppConfigFromService() {
        // Non-silent load that keeps the current listener; this is what addTaskByID runs for
        // C_LoginAction_LoadAppConfig.
        loadAppConfigFromService(false);
    }

    private void loadAppConfigFromService(boolean silence) {
        // First stage of the chain: config is loaded through the listener's WebView when it
        // supplies one, then InitAppData is queued; an error ends the chain.
        CordovaWebView cmpWebView = loginListener != null ? loginListener.onGetWebView() : null;
        AppConfingManager.initAPPConfigFromService(cmpWebView, silence, new CMPResultCallback() {

            @Override
            public void onSuccess(Object result) {
                addTaskByID(C_LoginAction_InitAppData);
            }

            @Override
            public void onError(CMPErrorCode error) {
                LogUtils.e("error", error.toString());
                sendErrorMessage(error);
            }
        });
    }

    /**
     * 通过配置项加载一些App的数据
     */
    private void initAppDate() {
        // Second stage: clears the conversation realm configuration and reinitialises app info,
        // then queues the cookie stage.
        LoadLogUtils.loadLog("获取配置项完成， 初始化app的缓存变量。。。。。");
        ConversationRealmUtile.clearConversationRealmConfiguration();
        ServerAppInfoManager.initAppInfo();
        addTaskByID(C_LoginAction_SysDataToCookie);
    }

    /**
     * 同步cookie
     */
    private void sysCookieManager() {
        LoadLogUtils.loadLog("缓存app的数据完成， 同步cookie开始。。。。。");

        CordovaWebView view = loginListener != null ? loginListener.onGetWebView() : null;

        // Without a WebView there is nothing to sync, so the chain goes straight to the H5 stage.
        if (view == null) {
            addTaskByID(C_LoginAction_SysDataToH5);
            return;
        }

        sysCookie(view, new CMPResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                LogUtils.d(TAG, "send sysH5");
                addTaskByID(C_LoginAction_SysDataToH5);
            }

            @Override
            public void onError(CMPErrorCode error) {
                sendErrorMessage(error);
            }
        });
    }

    public void sysCookie(final CordovaWebView webView, final CMPResultCallback<Boolean> callback) {
        // Copies the current session into the WebView's cookie store, waiting until both the
        // session and the cookie manager exist. A current server must be set, since its base URL
        // is read first.
        SessionInfo session = CookieManager.getSession();
        // WebView已有cookie且session未变化时不需要重新同步
        if (webView.getCookieManager() != null && webView.getCookieManager().getCookie(ServerInfoManager.getServerInfo().getBaseUrl()) != null
                && (session == null || (beginSession != null && beginSession.equals(session)))) {
            // Tells callers that the WebView kept its existing cookies.
            resetedSession = false;
            if (callback != null) callback.onSuccess(true);
            return;
        }
        // Polls with interval argument 300 until onJudge returns true. count starts at 0 and grows
        // on each miss, so after eleven misses the twelfth check, with count 11, reports error 123
        // and stops.
        AndroidUtil.intervalUntilSuccess(300, true, new AndroidUtil.JudgeCallback() {
            int count;

            @Override
            public boolean onJudge() {
                SessionInfo session = CookieManager.getSession();
                ICordovaCookieManager cookieManager = webView.getCookieManager();
                if (session == null || cookieManager == null) {
                    if (count > 10) {
                        if (callback != null)
                            callback.onError(new CMPErrorCode(123, "未知原因导致session为空，请重新登录", ""));
                        return true;
                    }
                    count++;
                    return false;
                }
                // Cookies are built from the session plus the headers cached by loginT;
                // beginSession then records this session so a later call can skip the sync.
                SetWebViewCookieUtil.setCookieToWebView(cookieManager, session, HeaderUtile.getCacheMapHander());
                beginSession = session;
                if (callback != null) callback.onSuccess(true);
                return true;
            }
        });
    }

    /**
     * 设置app的变量集合到H5
     */
    private void sysDateToH5() {
        LoadLogUtils.loadLog("同步cookie开始完成， 同步数据到H5。。。。。");
        // Current time in milliseconds, passed as text to the H5 data sync.
        final String dateString = System.currentTimeMillis() + "";
        ServerAppInfoManager.sysHtmlDataBase(new CMPResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Under the shared lock: success is sent if the update check has finished, and
                // KEY_LOGIN is set in every case so that a later update-check finish sends success
                // instead; if the check has not reported yet, nothing is sent here.
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " l-1");
                    if (requestOk.containsKey(KEY_CHECKUPDATE)) {
                        if (requestOk.get(KEY_CHECKUPDATE)) {
                            sendMessage(C_LoginAction_Success);
                        } else {
                            sendErrorMessage(new CMPErrorCode(0, ResourcesUtile.getStringByResourcesId(R.string.update_param_error), "下载应用包错误"));
                        }
                    }
                    requestOk.put(KEY_LOGIN, true);
                }
            }

            @Override
            public void onError(CMPErrorCode error) {
                synchronized (LoginUtile.this) {
                    LogUtils.d(TAG, () -> GsonUtil.toJson(requestOk) + " l-0");
                    sendErrorMessage(error);
                }
            }
        }, dateString);
    }

    /**
     * 主线程中发送消息
     *
     * @param what
     */
    private void sendMessage(int what) {
        // Posts an empty message to the main-thread handler; the fallback reports an error to the
        // listener directly.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        } else if (loginListener != null) {
            loginListener.onError(new CMPErrorCode(C_LoginAction_Success, "mHandler 为空", "mHandler 为空"));
        }
    }

    private void sendErrorMessage(CMPErrorCode cmpErrorCode) {
        // Errors from the chain arrive here and reach the listener on the main thread as
        // C_LoginAction_Error, where they are also cached in cacheErrorMsg; the code inside the
        // CMPErrorCode is kept.
        LoadLogUtils.loadLog("错误信息：" + cmpErrorCode.getCode() + "    " + cmpErrorCode.getMessage());
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = cmpErrorCode;
            msg.what = C_LoginAction_Error;
            mHandler.sendMessage(msg);
        } else if (loginListener != null) {
            loginListener.onError(new CMPErrorCode(C_LoginAction_Success, "mHandler 为空", "mHandler 为空"));
        }
    }

    public void closeThreadPool() {
        // shutdown lets tasks already queued finish but takes no more; nulling the field makes
        // addTaskByID ignore later stages.
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
            fixedThreadPool = null;
        }
    }

    public void addTaskByID(int type) {
        // Stages posted here run on pool threads, not the main thread. LoadAppConfig, InitAppData
        // and SysDataToCookie each queue the next stage on success, SysDataToH5 ends in the
        // success rendezvous, and LOGIN_UC runs alongside. Unknown ids are ignored.
        if (fixedThreadPool == null) return;
        switch (type) {
            case C_LoginAction_LoadAppConfig:
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadAppConfigFromService();
                    }
                });
                break;
            case C_LoginAction_InitAppData:
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        initAppDate();
                    }
                });
                break;
            case C_LoginAction_SysDataToCookie:
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sysCookieManager();
                    }
                });
                break;
            case C_LoginAction_SysDataToH5:
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sysDateToH5();
                    }
                });
                break;
            case C_LoginAction_LOGIN_UC:
                fixedThreadPool.execute(() -> {
                    LoadLogUtils.loadLog("登录接口返回数据后， 开始准备UC登录。。。。。");
                    // Uses the app's current top activity, not the activity held by this instance.
                    CMPBackgroundRequestsManager.ucLogin(SpeechApp.getInstance().getTopActivity());
                });
                break;
            default:
                break;
        }

    }

    public static void initBgRequest(Context context) {
        // Starts the background work that follows a login: the speech broadcast and the
        // safety-check service run for every login, the rest only for online logins, whose last
        // step marks the app as initialised.
        SpeechRobotUtil.sendLoginInSpeechRobotBroadcast(context);
        // the signed-in user's periodic unlock check, stopped at sign-out (OnlineTimerUtile)
        SafetyCheckService.openService(context);
        if (!CMPUserInfoManager.isOffLineLogin()) {
            try {
                // A failure to start the offline-contact service is ignored so the remaining
                // requests still run.
                context.startService(new Intent(context, OffContactService.class));
            } catch (Exception e) {
            }
            ShareUtil.getSharePermission();
            CMPBackgroundRequestsManager.requestCustomStartPage(context);
            CMPBackgroundRequestsManager.requestLoginBGPage(context);
            // Push config is fetched remotely and applied through RongUtile's do-not-disturb and
            // quiet-hours setters.
            CmpPushManager.getRemotePushConfig(context, new CmpPushManager.RongCallback() {
                @Override
                public void setDoNotDisturb() {
                    RongUtile.setDoNotDisturb();
                }

                @Override
                public void setNotiQuietHours(String start, String end) {
                    RongUtile.setNotiQuietHours(start, end);
                }
            });
            LocalDataUtile.saveDataForKey("isInit", "true", true, false);
        }
    }

    public static void requestDeviceBind(Context context, boolean isPhoneLogin, String loginName, CMPResultCallback<Boolean> cmpResultCallback) {
        // Overload that targets the current server.
        requestDeviceBind(context, isPhoneLogin, loginName, null, cmpResultCallback);
    }

    /**
     * 请求设备绑定申请
     */
    public static void requestDeviceBind(final Context context, boolean isPhoneLogin, String loginName, ServerInfo serverInfo, final CMPResultCallback<Boolean> cmpResultCallback) {

        // Posts a device-binding request for loginName to the given server, or to the current one
        // when serverInfo is null. The name is DES-encoded first; if that fails the callback gets
        // an error and nothing is sent.
        try {
            loginName = AndroidDesUtil.encode(loginName);
        } catch (Exception e) {
            if (cmpResultCallback != null)
                cmpResultCallback.onError(new CMPErrorCode(-1, "拼接登录参数错误", e.toString()));
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
            return;
        }

        String loginUrl = serverInfo == null ? M3UrlUtile.getRequestM3Path("/api/bind/apply") : M3UrlUtile.getRequestM3Path(serverInfo, "/api/bind/apply");
        JSONObject jsonObject = new JSONObject();
        try {
            // Phone logins send the number as login_mobliephone, and with the newer login feature
            // also as loginName.
            if (isPhoneLogin) {
                jsonObject.put("login_mobliephone", loginName);
                if (FeatureSupportControl.isLoginNew()) {
                    jsonObject.put("loginName", loginName);
                }
            } else {
                jsonObject.put("loginName", loginName);
            }

            jsonObject.put("clientName", android.os.Build.BRAND);
            jsonObject.put("longClientName", android.os.Build.BRAND + " " + android.os.Build.MODEL);

            jsonObject.put("clientNum", DeviceUtils.getUuid(AppContext.getInstance()));
            // clientType depends on the server version: at or above V_7_1_SP1 it is androidpad or
            // android by device type, below it androidphone. A current server must exist when none
            // was passed.
            if (serverInfo == null) serverInfo = ServerInfoManager.getServerInfo();
            String device = serverInfo.getServerVersion().
                    compareTo(ServerInfoManager.VERSION.V_7_1_SP1.getVersion()) >= 0 ? (DeviceUtils.isPad(BaseApplication.getInstance()) ? "androidpad" : "android") : "androidphone";
            jsonObject.put("clientType", device);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("拼接登录参数错误");
        }
        final String params = jsonObject.toString();
        OkHttpRequestUtil.postAsync(loginUrl, params, new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Without a callback the response is ignored entirely, including the toast.
                if (cmpResultCallback == null) return;
                // An empty body, a null data field and unparsable JSON all give the same bindtip3
                // error.
                if (TextUtils.isEmpty(content)) {

                    cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    if (jsonObject.isNull("data")) {

                        cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                        return;
                    }
                    jsonObject = jsonObject.getJSONObject("data");
                    // A resultMessage with successFlag false is a refusal; otherwise the message,
                    // possibly empty, is shown as a toast and success is reported, including when
                    // data has no resultMessage at all.
                    if (jsonObject.has("resultMessage")) {
                        if (!jsonObject.optBoolean("successFlag")) {
                            cmpResultCallback.onError(new CMPErrorCode(-1, jsonObject.optString("resultMessage"), ""));
                            return;
                        }
                    }
                    ToastCommonUtil.showToast(jsonObject.optString("resultMessage"));
                    cmpResultCallback.onSuccess(true);
                } catch (Exception e) {

                    cmpResultCallback.onError(new CMPErrorCode(-1, getTString(context, R.string.login_bindtip3), "申请设备绑定失败（返回信息为空）"));
                    return;
                }
            }

            @Override
            public void onError(JSONObject content) {
                // Code defaults to -1 and message to empty when the body lacks them.
                String errMessage = "";
                if (content != null && content.has("message"))
                    errMessage += content.optString("message");
                int statucode = -1;
                if (content != null && content.has("code"))
                    statucode = content.optInt("code");
                if (cmpResultCallback != null)
                    cmpResultCallback.onError(new CMPErrorCode(statucode, errMessage, errMessage));
            }
        });

    }

    private static String getTString(Context context, int resId) {
        // Returns "" for a null context, so error texts can be empty once the soft activity
        // reference is cleared; LoginActivity supplies strings through its own getTString.
        if (context == null) return "";
        if (context instanceof LoginActivity) {
            return ((LoginActivity) context).getTString(resId);
        }
        return context.getString(resId);
    }

    private void getServer(boolean isPhoneLoginFaildLast, final boolean isAuto) {
        // Server choice for phone login: with no failure on the last phone login and a saved
        // server, it logs in directly. Otherwise any earlier walk is stopped, pending requests are
        // cancelled, and the account's cloud list is walked by loopList, seeded with the cached
        // last failure.
        if (!isPhoneLoginFaildLast && ServerInfoManager.getServerInfo() != null) {
            loginT(isAuto);
            return;
        }
        if (!isPhoneLoginFaildLast && ServerInfoManager.getServerInfo() != null && !StringUtils.isEmpty(ServerInfoManager.getServerInfo().getServerurl())) {
            loginT(isAuto);
            return;
        }

        stopLooping.set(true);
        // An earlier cloud lookup that then fails with a canceled or socket-closed message is
        // dropped silently by getListFromCloud.
        OkHttpRequestUtil.cancelRequest();
        getListFromCloud(loginListener.account, activity.get(), new CMPResultCallback<ArrayList<CloudServerInfo>>() {
            @Override
            public void onSuccess(ArrayList<CloudServerInfo> content) {
                stopLooping.set(false);
                loopList(content, 0, cacheLastFailed);
            }

            @Override
            public void onError(CMPErrorCode error) {
                // A cached login failure takes precedence over the lookup error.
                if (cacheLastFailed != null)
                    sendErrorMessage(cacheLastFailed);
                else
                    sendErrorMessage(error);
            }
        });
    }

    /**
     * Gson target for one entry of the cloud lookup's data array, so field names must match the
     * JSON keys; cropid selects entries and addr_m3 holds the comma-separated server URLs tried by
     * loopList.
     */
    public class CloudServerInfo {
        String crop;
        public String cropid;
        String addr_oa;
        public String addr_m3;
        String time;
    }

    public static void getListFromCloud(final String account, final Context context, final CMPResultCallback<ArrayList<CloudServerInfo>> cmpResultCallback) {

        // Asks the cloud lookup service which servers serve a phone number and returns them on the
        // main thread. If a saved cloud server matches the account, only entries with its cloud id
        // are kept; entries without addr_m3 are always dropped.
        final List<ServerInfo> infos = ServerInfoManager.getServerInfoList();
        String selectedCropId = null;
        for (ServerInfo serverInfo : infos) {
            // The first saved cloud server whose phone number equals the account decides the
            // filter.
            if (serverInfo.isFromCloud() && account.equals(serverInfo.getPhoneNumber())) {
                selectedCropId = serverInfo.getCloudId();
                break;
            }
        }
        final String finalSelectedCropId = selectedCropId;
        Observable.create((ObservableOnSubscribe<ArrayList<CloudServerInfo>>) e -> {
            Map<String, String> map = new HashMap<>();
            map.put("mobile", account);
            // Runs synchronously on an io thread with a timeout argument of 5000.
            String content = OkHttpRequestUtil.postSyncString("https://cloud.example/open/ip", 5000, GsonUtil.toJson(map));
            JSONObject jsonObject = new JSONObject(content);
            // Only a code in [1000, 2000) is accepted: 1500 passes, 2001 throws. The whole body
            // becomes the exception message so onError can read the code back out.
            if (!jsonObject.has("code") || jsonObject.optInt("code") < 1000 || jsonObject.optInt("code") >= 2000) {
                throw new Exception(content);
            }
            ArrayList<CloudServerInfo> data = GsonUtil.fromJson(jsonObject.optJSONArray("data").toString(), new TypeToken<ArrayList<CloudServerInfo>>() {
            }.getType());

            ArrayList<CloudServerInfo> dataFilter = new ArrayList<>();
            for (CloudServerInfo info : data) {
                if (finalSelectedCropId != null) {
                    if (!info.cropid.equals(finalSelectedCropId)) continue;
                }
                if (info.addr_m3 != null) {
                    dataFilter.add(info);
                }
            }
            // The list may be empty; loopList then only reports a cached error, if there is one.
            e.onNext(dataFilter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<CloudServerInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ArrayList<CloudServerInfo> info) {
                        cmpResultCallback.onSuccess(info);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cancelled calls and closed sockets end silently, with no callback, so a
                        // superseded lookup reports nothing.
                        if (e.getMessage() != null && ((("canceled".equals(e.getMessage().toLowerCase()))
                                || "socket closed".equals(e.getMessage().toLowerCase())))) {
                            return;

                        }
                        try {
                            // Codes 2001 to 2003 map to their own strings and any other JSON code
                            // to the common cloud error, each keeping the server code.
                            int code = new JSONObject(e.getMessage()).optInt("code");
                            String msg;
                            if (code == 2001) {
                                msg = getTString(context, R.string.cloud_login_2001);
                            } else if (code == 2002) {
                                msg = getTString(context, R.string.cloud_login_2002);
                            } else if (code == 2003) {
                                msg = getTString(context, R.string.cloud_login_2003);
                            } else {
                                msg = getTString(context, R.string.cloud_login_common_error);
                            }
                            cmpResultCallback.onError(new CMPErrorCode(code, msg, msg));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // A message that is not JSON means a transport failure: timeouts,
                            // unknown hosts and refused connections give the network-unavailable
                            // text, others the raw message, both with code 11.
                            if (e instanceof SocketTimeoutException || e instanceof UnknownHostException
                                    || e instanceof ConnectException) {
                                cmpResultCallback.onError(new CMPErrorCode(11, getTString(context, R.string.network_unavailable), e.getMessage()));
                                return;
                            }
                            cmpResultCallback.onError(new CMPErrorCode(11, e.getMessage(), e.getMessage()));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void loopList(final ArrayList<CloudServerInfo> content, final int index, final CMPErrorCode errMsg) {
        // Tries each cloud entry in turn, verifying its URLs and either adopting the server and
        // logging in or moving on. stopLooping is checked at every step, so a newer getServer call
        // ends this walk. errMsg carries the first error worth reporting; when the list runs out
        // it is sent, and with none nothing is sent.
        if (stopLooping.get()) return;
        if (index >= content.size()) {
            if (errMsg != null)
                sendErrorMessage(errMsg);
            return;
        }
        final CloudServerInfo info = content.get(index);
        ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
        params.context = activity.get();
        params.urls = info.addr_m3.split(",");
        params.addType = "fromCloud";
        params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
            @Override
            public void onSuccess(ServerInfoRealmObject serverInfoRealm) {
                ServerInfo s = serverInfoRealm.getServerInfo();
                // A verified server is adopted unless it is the current server and the last login
                // failure had a code other than -1001 or -1009. Example: entries A then B, A is
                // current and cacheLastFailed has code -1, so A is skipped and B, with a different
                // id, is adopted.
                if (ServerInfoManager.getServerInfo() == null || !s.getServerID().equals(ServerInfoManager.getServerInfo().getServerID())
                        || cacheLastFailed == null || (cacheLastFailed.getCode() == -1001 || cacheLastFailed.getCode() == -1009)) {
                    // The account and cloud id are saved on the server, which getListFromCloud
                    // later uses to filter the list.
                    s.setPhoneNumber(loginListener.account);
                    s.setCloudId(info.cropid);
                    ServerInfoManager.setServerInfo(s);
                    CertificatesHelper.reFreshCertificates();
                    // As in getOrgServer, loginT runs only when the listener's onServerChange
                    // reports success.
                    loginListener.onServerChange(new CMPResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            loginT(false);
                        }

                        @Override
                        public void onError(CMPErrorCode error) {
                        }
                    });
                } else {
                    loopList(content, index + 1, errMsg);
                }

            }

            @Override
            public void onError(int errorCode, String errormsg) {
                // Verification codes -1009 and -1001 move on to the next entry, keeping the first
                // error seen; any other code stops the walk and is reported.
                if (errorCode == -1009 || errorCode == -1001)
                    loopList(content, index + 1, errMsg == null ? new CMPErrorCode(errorCode, errormsg, errormsg) : errMsg);
                else
                    sendErrorMessage(new CMPErrorCode(errorCode, errormsg, errormsg));
            }
        };
        ServerSiteCheckUtil.verifyServer(params);
    }

    public static void saveLoginResult(String content, UserInfo userInfo, boolean shouldSaveCookie) throws Exception {
        // Merges a login response into the stored user and, when asked, replaces the cookie
        // session. Throws if the body or its data object cannot be parsed.
        JSONObject jsonObject = new JSONObject(content);
        ServerUserEntity serverUserEntity = GsonUtil.fromJson(jsonObject.getJSONObject("data"), ServerUserEntity.class);
        ServerMemberEntity currentMember = serverUserEntity.getCurrentMember();

        UserInfo oldUser = CMPUserInfoManager.getUserInfo(false);
        // The stored user is reused only on the same server with the same member id; otherwise the
        // record for the new member id is loaded, or a new one is created, and the static tab
        // setting is reset.
        if (oldUser == null
                || oldUser.getServerID() == null
                || oldUser.getUserID() == null
                || !oldUser.getServerID().equals(userInfo.getServerID())
                || (currentMember != null && !oldUser.getUserID().equals(currentMember.getId()))) {
            if (currentMember != null)
                oldUser = CMPUserInfoManager.getUserInfoByID(currentMember.getId());
            NavBarUtile.staticTabSetting = null;
            if (oldUser == null)
                oldUser = new UserInfo();
            LogUtils.i("==========================================切换了用户=======================");
        }
        // A false value leaves the stored gesture flag as it was.
        if (userInfo.isSetGesture())
            oldUser.setSetGesture(userInfo.isSetGesture());
        oldUser.setToken(userInfo.getToken());
        oldUser.setTokenExpired(userInfo.getTokenExpired());
        oldUser.setSmsCode(userInfo.getSmsCode());
        // Part-time job info is cleared on every login.
        oldUser.setPartJobUserInfo(null);
        oldUser.setServerID(userInfo.getServerID());
        oldUser.setLoginUrl(userInfo.getLoginUrl());
        oldUser.setLoginName(userInfo.getLoginName());
        oldUser.setPhoneNumber(userInfo.getPhoneNumber());
        boolean isNextAutoLogin = userInfo.isNextAutoLogin();
        oldUser.setUserPassword(userInfo.getUserPassword());
        oldUser.setNextAutoLogin(isNextAutoLogin);
        oldUser.setLoginResult(userInfo.getLoginResult());
        oldUser.setStatisticId(serverUserEntity.getStatisticId());

        oldUser.setForceLogin(userInfo.isForceLogin());
        // Member, ticket and password-policy fields are copied only when the response names a
        // current member, and the response must then also carry config.
        if (currentMember != null) {
            oldUser.setUserID(currentMember.getId());
            oldUser.setUserName(currentMember.getName());
            oldUser.setJessionId(serverUserEntity.getTicket());
            oldUser.setAccountID(currentMember.getAccountId());
            oldUser.setDepartmentID(currentMember.getDepartmentId());
            oldUser.setLevelID(currentMember.getLevelId());
            oldUser.setPostID(currentMember.getPostId());
            ServerUserConfig config = serverUserEntity.getConfig();
            oldUser.setPasswordStrong(config.getPasswordStrong());
            oldUser.setPasswordOvertime(config.getPasswordOvertime());
            oldUser.setPasswordChangeForce(config.isPasswordChangeForce());
            oldUser.setDevBindingForce(config.isDevBindingForce());
            oldUser.setAccShortName(currentMember.getAccShortName());
        }
        CMPUserInfoManager.setUserInfo(oldUser);
        if (shouldSaveCookie) {
            SessionInfo session = new SessionInfo();
            // The base URL keeps the login URL's authority (host and port) but always uses http;
            // an https login on port 8443 becomes http with port 8443.
            String url = Uri.parse(userInfo.getLoginUrl()).getAuthority();
            session.setBaseUrl("http://" + url);
            session.setToken(serverUserEntity.getLtoken());
            try {
                // A missing or non-numeric ltoken_expired gives a valid time of 0.
                session.setTokenValidTime(Long.parseLong(serverUserEntity.getLtoken_expired()));
            } catch (Exception e) {
                session.setTokenValidTime(0);
            }

            session.setJsessionId(serverUserEntity.getTicket());
            CookieManager.setSession(session);
        }
    }
    /**
     * 判断离线Token是否已过期
     *
     * @return
     */
    public static boolean checkTokenExpired() {
        // Reads the saved "<millis>_<seconds>" value and counts the token as expired once 90% of
        // its lifetime has passed. Example: a 3600 s timeout gives a threshold of 3,240,000 ms, so
        // 3,300,000 ms elapsed is expired. A missing or malformed value counts as not expired.
        boolean tokenExpired = false;
        long currentTime;
        String[] currentTimeString;
        try {
            currentTimeString = LocalDataUtile.getDataForKey("Accessed_Timeout", false).split("_");
            currentTime = Long.valueOf(currentTimeString[0]);
            long maxTimeout = Long.valueOf(currentTimeString[1]);// 秒为单位

            long sysTime = System.currentTimeMillis();

            if (sysTime - currentTime < maxTimeout * 0.9 * 1000.0) {
                // 没到APP本地设置的过期时间
            } else {
                LogUtils.d("offline", "tokenExpired");
                tokenExpired = true;
            }

        } catch (Exception e) {
            tokenExpired = false;
        }
        return tokenExpired;
    }

    /**
     * Main-thread dispatcher for login messages: it has cases for the same stage ids as
     * addTaskByID, so a stage can also run on the main thread, and it turns success and error
     * messages into listener callbacks.
     */
    private static class LoginHandler extends Handler {

        LoginUtile loginUtile;

        public LoginHandler(LoginUtile loginUtile) {
            super(Looper.getMainLooper());
            this.loginUtile = loginUtile;
        }

        @Override
        public void handleMessage(Message msg) {
            if (loginUtile == null) {
                return;
            }
            switch (msg.what) {
                case C_LoginAction_doAfterLoginOnMain: {
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onLoginInterfaceSuccess();
                    }
                }
                break;
                case C_LoginAction_LoadAppConfig: {
                    loginUtile.loadAppConfigFromService();
                }
                break;
                case C_LoginAction_InitAppData: {
                    loginUtile.initAppDate();
                }
                break;
                case C_LoginAction_SysDataToCookie: {
                    loginUtile.sysCookieManager();
                }
                break;
                case C_LoginAction_SysDataToH5: {
                    loginUtile.sysDateToH5();
                }
                break;
                case C_LoginAction_CheckAPPUpload: {
                    loginUtile.checkAPPUpload();
                }
                break;
                case C_LoginAction_Success: {
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onSuccess();
                    }
                    // Success sets loginOk for setLoginListener and clears the static
                    // cacheLastFailed, so a later phone login no longer treats the last server as
                    // failed.
                    loginUtile.loginOk = true;
                    cacheLastFailed = null;
                }
                break;
                // sendErrorMessage always posts C_LoginAction_Error, so the binding code normally
                // reaches listeners there as the error's code.
                case C_LoginAction_Error_Hve_binding: {
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onError(((CMPErrorCode) msg.obj));
                    }
                    break;
                }
                case C_LoginAction_Error: {
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onError(((CMPErrorCode) msg.obj));
                    }
                    // Cached so that setLoginListener can answer a late listener with it once
                    // loginOk is true.
                    loginUtile.cacheErrorMsg = (CMPErrorCode) msg.obj;
                }
                break;
                // Any other message id is reported as a command error.
                default:
                    if (loginUtile.loginListener != null) {
                        loginUtile.loginListener.onError(new CMPErrorCode(-1, "逻辑命令错误", "逻辑命令错误"));
                    }
                    break;
            }
        }
    }

    /**
     * Carries the login inputs and receives the outcome. loginT overwrites account and password
     * with their encoded forms and may change isPhoneLogin from the response, so an instance
     * reflects its last attempt. onServerChange must call its callback's onSuccess for a server
     * switch to go on to login.
     */
    public static abstract class LoginListener {
        public String account;
        public String passWord;
        public String tokenExpire;

        protected abstract void onSuccess();
        protected abstract void onError(CMPErrorCode content);
        public boolean isMokey;
        public String token;
        /**
         * Called when only the login request ran, or by the handler's doAfterLoginOnMain case.
         */
        protected void onLoginInterfaceSuccess() {
        }

        /**
         * Returning null skips the WebView cookie sync and loads config without a WebView.
         */
        protected CordovaWebView onGetWebView() {
            return null;
        }

        public String orgCode;
        public boolean isAuto;
        public boolean onlyLogin;
        public boolean isReLogin = false;
        public boolean isPhoneLogin;
        public boolean isPhoneVerifyLogin;
        public boolean isPhoneVerifyLoginByMsg;

        public String verify;
        public String threeLoginPar;
        /**
         * When true, getServer always goes through the cloud lookup even if a server is saved.
         */
        public boolean isPhoneLoginFaildLast;
        /** The unit of the part-time post to sign in to; null for the user's own. */
        public String orgAccountId;

        protected void onServerChange(final CMPResultCallback<Boolean> callback) {
        }

        /**
         * Surround the Mokey_Manger token request; onFinishIntercept is also called on the plain
         * path just before loginT.
         */
        public void onIntercept() {
        }

        public void onFinishIntercept() {
        }
    }
}
