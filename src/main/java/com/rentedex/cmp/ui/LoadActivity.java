package com.rentedex.cmp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import channel.other.tool.ChannelUtil;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.google.gson.Gson;
import com.lahm.library.EasyProtectorLib;
import com.permission.AndPermission;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.common.utils.RootCheckUtils;
import com.rentedex.cmp.common.utils.SignCheckUtile;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.utils.safe.ShowDialogUtil;
import com.rentedex.cmp.common.utils.screen.DisplayCutoutUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.CMPCacheUtil;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.updateapp.LogUUUU;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.pm.PMLoginUtil;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.serversite.AccountMsgManager;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.utiles.CheckAuthUtil;
import com.rentedex.cmp.utiles.MainifestUtile;
import com.rentedex.cmp.utiles.PresetIPUtil;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;
import com.rentedex.push.manager.CMPHuaweiConnectManager;
import com.rentedex.push.utiles.NotifierIntentUtils;
import com.rentedex.uc.AppContext;

import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.notification.RongBridgeActivity;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * An instance lives only until it starts a main screen or LoginActivity and finishes itself, and
 * the back key is swallowed while it runs. Several fields below are written from worker threads
 * and read from the UI thread.
 */
public class LoadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Handler message codes: 7 opens the device-binding prompt, 1004 the root warning and 1005 the
     * emulator warning. LoadHandler dispatches all three on the main thread, so worker threads can
     * send them.
     */
    private static final int C_LoginAction_requestDeviceBind = 7;
    private static final int C_CHECK_ROOT_ = 1004;
    private static final int C_CHECK_EMULATOR = 1005;
    /**
     * Holds the third-party launch parameters: either the URL-decoded loginParams value or all
     * link query parameters as a JSON object. When it is non-empty the login is third-party, which
     * skips unlock verification, the stored-token path and offline entry. login1 passes it to the
     * request as threeLoginPar.
     */
    private String loginParmeter;
    /**
     * This is the launch intent's data extra, and it is forwarded to the main screen only when
     * isPush is true.
     */
    private Parcelable pushData;
    private boolean isPush = false;
    /**
     * Raw options extra of a push launch, forwarded as pushOptions; the parsed map goes to
     * NotifierIntentUtils.mapOptions.
     */
    private String pushOptions;
    public LoadHandler mHandler;
    /**
     * Set to true by tokenLogin and onLoginInterfaceSuccess; login1's onSuccess forwards the
     * current value as the fastLogin extra.
     */
    private boolean fastLogin = false;
    private final String TAG = "LOADaCTIVITY";
    /**
     * Forwarded as the readOnly extra. It is "readonly" when non-blank options parse to null, the
     * push map's readOnly value when present, and otherwise null.
     */
    private String readOnly = null;
    private static final int C_RequestKey_showGuide = 1002;
    /**
     * Received from the ordered-dialog queue when the guide is shown, and told of the guide's
     * dismissal in onActivityResult.
     */
    private OrderedDialogWrapper.OnDismissListener guideDismissListener;

    /**
     * This static field gets the serverUrl value from the launch parameters and outlives this
     * instance. An empty string means no preset, and both thirdLogin and presetLogin test it
     * first.
     */
    static public String PRESET_SERVER_ADDR = "";
    /**
     * True only when PRESET_SERVER_ADDR was taken from this launch's parameters; it lets
     * thirdLogin and presetLogin verify the address even when a server is already stored.
     */
    private boolean presetFromThird = false;
    /**
     * False only while checkGesture's unlock verification is pending, and hasPermissionToMain
     * refuses entry during that window. It starts as true, so launches that skip verification are
     * never blocked.
     */
    private AtomicBoolean isAuthRight = new AtomicBoolean(true);

    /**
     * Flags shared across threads. The code only ever tests whether a key is present, so a
     * KEY_LOGIN stored as false still counts as set. Keys are never removed here, so each flag
     * holds for the life of the activity once it is raised.
     */
    final private ConcurrentHashMap<String, Boolean> requestOk = new ConcurrentHashMap<>();
    /**
     * login: a login attempt has finished, successfully or not. toMain: the main screen was
     * started. toLogin: LoginActivity was started. updateZIP: the update check reported or will
     * never run. waitUpdateZIP: main-screen entry is parked until updateZIP appears.
     */
    private final String KEY_LOGIN = "login",
            KEY_TO_MAIN = "toMain",
            KEY_TO_LOGIN = "toLogin",
            KEY_UPDATE_ZIP = "updateZIP",
            KEY_WAIT_UPDATE_ZIP = "waitUpdateZIP";

    /**
     * Carrier for the stored credentials and login mode that getLastLoginInfo rebuilds. login1
     * copies its fields into the real request listener, and it is null when the last login type
     * was mokey.
     */
    private LoginUtile.LoginListener mLoginListener;
    private boolean isMokey;
    private boolean isAutoLogin;
    /**
     * Decoded lastLoginType from the loginType preferences, such as phone, org, phoneVerify,
     * smsLogin or mokey.
     */
    private String mLastLoginType;
    /**
     * Guards the single automatic retry of a failed phone login in login1's onError; it is
     * forwarded as isPhoneLoginFaildLast.
     */
    private boolean loginFailedLast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LoadLogUtils.timeLog("登录页面启动", true);//整体耗时统计开始。
        LoadLogUtils.loadLog("进入登录页面。。。。。");
        LogUtils.stopLogIfOverTime();
        DisplayCutoutUtil.openFullScreenModel(this);//设置全屏。
        super.onCreate(savedInstanceState);
        LoadLogUtils.loadLog("登录页面预加载完成。。。。。");
        LoadLogUtils.loadLog("登录页面开始加载。。。。。");

        // Clears paperless-device login state left from an earlier launch before intiM3datauprage
        // decides whether to use it.
        PMLoginUtil.getInstance().reset();
        // The handler is built here on the main thread, so messages sent from worker threads are
        // still handled on the main thread.
        mHandler = new LoadHandler(this);
        // autoLogin defaults to true. A caller passing false skips every automatic step, and no
        // layout is inflated before the sign-in screen opens 600 ms later.
        boolean autoLogin = getIntent().getBooleanExtra("autoLogin", true);
        AppContext.getInstance().isLoad = true;
        if (!autoLogin) {//不自动登录时直接去登录界面
            // Marks the update check as done, because this path never starts one and a later
            // toMainActivity would otherwise wait forever.
            requestOk.put(KEY_UPDATE_ZIP, true);//update方法没运行
            mHandler.postDelayed(this::showLogin, 600);
            return;
        }
        if (ServerInfoManager.getServerInfo() == null) {
            //用户没有登录过 直接跳转登录  走不到更新方法里
            requestOk.put(KEY_UPDATE_ZIP, true);
        }

        LoadLogUtils.timeLog("后台登录耗时", false);

        // Starts the chain on a worker thread: privacy consent, then privacyProtectionSuccess, the
        // guide, and checkLauncher. The layout below is inflated on the main thread at the same
        // time.
        addTaskByID(99);
        // Uses the pad layout or the phone layout according to DeviceUtils.isPad.
        setContentView(DeviceUtils.isPad(this) ? R.layout.acitivity_login_pad : R.layout.acitivity_login_new);
        // Resets the shared flag so an update-dialog state left from an earlier run does not block
        // hasPermissionToMain.
        CMPCheckUpdate.isUpdateShow.set(false);
        // This must come after setContentView, because it looks up iv_main_bg.
        loadNotePageImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;

        LoadLogUtils.timeLog("登录页面显示", true);
    }

    /**
     * Reads how the app was launched and picks the first login route. It may run on a worker
     * thread, either the -111 thread or whichever thread finished the privacy and guide steps, so
     * every UI action here goes through runOnUiThread or the handler.
     */
    private void checkLauncher(final Intent intent) {
        LoadLogUtils.loadLog("登录信息验证开始。。。。。");

        // Besides its result, isFromPush fills pushData, pushOptions, readOnly and
        // NotifierIntentUtils.mapOptions.
        isPush = isFromPush(intent);
        if (!isPush) {
            Uri localUri = intent.getData();
            if (localUri != null) {
                if ("rentedex".equals(localUri.getScheme()) && "m3".equals(localUri.getAuthority())) {
                    Set<String> queryParams = localUri.getQueryParameterNames();
                    if (queryParams != null && queryParams.size() > 0) {
                        String loginParams = localUri.getQueryParameter("loginParams");
                        String gotoParmas = localUri.getQueryParameter("gotoParams");
                        // Example: ?loginParams=X&gotoParams=Y has two names with loginParams
                        // present, so the decoded X is used as it is. ?a=1&b=2 becomes a JSON
                        // object holding a and b. ?loginParams=X&c=3 also takes the JSON route.
                        if (queryParams.size() == (gotoParmas == null ? 1 : 2) && loginParams != null) {
                            //只有loginParams（及gotoParams）时直接使用loginParams
                            loginParmeter = loginParams;
                            // If decoding throws, the raw value assigned just above is kept.
                            try {
                                loginParmeter = URLDecoder.decode(loginParams, "utf-8");
                            } catch (Exception e) {
                            }
                        } else {
                            //其他情况把全部参数转成json
                            Map<String, String> map = new HashMap<>();
                            for (String key : queryParams) {
                                map.put(key, localUri.getQueryParameter(key));
                            }
                            loginParmeter = GsonUtil.toJson(map);
                        }

                    }
                    // A link that yields no parameters while other screens are open just closes
                    // this activity. Nothing further in this method runs.
                    if (StringUtils.isEmpty(loginParmeter)) {

                        if (BaseApplication.getInstance().getActivityStack().size() > 1) {
                            runOnUiThread(() -> {
                                finish();
                            });
                            return;
                        }
                    }
                }
            } else {
                // A launch without a data URI may carry loginParams as a string extra, which is
                // decoded the same way.
                String loginParam = intent.getStringExtra("loginParams");
                if (!TextUtils.isEmpty(loginParam)) {
                    loginParmeter = loginParam;
                    try {
                        //处理json
                        loginParmeter = URLDecoder.decode(loginParam, "utf-8");
                    } catch (Exception e) {
                    }

                }
            }
        }

        // Any loginParmeter that is JSON with a non-empty serverUrl becomes the third-party preset
        // server. A null or non-JSON value lands in the empty catch and changes nothing.
        try {
            JSONObject parserObj = new JSONObject(loginParmeter);
            String presetServer = parserObj.optString("serverUrl");
            if (!presetServer.isEmpty()) {
                PRESET_SERVER_ADDR = presetServer;

                presetFromThird = true;
            }
        } catch (Exception e) {
        }

        //来自推送且已有其他页面时直接进入首页（仅有RongBridgeActivity中转的情况除外）
        if (BaseApplication.getInstance().getActivityStack().size() > 1 && isPush &&
                (!(BaseApplication.getInstance().getTopActivity() instanceof RongBridgeActivity)
                        && !(BaseApplication.getInstance().getSecTopActivity() instanceof RongBridgeActivity)
                        || BaseApplication.getInstance().getActivityStack().size() != 2)) {
            // Reached for a push launch while other screens are open, unless the stack holds
            // exactly two entries and one of the top two is RongBridgeActivity. updateZIP is
            // raised so toMainActivity enters at once instead of waiting for a check this path
            // never starts.
            runOnUiThread(() -> {
                requestOk.put(KEY_UPDATE_ZIP, true);
                toMainActivity("", false, false);
                finish();
            });

            return;
        }

        // With third-party parameters, every open activity that is not a LoadActivity is finished.
        // The loop iterates over an array copy of the stack.
        if (!TextUtils.isEmpty(loginParmeter)) {
            runOnUiThread(() -> {
                Activity[] items = BaseApplication.getInstance().getActivityStack()
                        .toArray(new Activity[0]);
                for (Activity activity : items) {
                    if (!(activity instanceof LoadActivity)) {
                        activity.finish();
                    }
                }
            });
        }

        // If CMPHuaweiConnectManager.checkHuaweiService returns true, this method takes no login
        // route.
        if (CMPHuaweiConnectManager.checkHuaweiService(this)) {
            return;
        } else if (getIntent().getBooleanExtra("requestDeviceBind", false)) {
            // The binding prompt goes through the handler because this method may be running off
            // the main thread.
            mHandler.sendEmptyMessage(C_LoginAction_requestDeviceBind);
            return;
        }
        // Default route: the paperless-device login if the device is bound, otherwise the ordinary
        // chain in operLogin.
        intiM3datauprage();
    }

    /*
     * 隐私协议判断
     * */

    private void showPrivacyProtection() {
        // Runs on the worker thread started by addTaskByID(99). Agreeing continues the chain and
        // then stores the flag so the dialog is not shown again. Refusing opens showTip, which
        // either asks again or closes this screen.
        LoadLogUtils.loadLog("进入登录页面，判断隐私协议。。。。。");
        // The dialog is shown only when the cloud setting asks for it and IS_SHOW_PRIVACY_SYSTEM
        // is still at its default of true, which means no earlier agreement.
        if (isShowPrivacyProtection()) {
            runOnUiThread(() -> {
                PrivacyProtectionCheckUtil.showPrivacyProtectionCheck(this, new PrivacyProtectionCheckUtil.ConfirmCallBack() {
                    @Override
                    public void isXiaoMiApp() {
                    }

                    @Override
                    public void isAgree(boolean isAgree) {
                        if (isAgree) {
                            privacyProtectionSuccess();
                            privacyProtectionAgree();
                        } else {
                            showTip();
                        }
                    }
                });
            });
        } else {
            // No dialog is needed, so the chain continues directly on the worker thread.
            privacyProtectionSuccess();
        }
    }

    /**
     * Second stage after consent. It sets up the preset IP and logging, passing whether
     * external-storage write permission is held. It starts the signature, root and emulator checks
     * on their own thread, then runs the guide step, so those checks run alongside the login chain
     * rather than before it.
     */
    final void privacyProtectionSuccess() {
        PresetIPUtil.initPresetIp();
        LogUtils.initEnv(SpeechApp.getCurProcessName(getApplicationContext()), AndPermission.hasPermissionNew(this, Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE")));
        LoadLogUtils.loadLog("判断隐私协议， 开启友盟等第三方SDK初始化以及登录数据回填。。。。。");
        addTaskByID(-222);
        checkGuide();
    }

    /**
     * Paperless-device branch. A successful SSO login opens LoginActivity with pm_logined set and
     * autoLogin false, and this screen is not finished here. A failure resets the paperless state
     * and falls back to operLogin. The listener is registered through init before
     * paperlessSSOLogin sends the request.
     */
    private void intiM3datauprage() {
        if (PMLoginUtil.getInstance().isDeviceBinded()) {
            PMLoginUtil.getInstance().init(this, new PMLoginUtil.OnPMLoginListener() {
                @Override
                public void onFailed() {
                    PMLoginUtil.getInstance().reset();
                    operLogin();
                }

                @Override
                public void onSuccess() {
                    Intent intent = new Intent(LoadActivity.this, LoginActivity.class);
                    intent.putExtra("pm_logined", true);
                    // signed in already: the sign-in screen only opens the meeting
                    intent.putExtra("autoLogin", false);
                    startActivity(intent);
                }
            });

            PMLoginUtil.getInstance().paperlessSSOLogin();
        } else {
            operLogin();
        }
    }

    /**
     * Route order: a pending third-party preset server comes first. Otherwise a stored server
     * leads to unlock verification and the session checks, and no stored server goes straight to
     * the sign-in screen.
     */
    private void operLogin() {

        if (thirdLogin()) {
            return;
        }

        if (ServerInfoManager.getServerInfo() != null) {
            checkGesture();
        } else {
            showLogin();
        }
    }

    /**
     * This dialog explains that consent is required. Button 0 reopens the privacy dialog, and any
     * other button finishes this activity, which ends the launch.
     */
    final void showTip() {
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setMessage(getString(R.string.common_privacy_show));
        List<String> titles = new ArrayList<>();
        titles.add(getTString(R.string.common_privacy_sure));
        titles.add(getTString(R.string.common_privacy_cancel));
        dialogEntity.setButtonTitles(titles);

        CMPDialogUtile.showAlertView(this, dialogEntity, false, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int which) {
                if (which == 0) {
                    // 再次弹出提示框
                    showPrivacyProtection();
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Persists the agreement, so isShowPrivacyProtection returns false on later launches.
     */
    final void privacyProtectionAgree() {
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("IS_SHOW_PRIVACY_SYSTEM", false).apply();
    }

    private boolean isShowPrivacyProtection() {
        return PrivacyProtectionCheckUtil.isShowCustomPrivacyByCloud(this) && SpeechApp.getInstance().getSharedPreferences().getBoolean("IS_SHOW_PRIVACY_SYSTEM", true);
    }

    /**
     * Decides whether the launch came from a notification. A PushNotificationMessage in the data
     * extra counts at once. Otherwise the options extra is parsed as a JSON map and stored in
     * NotifierIntentUtils.mapOptions. The result is false for blank or unparsable options, when
     * there is no stored server, or when the map's serverId differs from the stored server's ID.
     */
    private boolean isFromPush(Intent intent) {
        pushData = intent.getParcelableExtra("data");
        if (pushData != null) {
            if (pushData instanceof PushNotificationMessage) {
                return true;
            }
        }
        pushOptions = intent.getStringExtra("options");
        if (pushOptions == null || "".equals(pushOptions.trim())) {
            NotifierIntentUtils.mapOptions = null;
            return false;
        } else {
            try {
                Gson gson = new Gson();
                Map<String, Object> map = gson.fromJson(pushOptions, Map.class);
                // An appData entry replaces the whole map with its own parsed content. For
                // example, appData holding the string {"serverId":"s1"} leaves a map containing
                // only serverId.
                if (map.containsKey("appData")) {
                    Object v = map.get("appData");
                    if (v != null)
                        map = gson.fromJson(v.toString(), Map.class);
                }
                NotifierIntentUtils.mapOptions = map;
            } catch (Exception e) {
                // The toast includes the raw options text, and the launch is then treated as not
                // coming from a push.
                AndroidUtil.toastShort(getTString(R.string.param_format_error) + pushOptions);
                NotifierIntentUtils.mapOptions = null;
                return false;
            }
            Map<String, Object> map = NotifierIntentUtils.mapOptions;
            // Gson yields null for JSON text such as null. Such non-blank options still count as a
            // push, and the main screen is opened with readOnly set to readonly.
            if (map == null) {
                if (!TextUtils.isEmpty(pushOptions)) {
                    readOnly = "readonly";
                    return true;
                }
                return false;
            }
            // When a serverId is present, it is compared with the stored server's ID. Without a
            // stored server, the tap on the notification leads to ordinary login.
            if (map.containsKey("serverId")) {
                String serviceId = map.get("serverId").toString();
                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                if (serverInfo == null) {//没登录的用户点通知进入登录界面
                    return false;
                }
                if (!serviceId.equals(serverInfo.getServerID())) {
                    // 非本单位不跳转
                    return false;
                }
            }
            // readOnly is taken as text from the map and forwarded unchanged to the main screen.
            if (map.containsKey("readOnly")) {
                readOnly = map.get("readOnly").toString();
            }
            return true;
        }
    }

    /**
     * Third-party parameters skip unlock verification. Otherwise isAuthRight is lowered until
     * check4login reports. skip and onSuccess continue to checkTokenSession, while onFailed goes
     * to the sign-in screen and clears this activity's queued ordered dialogs.
     */
    private void checkGesture() {
        LoadLogUtils.loadLog("登录数据回填结束，手势密码验证。。。。。");
        if (!TextUtils.isEmpty(loginParmeter)) {//三方登录
            checkTokenSession();
        } else {

            // Lowered before the check starts, so a toMainActivity call made while it is pending
            // is dropped by hasPermissionToMain.
            isAuthRight.set(false);
            CheckAuthUtil.check4login(LoadActivity.this, new CheckAuthUtil.CallBack() {
                @Override
                public void skip() {
                    isAuthRight.set(true);
                    checkTokenSession();
                }

                @Override
                public void onSuccess() {
                    isAuthRight.set(true);
                    checkTokenSession();
                }

                @Override
                public void onFailed(int type) {
                    // Raised again even on failure, so the flag cannot stay false for the rest of
                    // this activity.
                    isAuthRight.set(true);

                    showLogin();
                    OrderedDialogShowUtil.clear(LoadActivity.this);
                }

                @Override
                public boolean needDismissWhenSuccess() {
                    return false;
                }

            });

        }

    }

    /**
     * The token path needs a stored user without the force-login mark, no third-party parameters,
     * and a token that CookieManager accepts; the VPN is then checked. VPN success, no VPN
     * configured, or no network each lead to tokenLogin, and any other VPN failure leads to the
     * sign-in screen. Failing the first condition leads to getLastLoginInfo.
     */
    private void checkTokenSession() {
        LoadLogUtils.loadLog("手势密码验证结束， 开始验证session。。。。。");
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (userInfo != null && !userInfo.isForceLogin()
                && StringUtils.isEmpty(loginParmeter) && CookieManager.isTokenOk(true)) {
            GarsaDexVPNUtils.checkVPNInfo(new M3VPNContract.M3SFAuthResultListener() {

                @Override
                public void onAuthResultCallback(boolean verify_success, long ret, String msg, String extraInfo) {
                    // The update check starts before tokenLogin, so updateZIP can be raised while
                    // toMainActivity waits for it.
                    runOnUiThread(() -> checkUpload());
                    if (verify_success) {
                        tokenLogin();
                    } else {
                        if (ret == M3VPNContract.CODE_NO_VPN) {
                            tokenLogin();
                        } else if ("none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
                            tokenLogin();
                        } else {
                            runOnUiThread(() -> {
                                showLogin();
                            });
                        }
                    }
                }

                @Override
                public void onPreShowDialog(boolean show) {

                }

                @Override
                public void onAuthProgress(int progress, long ret, String msg, String errorCode) {
                    GarsaDexVPNUtils.getInstance().needProgress(progress, msg, LoadActivity.this);
                }
            });

        } else {
            getLastLoginInfo();
        }
    }

    /**
     * Without a network, entry is tried offline with the stored session. With a network,
     * doAfterLogin runs first, then main entry is requested, and the chat login starts one second
     * later against whichever activity is on top by then. KEY_LOGIN is raised after toMainActivity
     * returns, which can be before main starts if entry is parked on updateZIP.
     */
    public void tokenLogin() {
        if ("none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            offlineLogin(null);
        } else {
            fastLogin = true;

            LoginActivity.loginUtile = new LoginUtile(this);
            LoginActivity.loginUtile.doAfterLogin(null, true, true);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            toMainActivity("", true, false);
            RxJavaKt.delayThenRunOnUiThread(1000, () -> {
                CMPBackgroundRequestsManager.ucLogin(SpeechApp.getInstance().getTopActivity());
                return null;
            });

            requestOk.put(KEY_LOGIN, true);

        }

    }

    /**
     * Restarts launch parsing on a new worker thread once the guide has closed.
     */
    private void openThreadPool() {
        addTaskByID(-111);
    }

    /**
     * Runs the work for a task ID on a fresh thread. 99 is the privacy step, -111 is launch
     * parsing, and -222 stops associated-message polling and runs the signature, root and emulator
     * checks. Any other ID does nothing.
     */
    public void addTaskByID(int taskID) {
        switch (taskID) {
            //隐私协议判断
            case 99:
                new Thread(this::showPrivacyProtection).start();
                break;

            //解析启动参数
            case -111:
                new Thread(() -> checkLauncher(getIntent())).start();
                break;

            case -222:
                new Thread(() -> {
                    AccountMsgManager.stopPollAssociatedMsg();
                    //Root、模拟器验证
                    initRootEmulator();

                    LoadLogUtils.loadLog("友盟等第三方SDK初始化完成。。。。。");
                }).start();
                break;

        }
    }

    private boolean isResume = false;

    /**
     * Marks the privacy prompt of the two map SDKs as shown and agreed, ignoring any failure. If
     * the update check has not reported, entry is parked: RxJavaKt.intervalUntilSuccess re-checks,
     * with 500 as its interval argument, until updateZIP appears. Otherwise it goes straight to
     * hasPermissionToMain.
     */
    private void toMainActivity(String hideIds, boolean fastLogin, boolean offLine) {
        LoadLogUtils.loadLog("登录成功后， 开始准备进入首页。。。。。");
        try {
            MapsInitializer.updatePrivacyShow(this, true, true);
            MapsInitializer.updatePrivacyAgree(this, true);
            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
        } catch (Exception ex) {
        }
        if (!requestOk.containsKey(KEY_UPDATE_ZIP)) {
            //等待更新包检查结束后再进入首页
            requestOk.put(KEY_WAIT_UPDATE_ZIP, true);
            RxJavaKt.intervalUntilSuccess(500, true, this, null, value -> {

                if (requestOk.containsKey(KEY_UPDATE_ZIP)) {
                    hasPermissionToMain(hideIds, fastLogin, offLine);
                    return true;
                } else {
                    return false;
                }
            });
            return;
        }

        hasPermissionToMain(hideIds, fastLogin, offLine);

    }

    /**
     * Refuses entry while unlock verification is pending, while the update dialog is showing,
     * after an earlier entry, or while GuideActivity is on top. A refused call is dropped, not
     * retried. An offline entry cancels the update check and sets the RepeatLoginUtil office flag
     * before handing over.
     */
    protected void hasPermissionToMain(String hideIds, boolean fastLogin, boolean offLine) {

        if (isAuthRight.get() == false) {
            LogUtils.d("offline", "to mian failed " + "authing");
            return;
        }

        if (CMPCheckUpdate.isUpdateShow.get()) {
            LogUtils.d("offline", "to mian failed " + "show updating");
            return;
        }
        // This guard makes duplicate calls harmless, since token, interface-level, onSuccess and
        // offline paths can all request entry.
        if (requestOk.containsKey(KEY_TO_MAIN)) {
            LogUtils.d("offline", "to mian failed " + "toMained");
            return;
        }
        if (BaseApplication.getInstance().getTopActivity() instanceof GuideActivity) {
            LogUtils.d("offline", "to mian failed " + "guiding");
            return;
        }

        CMPUserInfoManager.setIsOffLineLogin(offLine);
        if (offLine) {
            CMPCheckUpdate.cancel();
            RepeatLoginUtil.setIsOffice(true);
        }
        reallyToMain(hideIds, fastLogin);
    }

    /**
     * Raises toMain before building the intent, picks the pad or phone main screen, and forwards
     * the push data and the flags. CLEAR_TASK together with NEW_TASK leaves the main screen as the
     * only activity in its task.
     */
    private void reallyToMain(String hideIds, boolean fastLogin) {
        LoadLogUtils.loadLog("准备进入首页 -> 同步V5数据到H5。。。。。");
        UrlInterceptParserUtil.clear();
        // The literal string here is the same key as KEY_TO_MAIN.
        requestOk.put("toMain", true);
        Intent intent = new Intent();
        if (FeatureSupportControl.isPadLayout(this)) {
            intent.setClass(this, PadMainActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        intent.putExtra("isPush", isPush);
        //把推送信息传递给main
        if (isPush) {
            intent.putExtra("data", pushData);
            intent.putExtra("pushOptions", pushOptions);
            // pushLoginTime is stamped for push entries and removed otherwise, so a stale stamp
            // never survives a normal launch.
            CMPCacheUtil.set("pushLoginTime", System.currentTimeMillis());
        } else {
            CMPCacheUtil.remove("pushLoginTime");
        }

        intent.putExtra("readOnly", readOnly);
        intent.putExtra("hideIds", hideIds);
        intent.putExtra("fastLogin", fastLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LogUtils.i("=======================================toMainActivity================" + System.currentTimeMillis());
        LoadLogUtils.timeLog("后台登录耗时", true);
        // The start and finish run on the UI thread, because this method may be reached from a
        // worker thread or a network callback.
        runOnUiThread(() -> {
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        });

        LoadLogUtils.loadLog("准备进入首页 -> 跳转页面MainActivity。。。。。");
        LocalDataUtile.saveDataForKey("show_rp", "false", true, false);//启动页的逻辑
    }

    /**
     * 查询M3绑定
     */
    private void requestDeviceBind() {
        // Asks whether to bind this device. Cancel or dismiss goes to the sign-in screen. Confirm
        // sends the binding request and moves to the sign-in screen only when it returns true, so
        // a false result or an error leaves the user on this screen.
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle(getTString(R.string.common_tip));
        dialogEntity.setMessage(getTString(R.string.login_bindtip));
        List<String> btnTitles = new ArrayList<>();
        btnTitles.add(getTString(R.string.common_sure));
        btnTitles.add(getTString(R.string.common_cancel));
        dialogEntity.setButtonTitles(btnTitles);

        CMPDialogUtile.showAlertView(this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void dismiss() {
                showLogin();
            }

            @Override
            public void buttonOnClick(Dialog dialog, int index) {
                if (0 == index) {
                    LoginUtile.requestDeviceBind(LoadActivity.this, true, "", new CMPResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            if (data) {
                                showLogin();
                            }
                        }

                        @Override
                        public void onError(CMPErrorCode error) {
                        }
                    });
                } else {
                    showLogin();
                }
            }
        });
    }

    /**
     * Runs on the -222 worker thread. A failed signature check shows a toast and closes this
     * screen. A rooted device, or an emulator when DeviceUtils.isHUAWEI is false, only posts a
     * warning dialog through the handler, and the login chain running alongside continues.
     * Exceptions from the emulator check are swallowed.
     */
    private void initRootEmulator() {
        if (!SignCheckUtile.check(this)) {
            runOnUiThread(() -> {
                AndroidUtil.toastShort("签名校验失败");
                finish();
            });
            return;
        }
        //Root检查
        if (RootCheckUtils.isDeviceRooted() && mHandler != null) {
            mHandler.sendEmptyMessage(C_CHECK_ROOT_);
            return;
        }

        try {
            //非华为手机时检查是否模拟器
            if (!DeviceUtils.isHUAWEI() && EasyProtectorLib.checkIsRunningInEmulator(this, this::logEmulatorCheck) && mHandler != null) {
                mHandler.sendEmptyMessage(C_CHECK_EMULATOR);
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the emulator library's check messages and writes them to the log under this class's
     * tag.
     */
    private void logEmulatorCheck(String s) {
        LogUtils.i(TAG, s);
    }

    /**
     * This warning has a single button that only dismisses it and does not stop the sign-in flow.
     */
    public void showRootMsg() {
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle(getTString(R.string.secure_warning));
        dialogEntity.setMessage(getTString(R.string.secure_warning_root_content));
        List<String> btnTitles = new ArrayList<>();
        btnTitles.add(getTString(R.string.common_sure));
        dialogEntity.setButtonTitles(btnTitles);

        CMPDialogUtile.showAlertView(this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int index) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Resource lookup shared by the dialogs built in this class.
     */
    public String getTString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Same single-button warning shape as showRootMsg, but with the emulator text.
     */
    public void showEmulatorMsg() {
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle(getTString(R.string.secure_warning));
        dialogEntity.setMessage(getTString(R.string.secure_warning_emulator_content));
        List<String> btnTitles = new ArrayList<>();
        btnTitles.add(getTString(R.string.common_sure));
        dialogEntity.setButtonTitles(btnTitles);

        CMPDialogUtile.showAlertView(this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int index) {
                dialog.dismiss();
            }
        });
    }

    /**
     * If the guide has not been finished, GuideActivity is opened for a result through an
     * OrderedDialogWrapper, and launch parsing resumes only in onActivityResult. Otherwise
     * checkLauncher runs now, on the current thread.
     */
    private void checkGuide() {
        boolean isGuideShow = !GuideActivity.isGuideFinish();
        if (isGuideShow) {
            OrderedDialogWrapper orderedDialogWrapper = new OrderedDialogWrapper(9996, true, true);
            orderedDialogWrapper.setActivity(LoadActivity.this).setOnShowCommandListener(dismissListener -> {
                guideDismissListener = dismissListener;
                Intent intent = new Intent(LoadActivity.this, GuideActivity.class);
                startActivityForResult(intent, C_RequestKey_showGuide);
            }).show();
            return;
        }

        checkLauncher(getIntent());

    }

    /**
     * Only the guide's request code is handled, whatever the result code. GuideActivity is dropped
     * from the app stack if it is still on top. Otherwise hasPermissionToMain would see it and
     * refuse entry, and checkLauncher's stack-size checks would count it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == C_RequestKey_showGuide) {
            if (guideDismissListener != null) guideDismissListener.notifyDismiss();
            //移除Guide
            Activity top = BaseApplication.getInstance().getTopActivity();
            if (top instanceof GuideActivity)
                BaseApplication.getInstance().getActivityStack().remove(top);

            openThreadPool();
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * getAppkey and getAppSecret read the mob_appKey and mob_appSecret meta-data values through
     * MainifestUtile.
     */
    public String getAppkey() {
        return MainifestUtile.getMetaValue(getApplicationContext(), "mob_appKey");
    }

    public String getAppSecret() {
        return MainifestUtile.getMetaValue(getApplicationContext(), "mob_appSecret");
    }

    /**
     * Chooses the splash background: the start-style bg value if set, otherwise the bundled
     * loading image. When ServerInfoManager.versionCompare accepts V_7_1_SP1, bg is treated as a
     * JSON size table. getSuitableImageUrl resolves it to a relative path, which is prefixed with
     * the stored server URL. An empty result also falls back to the bundled image.
     */
    private void loadNotePageImage() {
        LoadLogUtils.loadLog("引导图片开始加载。。。。。");
        ImageView iv = findViewById(R.id.iv_main_bg);

        String url = CMPBackgroundRequestsManager.getStartStyle().getBg();
        // Glide rejects a destroyed activity, so loading stops here in that case.
        if (isDestroyed()) return;
        LoadLogUtils.timeLog("自定义图片：" + url, true);

        //为空直接使用默认图片
        if (TextUtils.isEmpty(url)) {
            ChannelUtil.getBaseInterface().fixXyOfLoadImage(iv);
            GlideApp.with(this).load(R.drawable.icon_loading).into(iv);
            return;
        }

        //自适应配置
        if (!TextUtils.isEmpty(url) && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
            url = getSuitableImageUrl(url);
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo != null) {
                if (!StringUtils.isEmpty(url)) {
                    // Without stored server info, the relative path is passed to Glide without a
                    // prefix.
                    url = serverInfo.getServerurl() + url;
                }
            }
        }
        LoadLogUtils.timeLog("自定义图片：" + url, true);

        if (!TextUtils.isEmpty(url)) {
            GlideApp.with(this).asBitmap().load(url).into(iv);
        } else {
            GlideApp.with(this).load(R.drawable.icon_loading).into(iv);
        }
    }

    /**
     * From the pad or phone object, picks the entry whose W*H key has the ratio closest to the
     * screen's. Example: a 1080x2340 portrait phone gives 0.4615. Key 1080*2340 has a diff of 0
     * and 750*1334 (0.5622) has 0.1007, so the first key's value wins. Ties keep the first key
     * seen, a malformed key returns an empty string through the catch, and a missing object also
     * returns an empty string.
     */
    private String getSuitableImageUrl(String json) {
        try {
            String url = "";
            JSONObject response = new JSONObject(json);
            JSONObject pad = response.optJSONObject("pad");
            JSONObject phone = response.optJSONObject("phone");
            // Starting at 100 means the first key whose ratio differs by less than 100 becomes the
            // first candidate.
            float diff = 100;
            float ratio = (float) DisplayUtil.getScreenWidth(this) / DisplayUtil.getScreenHeight(this);
            // Landscape inverts the ratio, so a 2340x1080 screen also gives 0.4615 and matches the
            // same portrait-shaped keys.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ratio = 1 / ratio;
            }
            if (DeviceUtils.isPad(this)) {
                if (pad != null) {
                    Map<String, Object> sizeMap = GsonUtil.fromJson(pad, Map.class);
                    for (Object key : sizeMap.keySet()) {
                        String[] sizes = key.toString().split("\\*");
                        float value = Float.valueOf(sizes[0]) / Float.valueOf(sizes[1]);
                        float temp = value - ratio;
                        if (Math.abs(temp) < diff) {
                            diff = Math.abs(temp);
                            url = (String) sizeMap.get(key);
                        }
                    }
                }
            } else {
                if (phone != null) {
                    Map<String, Object> sizeMap = GsonUtil.fromJson(phone, Map.class);
                    for (Object key : sizeMap.keySet()) {
                        String[] sizes = key.toString().split("\\*");
                        float value = Float.valueOf(sizes[0]) / Float.valueOf(sizes[1]);
                        float temp = value - ratio;
                        if (Math.abs(temp) < diff) {
                            diff = Math.abs(temp);
                            url = (String) sizeMap.get(key);
                        }
                    }
                }
            }
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Starts the update check and raises updateZIP when the download finishes or fails, which
     * releases any parked toMainActivity. The start event does nothing. If neither callback fires,
     * updateZIP stays unset and parked entry keeps waiting.
     */
    private void checkUpload() {
        CMPCheckUpdate.DownloadListener listener = new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadStart() {
            }

            @Override
            public void isDownloadFinish(boolean isForceUpdating) {

                requestOk.put(KEY_UPDATE_ZIP, true);
            }

            @Override
            public void isDownloadError(int resultCode) {

                requestOk.put(KEY_UPDATE_ZIP, true);
            }
        };
        LogUUUU.showT("loadactivity 第一次下载，强制更新策略");
        CMPCheckUpdate.check(listener, 10000, true);
    }

    /**
     * 断网切换离线
     */
    private void offlineLogin(CMPErrorCode error) {
        // Offline entry needs all of the following: the V_6_1_SP2 version check passes; a session
        // exists with either no token but a JSESSIONID that is neither null nor the text "null",
        // or a token CookieManager accepts; the token has not expired; apps are fully downloaded;
        // there are no third-party parameters; a local nav bar is stored; and the last login type
        // is not mokey. Every case that does not return goes to the sign-in screen.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)
                && CookieManager.getSession() != null
                && (StringUtils.isEmpty(CookieManager.getSession().getToken())
                && CookieManager.getSession().getJsessionId() != null
                && !CookieManager.getSession().getJsessionId().equals("null")
                || !StringUtils.isEmpty(CookieManager.getSession().getToken())
                && CookieManager.isTokenOk())
                && !LoginUtile.checkTokenExpired()
                && MAppManager.checkAppDownloadComplete()
                && TextUtils.isEmpty(loginParmeter)
                && NavBarUtile.getLocalNavBar() != null
                && !"mokey".equals(AndroidKt.getDecodedString(getSharedPreferences("loginType", MODE_PRIVATE), "lastLoginType"))) {
            if (!requestOk.containsKey(KEY_TO_MAIN)) {
                // Marks the config, app-list and user responses as back and switches the user
                // manager to offline. It then starts the chat login, cancels the update check, and
                // requests offline entry 200 ms later on the UI thread.
                AppConfingManager.configBack = true;
                AppConfingManager.applistBack = true;
                AppConfingManager.userBack = true;
                CMPUserInfoManager.setIsOffLineLogin(true);
                CMPBackgroundRequestsManager.ucLogin(this);
                CMPCheckUpdate.cancel();

                AndroidUtil.delayThenRunOnUiThread(200, () -> toMainActivity("", false, true));
                return;
            }
        }
        showLogin();

    }

    /**
     * Records whether the last type was mokey and whether this attempt is automatic, then builds
     * and sends the request in login1.
     */
    private void login(boolean isAutoLogin) {
        isMokey = "mokey".equals(mLastLoginType);
        this.isAutoLogin = isAutoLogin;
        login1(isAutoLogin, isMokey);
    }

    /**
     * Builds the request listener from mLoginListener's stored credentials and modes, plus any
     * third-party parameters, and checks the VPN before logging in. Each branch that sends the
     * login also calls delayOfficeToMain as a ten-second safety net.
     */
    private void login1(boolean isAuto, boolean isMokey) {
        //发送登录请求，传入登录时需要的参数
        LogUtils.dStack(TAG, () -> "=======================================登录=================" + System.currentTimeMillis());
        String account = null;
        String passWord = null;
        // Stored credentials are copied only when a last login type exists, so a third-party login
        // from presetLogin starts without them.
        if (!TextUtils.isEmpty(mLastLoginType)) {
            if (mLoginListener != null) {
                account = mLoginListener.account;
                passWord = mLoginListener.passWord;
            }
        }
        // Captured for onError, which compares it with the stored login name after error -3202.
        final String finalAccount = account;

        // When MainActivity.hasMain is true, chat state from the existing main screen is logged
        // out before a new login.
        if (MainActivity.hasMain == true) {
            CMPChatPlugin.doLogoutThings(this, true);
        }
        // A fresh LoginUtile is published in LoginActivity's static field, and the callbacks check
        // that it is still set before using it.
        LoginActivity.loginUtile = new LoginUtile(this);
        listener = new LoginUtile.LoginListener() {
            boolean isServerChange = false;

            @Override
            protected void onLoginInterfaceSuccess() {
                LoadLogUtils.loadLog("登录成功后，回调回来。");
                if (LoginActivity.loginUtile != null) {
                    if ("disconnect".equals(ConnectionManager.getCmpNetinfo().getServerStatus())
                            || "none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
                        offlineLogin(null);
                    } else {
                        fastLogin = true;
                        toMainActivity("", true, false);
                        requestOk.put(KEY_LOGIN, true);
                        LoginActivity.loginUtile.doAfterLogin(null, false, true);
                    }
                }
            }

            @Override
            public void onIntercept() {
            }

            @Override
            public void onFinishIntercept() {
            }

            @Override
            public CordovaWebView onGetWebView() {
                return null;
            }

            @Override
            public void onSuccess() {
                // Clears the third-party parameters and requests main with the current fastLogin
                // value. The toMain guard drops the request if onLoginInterfaceSuccess already
                // entered.
                runOnUiThread(() -> {
                    loginParmeter = null;
                    toMainActivity("", fastLogin, false);
                    requestOk.put(KEY_LOGIN, true);

                });
            }


            @Override
            public void onServerChange(CMPResultCallback<Boolean> callback) {
                // A server change is always accepted, and the flag set here only matters in
                // onError.
                isServerChange = true;
                callback.onSuccess(true);//  服务端切换 忽略
            }

            private void handleServerChange() {
            }

            @Override
            public void onError(CMPErrorCode error) {
                // An error arriving after this screen started closing is dropped.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (isServerChange) {
                    handleServerChange();
                }
                // Code -10086 is ignored silently: no flag is set, there is no fallback and no
                // navigation.
                if (error.getCode() == -10086) {
                    return;
                }
                runOnUiThread(() -> {
                    if (requestOk.containsKey(KEY_TO_MAIN)) {//已经toMain了
                        return;
                    }
                    // For automatic logins, codes 13, -1001 and -1009 lead to offline entry
                    // instead of the sign-in screen. KEY_LOGIN is stored as false after
                    // offlineLogin returns.
                    if (isAuto && (error.getCode() == 13 || error.getCode() == -1001
                            || error.getCode() == -1009)) {
                        offlineLogin(error);
                        requestOk.put(KEY_LOGIN, false);
                        return;
                    }
                    int code = 0;
                    // The message may be JSON carrying its own code, such as {"code":"-3010"},
                    // which is checked alongside the error's code. A non-JSON message leaves code
                    // at 0.
                    try {
                        JSONObject jsonObject = new JSONObject(error.getMessage());
                        String codeTemp = jsonObject.getString("code");
                        code = Integer.parseInt(codeTemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // -3010, from either source, opens the device-binding prompt through the
                    // handler. -3005 shows the binding dialog with the server's message.
                    if (-3010 == error.getCode() || -3010 == code) {
                        mHandler.sendEmptyMessage(C_LoginAction_requestDeviceBind);
                        requestOk.put(KEY_LOGIN, false);
                    } else if (-3005 == error.getCode()) {
                        requestOk.put(KEY_LOGIN, false);
                        ShowDialogUtil.showBindingDialog(LoadActivity.this, error.getMessage());//绑定判断
                    } else {

                        // On -3202, the saved password is cleared when the stored user's encoded
                        // login name equals the encoded account used, and the session token is
                        // blanked. Later automatic logins therefore read an empty password and
                        // token.
                        if (-3202 == error.getCode()) {

                            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                            if (userInfo != null) {
                                try {
                                    if (AndroidDesUtil.encode(finalAccount).equals(userInfo.getLoginName())) {
                                        userInfo.setUserPassword("");
                                        CMPUserInfoManager.setUserInfo(userInfo);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            SessionInfo sessionInfo = CookieManager.getSession();
                            if (sessionInfo != null) {
                                sessionInfo.setToken("");
                                CookieManager.setSession(sessionInfo);
                            }
                        }

                        // Example: a phone login with no third-party parameters fails with code 5.
                        // loginFailedLast becomes true and login(true) retries once, and a second
                        // failure goes to the sign-in screen. Codes -3202, 2 and -3203 never
                        // retry.
                        if (loginParmeter == null && "phone".equals(mLastLoginType) && !loginFailedLast && -3202 != error.getCode() && 2 != error.getCode() && error.getCode() != -3203) {
                            //手机号登录失败时再自动重试一次
                            loginFailedLast = true;
                            login(true);
                        } else {
                            showLogin();
                            requestOk.put(KEY_LOGIN, false);
                            loginParmeter = null;
                        }
                    }
                });
            }


        };
        // Copies the attempt state into the listener; isPhoneLoginFaildLast carries whether this
        // attempt is the retry.
        listener.isAuto = isAuto;
        listener.isPhoneLoginFaildLast = loginFailedLast;
        listener.account = account;
        listener.passWord = passWord;
        listener.isMokey = isMokey;
        // This listener field carries the raw third-party parameters; it is null when none were
        // given.
        listener.threeLoginPar = loginParmeter;//第三方paramMap参数
        listener.onlyLogin = true;
        //手机登录验证使用
        if (mLoginListener != null) {
            listener.isPhoneLogin = mLoginListener.isPhoneLogin;
            listener.isPhoneVerifyLogin = mLoginListener.isPhoneVerifyLogin;
            listener.orgCode = mLoginListener.orgCode;
            listener.isPhoneVerifyLoginByMsg = mLoginListener.isPhoneVerifyLoginByMsg;
            listener.verify = mLoginListener.verify;
            listener.token = mLoginListener.token;
            listener.tokenExpire = mLoginListener.tokenExpire;
        }

        // The one-element array lets the anonymous callbacks share and replace the progress
        // dialog.
        final Dialog[] dialog = new Dialog[1];

        GarsaDexVPNUtils.checkVPNInfo(new M3VPNContract.M3SFAuthResultListener() {
            @Override
            public void onAuthResultCallback(boolean verify_success, long ret, String msg, String extraInfo) {
                // The progress dialog is closed and the update check started before any login, so
                // updateZIP can arrive while entry is parked.
                runOnUiThread(() -> AndroidKt.safetyDismiss(dialog[0]));
                runOnUiThread(() -> checkUpload());
                if (verify_success) {
                    if (LoginActivity.loginUtile != null && listener != null) {
                        LoginActivity.loginUtile.login(listener);
                    }
                    delayOfficeToMain();
                } else {
                    if (ret == M3VPNContract.CODE_NO_VPN) {
                        if (LoginActivity.loginUtile != null && listener != null) {
                            LoginActivity.loginUtile.login(listener);
                        }
                        delayOfficeToMain();
                    } else {
                        runOnUiThread(() -> {
                            // When the VPN fails and there is no network at all, the login is
                            // still sent, so its error handling or delayOfficeToMain can reach
                            // offline entry. Any other VPN failure shows the VPN message and opens
                            // the sign-in screen.
                            if ("none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
                                if (LoginActivity.loginUtile != null && listener != null) {
                                    LoginActivity.loginUtile.login(listener);
                                }
                                delayOfficeToMain();
                            } else {
                                ToastCommonUtil.showToast(msg);
                                showLogin();
                            }
                        });
                    }


                }

            }

            @Override
            public void onPreShowDialog(boolean show) {
                runOnUiThread(() -> {
                    // The VPN hint dialog is created at most once per login1 call, even if the VPN
                    // check reports show more than once.
                    if (show && dialog[0] == null) {
                        dialog[0] = CMPDialogUtile.showProgressDialog(LoadActivity.this, getResources().getString(R.string.vpn_login_hint), true);
                    }
                });
            }

            @Override
            public void onAuthProgress(int progress, long ret, String msg, String errorCode) {
                runOnUiThread(() -> {
                    // The hint dialog gives way to the VPN utility's own progress display.
                    AndroidKt.safetyDismiss(dialog[0]);
                    GarsaDexVPNUtils.getInstance().needProgress(progress, msg, LoadActivity.this);
                });
            }
        });

    }

    /**
     * Ten seconds later, on the UI thread, a login that has not reported is marked as failed. If
     * main entry is parked on the update check, nothing more happens. If the sign-in screen has
     * not been opened, offlineLogin runs.
     */
    private void delayOfficeToMain() {
        //延时后仍未进入登录页时尝试离线进入首页
        runOnUiThread(() -> AndroidUtil.delayThenRunOnUiThread(10 * 1000, LoadActivity.this, () -> {
            if (!requestOk.containsKey(KEY_LOGIN)) {
                requestOk.put(KEY_LOGIN, false);
            }
            if (requestOk.containsKey(KEY_WAIT_UPDATE_ZIP)) {
                return;
            }
            if (!requestOk.containsKey(KEY_TO_LOGIN)) {
                offlineLogin(null);
            }
        }));
    }

    /*
     * 使用预设IP进行登录
     * */
    private void presetLogin(boolean isAutoLogin) {
        // Works like thirdLogin, but it also verifies a preset address when no server is stored. A
        // successful check logs in with isAutoLogin false, whatever the argument. Without a usable
        // preset it logs in directly with the given flag.
        LoadLogUtils.loadLog("获取最后登录IP，账号信息结束， 开始准备登录（登录数据拼接）。。。。。");
        if (!PRESET_SERVER_ADDR.equals("") && (ServerInfoManager.getServerInfo() == null || presetFromThird)) {

            String[] presetAddres;

            if (PRESET_SERVER_ADDR.startsWith("http") || PRESET_SERVER_ADDR.startsWith("https")) {
                presetAddres = new String[]{PRESET_SERVER_ADDR};
            } else {
                presetAddres = new String[]{"http://" + PRESET_SERVER_ADDR, "https://" + PRESET_SERVER_ADDR};
            }
            ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
            params.context = getBaseContext();
            params.presetSwitchIfExists = true;
            params.urls = presetAddres;
            params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
                @Override
                public void onSuccess(ServerInfoRealmObject server) {
                    // Certificates are refreshed for the newly verified server before the login
                    // request is built.
                    CertificatesHelper.reFreshCertificates();
                    doAfter();
                }

                private void doAfter() {
                    LoadActivity.this.login(false);//第三方过来的使用密码登录
                }


                @Override
                public void onError(int errCode, String msg) {
                    // Clearing the parameters keeps later steps from treating the user as a
                    // third-party login.
                    loginParmeter = null;
                    AndroidUtil.toastShort(msg);
                    showLogin();
                }
            };
            ServerSiteCheckUtil.verifyServer(params);
        } else {
            login(isAutoLogin);
        }
    }

    /**
     * Listener of the current login request, replaced on every login1 call, including the phone
     * retry.
     */
    private LoginUtile.LoginListener listener;

    /**
     * Rebuilds the last login mode and credentials into mLoginListener from the loginType
     * preferences and the stored user records, then calls presetLogin(true). No last type, a mokey
     * type, or an exception while reading the type each lead to the sign-in screen.
     */
    private void getLastLoginInfo() {
        LoadLogUtils.loadLog("验证session结束， 获取最后登录IP，账号信息。。。。。");
        try {
            mLastLoginType = AndroidKt.getDecodedString(getSharedPreferences("loginType", Activity.MODE_PRIVATE), "lastLoginType");
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(mLastLoginType)) {
            mLoginListener = new LoginUtile.LoginListener() {
                @Override
                protected void onError(CMPErrorCode error) {

                }

                @Override
                protected void onSuccess() {

                }
            };
            // Defaults come from the current user record. A login name that fails to decode leaves
            // account null, and a password that fails to decode becomes an empty string.
            UserInfo userInfo = CMPUserInfoManager.getUserInfo(false);
            if (userInfo!=null) {
                String userName = userInfo.getLoginName();
                if (!TextUtils.isEmpty(userName)) {
                    String account = null, passWord = null;
                    try {
                        account = AndroidDesUtil.decode(userName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    passWord = userInfo.getUserPassword();
                    if (!TextUtils.isEmpty(passWord)) {
                        try {
                            passWord = AndroidDesUtil.decode(passWord);
                        } catch (Exception e) {
                            e.printStackTrace();
                            passWord = null;
                        }
                    }
                    if (passWord == null) {
                        passWord = "";
                    }
                    mLoginListener.account = account;
                    mLoginListener.passWord = passWord;
                }
            }

            SharedPreferences sp = getSharedPreferences("loginType", MODE_PRIVATE);


            // The modes are reset before the switch, so only the matching case turns any of them
            // on.
            mLoginListener.verify = "";
            mLoginListener.orgCode = "";
            mLoginListener.isPhoneVerifyLogin = false;
            mLoginListener.isPhoneLogin = false;

            // Any type not listed keeps the defaults set above, and presetLogin still runs with
            // them.
            switch (mLastLoginType) {
                case "phone": {
                    mLoginListener.isPhoneLogin = true;
                    String phoneNumber = AndroidKt.getDecodedString(sp, "phoneNumber");
                    if (!StringUtils.isEmpty(phoneNumber)) {

                        String userId = AndroidKt.getDecodedString(sp, "userId");
                        // The phone credentials replace the defaults only when the saved userId
                        // belongs to the current user. Any failure while reading that user's
                        // password leaves it empty.
                        if (userInfo != null && userId.equals(userInfo.getUserID())) {
                            //有相同userid的存在， 直接使用该密码进行 登录。
                            String password = "";
                            try {
                                password = AndroidDesUtil.decode(CMPUserInfoManager.getUserInfoByID(userId).getUserPassword());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The inner break stops only one server's user scan. A later server
                            // whose first phone match has a password therefore overwrites an
                            // earlier one.
                            if (StringUtils.isEmpty(password) && ServerInfoManager.getServerInfoList() != null) {
                                for (ServerInfo server : ServerInfoManager.getServerInfoList()) {
                                    List<UserInfo> sameServerUserInfos = CMPUserInfoManager.getUserInfoListByServerID(server.getServerID());
                                    //1： 找密码
                                    for (UserInfo info : sameServerUserInfos) {
                                        try {
                                            if (phoneNumber.equals(AndroidDesUtil.decode(info.getPhoneNumber()))) {
                                                if (!StringUtils.isEmpty(info.getUserPassword())) {
                                                    password = AndroidDesUtil.decode(info.getUserPassword());
                                                }
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            mLoginListener.account = phoneNumber;
                            mLoginListener.passWord = password;
                        }
                    }

                    break;
                }
                // The org code and the saved server and user IDs pick one user record. A name or
                // password that fails to decode keeps its stored form.
                case "org": {
                    String orgCode = AndroidKt.getDecodedString(sp, "orgCode");
                    if (!StringUtils.isEmpty(orgCode)) {
                        mLoginListener.orgCode = orgCode;
                        String serverId = AndroidKt.getDecodedString(sp, "serverID");
                        String userId = AndroidKt.getDecodedString(sp, "userID");
                        UserInfo userInfoTemp = CMPUserInfoManager.getUserInfoByServerIDAndUserId(serverId, userId);
                        if (userInfoTemp != null) {

                            String password = userInfoTemp.getUserPassword();
                            String userName = userInfoTemp.getLoginName();
                            try {
                                password = AndroidDesUtil.decode(password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                userName = AndroidDesUtil.decode(userName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mLoginListener.account = userName;
                            mLoginListener.passWord = password;
                        }
                    }
                    break;
                }
                // phoneVerify searches by phoneNumberSMS and then falls through into the smsLogin
                // case without a break.
                case "phoneVerify": {
                    mLoginListener.isPhoneVerifyLogin = true;
                    mLoginListener.isPhoneVerifyLoginByMsg = true;

                    String phoneNumber = AndroidKt.getDecodedString(sp, "phoneNumberSMS");
                    if (!StringUtils.isEmpty(phoneNumber) && ServerInfoManager.getServerInfoList() != null) {
                        String passWord = "";
                        for (ServerInfo server : ServerInfoManager.getServerInfoList()) {
                            List<UserInfo> sameServerUserInfos = CMPUserInfoManager.getUserInfoListByServerID(server.getServerID());
                            for (UserInfo info : sameServerUserInfos) {
                                try {
                                    if (phoneNumber.equals(AndroidDesUtil.decode(info.getPhoneNumber()))) {
                                        if (!StringUtils.isEmpty(info.getUserPassword())) {
                                            passWord = AndroidDesUtil.decode(info.getUserPassword());
                                        }
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        mLoginListener.account = phoneNumber;
                        mLoginListener.passWord = passWord;
                    }
                }
                // phoneVerify 继续执行 smsLogin 的处理
                case "smsLogin": {
                    // Reached directly for smsLogin, or by fall-through from phoneVerify. It reads
                    // phoneNumber rather than phoneNumberSMS. When that is set, it replaces the
                    // account, clears verify, and takes the token of the first matching user on
                    // each server, so later servers overwrite earlier ones. When it is empty,
                    // phoneVerify's values remain.
                    mLoginListener.isPhoneVerifyLogin = true;
                    mLoginListener.isPhoneVerifyLoginByMsg = true;

                    String phoneNumber = AndroidKt.getDecodedString(sp, "phoneNumber");
                    if (!StringUtils.isEmpty(phoneNumber) && ServerInfoManager.getServerInfoList() != null) {
                        String token = "", tokenExpire = "";
                        for (ServerInfo server : ServerInfoManager.getServerInfoList()) {
                            List<UserInfo> sameServerUserInfos = CMPUserInfoManager.getUserInfoListByServerID(server.getServerID());
                            for (UserInfo info : sameServerUserInfos) {
                                try {
                                    if (phoneNumber.equals(AndroidDesUtil.decode(info.getPhoneNumber()))) {

                                        token = info.getToken();
                                        tokenExpire = info.getTokenExpired();
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        mLoginListener.verify = null;
                        mLoginListener.account = phoneNumber;
                        mLoginListener.token = token;
                        mLoginListener.tokenExpire = tokenExpire;
                        mLoginListener.isPhoneVerifyLoginByMsg = true;
                    }

                    break;
                }
                case "mokey": {
                    // A mokey last login makes the check below fail, so the flow goes to the
                    // sign-in screen.
                    mLoginListener = null;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(mLastLoginType) && mLoginListener != null) {
            presetLogin(true);
        } else {
            showLogin();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Every path to the sign-in screen goes through here.
     */
    private void showLogin() {
        reallyToLogin();
    }

    /**
     * Opens LoginActivity with autoLogin false and forwards showVerify and requestDeviceBind only
     * when they are present in this intent. Then, on the UI thread, it raises toLogin and finishes
     * this screen.
     */
    private void reallyToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // the automatic sign-in (unlock, token, stored account) was tried here already
        intent.putExtra("autoLogin", false);
        if (getIntent().hasExtra("showVerify")) {
            boolean showVerify = getIntent().getBooleanExtra("showVerify", false);
            intent.putExtra("showVerify", showVerify);
        }
        if (getIntent().hasExtra("requestDeviceBind")) {
            intent.putExtra("requestDeviceBind", getIntent().getBooleanExtra("requestDeviceBind", false));
        }

        runOnUiThread(() -> {
            startActivity(intent);
            // toLogin stops delayOfficeToMain from starting an offline entry after the user has
            // been sent to the sign-in screen.
            requestOk.put(KEY_TO_LOGIN, true);
            finish();
        });
    }

    /**
     * Returns true when a third-party preset server is pending and its verification has started.
     * operLogin then stops, and the verification result drives the rest: login(false) on success,
     * the sign-in screen on error.
     */
    private boolean thirdLogin() {
        if (!PRESET_SERVER_ADDR.equals("") && presetFromThird) {

            String[] presetAddres;

            if (PRESET_SERVER_ADDR.startsWith("http") || PRESET_SERVER_ADDR.startsWith("https")) {
                presetAddres = new String[]{PRESET_SERVER_ADDR};
            } else {
                presetAddres = new String[]{"http://" + PRESET_SERVER_ADDR, "https://" + PRESET_SERVER_ADDR};
            }
            ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
            params.context = getBaseContext();
            params.presetSwitchIfExists = true;
            params.urls = presetAddres;
            params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
                @Override
                public void onSuccess(ServerInfoRealmObject server) {
                    CertificatesHelper.reFreshCertificates();
                    doAfter();
                }

                private void doAfter() {
                    LoadActivity.this.login(false);//第三方过来的使用密码登录
                }


                @Override
                public void onError(int errCode, String msg) {
                    loginParmeter = null;
                    AndroidUtil.toastShort(msg);
                    showLogin();
                }
            };
            ServerSiteCheckUtil.verifyServer(params);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so back cannot leave this screen mid-sequence. Repeat
        // events go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The class is static and holds only a weak reference, so queued messages do not keep the
     * activity alive. It is built without a Looper argument on the main thread, so it dispatches
     * on the main thread.
     */
    private static class LoadHandler extends Handler {

        WeakReference<LoadActivity> mActivity;

        LoadHandler(LoadActivity activity) {
            this.mActivity = new WeakReference<LoadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity == null) return;
            LoadActivity activity = mActivity.get();
            // Messages that arrive after the activity is destroyed are ignored, so no dialog is
            // attached to a dead window.
            if (activity.isDestroyed()) return;
            switch (msg.what) {
                case C_CHECK_ROOT_: {//Root、模拟器验证
                    activity.showRootMsg();
                    break;
                }
                case C_CHECK_EMULATOR: {
                    activity.showEmulatorMsg();
                    break;
                }
                case C_LoginAction_requestDeviceBind: {
                    activity.requestDeviceBind();
                    break;
                }
            }
        }
    }
}
