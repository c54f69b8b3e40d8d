/*
 * Runs the login screen, from launch-parameter parsing to opening the main screen. onCreate reads
 * extras and any deep link on a worker thread, may show the privacy agreement, and then either
 * shows the form or takes the automatic path: update check plus gesture check, then a
 * token-session fast login or an offline login. A manual login validates the current tab of
 * contentLayout, passes a VPN check and hands a LoginUtile.LoginListener to LoginUtile. requestOk
 * and isAuthRight hold each stage's progress; toMainActivity opens the main screen only when those
 * allow it, and at most once. Theme, language and orientation changes keep the background, mask
 * and texts in step.
 */
package com.rentedex.cmp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.mob.MobSDK;
import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.base.CrashHandler;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.CMPDebugUtil;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.FullScreenKeyBoardResizeHelper;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.lib_http.glide.GlideRequest;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerUrlKt;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.entity.SimpleCallBack;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.skinlibrary.skins.SkinResource;
import com.rentedex.cmp.m3_base.utils.CMPCacheUtil;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.m3_base.utils.OrientationControl;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.m3_base.utils.VersionStateHelper;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.bg.LoginStyle;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.updateapp.ZIPUpdateDialog;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.ui.fragment.IpPhoneNumFragment;
import com.rentedex.cmp.ui.fragment.MokeyFragment;
import com.rentedex.cmp.ui.fragment.MokeyFragmentNew;
import com.rentedex.cmp.ui.fragment.OrgCodeFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragmentByMsg;
import com.rentedex.cmp.ui.login.LoginInterface;
import com.rentedex.cmp.ui.login.NewLoginImpl;
import com.rentedex.cmp.ui.login.OldLoginImpl;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.pm.PMLoginUtil;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.mokey.MokeyCallBack;
import com.rentedex.cmp.ui.mokey.Mokey_Manger;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil;
import com.rentedex.cmp.utiles.CheckAuthUtil;
import com.rentedex.cmp.utiles.FoldingScreenUtil;
import com.rentedex.cmp.utiles.MainifestUtile;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;
import com.rentedex.push.manager.CMPHuaweiConnectManager;
import com.rentedex.push.utiles.NotifierIntentUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.disposables.Disposable;
import io.rong.imlib.MD5;
import io.rong.push.notification.PushNotificationMessage;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.WebViewReady;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CMPBaseWebActivity implements View.OnClickListener {
    // 指定服务器时使用
    private static final int C_RequestKey_setServerSite = 1001;
    // 参看使用说明时使用
    private static final int C_RequestKey_showGuide = 1002;

    /**
     * 检测到Root时使用
     */
    private static final int C_CHECK_ROOT_ = 1004;
    /**
     * Handler message for the emulator warning; LoadHandler routes it to showEmulatorMsg just as
     * C_CHECK_ROOT_ goes to showRootMsg.
     */
    private static final int C_CHECK_EMULATOR = 1005;

    /**
     * Handler what-codes: LoadHandler turns this one into toMainActivity with empty hide ids, no
     * fast login and online mode.
     */
    private static final int C_LoginAction_toMainActivity = 6;
    /**
     * LoadHandler turns this code into requestDeviceBind; checkLauncher sends it when the launch
     * intent carries requestDeviceBind=true.
     */
    private static final int C_LoginAction_requestDeviceBind = 7;

    /**
     * Keys of requestOk. KEY_LOGIN becomes true once a full or fast login has finished.
     * KEY_CHECKUPDATE holds the update-check outcome (true finished, false failed). KEY_TOMAIN is
     * true after navigation and false after showLogin; its mere presence blocks both.
     */
    private static final String KEY_LOGIN = "login";
    private static final String KEY_TOMAIN = "toMain";
    private static final String KEY_CHECKUPDATE = "checkUpdate";

    /**
     * Either a NewLoginImpl or an OldLoginImpl, swapped by reFreshContentLayout; getCurTab()
     * returns the active tab whose account, password, verify code and org code login1 reads.
     */
    public LoginInterface contentLayout;

    /**
     * Tri-state: null until read, then set from the autoLogin extra (default true) by checkIntent
     * and checkLauncher; false sends operLogin straight to the form.
     */
    private Boolean autoLogin = null;
    private boolean isPush = false;
    /**
     * Rong push payload forwarded to the main screen as the "data" extra when isPush is true;
     * filled by isFromPush.
     */
    private Parcelable pushData;//push 数据
    private String pushOptions; //push options信息
    /**
     * Forwarded as the "readOnly" extra by reallyToMain; isFromPush sets it from the push options.
     */
    private String readOnly = null;

    /**
     * True between onResume and onPause, and cleared in reallyToMain just before leaving for the
     * main screen.
     */
    public boolean isFront = true;
    /**
     * Set when serverUrl came from launch parameters. presetLogin then switches server even if one
     * is already stored, and a manual click clears PRESET_SERVER_ADDR again.
     */
    boolean presetFromThird = false;

    // 是否由点击登录按钮触发
    boolean loginFromClick = false;

    /**
     * Static so the VPN callback in login1 can reach it; login1 and checkTokenSession replace it
     * with a new instance on each attempt.
     */
    public static LoginUtile loginUtile;
    /**
     * Empty string means no preset. Otherwise it holds either a bare host or a full http/https
     * URL, which presetLogin expands into candidate URLs.
     */
    public static String PRESET_SERVER_ADDR = "";

    /**
     * Created in onCreate before checkLauncher runs, because checkLauncher posts to it from the
     * worker thread.
     */
    public LoadHandler mHandler;
    private Dialog dialog;

    /**
     * Last login method read from the "loginType" preferences by getLastLoginInfo (for example
     * "phone", "org", "phoneVerify", "mokey"). While it is non-empty, login and login1 use the
     * remembered credentials instead of the form.
     */
    private String mLastLoginType;
    /**
     * Used only as a data holder for remembered credentials built by getLastLoginInfo; its
     * callbacks are empty and login1 copies its fields into a fresh listener.
     */
    private LoginUtile.LoginListener mLoginListener;

    Disposable disposable;
    /**
     * False while the new-style loading animation runs. The login button then does nothing, and
     * Back cancels requests instead of leaving.
     */
    boolean loginEnable = true;
    private String mHideIds;
    private boolean mFastLogin;
    private FullScreenKeyBoardResizeHelper helper;
    /**
     * Set to true when a manual (non-auto) login attempt starts in login1.
     */
    AtomicBoolean logining = new AtomicBoolean(false);

    /**
     * 各个加载阶段需要判断的参数
     */
    static class LoadHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while delayed messages still sit in the
         * queue.
         */
        WeakReference<LoginActivity> mActivity;

        LoadHandler(LoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The destroyed check below keeps dialogs and navigation off a finished activity when
            // a delayed message arrives late.
            if (mActivity == null)
                return;
            LoginActivity loginActivity = mActivity.get();
            if (loginActivity.isDestroyed()){
                return;
            }
            // Any what-code not listed, such as the 0 sent from onActivityResult, falls through
            // with no action.
            switch (msg.what) {
                case C_LoginAction_toMainActivity:
                    loginActivity.toMainActivity("", false, false);
                    break;
                case C_LoginAction_requestDeviceBind:
                    loginActivity.requestDeviceBind();
                    break;
                case C_CHECK_ROOT_:
                    loginActivity.showRootMsg();
                    break;
                case C_CHECK_EMULATOR:
                    loginActivity.showEmulatorMsg();
                    break;
            }
        }
    }

    private Configuration oldConfig;
    private Context languageChangedContext;

    // 没有读取存储权限时直接使用传入的context
    @Override
    protected Context getCmpLanguageContext(Context context) {
        // Until the storage read permission is granted, the base class lookup is skipped and the
        // given context is returned unchanged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return context;
        }
        return super.getCmpLanguageContext(context);
    }

    @Override
    public void onCreate(Bundle save) {
        LoadLogUtils.loadLog("进入登录页面。。。。。");

        // Runs before super.onCreate so the logging state is settled before the base activity
        // starts work.
        LogUtils.stopLogIfOverTime();

        super.onCreate(save);

        FoldingScreenUtil.initWidthHeight(this);

        LoadLogUtils.loadLog("登录页面预加载完成。。。。。");

        LoadLogUtils.loadLog("登录页面开始加载。。。。。");

        setFullScreen(true);
        mHandler = new LoadHandler(this);
        setContentView(R.layout.acitivity_login);
        initView();
        // Stage flags from an earlier run of this screen must not leak into the new one.
        requestOk.clear();
        CMPCheckUpdate.isUpdateShow.set(false);// 每次走登录都得将版本更新状态修改
        checkIntent(getIntent());
        // checkLauncher runs off the main thread, so every UI change inside it goes through
        // runOnUiThread or mHandler.
        new Thread(() -> checkLauncher(getIntent())).start();
        showLoginNew();
    }

    @Override
    protected void setOrientationByScreen() {
        OrientationControl.setOrientationByScreen(this, true);
    }

    private void checkLauncher(final Intent intent) {

        LoadLogUtils.loadLog("登录信息验证开始。。。。。");

        // An explicit autoLogin extra overrides the value checkIntent set; true is used only if
        // the extra is present but unreadable.
        if (intent.hasExtra("autoLogin"))
            autoLogin = intent.getBooleanExtra("autoLogin", true);

        isPush = false;
        // 非push 调用
        boolean isNotify = false;

        if (!isNotify) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String authority = uri.getAuthority();
                // Only links with scheme "rentedex" and authority "m3" are parsed; other URIs
                // leave loginParmeter unchanged.
                if ("rentedex".equals(scheme) && "m3".equals(authority)) {
                    Set<String> names = uri.getQueryParameterNames();
                    if (names != null && names.size() > 0) {
                        Map<String, String> map = new HashMap<>();
                        String loginP = uri.getQueryParameter("loginParams");
                        String encodeUrl = uri.getQueryParameter("gotoParams");

                        if (names.size() == (encodeUrl == null ? 1 : 2) && loginP != null) {
                            loginParmeter = loginP;
                            // 使用utf-8解码
                            try {
                                // If decoding throws, loginParmeter keeps the raw query value
                                // assigned just above.
                                loginParmeter = URLDecoder.decode(loginP, "utf-8");
                            } catch (Exception e) {
                            }
                        }
                        else {
                            // Every query parameter becomes a JSON member. For example, ?a=1&b=2
                            // yields a JSON object holding "a":"1" and "b":"2".
                            for (String name : names) {
                                map.put(name, uri.getQueryParameter(name));
                            }
                            loginParmeter = GsonUtil.toJson(map);
                        }

                    }

                    // A matching link that carried no usable parameters closes this screen only
                    // when other activities already run, so an existing session stays in front. In
                    // every case the rest of checkLauncher is skipped.
                    if (StringUtils.isEmpty(loginParmeter)) {
                        if (BaseApplication.getInstance().getActivityStack().size() > 1) {
                            runOnUiThread(() -> {
                                finish();
                            });
                        }
                        return;
                    }
                }
            } else {
                // A launch without a URI can pass the same parameters through the "loginParams"
                // string extra, URL-decoded the same way.
                String uriParams = intent.getStringExtra("loginParams");
                if (!TextUtils.isEmpty(uriParams)) {
                    loginParmeter = uriParams;
                    try {
                        // 使用utf-8解码
                        loginParmeter = URLDecoder.decode(uriParams, "utf-8");
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Any failure here, including a missing or non-JSON loginParmeter, is swallowed and leaves
        // the preset server untouched.
        try {
            // 解析传参中的serverUrl作为预置服务器地址
            JSONObject object = new JSONObject(loginParmeter);
            String inputServerUrl = object.optString("serverUrl");
            if (!inputServerUrl.isEmpty()) {
                PRESET_SERVER_ADDR =  inputServerUrl;
                presetFromThird = true;
            }
        } catch (Exception ex) {
        }

        if (BaseApplication.getInstance().getActivityStack().size() > 1 && autoLogin == null
                && !isPush && TextUtils.isEmpty(loginParmeter)) {
            runOnUiThread(() -> {
                    finish();
            });
            return;
        }

        if (autoLogin == null) {
            autoLogin = true;
        }


        if (BaseApplication.getInstance().getActivityStack().size() > 1 && isPush) {
            runOnUiThread(() -> {
                toMainActivity("", false, false);
                finish();
            });
            return;
        }

        // External login parameters mean a fresh login for possibly another account, so every
        // other activity is finished on the UI thread.
        if (!TextUtils.isEmpty(loginParmeter)) {
            runOnUiThread(() -> {
                List<Activity> activityStack = BaseApplication.getInstance().getActivityStack();
                for (Activity activity : activityStack) {
                    if (!(activity instanceof LoginActivity)) {
                        activity.finish();
                    }
                }
            });
        }

        // When the Huawei service check returns true, the login flow stops here.
        if (CMPHuaweiConnectManager.checkHuaweiService(this)) {
            return;
        }

        // Device binding requested by the caller: the dialog is shown through the handler and no
        // login starts.
        if (getIntent().getBooleanExtra("requestDeviceBind", false)) {
            mHandler.sendEmptyMessage(C_LoginAction_requestDeviceBind);
            return;
        }
        // The 500 ms delay lets the content layout settle before the current tab's performLogin
        // runs with assChangeFailed set.
        if (getIntent().getBooleanExtra("showVerify", false)) {
            mHandler.postDelayed(() -> {
                assChangeFailed = true;
                contentLayout.performLogin();
            }, 500);
            return;
        }
        // Without auto login, operLogin runs immediately. Otherwise the privacy agreement must be
        // accepted first, and its success path also reaches operLogin.
        if (!autoLogin) {
            intiM3datauprage();
        } else {
            showPrivacyProtection();
        }
    }

    @Override
    public void onBackPressed() {
        if (!loginEnable) {
            OkHttpRequestUtil.cancelRequest();
            hideLoading();
            return;
        }
        List<Activity> activityStack = BaseApplication.getInstance().getActivityStack();
        for (Activity activity : activityStack) {
            activity.finish();
        }

    }

    /**
     * Set to true just before the delayed performLogin that the showVerify extra triggers.
     */
    boolean assChangeFailed;

    /**
     * Builds the static parts of the screen. It loads the hidden local page, wires the privacy
     * checkbox row, builds the login content, sizes the background to the full screen height, and
     * hides the privacy row when the cloud setting turns the custom agreement off.
     */
    private void initView() {

        // init runs once the Cordova web view reports ready on the UI thread; loadUrl below queues
        // the hidden asset page in the same view.
        WebViewReady.listenOnUiThread(this, this::init);
        loadUrl("file:///android_asset/m3datauprage.html?auto=false");
        // privacyCb must be found before reFreshContentLayout, which resizes the checkbox and sets
        // its background.
        privacyCb =  findViewById(R.id.cb_privacy_protection);
        findViewById(R.id.ll_checkbox_parent).setOnClickListener(v -> {
            privacyCb.setChecked(!privacyCb.isChecked());
        });
        reFreshContentLayout(true);
        // The box always starts unchecked, even after reFreshContentLayout; only the cloud-setting
        // branch below pre-checks it.
        privacyCb.setChecked(false);

        AndroidUtil.throttleFirstClick(findViewById(R.id.btn_privacy_protection),
                v -> startActivity(new Intent(LoginActivity.this, PrivacyProtectionActivity.class)));


        ViewGroup.LayoutParams layoutParams = findViewById(R.id.
                img_login_bg).getLayoutParams();
        layoutParams.height = DisplayUtil.getScreenHeight(this);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        findViewById(R.id.img_login_bg).setLayoutParams(layoutParams);
        findViewById(R.id.img_login_bg_mask).setLayoutParams(layoutParams);
        // The background scroll view swallows every touch, so it moves only through scrollToBottom
        // when the keyboard appears.
        findViewById(R.id.sv_login_bg).setOnTouchListener((v, event) -> {
            return true;
        });
        findViewById(R.id.view_login_top).setVisibility(FeatureSupportControl.isLoginNew() ? View.GONE : View.INVISIBLE);
        refreshPadUi();

        // When the custom agreement is not shown, the box is pre-checked and its row made
        // invisible. The login button's privacy check then always passes.
        if (!PrivacyProtectionCheckUtil.isShowCustomPrivacyByCloud(this)) {
            privacyCb.setChecked(true);
            findViewById(R.id.ll_privacy_protection).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onKeyBoardChange(boolean b, int height) {
        super.onKeyBoardChange(b, height);
        if (!FeatureSupportControl.isLoginNew() || DeviceUtils.isPad(LoginActivity.this)) {
            scrollToBottom(findViewById(R.id.sv_login_bg), height);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        postConfigChange(newConfig, false);
        loadLoginPageImage();
    }

    /**
     * Language, country and theme values seen last. postConfigChange and reFreshContentLayout
     * compare against them to avoid needless rebuilds.
     */
    private String lastLang, lastRequestTheme, lastCountry;
    /**
     * RTL state recorded when the language context is first built. After a server or language
     * change, a different value makes the activity recreate itself.
     */
    Boolean lastRtl;

    /**
     * Resizes the background and logo for the orientation and re-localizes texts when the locale
     * changed or forceInit is set. It loads the background on the first call (only for auto login)
     * and again on rotation when the server is at least V7.1 SP1. oldConfig remembers the previous
     * configuration for that comparison.
     */
    private void postConfigChange(Configuration newConfig, boolean forceInit) {
        LogUtils.d(TAG, "onConfigurationChanged");
        int screenWidth = DisplayUtil.getScreenWidth(this);
        int screenHeight = DisplayUtil.getScreenHeight(this);
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.
                img_login_bg).getLayoutParams();
        // Landscape uses the shorter side and portrait the longer one. On a 1080x2340 phone the
        // height becomes 2340 in portrait and 1080 in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = Math.min(screenHeight, screenWidth);
        } else {
            layoutParams.height = Math.max(screenHeight, screenWidth);
        }
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        findViewById(R.id.img_login_bg).setLayoutParams(layoutParams);
        findViewById(R.id.img_login_bg_mask).setLayoutParams(layoutParams);
        View icon = findViewById(R.id.img_login_bg_icon);
        if (icon.getVisibility() == View.VISIBLE) {
            {
                FrameLayout.LayoutParams loginIconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The top margin is one seventh of the screen's current vertical extent.
                    // Portrait 1080x2340 gives 334 px.
                    loginIconParams.topMargin = screenHeight / 7;
                } else {
                    loginIconParams.topMargin = screenWidth / 7;
                }
                loginIconParams.width = screenWidth / 2;
                // Logo width is half the screen, or two fifths when a portrait screen is squatter
                // than 16:9. 1200x1920 gives 1920*9/1200 = 14 < 16, so the width is 480. 1080x2340
                // gives 19, so the width stays 540.
                if (screenHeight > screenWidth && screenHeight * 9 / screenWidth < 16) {
                    loginIconParams.width = (int) (screenWidth * 2 / 5);
                }
                // Keeps the logo's 570:114 aspect ratio, so a width of 540 gives a height of 108.
                loginIconParams.height = loginIconParams.width * 114 / 570;
                icon.setLayoutParams(loginIconParams);
            }
        }
        // The localized context is rebuilt and the texts rewritten only when language or country
        // actually changed, or when the caller forces it.
        if (forceInit || !newConfig.locale.getLanguage().equals(lastLang) || !newConfig.locale.getCountry().equals(lastCountry)) {
            if (isDestroyed()) return;
            languageChangedContext = LanguageUtil.attachBaseContext(LoginActivity.this);
            // lastRtl is taken only the first time, so later checks compare against the direction
            // the screen was built with.
            if (lastRtl == null) lastRtl = DisplayUtil.isRTL();
            lastLang = newConfig.locale.getLanguage();
            lastCountry = newConfig.locale.getCountry();

            ((TextView) findViewById(R.id.read_and_agree)).setText(getTString(R.string.read_and_agree));
            ((TextView) findViewById(R.id.btn_privacy_protection)).setText(getTString(R.string.
                    privacy_protection_agreement));
            contentLayout.refreshLanguage();
        }

        // On the first call the background loads only when autoLogin is unset or true. Later calls
        // reload only on servers from V7.1 SP1, where images are picked per aspect ratio, and only
        // when the orientation changed.
        if (oldConfig == null || (
                ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1) &&
                        (oldConfig.orientation != newConfig.orientation)
        )) {
            if (oldConfig == null) {
                if (autoLogin == null || autoLogin) {
                    loadLoginPageImage();
                }
            } else {
                loadLoginPageImage();
            }
        }
        oldConfig = newConfig;
    }

    private CheckBox privacyCb;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The content layout adds its own state (such as typed fields) to the bundle before the
        // base class saves it.
        outState = contentLayout.getSaveInstanceStateBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The null check covers a restore that arrives before any content layout exists.
        if (contentLayout != null) {
            contentLayout.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Time the start overlay was shown. hideNote keeps the overlay up for at least 500 ms after
     * it.
     */
    long lastShowNoteTime;

    /**
     * Shows the start overlay and loads the start-style background. From V7.1 SP1 the configured
     * value is a JSON map of aspect ratios, so getSuitableImageUrl picks one path, which is then
     * prefixed with the stored server URL. An empty or unmatched value leaves the overlay without
     * an image.
     */
    private void loadNotePageImage() {
        LoadLogUtils.loadLog("引导图片开始加载。。。。。");
        findViewById(R.id.rl_main_bg).setVisibility(View.VISIBLE);
        ImageView imageView = findViewById(R.id.img_main_bg);
        String url = CMPBackgroundRequestsManager.getStartStyle().getBg();
        if (isDestroyed()) return;
        if (TextUtils.isEmpty(url)) return;
        if (!TextUtils.isEmpty(url)) {
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
                url = getSuitableImageUrl(url);
                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                if (serverInfo != null) {
                    if (!StringUtils.isEmpty(url)) {
                        url = serverInfo.getServerurl() + url;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(url)) {
            GlideApp.with(this).
                    asBitmap().
                    load(url).
                    into(imageView);
        }
    }

    /**
     * Loads the login background. Dark mode clears it and hides the logo. A configured server
     * image replaces the logo and is prefixed with the server URL. Without one, the new layout
     * shows nothing, while the old layout shows the bundled image together with the logo.
     */
    private void loadLoginPageImage() {
        if (isDestroyed()) return;
        ImageView imageView = (ImageView) findViewById(R.id.img_login_bg);
        if (SkinResource.isDarkMode()) {
            imageView.setImageBitmap(null);
            findViewById(R.id.img_login_bg_icon).setVisibility(View.GONE);
            return;
        }
        LoginStyle style = CMPBackgroundRequestsManager.getLoginStyle();
        String url = style.getLoginBg();
        // On V8.0 servers, when VersionStateHelper.isUpdateFirst reports true for LOGIN_BG with
        // "3.4.0", the configured image is dropped and the default branch below is used.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) &&
                VersionStateHelper.isUpdateFirst(VersionStateHelper.KEY.LOGIN_BG, "3.4.0", false)) {
            url = "";
        }
        if (!TextUtils.isEmpty(url)) {
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
                url = getSuitableImageUrl(url);
            }
        }
        GlideRequest<Bitmap> glideRequest = GlideApp.with(this).asBitmap();
        if (!TextUtils.isEmpty(url)) {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo != null) {
                // The server-specific base URL is joined to the path after
                // ServerUrlKt.removeRentedex strips its prefix. Without stored server info the
                // relative value is loaded as is.
                url = serverInfo.getServerurlForRentedex() + ServerUrlKt.removeRentedex(url);
            }
            glideRequest = glideRequest
                    .load(url);
            findViewById(R.id.img_login_bg_icon).setVisibility(View.GONE);
        } else {
            // The new login layout has no default artwork, so the image is cleared and the logo
            // hidden.
            if (FeatureSupportControl.isLoginNew()) {
                imageView.setImageBitmap(null);
                findViewById(R.id.img_login_bg_icon).setVisibility(View.GONE);
                return;
            }
            String localLanguage = Locale.getDefault().getLanguage();
            // The Glide signature combines the update version constant with the current language.
            // A different language or version therefore makes Glide treat the bundled drawable as
            // a different cache entry and decode it again.
            glideRequest = glideRequest.load(R.drawable.login_bg)
                    .apply(
                            RequestOptions.signatureOf(
                                    new ObjectKey(
                                            M3StaticValue.CHECK_UPDATE_VERSION +
                                                    localLanguage
                                    )
                            )
                    )
            ;
            findViewById(R.id.img_login_bg_icon).setVisibility(View.VISIBLE);
        }
        glideRequest.into(imageView);

    }

    // 将CMPBaseWebActivity中的web view 放入登录页面的隐藏容器中
    @Override
    protected void createViews() {
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.
                MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        // safetyAddView places the shared web view in the invisible container, so scripts such as
        // setV5Product still run while the user sees only the native form.
        AndroidKt.safetyAddView((ViewGroup) findViewById(R.id.ll_login_hide_web), appView.getView());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            // 登录按钮
            if (!privacyCb.isChecked()) {
                // Login is refused until the privacy agreement box is ticked.
                ToastCommonUtil.showToast(getResources().getString(R.string.login_show_privacy_no));
                return;
            }

            // When the MD5 digests of both typed account and password equal values stored in
            // string resources, the button turns on file logging instead of logging in. It asks
            // for storage permission first and clears both fields on success.
            if (MD5.encrypt(contentLayout.getCurTab().getAccount()).equals(getResources()
                    .getString(R.string.magic_name)) && MD5.encrypt(contentLayout.getCurTab().getPassword())
                    .equals(getResources().getString(R.string.magic_pw))) {
                // 开启日志输出前申请本地文件的读取和写入权限
                AndPermission.with(LoginActivity.this)
                        .requestCode(120)
                        .permission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        .rationale((requestCode, rationale) -> rationale.resume())
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                AndroidUtil.toastShort("已开启日志输出模式，需要重启app，将在" + 24 + "小时后自动失效");
                                CMPDebugUtil.setIsDebug(true);
                                // Logging level 2 is written to file for 24 hours, matching the
                                // duration shown in the toast.
                                LogUtils.setWriteToFileLevel(2, 24);
                                contentLayout.getCurTab().setAccountPassword("", "");
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                AndPermission.defaultSettingDialog(LoginActivity.this)
                                        .setContent(getString(R.string.file_permission) + " " +
                                                getString(R.string.permission_message_permission_failed))
                                        .show();
                            }
                        }).start();
                return;
            }

            // loginEnable is false while a new-style login is already in progress, so repeated
            // taps are ignored.
            if (!loginEnable) return;
            requestOk.clear();
            // A manual login does not wait for the update check: KEY_CHECKUPDATE is marked done
            // right away, and isAuthRight is opened so hasPermissionToMain can pass.
            requestOk.put(KEY_CHECKUPDATE, true);
            isAuthRight.set(true);
            loginFromClick = true;
            fastLogin = false;
            // A manual login must not keep switching to the server that came from launch
            // parameters, so that preset is cleared.
            if (presetFromThird) {
                PRESET_SERVER_ADDR = "";
            }
            loginFailedLast = false;
            // Requests still pending from an automatic attempt are cancelled. Dropping the
            // remembered last-login data makes login1 read the form instead.
            OkHttpRequestUtil.cancelRequest();
            mLoginListener = null;
            mLastLoginType = null;
            presetLogin(false);

        } else if (id == R.id.img_login_server_set) {
            // 选择服务器
            toSetServerSite(false);
        } else if (id == R.id.tv_login_forget_password) {
            //忘记密码
            if (ServerInfoManager.getServerInfoList().size() == 0) {
                AndroidUtil.toastShort(getTString(R.string.forget_password_not_allow));
                return;
            }
            // From server V7.0 SP3 a web page for changing the password opens with the device
            // language; older servers only get an explanatory alert.
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)) {
                Intent intent = new Intent();
                intent.putExtra("url",
                        M3UrlUtile.getRequestM3PathForRentedex(
                                "/m3/apps/m3/my/udate-psw.html"
                                        + "?lang=" + Locale.getDefault().getLanguage()));
                intent.setClass(this, ForgetPasswordActivity.class);
                startActivity(intent);
            } else {
                CMPDialogEntity dialogEntity = new CMPDialogEntity();
                dialogEntity.setTitle(getTString(R.string.common_tip));
                dialogEntity.setMessage(getTString(R.string.login_forget_alert));
                CMPDialogUtile.showAlertView(LoginActivity.this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                    @Override
                    public void buttonOnClick(Dialog dialog, int whichBottom) {
                        dialog.dismiss();
                    }
                });
            }
        } else if (id == R.id.tv_login_mokey_scan) {
            //校验账号不能为空
            if (contentLayout.getCurTab().getAccount().length() > 0) {
                //唤起扫码界面
                HmsScanActivity.openHmsScan(LoginActivity.this, null, null, null, 9527);
            } else {
                AndroidUtil.toastShort(getTString(R.string.login_mokey_login_name_null));
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtils.i("PushInfo", "new");
        if (!isOnNewIntent) {
            isOnNewIntent = true;
            LogUtils.i("PushInfo", "alunch");
            if (StringUtils.isEmpty(loginParmeter)) {
                isOnNewIntent = false;
                loginParmeter = null;
                return;
            }
            LogUtils.i("PushInfo", "login");
            requestOk.clear();
            // After a new intent the update check counts as done, so a following login can move
            // straight to the main screen.
            requestOk.put(KEY_CHECKUPDATE, true);
        }

    }

    boolean isOnNewIntent;

    @Override
    protected void onStart() {
        super.onStart();
        setSwipeAble(false);
        // FLAG_SECURE keeps the login screen out of screenshots and the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        OrderedDialogShowUtil.refresh(this);
        LoadLogUtils.loadLog("登录页面页面刷新完成。。。。。");
        getLastLoginInfo();
        checkPMLogin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    /**
     * Accepts the AMap location and search privacy terms before the main screen can use maps; SDK
     * failures are ignored. hasPermissionToMain then decides whether navigation happens.
     */
    final void toMainActivity(String hideIds, boolean fastLogin, boolean isOffLine) {
        LoadLogUtils.loadLog("登录成功后， 开始准备进入首页。。。。。");
        try {
            // updatePrivacyShow(..., true, true) and updatePrivacyAgree(..., true) tell the map
            // SDK the terms were shown and accepted.
            MapsInitializer.updatePrivacyShow(this, true, true);
            MapsInitializer.updatePrivacyAgree(this, true);

            ServiceSettings.updatePrivacyShow(this, true, true);
            ServiceSettings.updatePrivacyAgree(this, true);
        } catch (Exception e) {

        }

        hasPermissionToMain(hideIds, fastLogin, isOffLine);
    }

    /**
     * Gate for navigation, safe to call from any thread. It refuses while gesture authentication
     * runs, while the update dialog shows, once KEY_TOMAIN exists, or while the guide is on top.
     * It then records online/offline mode and switches to the UI thread.
     */
    protected void hasPermissionToMain(String hideIds, boolean fastLogin, boolean isOffLine) {
        if (!isAuthRight.get()) {
            LogUtils.d("offline", "to mian failed authing");
            return;
        }

        if (CMPCheckUpdate.isUpdateShow.get()) {
            LogUtils.d("offline", "to mian failed show updating");
            return;
        }

        // showLogin also stores KEY_TOMAIN (as false), so after the form has been shown no
        // automatic path can navigate until requestOk is cleared by a click or a new intent.
        if (requestOk.containsKey(KEY_TOMAIN)) {
            LogUtils.d("offline", "to mian failed toMained");
            return;
        }
        if (BaseApplication.getInstance().getTopActivity() instanceof GuideActivity) {
            LogUtils.d("offline", "to mian failed guiding");
            return;
        }

        CMPUserInfoManager.setIsOffLineLogin(isOffLine);
        // An offline entry cancels the running update check so it cannot reopen the login flow
        // later.
        if (isOffLine) {
            CMPCheckUpdate.cancel();
        }

        runOnUiThread(() -> reallyToMain(hideIds, fastLogin));
    }

    /**
     * Performs the actual switch to the main screen. It pushes the stored V5 product into the web
     * page, marks KEY_TOMAIN true, clears a stored flag, and starts the pad or phone main activity
     * with push data, readOnly, hideIds and fastLogin as extras.
     */
    private void reallyToMain(String hideIds, boolean fastLogin) {
        LoadLogUtils.loadLog("准备进入首页 -> 同步V5数据到H5。。。。。");
        UrlInterceptParserUtil.clear();
        String v5ProductType = CMPSharedPreferenceUtil.getStringValue("v5ProductType", true, false);
        // The stored value is tried first as a V5Product object and then as a plain string. An
        // object is re-serialized to JSON; a string is passed through unchanged.
        Object v5Product = GsonUtil.fromJson(v5ProductType, UrlInterceptParserUtil.V5Product.class);
        if (v5Product == null) {
            v5Product = GsonUtil.fromJson(v5ProductType, String.class);
        }
        if (v5Product != null && appView != null) {
            loadUrl("javascript:setV5Product('" + (v5Product instanceof
                    UrlInterceptParserUtil.V5Product ? GsonUtil.toJson(v5Product) : v5Product) + "')");
        }

        // Marked before the activity starts, so callbacks that arrive later in this screen see the
        // navigation as done.
        requestOk.put(KEY_TOMAIN, true);

        LocalDataUtile.saveDataForKey("show_rp", "false", true, false);

        isFront = false;
        Intent intent = new Intent();
        if (FeatureSupportControl.isPadLayout(this)) {
            intent.setClass(LoginActivity.this, PadMainActivity.class);
        } else {
            intent.setClass(LoginActivity.this, MainActivity.class);
        }

        // 包含push信息
        intent.putExtra("isPush", isPush);
        if (isPush) {
            intent.putExtra("data", pushData);
            intent.putExtra("pushOptions", pushOptions);
            // The push login time lets the main screen tell a push-triggered entry apart; a normal
            // entry removes any stale value.
            CMPCacheUtil.set("pushLoginTime", System.currentTimeMillis());
        } else {
            CMPCacheUtil.remove("pushLoginTime");
        }

        intent.putExtra("readOnly", readOnly);
        intent.putExtra("hideIds", hideIds);
        intent.putExtra("fastLogin", fastLogin);
        // NEW_TASK together with CLEAR_TASK empties the task, so Back from the main screen cannot
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        LogUtils.i("=======================================toMainActivity================" +
                System.currentTimeMillis());

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
        LoadLogUtils.loadLog("准备进入首页 -> 跳转页面MainActivity。。。。。");
    }


    /**
     * Opens server selection; "toScan" is "1" when acceptSchema is true. onActivityResult handles
     * the result under C_RequestKey_setServerSite.
     */
    public void toSetServerSite(boolean acceptSchema) {
        Intent intent = new Intent(LoginActivity.this, ServerSiteActivity.class);
        intent.putExtra("toScan", acceptSchema ? "1" : "0");
        startActivityForResult(intent, C_RequestKey_setServerSite);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }




    /**
     * Fills the form from saved data, then shows the form when auto login is off or no server is
     * stored. Otherwise it starts the update check and the gesture check side by side; both
     * results meet in requestOk.
     */
    private void operLogin() {
        this.initViewData(false);

        if (!autoLogin || ServerInfoManager.getServerInfo() == null) {
            this.showLogin();
        } else {
            this.checkUpload();
            this.checkGesture();
        }
    }

    /**
     * Decides whether the launch came from a push. A Rong PushNotificationMessage payload counts
     * directly. Otherwise the "options" JSON is parsed into NotifierIntentUtils.mapOptions,
     * unwrapping a nested "appData" string. A serverId that differs from the current server, or no
     * current server at all, returns false; a readOnly option is copied.
     */
    private boolean isFromPush(Intent thisIntent) {
        pushData = thisIntent.getParcelableExtra("data");

        if (null != pushData && pushData instanceof PushNotificationMessage) {
            return true;
        }
        pushOptions = thisIntent.getStringExtra("options");

        if (null == pushOptions || "".equals(pushOptions.trim())) {
            NotifierIntentUtils.mapOptions = null;
            return false;
        }

        try {
            Gson gson = new Gson();
            NotifierIntentUtils.mapOptions = gson.fromJson(pushOptions, Map.class);
            // When "appData" is present its string form replaces the whole map, so later serverId
            // and readOnly lookups read the inner object.
            if (NotifierIntentUtils.mapOptions.containsKey("appData")) {
                Object object = NotifierIntentUtils.mapOptions.get("appData");
                if (null != object) {
                    NotifierIntentUtils.mapOptions = gson.fromJson(object.toString(), Map.class);
                }
            }
        } catch (Exception e) {
            // Unparsable options produce a toast that includes the raw text, and the launch is not
            // treated as push.
            AndroidUtil.toastShort(getTString(R.string.param_format_error)
                    + pushOptions);
            NotifierIntentUtils.mapOptions = null;
            return false;
        }
        // Options that parse to null but are non-blank (for example the JSON literal null) still
        // count as a push, opened read-only.
        if (null == NotifierIntentUtils.mapOptions) {
            if (!TextUtils.isEmpty(pushOptions)) {
                readOnly = "readonly";
                return true;
            } else
                return false;
        }

        //serverID判断
        if (NotifierIntentUtils.mapOptions.containsKey("serverId")) {
            // A push for another server is ignored when a serverId is present, so data from a
            // different server is not opened under the current login.
            String serverID = NotifierIntentUtils.mapOptions.get("serverId").toString();
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            {
                if (serverInfo == null) return false;
                if (!serverID.equals(serverInfo.getServerID()))
                    return false;
            }
        }

        if (NotifierIntentUtils.mapOptions.containsKey("readOnly")) {
            readOnly = NotifierIntentUtils.mapOptions.get("readOnly").toString();
        }

        return true;
    }

    @Override
    public void showRobortButton() {
        super.showRobortButton();
    }

    @Override
    public void hideRobortButton() {
        super.hideRobortButton();
    }

    /**
     * Runs the update check with the arguments 10000 and true. Finishing records KEY_CHECKUPDATE
     * true and moves to the main screen if login already finished; fast logins wait for the web
     * view. An error records false: code 13 tries an offline login, any other code shows the form
     * after 300 ms.
     */
    private void checkUpload() {
        CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadStart() {
            }

            @Override
            public void isDownloadFinish(boolean isLogin) {
                // Once navigation has happened, a late result from the update check is ignored.
                if (requestOk.containsKey(KEY_TOMAIN) && requestOk.get(KEY_TOMAIN)) {
                    return;
                }

                // Only a login that has already finished is completed here. Otherwise
                // checkTokenSession or the login listener navigates later, after reading
                // KEY_CHECKUPDATE.
                if (requestOk.containsKey(KEY_LOGIN) && requestOk.get(KEY_LOGIN)) {
                    if (fastLogin) {
                        WebViewReady.listenOnUiThread(LoginActivity.this,
                                () -> toMainActivity("", true, false));
                    } else {
                        mHandler.sendEmptyMessage(C_LoginAction_toMainActivity);
                    }
                }

                // Recorded after the navigation message is posted; that message runs later on the
                // main thread and does not read this key.
                requestOk.put(KEY_CHECKUPDATE, true);
                if (isDestroyed()) return;
                contentLayout.dealLoginTabs();

            }

            @Override
            public void isDownloadError(int errorCode) {
                if (requestOk.containsKey(KEY_TOMAIN)) {
                    return;
                }
                requestOk.put(KEY_CHECKUPDATE, false);
                // 13：离线状态，尝试离线登录
                if (errorCode == 13) {
                    // Code 13 tries offline entry; the 300 ms delay on other codes lets the error
                    // settle before the form appears.
                    offlineLogin(null);
                } else {
                    mHandler.postDelayed(LoginActivity.this::showLogin, 300);
                }
            }

        }, 10000, true);
    }

    /**
     * Refills the form from saved data on the UI thread, unless external login parameters are
     * present; those must not be overwritten by stored values.
     */
    private void initViewData(boolean refresh) {
        if (!TextUtils.isEmpty(loginParmeter)) {
            return;
        }

        runOnUiThread(() -> {
            contentLayout.backFill(refresh);
        });

    }

    /**
     * Runs gesture or biometric authentication before an automatic login. isAuthRight stays false
     * meanwhile, so hasPermissionToMain holds back navigation. Success or skip moves on to
     * checkTokenSession; failure shows the form and clears queued ordered dialogs.
     */
    private void checkGesture() {

        LoadLogUtils.loadLog("登录数据回填结束，手势密码验证。。。。。");

        // 验证之前做个防护
        if (!TextUtils.isEmpty(loginParmeter)) {
            checkTokenSession();
            return;
        }
        isAuthRight.set(false);

        CheckAuthUtil.check4login(this, new CheckAuthUtil.CallBack() {
            @Override
            public void skip() {
                isAuthRight.set(true);
                checkTokenSession();
            }

            @Override
            public void onSuccess() {
                // checkTokenSession runs before the flag opens again. Its navigation is deferred
                // until the web view is ready, by which time isAuthRight is true.
                checkTokenSession();
                isAuthRight.set(true);
            }

            @Override
            public void onFailed(int errCode) {
                // Opened even on failure, so a later manual login is not blocked by the gate in
                // hasPermissionToMain.
                isAuthRight.set(true);

                initViewData(false);
                showLogin();
                OrderedDialogShowUtil.clear(LoginActivity.this);
            }

            @Override
            public boolean needDismissWhenSuccess() {
                return false;
            }

        });

    }

    /**
     * Switches to the preset server when needed and then logs in. Without a preset, or with a
     * stored server and a preset not from launch parameters, it logs in directly. Otherwise the
     * candidate URLs are verified through ServerSiteCheckUtil: success refreshes certificates and
     * logs in, failure clears loginParmeter and shows the form.
     */
    private void presetLogin(boolean auto) {

        LoadLogUtils.loadLog("获取最后登录IP，账号信息结束， 开始准备登录（登录数据拼接）。。。。。");

        if (PRESET_SERVER_ADDR.equals("")
                // 有预置服务器地址时，仅在当前无服务器或地址来自外部传参时切换服务器
                || (ServerInfoManager.getServerInfo() != null && !presetFromThird)) {
            login(auto);
            return;
        }
        String[] urls;
        if (PRESET_SERVER_ADDR.startsWith("http") || PRESET_SERVER_ADDR.startsWith("https")) {
            urls = new String[]{PRESET_SERVER_ADDR};
        } else {
            urls = new String[]{"http://" + PRESET_SERVER_ADDR, "https://" + PRESET_SERVER_ADDR};
        }
        if (!auto) {
            showLoading();
        }

        ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
        params.context = getBaseContext();
        // presetSwitchIfExists is passed as true so verification can switch to a matching server
        // that is already stored.
        params.presetSwitchIfExists = true;
        params.urls = urls;
        params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {

            @Override
            public void onSuccess(ServerInfoRealmObject object) {
                CertificatesHelper.reFreshCertificates();
                doAfter();
            }

            private void doAfter() {
                // After a server switch the login always runs as non-automatic, so the loading
                // state is shown.
                login(false);
            }

            @Override
            public void onError(int code, String errStr) {
                // Clearing loginParmeter makes later attempts read the form instead of the failed
                // external parameters.
                loginParmeter = null;
                AndroidUtil.toastShort(errStr);
                showLogin();
            }

        };
        ServerSiteCheckUtil.verifyServer(params);
    }

    /**
     * The context rebuilt by postConfigChange after a language change, or the base context before
     * the first rebuild.
     */
    public Context getLanguageContext() {
        return languageChangedContext == null ? getBaseContext() : languageChangedContext;
    }

    @Override
    public String getTString(int resId) {
        return getLanguageContext().getString(resId);
    }

    /**
     * A remembered last login type decides mokey mode ("mokey"); without one, the current tab's
     * class decides.
     */
    final void login(boolean auto) {
        boolean isMokey;
        if (TextUtils.isEmpty(mLastLoginType)) {
            isMokey = (contentLayout.getCurTab() instanceof MokeyFragment) || (contentLayout.getCurTab() instanceof MokeyFragmentNew);
        } else {
            isMokey = "mokey".equals(mLastLoginType);
        }
        login1(auto, isMokey);
    }

    /**
     * External login parameters, decoded from a deep link or extra. While set, the form is neither
     * refilled nor validated, and login1 passes them as threeLoginPar.
     */
    String loginParmeter;

    /**
     * Builds and starts one login attempt. Credentials come from the remembered last login, else
     * from the form (validated per tab), else stay null when external parameters drive the login.
     * The listener is then configured and started only after the VPN check succeeds or reports
     * that no VPN is configured.
     */
    private void login1(boolean auto, boolean isMokey) {
        if (isMokey && !auto) {
            hideNote();
            showLoading();
        }

        LogUtils.dStack(TAG, () -> "=======================================登录=================" +
                System.currentTimeMillis());
        boolean isAuto = auto;

        String account = null;
        String password = null;
        // 有上次登录方式时使用其保存的账号信息
        if (!TextUtils.isEmpty(mLastLoginType) && mLoginListener != null) {
            // Remembered credentials from getLastLoginInfo take priority over anything typed,
            // until a click or account change clears mLoginListener.
            account = mLoginListener.account;
            password = mLoginListener.passWord;
        } else if (TextUtils.isEmpty(loginParmeter)) {
            //账号||密码， 没填写
            account = contentLayout.getCurTab().getAccount();
            password = contentLayout.getCurTab().getPassword();

            // The old layout needs an account, and a password unless the tab is a MokeyFragment. A
            // failed automatic attempt shows the form after 1 s and drops the external parameters.
            if (!FeatureSupportControl.isLoginNew()) {
                if (TextUtils.isEmpty(account) || (TextUtils.isEmpty(password) && !(contentLayout.getCurTab
                        () instanceof MokeyFragment))) {
                    if (isAuto) {
                        mHandler.postDelayed(LoginActivity.this::showLogin, 1000);
                    }
                    isOnNewIntent = false;
                    loginParmeter = null;
                    return;
                }

            } else if (!auto) {// new Login part
                // New layout, manual only: each tab type checks its own required fields, shows a
                // toast, hides loading and stops on the first missing one.
                if (contentLayout.getCurTab() instanceof OrgCodeFragment && StringUtils.isEmpty(((OrgCodeFragment) contentLayout.getCurTab()).getOrgCode())) {
                    AndroidKt.toast(getTString(R.string.server_hint_orgcode));
                    hideLoading();
                    return;
                }
                if ((contentLayout.getCurTab() instanceof IpPhoneNumFragment) || (contentLayout.getCurTab() instanceof OrgCodeFragment)) {
                    if (StringUtils.isEmpty(account)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_name));
                        hideLoading();
                        return;
                    }
                    if (StringUtils.isEmpty(password)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_pwd));
                        hideLoading();
                        return;
                    }
                } else if (contentLayout.getCurTab() instanceof PhoneVerifyFragment) {
                    if (StringUtils.isEmpty(account)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_phoneNumber));
                        hideLoading();
                        return;
                    }
                } else if ((contentLayout.getCurTab() instanceof MokeyFragmentNew) || (contentLayout.getCurTab
                        () instanceof MokeyFragment)) {
                    if (StringUtils.isEmpty(account)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_name));
                        hideLoading();
                        return;
                    }
                } else if (contentLayout.getCurTab() instanceof PhoneVerifyFragmentByMsg) {
                    if (StringUtils.isEmpty(account)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_phoneNumber));
                        hideLoading();
                        return;
                    }
                    if (StringUtils.isEmpty(contentLayout.getCurTab().getVerify())) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_verify));
                        hideLoading();
                        return;
                    }
                    if (StringUtils.isEmpty(account)) {
                        AndroidUtil.toastShort(getTString(R.string.server_hint_user_phoneNumber));
                        hideLoading();
                        return;
                    }
                }
                // Any tab that currently shows a verification field also requires a code.
                if (contentLayout.getCurTab().getVerifyVisible() && StringUtils.isEmpty(contentLayout.getCurTab().getVerify())) {
                    AndroidUtil.toastShort(getTString(R.string.server_hint_user_verify));
                    hideLoading();
                    return;
                }
            }

        }


        // When a main screen exists already, its chat session is logged out before a new account
        // signs in.
        if (MainActivity.hasMain) {
            CMPChatPlugin.doLogoutThings(this, true);
        }
        if (!auto) {
            showLoading();
        }
        // Cancelling the old-style progress dialog also aborts the HTTP request, and touching
        // outside no longer cancels it.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog -> OkHttpRequestUtil.cancelRequest());
        }
        loginUtile = new LoginUtile(LoginActivity.this);
        if (!auto) {
            logining.set(true);
        }

        String loginAccount = account;
        LoginUtile.LoginListener loginListener = new LoginUtile.LoginListener() {
            @Override
            protected void onSuccess() {
                // If the form's account changed during the request, the remembered listener is
                // dropped so the next attempt uses the new input.
                if (!TextUtils.equals(loginAccount, contentLayout.getCurTab().getAccount())) {
                    // 用户输入信息修改过后，需要重置listener，进行重登录
                    mLoginListener = null;
                }
                // Saves whether the login used a phone or phone-verify method, then marks login
                // finished and asks hasPermissionToMain to navigate.
                contentLayout.saveLoginType(isPhoneLogin || isPhoneVerifyLogin);
                requestOk.put(KEY_LOGIN, true);
                toMainActivity("", false, false);
            }

            @Override
            protected void onError(CMPErrorCode errorCode) {
                if (!TextUtils.equals(loginAccount, contentLayout.getCurTab().getAccount())) {
                    // 用户输入信息修改过后，需要重置listener，进行重登录
                    mLoginListener = null;
                }
                showTipErrorMessage(errorCode);
            }

            @Override
            protected void onServerChange(CMPResultCallback<Boolean> callback) {
                // A server change during login is always accepted.
                callback.onSuccess(true);
            }
        };
        loginListener.isAuto = auto;
        loginListener.isPhoneLoginFaildLast = loginFailedLast;
        loginListener.account = account;
        loginListener.passWord = password;
        loginListener.isMokey = isMokey;
        loginListener.threeLoginPar = loginParmeter;
        // A login-only request is made for automatic new-layout logins that already hold a session
        // cookie.
        loginListener.onlyLogin = isAuto && FeatureSupportControl.isLoginNew() && CookieManager.getSession() != null;
        // Remembered login flags win. Otherwise they come from the current tab: phone login as
        // reported by contentLayout, the verify-tab classes, the verify code and the org code.
        if (mLoginListener != null) {
            loginListener.isPhoneLogin = mLoginListener.isPhoneLogin;
            loginListener.isPhoneVerifyLogin = mLoginListener.isPhoneVerifyLogin;
            loginListener.orgCode = mLoginListener.orgCode;
            loginListener.isPhoneVerifyLoginByMsg = mLoginListener.isPhoneVerifyLoginByMsg;
        } else {
            loginListener.isPhoneLogin = contentLayout.isPhoneLogin();

            loginListener.isPhoneVerifyLogin = contentLayout.getCurTab() instanceof PhoneVerifyFragment;
            loginListener.verify = contentLayout.getCurTab().getVerify();

            loginListener.orgCode = (contentLayout.getCurTab() instanceof OrgCodeFragment) ?
                    ((OrgCodeFragment) contentLayout.getCurTab()).getOrgCode() : "";

            loginListener.isPhoneVerifyLoginByMsg = contentLayout.getCurTab() instanceof PhoneVerifyFragmentByMsg;
        }
        this.loginListener = loginListener;

        // One-element array so the anonymous callbacks can store and later dismiss the VPN
        // progress dialog.
        final Dialog[] vpnLoading = new Dialog[1];
        GarsaDexVPNUtils.checkVPNInfo(new M3VPNContract.M3SFAuthResultListener() {
            @Override
            public void onAuthResultCallback(boolean isSuccess, long errCode, String errMsg, String value) {
                runOnUiThread(() -> {
                    AndroidKt.safetyDismiss(vpnLoading[0]);
                    if (isSuccess == true) {
                        // VPN认证成功，开始登录M3业务
                        if (loginUtile != null && loginListener != null)
                            loginUtile.login(loginListener);
                    } else {
                        // "No VPN configured" is treated like success and the login proceeds; any
                        // other failure shows its message and ends loading.
                        if (M3VPNContract.CODE_NO_VPN == errCode) {
                            if (loginUtile != null && loginListener != null)
                                loginUtile.login(loginListener);
                        } else {
                            // 相关失败处理
                            ToastCommonUtil.showToast(errMsg);
                            hideLoading();
                        }
                    }
                });
            }

            @Override
            public void onAuthProgress(final int progress, final long time, final String msg, final String data) {
                runOnUiThread(() -> {
                    AndroidKt.safetyDismiss(vpnLoading[0]);
                    GarsaDexVPNUtils.getInstance().needProgress(progress, msg, LoginActivity.this);
                });
            }

            @Override
            public void onPreShowDialog(boolean isShow) {
                // The progress dialog is created at most once, on the first show request.
                if (isShow && vpnLoading[0] == null) {
                    vpnLoading[0] = CMPDialogUtile.showProgressDialog(LoginActivity.this, getResources().getString(R.string.vpn_login_hint), true);
                }
            }
        });
    }

    private LoginUtile.LoginListener loginListener;
    /**
     * False only while checkGesture's authentication runs; hasPermissionToMain refuses navigation
     * until it is true again.
     */
    private AtomicBoolean isAuthRight = new AtomicBoolean(true);
    // 登录各阶段的完成状态
    final ConcurrentHashMap<String, Boolean> requestOk = new ConcurrentHashMap<>();

    /**
     * Passed to LoginUtile as isPhoneLoginFaildLast; a manual click resets it to false.
     */
    boolean loginFailedLast = false;

    /**
     * Rebuilds or refreshes the login content. A theme change discards contentLayout. A missing
     * layout, or a style that no longer matches isLoginNew(), builds a new one, re-wires keyboard
     * handling and checkbox size, and forces a locale pass. It then recolors the checkbox, mask,
     * status bar and content and reloads the background.
     */
    final void reFreshContentLayout(boolean reload) {
        String currentTheme = SkinResource.isDarkMode() ? "1" : "0";
        if (!currentTheme.equals(lastRequestTheme)) {
            contentLayout = null;
        }
        lastRequestTheme = currentTheme;
        if (contentLayout == null || FeatureSupportControl.isLoginNew() != (contentLayout instanceof NewLoginImpl)) {
            ((ViewGroup) findViewById(R.id.ll_login_content)).removeAllViews();
            // The second argument is true only when no layout existed, including after a theme
            // change discarded it.
            contentLayout = FeatureSupportControl.isLoginNew() ?
                    NewLoginImpl.getInstance(this, contentLayout == null) : OldLoginImpl.getInstance(this, contentLayout == null);
            loginEnable = true;
            AndroidKt.safetyAddView((ViewGroup) findViewById(R.id.ll_login_content), contentLayout);
            contentLayout.addIsPrivacyRightListener(() -> true);
            // The resize helper serves only the old layout and pads in full-screen windows. The
            // new phone layout resets and drops it, so the two keyboard behaviours do not overlap.
            if (!FeatureSupportControl.isLoginNew() || DeviceUtils.isPad(LoginActivity.this)) {
                if (this.helper == null && CMPStatusBarUtiles.isFullScreen(getWindow())) {
                    this.helper = FullScreenKeyBoardResizeHelper.assistActivity(LoginActivity.this);
                }
            } else {
                if (this.helper != null) {
                    this.helper.reset();
                }
                this.helper = null;
            }

            ((TextView) findViewById(R.id.btn_privacy_protection)).setText(FeatureSupportControl.isLoginNew() ? "《" + getTString(R.string.privacy_protection_agreement) + "》" : getTString(R.string.privacy_protection_agreement));
            // New layout uses a 16 dp round checkbox with a 6 dp gap; the old one uses 14 dp with
            // 3 dp.
            if (FeatureSupportControl.isLoginNew()) {
                privacyCb.getLayoutParams().width = DisplayUtil.dip2px(16);
                privacyCb.getLayoutParams().height = DisplayUtil.dip2px(16);
                ((LinearLayout.LayoutParams) privacyCb.getLayoutParams()).rightMargin = DisplayUtil.dip2px(6);
            } else {
                privacyCb.getLayoutParams().width = DisplayUtil.dip2px(14);
                privacyCb.getLayoutParams().height = DisplayUtil.dip2px(14);
                ((LinearLayout.LayoutParams) privacyCb.getLayoutParams()).rightMargin = DisplayUtil.dip2px(3);
            }
            privacyCb.postInvalidate();
            postConfigChange(getResources().getConfiguration(), true);
        }
        // The selector is tinted with the theme colour by SRC_ATOP, so the same drawable follows
        // skin changes.
        Drawable selector = FeatureSupportControl.isLoginNew() ?
                getResources().getDrawable(R.drawable.round_checkbox_bg) :
                getResources().getDrawable(R.drawable.checkbox_bg);
        selector.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        privacyCb.setBackground(selector);
        ((TextView) findViewById(R.id.btn_privacy_protection)).setTextColor(getResources().getColor(R.color.theme_bgc));

        contentLayout.refreshUi(reload);

        contentLayout.hideVerify();

        findViewById(R.id.img_login_bg).setBackgroundColor(getResources().getColor(R.color.white_bg1));
        LoginStyle style = CMPBackgroundRequestsManager.getLoginStyle();
        View maskView = findViewById(R.id.img_login_bg_mask);
        try {
            // Mask alpha arrives as a percentage clamped to 0..1: 35 gives 0.35, 150 gives 1. An
            // unparsable colour leaves a transparent mask.
            float alpha = style.getMaskAlpha() / 100F;
            if (alpha > 1) alpha = 1;
            if (alpha < 0) alpha = 0;
            maskView.setAlpha(alpha);
            maskView.setBackgroundColor(Color.parseColor(style.getMaskColor()));
        } catch (Exception e) {
            maskView.setBackgroundColor(Color.TRANSPARENT);
        }
        Window window = getWindow();
        boolean statusBarWhite;
        // Without a configured status type, the value is true except in dark mode; otherwise only
        // "white" gives true. The result goes to setStatusBarTextStyle.
        if (StringUtils.isBlank(style.getStatusType())) {
            statusBarWhite = !SkinResource.isDarkMode();
        } else {
            statusBarWhite = "white".equals(style.getStatusType());
        }
        CMPStatusBarUtiles.setStatusBarTextStyle(window, statusBarWhite);

        contentLayout.refreshColors();
        loadLoginPageImage();
    }

    /**
     * Tries to enter the main screen offline with the stored session, and otherwise returns to the
     * form. Entry needs every check below to pass.
     */
    final void offlineLogin(CMPErrorCode error) {

        // Requires a V6.1 SP2 server and a session whose credential is usable: either no token and
        // a JSESSIONID other than the text "null", or a token that isTokenOk accepts. It also
        // needs an unexpired token, finished app downloads, no external parameters, a cached nav
        // bar, and a last login type other than mokey.
        if (
                ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2) &&
                        (CookieManager.getSession() != null) &&
                        (StringUtils.isEmpty(CookieManager.getSession().getToken()) && CookieManager.getSession()
                                .getJsessionId() != null && !CookieManager.getSession().getJsessionId().equals(
                                "null") ||
                                (!StringUtils.isEmpty(CookieManager.getSession().getToken()) && CookieManager.
                                        isTokenOk())
                        )
                        && !LoginUtile.checkTokenExpired()
                        && MAppManager.checkAppDownloadComplete()
                        && TextUtils.isEmpty(loginParmeter)
                        && NavBarUtile.getLocalNavBar() != null
                        && !"mokey".equals(AndroidKt.getDecodedString(getSharedPreferences("loginType", Context.MODE_PRIVATE), "lastLoginType"))
        ) {
            // Marks the configuration, app list and user requests as answered so the main screen
            // does not wait for them, then syncs local data to the web view.
            if (!this.requestOk.containsKey(KEY_TOMAIN)) {
                AppConfingManager.configBack = true;
                AppConfingManager.applistBack = true;
                AppConfingManager.userBack = true;

                CMPUserInfoManager.setIsOffLineLogin(true);
                CMPBackgroundRequestsManager.ucLogin(this);
                AppConfingManager.sysAll(this.appView);
                CMPCheckUpdate.cancel();
                // The 200 ms delay gives the sync calls a moment before navigating with isOffLine
                // true.
                AndroidUtil.delayThenRunOnUiThread(200, () -> toMainActivity("", false, true));
            }
        } else {
            LogUtils.d("offline", "off failed");
            if (error != null) {
                showTipErrorMessage(error);
            }
            // After 300 ms, and only when no gesture check is running: the form is shown if the
            // start overlay is still visible, otherwise loading is just hidden.
            mHandler.postDelayed(() -> {
                if (!isAuthRight.get()) return;
                if (findViewById(R.id.rl_main_bg).getVisibility() ==
                        View.VISIBLE) showLogin();
                else {
                    hideLoading();
                }
            }, 300);
        }

    }

    /**
     * Asks whether to bind this device. Confirming sends the request for the current tab's
     * account; on success the form returns and, if the verify button is visible, it is clicked to
     * request a code. Cancel or dismiss shows the form.
     */
    private void requestDeviceBind() {
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle(getTString(R.string.common_tip));
        dialogEntity.setMessage(getTString(R.string.login_bindtip));
        List<String> buttons = new ArrayList<>();
        buttons.add(getTString(R.string.common_sure));
        buttons.add(getTString(R.string.common_cancel));
        dialogEntity.setButtonTitles(buttons);
        CMPDialogUtile.showAlertView(LoginActivity.this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int whichBottom) {
                if (whichBottom == 0) {
                    LoginUtile.requestDeviceBind(LoginActivity.this, contentLayout.isPhoneLogin(),
                            contentLayout.getCurTab().getAccount(), new CMPResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean bool) {
                                    if (bool) {
                                        showLogin();

                                        if (contentLayout.getCurTab().getVerifyView().getVisibility()
                                                == View.VISIBLE) {
                                            contentLayout.getCurTab().getVerifyView().performClick();
                                        }
                                    }
                                }

                                @Override
                                public void onError(CMPErrorCode errorCode) {
                                    showLogin();
                                    showTipErrorMessage(errorCode);
                                }

                            });
                } else {
                    showLogin();
                }
                // A direction change since the screen was built forces a recreate so the layout
                // mirrors correctly.
                if (lastRtl != null && lastRtl != DisplayUtil.isRTL()) {
                    recreate();
                }
                lastRtl = DisplayUtil.isRTL();
            }

            @Override
            public void dismiss() {
                showLogin();
            }
        });
    }

    /**
     * Shown when the user refuses the privacy agreement: the first button shows the agreement
     * again, the other closes this screen.
     */
    private void showTip() {
        CMPDialogEntity bottomTip = new CMPDialogEntity();
        bottomTip.setMessage(getString(R.string.common_privacy_show));
        List<String> arrayList = new ArrayList<>();
        arrayList.add(getTString(R.string.common_privacy_sure));
        arrayList.add(getTString(R.string.common_privacy_cancel));
        bottomTip.setButtonTitles(arrayList);
        CMPDialogUtile.showAlertView(this, bottomTip, false, new CMPDialogUtil.DilagOnClickButton() {
                    @Override
                    public void buttonOnClick(Dialog dialog, int whichBottom) {
                        if (whichBottom == 0) {
                            showPrivacyProtection();
                        } else {
                            finish();
                        }
                    }
                }
        );
    }


    /**
     * Shows the form by hiding the overlay and loading. Storing KEY_TOMAIN as false makes later
     * calls no-ops and blocks automatic navigation until requestOk is cleared.
     */
    final void showLogin() {
        if (requestOk.containsKey(KEY_TOMAIN)) {
            return;
        }
        requestOk.put(KEY_TOMAIN, false);

        runOnUiThread(() -> {
            hideNote();
            hideLoading();
        });

    }

    /**
     * Hides the start overlay, keeping it visible at least 500 ms after lastShowNoteTime during
     * auto login. Shown at 1000 and hidden at 1200, it waits 1000 + 500 - 1200 = 300 ms more.
     */
    private void hideNote() {
        long hideTime = System.currentTimeMillis();

        if (!autoLogin || hideTime - lastShowNoteTime > 500) {
            findViewById(R.id.rl_main_bg).setVisibility(View.GONE);
        } else {
            AndroidUtil.delayThenRunOnUiThread(lastShowNoteTime + 500 - hideTime, this,
                    () -> findViewById(R.id.rl_main_bg).setVisibility(View.GONE));
        }
    }

    private void scrollToBottom(View scroll, int bottom) {
        scroll.scrollTo(0, bottom);
    }

    // 按屏幕宽高比选出最接近的图片地址
    private String getSuitableImageUrl(String imageJson) {
        String imageUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(imageJson);
            JSONObject paramsPad = jsonObject.optJSONObject("pad");
            JSONObject paramsPhone = jsonObject.optJSONObject("phone");

            // Landscape inverts the ratio so it is always the portrait value; 1080x2340 portrait
            // gives about 0.4615.
            float screenRate = (float) DisplayUtil.getScreenWidth(this) /
                    (float) DisplayUtil.getScreenHeight(this);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenRate = 1 / screenRate;
            }
            float imageRate = 1;
            float newAufLang = 100;
            if (DeviceUtils.isPad(this)) {
                if (paramsPad != null) {
                    Map<String, String> imageMap = GsonUtil.fromJson(paramsPad, Map.class);
                    Set<String> keys = imageMap.keySet();
                    for (Object key1 : keys) {
                        String key = (String) key1;
                        String aimRate = key.split("\\*", -1)[0];
                        String aimHeigth = key.split("\\*", -1)[1];
                        // With screen rate 0.4615, "9*16" differs by 0.101 and "9*19.5" by 0. The
                        // second wins because only a strictly smaller difference replaces the
                        // choice.
                        imageRate = Float.valueOf(aimRate) / Float.valueOf(aimHeigth) - screenRate;
                        if (Math.abs(imageRate) < newAufLang) {
                            newAufLang = Math.abs(imageRate);
                            imageUrl = imageMap.get(key);
                        }
                    }
                }
            } else {
                if (paramsPhone != null) {
                    Map<String, String> imageMap = GsonUtil.fromJson(paramsPhone, Map.class);
                    Set<String> keys = imageMap.keySet();
                    for (Object key1 : keys) {
                        String key = (String) key1;
                        String aimRate = key.split("\\*", -1)[0];
                        String aimHeigth = key.split("\\*", -1)[1];
                        imageRate = Float.valueOf(aimRate) / Float.valueOf(aimHeigth) - screenRate;
                        if (Math.abs(imageRate) < newAufLang) {
                            newAufLang = Math.abs(imageRate);
                            imageUrl = imageMap.get(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return imageUrl;
    }

    //处理各页面的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the guide closes, the ordered-dialog queue is told to continue and the guide is
        // removed from the stack. When login and update check have both recorded a result,
        // navigation proceeds, fast if the token is still valid.
        if (requestCode == C_RequestKey_showGuide) {
            if (guideDismissListener != null) guideDismissListener.notifyDismiss();

            Activity topActivity = BaseApplication.getInstance().getTopActivity();
            if (topActivity instanceof GuideActivity) {
                BaseApplication.getInstance().getActivityStack().remove(topActivity);
            }

            if (requestOk.containsKey(KEY_LOGIN) && requestOk.containsKey(KEY_CHECKUPDATE)) {
                toMainActivity("", CookieManager.isTokenOk(), false);
            }
            return;
        }
        if (requestCode == C_RequestKey_setServerSite) {
            // Coming back from the server picker restores the top view and orientation, because
            // server settings may change the layout style.
            findViewById(R.id.view_login_top).setVisibility(FeatureSupportControl.isLoginNew() ? View.GONE : View.INVISIBLE);

            setOrientationByScreen();

            // Result 2 follows a language change: the content is rebuilt and a configuration with
            // the fixed in-app language is replayed through onConfigurationChanged.
            if (resultCode == 2) {
                reFreshContentLayout(true);
                Configuration configuration = getResources().getConfiguration();
                configuration.locale = new Locale(LanguageUtil.getFixedCurLanguageTag());
                onConfigurationChanged(configuration);
            } else if (resultCode == 1) {
                // Result 1 follows a server change: content and form data are rebuilt and the
                // locale pass is forced. A changed text direction recreates the activity;
                // otherwise a pending PM QR scan is resumed.
                reFreshContentLayout(true);
                initViewData(true);
                loadNote(false);
                Configuration configuration = getResources().getConfiguration();
                configuration.locale = new Locale(LanguageUtil.getFixedCurLanguageTag());
                postConfigChange(configuration, true);
                if (lastRtl != null && lastRtl != DisplayUtil.isRTL()) {
                    recreate();
                    return;
                }
                lastRtl = DisplayUtil.isRTL();
                if (PMLoginUtil.getInstance().isQRCodeScaning()) {
                    PMLoginUtil.getInstance().init(this, new PMLoginUtil.OnPMLoginListener() {
                        @Override
                        public void onSuccess() {
                            PMLoginUtil.getInstance().gotoMeetingH5();
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                    WebViewReady.listenOnUiThread(this, () -> PMLoginUtil.getInstance().showPaperlessDeviceInfo());
                }
            } else if (resultCode == RESULT_OK) {
                // RESULT_OK from the picker closes the login screen.
                finish();
            }

        } else if (requestCode == 1000) {
            mHandler.sendEmptyMessage(0);

            if (resultCode == RESULT_OK && data.getIntExtra("intent.extra.RESULT", 0) != 0) {
                //扫码成功

            }
        } else if (requestCode == 9527) {//扫码后处理Mokey相关操作
            // The scan must be JSON with opType and qrData. opType "4" resets the mokey for the
            // typed account, "2" points the user to M3 login scanning, and anything else or
            // invalid JSON shows a scan error.
            if (resultCode == RESULT_OK) {
                try {
                    String result = data.getStringExtra("SCAN_RESULT");
                    String account = contentLayout.getCurTab().getAccount();
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.has("opType") || !jsonObject.has("qrData")) {
                        AndroidUtil.toastShort(getTString(R.string.server_scan_err));
                    } else if ("4".equals(jsonObject.optString("opType"))) {
                        String qrCODE = jsonObject.optString("qrData");
                        Mokey_Manger.reqMokeyKeyId(this, account, new ServerSiteCheckUtil.VerifyInUseResult() {
                            @Override
                            public void onUse(String keyID, String keySeed) {
                                // With a key id and seed, doMokey runs in mode 2 with the seed and
                                // scanned data and reports success by toast.
                                new Mokey_Manger().doMokey(LoginActivity.this, 2,
                                        keySeed, qrCODE,
                                        new MokeyCallBack() {
                                            @Override
                                            public void onSuccess(String inputKey) {
                                                AndroidUtil.toastShort(getTString(R.string.app_mokey_activate_reset_success));
                                            }

                                            @Override
                                            public void onError(int code, String msg) {
                                                showTipErrorMessage(new CMPErrorCode(code, msg, msg));
                                            }
                                        });
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // Code 160105 with a message makes doMokey run in mode 0 with that
                                // message as input, and the success result is toasted. Code 811033
                                // shows a QR-mismatch toast; other codes go to
                                // showTipErrorMessage.
                                if (code == 160105 && msg != null) {
                                    new Mokey_Manger().doMokey(LoginActivity.this, 0, msg, "",
                                            new MokeyCallBack() {
                                                @Override
                                                public void onSuccess(String inputKey) {
                                                    AndroidUtil.toastShort(inputKey);
                                                }

                                                @Override
                                                public void onError(int code, String msg) {
                                                    showTipErrorMessage(new CMPErrorCode(code, msg, msg));

                                                }
                                            });
                                } else if (811033 == code) {
                                    AndroidUtil.toastShort(getTString(R.string.app_mokey_QR_code_difference));
                                } else {
                                    showTipErrorMessage(new CMPErrorCode(code, msg, msg));
                                }
                            }
                        });
                    } else if ("2".equals(jsonObject.optString("opType"))) {
                        AndroidUtil.toastShort(getTString(R.string.app_mokey_m3_login_scan));
                    } else {
                        AndroidUtil.toastShort(getTString(R.string.server_scan_err));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AndroidUtil.toastShort(getTString(R.string.server_scan_err));
                }

            }
        }
    }

    /**
     * Reports a login error and always ends loading. The message is HTML-decoded, falling back to
     * login_fail when null. Code -10086 shows nothing, -1009 shows a network dialog, 4006 an
     * auth-code dialog, and any other code a toast of the plain text.
     */
    final void showTipErrorMessage(CMPErrorCode error) {
        String message = error.getMessage();
        Spanned spannedMsg;
        // FROM_HTML_MODE_LEGACY on API 24 and later, the single-argument form below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedMsg = Html.fromHtml(message == null ? getTString(R.string.login_fail) : message,
                    Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedMsg = Html.fromHtml(message == null ? getTString(R.string.login_fail) : message);
        }

        if (error.getCode() == -10086) {

        } else if (error.getCode() == -1009) {
            ZIPUpdateDialog updateDialog = new ZIPUpdateDialog(this,
                    getString(R.string.common_net_error), "",
                    getString(R.string.common_sure));
            updateDialog.setCancelable(true);
            // show(40000) is the value ZIPUpdateDialog receives for this dialog; the 4006 dialog
            // below uses the same.
            updateDialog.show(40000);
        } else if (4006 == error.getCode()) {
            ZIPUpdateDialog authCodeError = new ZIPUpdateDialog(this,
                    getString(R.string.common_auth_error_4006), "",
                    getString(R.string.common_sure));
            authCodeError.setCancelable(true);
            authCodeError.show(40000);
        } else {
            AndroidUtil.toastShort(spannedMsg.toString());
        }

        hideLoading();
    }

    private void intiM3datauprage() {
        operLogin();
    }

    private OrderedDialogWrapper.OnDismissListener guideDismissListener;

    /**
     * When the guide is unfinished, an ordered dialog built with 9996, true, true is queued; its
     * show command starts GuideActivity and stores the dismiss hook for onActivityResult.
     */
    private void checkGuide() {
        if (!GuideActivity.isGuideFinish()) {
            new OrderedDialogWrapper(9996, true, true)
                    .setActivity(LoginActivity.this)
                    .setOnShowCommandListener(command -> {
                        guideDismissListener = command;
                        startActivityForResult(new Intent(LoginActivity.this, GuideActivity.class),
                                C_RequestKey_showGuide);
                    }).show();
        }
    }

    /**
     * Decides between a fast login with the stored token and a full login. Full login is needed
     * after a click, with no stored user, a forced login, external parameters, or an invalid
     * token; then only the last-login data is reloaded. Without network it goes offline; otherwise
     * it replays the post-login steps and waits for the update check.
     */
    private void checkTokenSession() {
        LoadLogUtils.loadLog("手势密码验证结束， 开始验证session。。。。。");
        // Launch parameters that carried a server skip waiting for the update check.
        if (presetFromThird) {
            this.requestOk.put(KEY_CHECKUPDATE, true);
        }
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (loginFromClick ||
                userInfo == null ||
                userInfo.isForceLogin() ||
                !StringUtils.isEmpty(loginParmeter) ||
                !CookieManager.isTokenOk(true)) {
            getLastLoginInfo();
            return;
        }

        // A network type of "none" pauses the calling thread for one second and then tries offline
        // entry.
        if ("none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            offlineLogin(null);
            return;
        }
        // Marks the session as a fast login so checkUpload also waits for the web view before
        // navigating.
        fastLogin = true;
        loginUtile = new LoginUtile(LoginActivity.this);
        // Post-login work runs on the existing session instead of sending credentials again; the
        // one-second pause below delays the next check.
        loginUtile.doAfterLogin(null, true, true);
        try {
            Thread.sleep(1 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If the update check has answered, true enters the main screen and false falls back to
        // offline entry. KEY_LOGIN is set either way, so a later update-check finish can also
        // navigate.
        WebViewReady.listenOnUiThread(this, () -> {
            if (requestOk.containsKey(KEY_CHECKUPDATE)) {
                if (requestOk.get(KEY_CHECKUPDATE)) {
                    toMainActivity("", true, false);
                } else {
                    offlineLogin(null);
                }
            }
            requestOk.put(KEY_LOGIN, true);
        });
    }

    /**
     * True for token-session logins; checkUpload then routes navigation through WebViewReady, and
     * a manual click resets it.
     */
    boolean fastLogin = false;

    /***
     *  登录过程中展示加载状态
     */
    public void showLoading() {
        // New layout: the button text cycles every 500 ms through the loading label followed by 0
        // to 3 dots (tick 5 gives 5 % 4 = 1, one dot), and loginEnable turns false. Old layout: a
        // progress dialog is shown if none is up and the activity is alive.
        runOnUiThread(() -> {
            if (contentLayout instanceof NewLoginImpl) {
                // Any earlier animation is disposed first, so only one timer ever writes the
                // button text.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = AndroidUtil.intervalUntilSuccessOnMain(500, true, this, seconds -> {
                    if (seconds % 4 == 0) {
                        ((TextView) contentLayout.findViewById(R.id.btn_login)).setText(getTString(R.string.login_btn_ing));
                    } else if (seconds % 4 == 1) {
                        ((TextView) contentLayout.findViewById(R.id.btn_login)).setText(getTString(R.string.login_btn_ing) + ".");
                    } else if (seconds % 4 == 2) {
                        ((TextView) contentLayout.findViewById(R.id.btn_login)).setText(getTString(R.string.login_btn_ing) + "..");
                    } else if (seconds % 4 == 3) {
                        ((TextView) contentLayout.findViewById(R.id.btn_login)).setText(getTString(R.string.login_btn_ing) + "...");
                    }
                });

                loginEnable = false;
            } else {
                if (dialog == null || !dialog.isShowing()) {
                    if (isDestroyed()) return;
                    dialog = CMPDialogUtile.showProgressDialog(this, getTString(R.string.common_string_loading));
                }
            }
        });
    }

    /***
     *  隐藏登录过程中的加载状态
     */
    public void hideLoading() {
        // Stops the animation and restores the button label (new layout) and re-enables login. It
        // also dismisses the progress dialog and any authentication dialog; runs on the UI thread,
        // so any thread may call it.
        runOnUiThread(() -> {
            if (contentLayout instanceof NewLoginImpl) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                ((TextView) contentLayout.findViewById(R.id.btn_login)).setText(getTString(R.string.login_btn_login
                ));
                loginEnable = true;
            }
            AndroidKt.safetyDismiss(dialog);
            CheckAuthUtil.dismiss();
        });
    }

    /**
     * The agreement is shown until it has been accepted once; accepting stores that and continues
     * to operLogin, and refusing opens showTip.
     */
    private void showPrivacyProtection() {
        LoadLogUtils.loadLog("登录信息验证完成，判断隐私协议。。。。。");
        if (isShowPrivacyProtection()) {
            PrivacyProtectionCheckUtil.showPrivacyProtectionCheck(this, new SimpleCallBack() {
                @Override
                public void onSuccess() {
                    privacyProtectionAgree();
                    privacyProtectionSuccess();
                }

                @Override
                public void onFailed() {
                    showTip();
                }
            });
        } else {
            privacyProtectionSuccess();
        }
    }

    private void privacyProtectionSuccess() {
        LoadLogUtils.loadLog("判断隐私协议， 开启友盟等第三方SDK初始化以及登录数据回填。。。。。");
        intiM3datauprage();
    }


    /**
     * Defaults to true, so the agreement appears on first launch.
     */
    private boolean isShowPrivacyProtection() {
        SharedPreferences sharedPreferences = SpeechApp.getInstance().getSharedPreferences();
        return sharedPreferences.getBoolean("IS_SHOW_PRIVACY_SYSTEM", true);
    }

    private void privacyProtectionAgree() {
        SharedPreferences sharedPreferences = SpeechApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IS_SHOW_PRIVACY_SYSTEM", false);
        editor.apply();
    }


    /**
     * Initializes Umeng analytics with automatic page collection and MobSDK with keys from the
     * manifest meta-data. The local crash handler is used when the file log level is 3 or lower,
     * Bugly crash reporting otherwise.
     */
    private void startUM() {
        UMConfigure.init(this, getApplicationContext().getString(R.string.umengAppId), "testdemo",
                UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobSDK.init(getApplicationContext(), getAppkey(), getAppSecret());

        if (LogUtils.writeToFileLevel <= 3) {
            new CrashHandler().init();
        } else {
            CrashReport.initCrashReport(getApplicationContext(), getApplicationContext().
                    getString(R.string.crashAppId), false);
        }
    }

    public String getAppkey() {
        return MainifestUtile.getMetaValue(getApplicationContext(), "mob_appKey");
    }

    public String getAppSecret() {
        return MainifestUtile.getMetaValue(getApplicationContext(), "mob_appSecret");
    }

    private boolean isShowDialog = false;

    /**
     * isShowDialog keeps at most one root or emulator warning on screen; the button clears it
     * again.
     */
    public void showRootMsg() {
        if (isShowDialog) {
            return;
        }
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle(getTString(R.string.secure_warning));
        dialogEntity.setMessage(getTString(R.string.secure_warning_root_content));
        List<String> buttons = new ArrayList<>();
        buttons.add(getTString(R.string.common_sure));
        dialogEntity.setButtonTitles(buttons);
        isShowDialog = true;
        CMPDialogUtile.showAlertView(LoginActivity.this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int whichBottom) {
                dialog.dismiss();
                rootEmuDialogDismiss();
            }
        });
    }

    public void showEmulatorMsg() {
        if (isShowDialog) {
            return;
        }
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle(getTString(R.string.secure_warning));
        dialogEntity.setMessage(getTString(R.string.secure_warning_emulator_content));
        List<String> buttons = new ArrayList<>();
        buttons.add(getTString(R.string.common_sure));
        dialogEntity.setButtonTitles(buttons);
        isShowDialog = true;
        CMPDialogUtile.showAlertView(LoginActivity.this, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int whichBottom) {
                dialog.dismiss();
                rootEmuDialogDismiss();
            }
        });
    }

    private void rootEmuDialogDismiss() {
        isShowDialog = false;
    }


    /**
     * On pads the privacy row is half the shorter screen side with no left margin; 1600x2560 gives
     * 800 px.
     */
    private void refreshPadUi() {
        if (DeviceUtils.isPad(this)) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int minScreenSize = Math.min(dm.widthPixels, dm.heightPixels);
            {
                LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) findViewById(R.id.ll_privacy_protection).getLayoutParams();
                parentParams.width = minScreenSize / 2;
                parentParams.leftMargin = 0;
                findViewById(R.id.ll_privacy_protection).setLayoutParams(parentParams);
            }
        }
    }

    private boolean isSet = false;


    private void showLoginNew() {
    }


    final void loadNote(boolean onRequest) {

    }

    /**
     * Rebuilds the remembered credentials for the saved login type, then refills the form. Default
     * account and password come from the current user, decrypted. Phone, org and SMS types look up
     * the matching stored user. Mokey drops the remembered data, so the form is used.
     */
    private void getLastLoginInfo() {
        LoadLogUtils.loadLog("验证session结束， 获取最后登录IP，账号信息。。。。。");
        try {
            SharedPreferences sp = getSharedPreferences("loginType", MODE_PRIVATE);
            mLastLoginType = AndroidKt.getDecodedString(sp, "lastLoginType");
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(mLastLoginType)) {
            // Callbacks stay empty because this listener only carries fields into login1.
            mLoginListener = new LoginUtile.LoginListener() {
                @Override
                protected void onSuccess() {

                }

                @Override
                protected void onError(CMPErrorCode errorCode) {

                }
            };
            UserInfo info = CMPUserInfoManager.getUserInfo(false);
            String loginName;
            String pwd = "";
            if (info != null) {
                String name = info.getLoginName();
                if (!TextUtils.isEmpty(name)) {
                    String decodedName = null;
                    try {
                        decodedName = AndroidDesUtil.decode(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String userPassword = info.getUserPassword();
                    if (!TextUtils.isEmpty(userPassword)) {
                        try {
                            userPassword = AndroidDesUtil.decode(userPassword);
                        } catch (Exception e) {
                            e.printStackTrace();
                            userPassword = null;
                        }
                    }
                    // A password that cannot be decrypted becomes empty rather than null.
                    if (userPassword == null) {
                        userPassword = "";
                    }
                    mLoginListener.account = decodedName;
                    mLoginListener.passWord = userPassword;
                }
            }
            SharedPreferences sp = getSharedPreferences("loginType", MODE_PRIVATE);
            mLoginListener.verify = "";
            mLoginListener.orgCode = "";
            mLoginListener.isPhoneVerifyLogin = false;
            mLoginListener.isPhoneLogin = false;
            // Verify code, org code and phone flags are reset first so only the chosen case sets
            // them.
            switch (mLastLoginType) {
                case "phone":
                    mLoginListener.isPhoneLogin = true;
                    loginName = AndroidKt.getDecodedString(sp, "phoneNumber");
                    if (!StringUtils.isEmpty(loginName)) {
                        String userId = AndroidKt.getDecodedString(sp, "userId");
                        // The stored phone number is used only when its userId matches the current
                        // user. The password then comes from that user, or, if empty, from the
                        // first user on any server whose decrypted phone number matches.
                        if (info != null && userId.equals(info.getUserID())) {
                            try {
                                pwd = AndroidDesUtil.decode(CMPUserInfoManager.getUserInfoByID(userId).getUserPassword());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 兼容非当前用户是手机号登录的情况

                            if (StringUtils.isEmpty(pwd) && ServerInfoManager.getServerInfoList() != null) {
                                List<ServerInfo> siList = ServerInfoManager.getServerInfoList();
                                for (ServerInfo serverInfo : siList) {
                                    List<UserInfo> uList = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                                    for (UserInfo userInfo : uList) {
                                        try {
                                            if (loginName.equals(AndroidDesUtil.decode(userInfo.getPhoneNumber()))) {
                                                if (!StringUtils.isEmpty(userInfo.getUserPassword())) {
                                                    pwd = AndroidDesUtil.decode(userInfo.getUserPassword());
                                                }
                                                // This break leaves only the inner user loop; later
                                                // servers are still searched and may overwrite pwd.
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            mLoginListener.account = loginName;
                            mLoginListener.passWord = pwd;
                        }
                    }
                    break;
                // Org login needs the saved org code; account and password come from the user
                // stored under the saved serverID and userID and stay encrypted if decryption
                // fails.
                case "org":
                    String orgCode = AndroidKt.getDecodedString(sp, "orgCode");
                    if (!StringUtils.isEmpty(orgCode)) {
                        mLoginListener.orgCode = orgCode;
                        String serverId = AndroidKt.getDecodedString(sp, "serverID");
                        String userId = AndroidKt.getDecodedString(sp, "userID");
                        UserInfo orgUserInfo = CMPUserInfoManager.getUserInfoByServerIDAndUserId(serverId, userId);
                        if (orgUserInfo != null) {
                            pwd = orgUserInfo.getUserPassword();
                            loginName = orgUserInfo.getLoginName();
                            try {
                                pwd = AndroidDesUtil.decode(pwd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                loginName = AndroidDesUtil.decode(loginName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mLoginListener.account = loginName;
                            mLoginListener.passWord = pwd;
                        }
                    }
                    break;
                // SMS login marks both verify flags and searches every server's users for the
                // saved SMS phone number to find a password.
                case "phoneVerify":
                    mLoginListener.isPhoneVerifyLogin = true;
                    mLoginListener.isPhoneVerifyLoginByMsg = true;
                    loginName = AndroidKt.getDecodedString(sp, "phoneNumberSMS");
                    if (!StringUtils.isEmpty(loginName) && ServerInfoManager.getServerInfoList() != null) {
                        List<ServerInfo> siList = ServerInfoManager.getServerInfoList();
                        for (ServerInfo serverInfo : siList) {
                            List<UserInfo> uList = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                            for (UserInfo userInfo : uList) {
                                try {
                                    if (loginName.equals(AndroidDesUtil.decode(userInfo.getPhoneNumber()))) {
                                        if (!StringUtils.isEmpty(userInfo.getUserPassword())) {
                                            pwd = AndroidDesUtil.decode(userInfo.getUserPassword());
                                        }
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mLoginListener.account = loginName;
                        mLoginListener.passWord = pwd;
                    }
                    break;
                case "mokey":
                    // Mokey logins are not replayed from stored data, so login1 reads the form.
                    mLoginListener = null;
                    break;
                default:
                    break;
            }
        }
        // Runs in every case, so the form shows saved data unless external parameters are pending.
        initViewData(false);
    }

    /**
     * Reads the autoLogin extra, defaulting to true when it is absent.
     */
    public void checkIntent(Intent intent) {
        autoLogin = intent.getBooleanExtra("autoLogin", true);
    }

    /**
     * With the pm_logined extra, the whole screen content is hidden while PMLoginUtil opens the
     * meeting page once the web view is ready. A failure resets PMLoginUtil and shows the screen
     * again.
     */
    private void checkPMLogin() {
        if (getIntent().getBooleanExtra("pm_logined", false)) {
            View view1 = findViewById(R.id.rr_all);
            view1.setVisibility(View.GONE);
            PMLoginUtil.getInstance().init(this, new PMLoginUtil.OnPMLoginListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed() {
                    PMLoginUtil.getInstance().reset();
                    view1.setVisibility(View.VISIBLE);
                }
            });
            WebViewReady.listenOnUiThread(this, () -> PMLoginUtil.getInstance().gotoMeetingH5());
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        return "";
    }

    @Override
    public void showSessionInvalidAlert(CMPDialogEntity dialogEntity) {

    }

}
