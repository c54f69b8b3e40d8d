/*
 * Runs the app's main screen. It holds a hidden web view used for data sync and a bottom tab bar
 * built from a server-provided TabSetting; phone layouts also get an expandable extra tab panel.
 * onCreate registers receivers and builds the nav bar, either from cache or from the network;
 * doAfterLogin then does the post-login work: language checks, a device-binding prompt, intent
 * dispatch, background startup tasks and update checks. isNavChange, isExpandNavChange and
 * isAppEqual compare a saved nav snapshot with fresh nav JSON to decide whether to redraw
 * silently, restyle or ask the user first. When the HTTP layer reports code 1010, reLogin
 * re-authenticates with stored credentials, throttled by time and guarded by the reLoading flag.
 * tabHelper, lastSelect, deftSelect and shouldNotReloadList are shared by every tab path and limit
 * how often tab fragments are refreshed.
 */
package com.rentedex.cmp.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import channel.other.tool.ChannelUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.mob.MobSDK;
import com.permission.AndPermission;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.base.CrashHandler;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.view.TabLayout;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;
import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;
import com.rentedex.cmp.lib_http.glide.CMPAppGlideModule;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.lib_print.CMPPrintManager;
import com.rentedex.cmp.lib_screendisplay.ScreenDisplayUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.BarInfo;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.entity.TabSetting;
import com.rentedex.cmp.m3_base.manager.CMPWebviewListenerManager;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusObserver;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusReceiver;
import com.rentedex.cmp.m3_base.utils.CMPDecoupledUtil;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.M3OrientationControl;
import com.rentedex.cmp.m3_base.utils.OrientationControl;
import com.rentedex.cmp.m3_base.utils.TODOScreenUtil;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.m3_base.view.RotateProgressBar;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.activity.SendAppStateUtile;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundUtil;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPZipCopyUtil;
import com.rentedex.cmp.manager.updateapp.ZIPUpdateDialog;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.manager.webview.cache.CMPCacheManager;
import com.rentedex.cmp.plugins.apps.utiles.SchduleManager;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.receiver.CallReceiver;
import com.rentedex.cmp.receiver.PopMsgReceiver;
import com.rentedex.cmp.speech.data.manager.SmartMessageManager;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.adapter.TabHelper;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.cmp.ui.main.conversation.FragmentMsg;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;
import com.rentedex.cmp.ui.main.conversation.manager.MsgDataAutoRefreshManager;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.cmp.ui.main.ftagment.FragmentTabBar;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.main.ftagment.FullScreenLoadingView;
import com.rentedex.cmp.ui.main.ftagment.PopKJDialog;
import com.rentedex.cmp.ui.main.utile.AutoSignInUtil;
import com.rentedex.cmp.ui.main.utile.GuideUtil;
import com.rentedex.cmp.ui.main.utile.MainActivityUtile;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.main.utile.UpdateLocationUtil;
import com.rentedex.cmp.ui.offlinecontacts.activity.ContactFragment;
import com.rentedex.cmp.ui.serversite.AccountMsgManager;
import com.rentedex.cmp.ui.serversite.PartJobManager;
import com.rentedex.cmp.utiles.CopyOffDB;
import com.rentedex.cmp.utiles.FoldingScreenUtil;
import com.rentedex.cmp.utiles.LanguagesRefreshUtil;
import com.rentedex.cmp.utiles.MainifestUtile;
import com.rentedex.cmp.utiles.OtherCheckUtil;
import com.rentedex.cmp.utiles.PushCheckUtil;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.cmp.view.ExtendNavView;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;
import com.rentedex.meeting.InstantMeetingUtil;
import com.rentedex.push.utiles.DevTokenUtile;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.uc.AppContext;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.realm.Realm;
import io.rong.push.notification.M3HWPush;
import io.rong.push.notification.M3OPPOPush;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.WebViewReady;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the nav-bar listener of ShowNavBroadReciever in onCreate, so broadcasts on
 * "CMP.ShowNavBroadReciever" reach this activity's nav callbacks.
 */
public class MainActivity extends CMPBaseWebActivity implements ShowNavBroadReciever.NavBarLinserer {

    /**
     * Created and registered only inside startUM, which runs on the background startup thread;
     * onDestroy unregisters it only if it was created.
     */
    private CallReceiver callReceiver;
    private PopMsgReceiver popMsgReceiver;
    protected TabLayout mTabLayout;
    protected TabLayout extendTabLayout;
    /**
     * Reassigned on every onCreate; the soft reference lets static callers reach the current main
     * screen without keeping a destroyed activity reachable through a strong static field.
     */
    public static SoftReference<MainActivity> instance;
    private ShowNavBroadReciever showNavBroadReciever = null;
    private M3AppOnlineStatusReceiver netStatusReceiver = null;
    /**
     * Built during field initialisation with the support fragment manager. It owns the tab
     * fragments and their BarInfo data; curList is the fragment currently on screen and is read by
     * back handling, screenshots and refresh logic.
     */
    protected TabHelper tabHelper = new TabHelper(this, getSupportFragmentManager());
    private TextView tvMainNavMark = null;
    private MsgDataAutoRefreshManager msgDataManager = null;
    /**
     * Index in the main bar of the tab whose app id is "55", found in showNav; it stays -1 when no
     * such tab exists. getDefByDownload uses it to steer tab selection while an update runs.
     */
    private int messageId = -1;
    /**
     * Default tab index computed in showNav. Both tab listeners force selection back to it while
     * CMPCheckUpdate reports an update in progress.
     */
    private int deftSelect;



    /**
     * FragmentTabBar instances already refreshed since the tabs were last built or reset. Every
     * selection path checks it, so a tab refreshes once and not again on each reselect; it is
     * cleared whenever the nav is rebuilt.
     */
    public Set<FragmentTabBar> shouldNotReloadList = new HashSet<>();
    /**
     * Set at the start of loadNavBar and cleared on the cache path, when the activity is
     * destroyed, or when a non-forced network load completes.
     */
    boolean isLoadingNav;
    /**
     * lastNavBar, lastExpandNavBar and lastDefSelect are snapshots taken on the cache path of
     * loadNavBar; a later forced reload compares the fresh nav against them to classify the
     * change.
     */
    private String lastNavBar;
    private String lastExpandNavBar;
    private String lastDefSelect;
    /**
     * Set by doAfterLogin. The update-finished listener handles a pending push only once this is
     * true, so a push is not opened before login work has run.
     */
    private AtomicBoolean loginOk = new AtomicBoolean(false);
    protected FullScreenLoadingView mFullScreenLoadingLL;
    protected int lastSelect;
    /**
     * Raised in onCreate and disIntent, lowered in onDestroy; other code can read it to tell
     * whether a main screen is alive.
     */
    public static boolean hasMain;
    private ExtendNavView navView;
    private ConstraintLayout moveView;
    /**
     * Time of the last accepted first back press; dispatchKeyEvent exits only if a second press
     * comes within 2000 ms of it.
     */
    protected long firstTime = 0;
    private View navBg;
    private View slideView;
    private View line;
    private TextView tvEdit;
    private CMPCheckUpdate.UpdateListener updateListener;
    /**
     * Records that an update was already running when onCreate ran. delayDoThing then skips
     * fetching the message ticket, because the update-finished listener fetches it instead.
     */
    private boolean finalIsUpdating = false;
    private boolean isFirst =  true;
    /**
     * Time of the last reLogin that passed the 40-second throttle.
     */
    private long reLoginTime = 0;
    /**
     * True while a re-login is in flight. It stops a second reLogin from starting, makes
     * doAfterLogin stop early, and suppresses the base session-invalid alert.
     */
    AtomicBoolean reLoading = new AtomicBoolean(false);
    Dialog mDialog;
    /**
     * ALL_CHANGE, STYLE_CHANGE and NO_CHANGE are the results of isNavChange, isExpandNavChange and
     * isAppEqual: 2 means structure changed, 1 means only text or style changed, 0 means no
     * change.
     */
    private int ALL_CHANGE = 2;
    private int STYLE_CHANGE = 1;
    private int NO_CHANGE = 0;
    private PopKJDialog kjDialog;
    OrderedDialogWrapper.OnDismissListener xiaoziDismissListener = null;
    /**
     * Stays false until the end of onCreate, so session-invalid alerts other than codes 1005 and
     * 1010 are ignored while the screen is being set up.
     */
    private boolean showInvalidDialog = false;

    /**
     * Builds the screen and takes one of two start paths. In the fast-login path, LoginActivity's
     * login helper is still working: cookies are synced into the web view, the nav is drawn from
     * cache and a MainLoginListener is attached. In the other path, the nav is loaded and
     * doAfterLogin runs at once. onCreate also registers receivers, hooks the update and relogin
     * listeners, and starts the background update check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LoadLogUtils.loadLog("进入首页展示");
        LoadLogUtils.timeLog("主页面启动",true);
        super.onCreate(savedInstanceState);
        // Empties the ordered-dialog queue kept for this activity before anything on this screen
        // queues a dialog.
        OrderedDialogShowUtil.clear(this);
        setFullScreen(true);
        FoldingScreenUtil.initWidthHeightMain(this);
        hasMain = true;
        instance = new SoftReference<>(this);
        // Clears the web cache manager so a new main screen does not reuse cached data from an
        // earlier session.
        CMPCacheManager.clear();
        setContentView(getContentViewId());
        addFrameLayout();
        IntentFilter intentFilter = new IntentFilter("CMP.ShowNavBroadReciever");
        showNavBroadReciever = new ShowNavBroadReciever();
        showNavBroadReciever.setNavBarLinserer(this);
        registerReceiver(showNavBroadReciever, intentFilter);
        // 注册网络变化广播
        IntentFilter filter = new IntentFilter();
        // Listens for system connectivity changes; onDestroy unregisters this receiver together
        // with the nav receiver.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netStatusReceiver = new M3AppOnlineStatusReceiver();
        registerReceiver(netStatusReceiver, filter);

        // "showNextMsg" is delivered through LocalBroadcastManager, so it must be unregistered
        // through the same manager, as onDestroy does.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter1 = new IntentFilter("showNextMsg");
        PopMsgReceiver receiver = new PopMsgReceiver();
        popMsgReceiver = receiver;
        localBroadcastManager.registerReceiver(receiver, filter1);

        mFullScreenLoadingLL = (FullScreenLoadingView) findViewById(R.id.ll_full_screen_loading);
        addExpandView();
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tvMainNavMark = (TextView) findViewById(R.id.tv_main_nav_mark);
        msgDataManager = MsgDataAutoRefreshManager.getInstance(this);
        // Resets the conversation manager and the static app list so data loaded for a previous
        // login is not shown on this screen.
        ConversationInfoManager.resetInstance();
        MAppManager.resetStaticApps();

        // Loads the bundled data-upgrade page into the hidden web view with auto=false. reLogin
        // and destroyAppView load the same page again.
        loadUrl("file:///android_asset/m3datauprage.html?auto=false");
        // Both conditions are needed: the extra says a fast login is in progress, and
        // LoginActivity.loginUtile must still exist so its cookies and listener can be taken over
        // once the web view reports ready.
        if (getIntent().getBooleanExtra("fastLogin", false) && LoginActivity.loginUtile != null) {
            LoadLogUtils.loadLog("加载底导航");
            WebViewReady.listenOnUiThread(MainActivity.this, new WebViewReady.ReadyCallback() {
                @Override
                public void userReady() {
                    LoginActivity.loginUtile.sysCookie(appView, null);
                }
            });
            // Draws the nav from cached data without waiting for the network. doAfterLogin is not
            // called in this branch.
            loadNavBar(false, true);
            WebViewReady.listenOnUiThread(MainActivity.this, new WebViewReady.ReadyCallback(){
                @Override
                public void userReady() {
                    LoginActivity.loginUtile.setLoginListener(new MainLoginListener(MainActivity.this));
                }
            });
        } else {
            // In an offline login there is no fresh server sync, so all stored configuration is
            // pushed into the web view once it is ready.
            if (CMPUserInfoManager.isOffLineLogin()) {
                WebViewReady.listenOnUiThread(MainActivity.this, new WebViewReady.ReadyCallback() {
                    @Override
                    public void userReady() {
                        AppConfingManager.sysAll(appView);
                    }
                });
            }
            loadNavBar(false, false);
            doAfterLogin();
        }


        // Runs only if an update was already in progress. When it finishes, the listener runs a
        // fixed sequence on the UI thread: reset the conversation realm config, reload app info,
        // open a pending push, refresh and mark the visible tab, replay queued dialogs and fetch
        // the message ticket. onDestroy removes the listener.
        if (CMPCheckUpdate.isUpdating()) {
            finalIsUpdating = true;
            CMPCheckUpdate.addCMPUpdateListener(updateListener = new CMPCheckUpdate.UpdateListener() {
                @Override
                public void onFinish() {
                    runOnUiThread(() -> {
                        ConversationRealmUtile.clearConversationRealmConfiguration();
                        ServerAppInfoManager.initAppInfo();
                        if (loginOk.get() && getIntent().getBooleanExtra("isPush",false)) {
                            handlePush(getIntent());
                        }
                        // Clearing first and then adding only the visible tab means every other
                        // tab refreshes again when it is next selected, after the update.
                        shouldNotReloadList.clear();
                        if (tabHelper.curList instanceof FragmentTabBar) {
                            ((FragmentTabBar) tabHelper.curList).refresh();
                            shouldNotReloadList.add((FragmentTabBar) tabHelper.curList);
                        }

                        OrderedDialogShowUtil.refresh(MainActivity.this);
                        SpeechAuthManager.getMessageTicket();
                    });


                }

                @Override
                public void onChange(int oldPress, int newPress, String process) {

                }

                @Override
                public void onError(String error) {

                }
            }, false);
        }

        OtherCheckUtil.checkUpdate(this, true, null);

        AccountMsgManager.startPollAssociatedMsg();

        //设置重登录命令，以防后续访问接口返回1010已失效。
        if (CMPUserInfoManager.getUserInfo().getLoginType() == UserInfo.LoginType.TYPE_MOKEY) {
            // For TYPE_MOKEY logins no reload listener is installed, so a code-1010 response does
            // not trigger reLogin.
            HandlerCommonErrorUtile.setReloadListener(null);

        } else {
            // The listener may be called off the main thread (it logs the current thread name), so
            // reLogin is posted to the UI thread; the isDestroyed check drops calls that arrive
            // after teardown.
            HandlerCommonErrorUtile.setReloadListener(() -> {
                if (isDestroyed()) {
                    return;
                }
                RepeatLoginUtil.doLog1("返回1010，准备去做自动登录：" + Thread.currentThread().getName());
                //切换到主线程中执行。
                runOnUiThread(() -> reLogin());
            });
        }
        // From here on, the base session-invalid alert may show, subject to reLoading in
        // showSessionInvalidAlert.
        showInvalidDialog = true;

        // The "switch" extra triggers a toast with the folding-screen text when the activity is
        // started with it.
        if (getIntent().getBooleanExtra("switch", false)) {
            ToastCommonUtil.showToast(this, getString(R.string.folding_toast));
        }
    }

    /**
     * Logs in again silently with the stored credentials. A 40-second throttle and the reLoading
     * flag keep attempts from overlapping, and nothing happens while a LoginActivity sits above
     * this screen. A progress dialog is shown on the topmost activity, and the login starts after
     * a one-second delay.
     */
    private void reLogin() {


        // Throttle example: a call at t=0 s is accepted and stamps reLoginTime; a call at t=25 s
        // is rejected; a call at t=41 s passes. The time is stamped before the reLoading check, so
        // an attempt turned away by the flag still restarts the 40-second window.
        if ((System.currentTimeMillis() - reLoginTime) < 40 * 1000) {
            RepeatLoginUtil.doLog1("自动登录时间还未到，被拦截。");
            return;
        }
        RepeatLoginUtil.doLog1("跳过时间========");
        reLoginTime = System.currentTimeMillis();
        if (!reLoading.compareAndSet(false, true)) {
            RepeatLoginUtil.doLog1("reLoading线程安全控制，被拦截。");
            return;
        }
        LogUtils.d("reload", "try");
        Activity lastActivity = null;
        // Walks the activity stack from the top. lastActivity becomes the topmost activity, and
        // the walk stops at the first MainActivity. If a LoginActivity is found above it, a login
        // is already on screen, so the flag is released and nothing happens.
        for (int i = BaseApplication.getInstance().getActivityStack().size() - 1; i >= 0; i--) {
            Activity activity = BaseApplication.getInstance().getActivityStack().get(i);
            if (lastActivity == null) {
                lastActivity = activity;
            }
            if(activity instanceof MainActivity) {
                break;
            }
            if(activity instanceof LoginActivity) {
                //登录界面中，不需要重新reload
                reLoading.set(false);
                return;
            }
        }
        final Activity finalLastActivity = lastActivity;
        // The dialog is attached to the topmost activity found above, so it appears over whatever
        // screen the user is on.
        if (lastActivity != null  && !(lastActivity instanceof LoginActivity)) {
            OkHttpRequestUtil.cancelRequest();
            WebViewReady.listenOnUiThread(MainActivity.this, new WebViewReady.ReadyCallback() {
                @Override
                public void userReady() {

                    LogUtils.d("reload", "try1");
                    loadUrl("file:///android_asset/m3datauprage.html?auto=false");
                    // Dismisses any earlier progress dialog before replacing mDialog, so a stale
                    // dialog is not left behind.
                    AndroidKt.safetyDismiss(mDialog);
                    mDialog = CMPDialogUtil.showProgressDialog(finalLastActivity, getResources().getString(R.string.rc_voip_call_connecting), RotateProgressBar.TYPE.LITE);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setCancelable(false);
                    // If the dialog is cancelled, pending requests are dropped, logout work runs
                    // and the login screen opens.
                    mDialog.setOnCancelListener((dialog1 -> {
                        OkHttpRequestUtil.cancelRequest();
                        CMPChatPlugin.doLogoutThings(MainActivity.this, true);
                        CMPIntentUtil.toLoginActivity(finalLastActivity);
                    }));
                    String loginName = CMPUserInfoManager.getUserInfo().getLoginName();
                    String password = CMPUserInfoManager.getUserInfo().getUserPassword();
                    // Stored credentials are decoded with AndroidDesUtil; if decoding throws, the
                    // stored value is used unchanged.
                    try {
                        loginName = AndroidDesUtil.decode(loginName);

                    } catch (Exception e) {
                    }
                    try {
                        password = AndroidDesUtil.decode(password);

                    } catch (Exception e) {
                    }
                    OkHttpRequestUtil.cancelRequest();
                    // The listener is marked as a re-login and carries the decoded credentials and
                    // the login type, so login results can be told apart from a normal login.
                    LoginUtile.LoginListener loginListener = new ReLoginListener(MainActivity.this);
                    loginListener.isReLogin = true;
                    loginListener.account = loginName;
                    loginListener.passWord = password;

                    loginListener.isMokey = CMPUserInfoManager.getUserInfo().getLoginType() == UserInfo.LoginType.TYPE_MOKEY;

                    // Waits one second before logging in. The first block resets reLoading and
                    // dismisses the dialog; its log message ties it to the activity having been
                    // reclaimed. The second block cancels outstanding requests, marks a repeat
                    // login and starts the login.
                    RxJavaKt.delayThenRunOnUiThread(1000L, MainActivity.this, () -> {
                        reLoading.set(false);
                        AndroidKt.safetyDismiss(mDialog);
                        RepeatLoginUtil.doLog1("页面被回收了，触发了对reload重新赋值。");
                        return null;
                    }, () -> {
                        OkHttpRequestUtil.cancelRequest();
                        RepeatLoginUtil.setIsRepeatLogin(true);
                        new LoginUtile(MainActivity.this).login(loginListener);
                        RepeatLoginUtil.doLog1("执行力自动登录重新登录。");
                        return null;
                    });

                    //保底。
                    RxJavaKt.delayThenRunOnUiThread(30000L, () -> {
                                AndroidKt.safetyDismiss(mDialog);
                                return null;
                            }
                    );
                }
            });
        } else {
            // No usable top activity was found, so the flag is released at once and later reLogin
            // calls are not blocked.
            reLoading.set(false);
        }

    }

    /**
     * Subclasses can return a different layout; it must still contain every view id that onCreate,
     * addExpandView and showNav look up.
     */
    protected int getContentViewId() {
        return R.layout.activity_main_webview;
    }

    /**
     * Phone layouts only: wires the ExtendNavView to its moving panel, background, edit label,
     * slide handle and divider. Tapping the background collapses the panel, and the edit label
     * opens the nav-settings web page. The final step is posted so it runs after layout, when the
     * bar's top can be measured, and then leaves the panel collapsed.
     */
    public void addExpandView() {
        if (!FeatureSupportControl.isPadLayout(this)) {
            moveView = findViewById(R.id.extend_rll);
            tvEdit = findViewById(R.id.tv_edit);
            navBg = findViewById(R.id.nav_background);
            slideView = findViewById(R.id.view_slide);
            line = findViewById(R.id.line);
            navView = findViewById(R.id.nav_view);
            navView.setMoveView(moveView);
            navView.setBackGroundView(navBg);
            navView.setEditText(tvEdit);
            navView.setSlideView(slideView);
            navView.setLine(line);
            navBg.setOnClickListener(view -> {
                navView.toggle(false);
            });
            extendTabLayout = findViewById(R.id.extend_tabLayout);
            extendTabLayout.setExpand(true);
            tvEdit.setOnClickListener(view -> {

                Intent intent = new Intent();
                intent.putExtra("url", "http://my.m3.cmp/v1.0.0/layout/my-nav-set.html");
                intent.putExtra("useNativebanner", true);
                navView.toggle(false);
                CMPIntentUtil.startWebViewActivity(this, null, intent);
            });
            findViewById(R.id.rl_main_intercept).post(() -> {
                navView.setBarTop();
                navView.toggle(false);
            });
        }
    }


    /**
     * Updates location only when both coarse and fine location permissions are already granted; it
     * never asks for them. delayDoThing calls it from its background thread.
     */
    private void updateLocation() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (AndPermission.hasPermissionNew(this, permissions)) {
            UpdateLocationUtil.update(this);
        }
    }

    /**
     * Clears every tab's fragment stack and reselects the current tab so it rebuilds from its
     * root. The new top fragment is marked as refreshed, and any open popup dialog is dismissed.
     */
    protected void doReloadRefresh() {
        shouldNotReloadList.clear();
        tabHelper.clearAllStack();
        tabHelper.onTabReselected(getCurTab());
        LifecycleFragment topItem = tabHelper.getTopItem(lastSelect);
        if(topItem instanceof FragmentTabBar) {
            shouldNotReloadList.add((FragmentTabBar)topItem);
        }
        AndroidKt.safetyDismiss(kjDialog);


    }

    /**
     * Returns null while the tab layout is missing, so callers such as the update listeners can
     * wait for the nav to exist.
     */
    private TabLayout.Tab getCurTab(){
        if(mTabLayout == null) {
            return null;
        }
        return mTabLayout.getTabAt(lastSelect);
    }

    /**
     * Empty hook called from onCreate right after setContentView, for subclasses that add views.
     */
    public void addFrameLayout() {

    }


    /**
     * Handles back only while a tab fragment is showing, and consumes the key-down event. On
     * key-up, the fragment first gets a chance to handle back, unless versionCompare reports V_7_1
     * but not V_7_1_SP1. A web fragment not on its root page returns false. Otherwise two presses
     * within 2000 ms exit: a press at t=0 shows the hint, a press at t=1.5 s logs out of the VPN
     * and finishes, and a press at t=2.5 s would show the hint again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && tabHelper.curList != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1) || ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
                    if (tabHelper.curList.handlePhysicalBack()) {
                        return true;
                    }
                }
                if (tabHelper.curList instanceof FragmentWeb) {
                    if (!((FragmentWeb) tabHelper.curList).isCurRootPage()) {
                        return false;
                    }
                } else {
                    if (tabHelper.curList.handlePhysicalBack()) {
                        return true;
                    }

                }


                if ((System.currentTimeMillis() - firstTime <= 2000)) {
                    GarsaDexVPNUtils.getInstance().logoutVPN();
                    finish();
                    return true;
                } else {
                    firstTime = System.currentTimeMillis();
                    AndroidUtil.toastShort(getString(R.string.tap_second));
                    return true;
                }
            } else {
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets orientation from the screen through OrientationControl, passing true for this main
     * screen.
     */
    @Override
    protected void setOrientationByScreen() {
        OrientationControl.setOrientationByScreen(this, true);
    }


    /**
     * Pushes a fragment onto the current tab's stack through tabHelper; the null check covers
     * calls before the field is usable.
     */
    public void loadStackPage(LifecycleFragment fragment, AndroidUtil.EventCallback lifecycleListener) {
        if (tabHelper == null) {
            return;
        }

        tabHelper.loadStackPage(fragment, lifecycleListener);
    }


    @Override
    public void loadStartPic() {

    }


    /**
     * Waits for the web view, calls init(), then queues an alert that cannot be cancelled. It says
     * the saved language is not supported, and it is shown with priority 20004 and a confirm
     * button handled by LanguageChangeListener.
     */
    private void showLanguageChange() {
        WebViewReady.listenOnUiThread(this, () -> {
            init();
            CMPDialogEntity entity2 = new CMPDialogEntity();
            entity2.setMessage(getString(R.string.first_language_not_support_dialog));
            List<String> args2 = new ArrayList<>();
            args2.add(getString(R.string.common_confirm));
            entity2.setButtonTitles(args2);
            OrderedMaterialDialog dialog = CMPDialogUtile.getOrderedAlertView(this, entity2, new LanguageChangeListener(MainActivity.this));
            dialog.setCancelable(false);
            dialog.show(20004, true);
        });

    }


    /**
     * Fills the hidden container with the web view at full size, then pushes the stored product
     * info into the page.
     */
    @Override
    protected void createViews() {
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout) this.findViewById(R.id.ll_hide_web)).addView(appView.getView());
        initH5Info();
    }


    /**
     * Post-login work, called from onCreate and from the forced-reload paths of loadNavBar. Common
     * apps are refreshed and the background tasks start first, even during a re-login. Everything
     * after the reLoading check runs only when no re-login is in progress: the screen-display
     * feature, the login flag, the zip update, the language check, the device-binding prompt,
     * intent handling, the gesture and password checks, the shell update, the push check and the
     * replay of queued dialogs.
     */
    final void doAfterLogin() {
        LoadLogUtils.loadLog("刷新底导航栏完成， 准备加载首页的一些东西。。。。。");
        tabHelper.reFreshCommonApp();

        delayDoThing();

        if(reLoading.get()) {
            return;
        }

        // The screen-display helper starts only when the server grants the "screenDisplay" app
        // key.
        if (ServerAppInfoManager.hasPermissionsByAppKey("screenDisplay")) {
            ScreenDisplayUtil.init(getApplicationContext());
        }
        loginOk.set(true);
        // The background zip update starts only if no package update is already running.
        if (!CMPCheckUpdate.isUpdating()) {
            startNewUpdate();
        }
        if (LoginActivity.loginUtile != null) {
            // Releases LoginActivity's login helper and nulls it, so a later onCreate does not
            // take the fast-login path with a finished helper.
            LoginActivity.loginUtile.closeThreadPool();
            LoginActivity.loginUtile = null;
        }
        // Refreshes the server's language list. If the saved language is not supported and a
        // current tag exists, the language dialog shows. If no tag exists, the device locale is
        // checked: for "zh" the country is appended, so zh with CN gives "zh_CN", while "en" stays
        // "en", and an unsupported result shows the dialog. In every other case, including errors,
        // destroyAppView runs; the dialog paths skip it.
        LanguagesRefreshUtil.refreshServerLanguages(new CMPResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

                if (!LanguageUtil.isLocalSaveLanguageInSupportList(MainActivity.this)) {
                    if (!LanguageUtil.getCurLanguageTag().isEmpty()) {
                        //显示弹窗
                        showLanguageChange();
                        return;
                    } else {
                        //取手机默认
                        String tag = Locale.getDefault().getLanguage();
                        tag = tag.equals("zh") ? tag + "_" + Locale.getDefault().getCountry() : tag;
                        if (!LanguageUtil.isLanguageTagInSupportList(tag)) {
                            //显示弹窗
                            showLanguageChange();
                            return;
                        }
                    }
                }
                destroyAppView();

            }

            @Override
            public void onError(CMPErrorCode cmpErrorCode) {

                destroyAppView();
            }

            // Reloads the upgrade page. After the local-storage delay it syncs configuration into
            // the page when LoadActivity.PRESET_SERVER_ADDR is non-empty, then destroys the web
            // view, detaches it from its parent and nulls appView. After this, code that reads
            // appView, such as initH5Info, must allow for null.
            private void destroyAppView(){
                loadUrl("file:///android_asset/m3datauprage.html?auto=false");
                AndroidUtil.delayThenRunOnUiThread(WebViewReady.getLocalStorageDelayTime(), () -> {
                    if (!"".equals(LoadActivity.PRESET_SERVER_ADDR)) {
                        AppConfingManager.sysAll(appView);
                    }
                    if (appView != null) {
                        appView.handleDestroy();
                        if (appView.getView() != null && (appView.getView().getParent() != null)) {
                            ((ViewGroup) appView.getView().getParent()).removeView(appView.getView());
                        }
                        appView = null;
                    }
                });

            }
        });

        // A forced device rebinding is cleared and saved before the dialog appears, so it prompts
        // only once. Index 0, the first button, posts brand, model, device uuid and client type to
        // the bind endpoint with a 10-second timeout. Success toasts the server message; an error
        // toasts and opens the login screen, and so does the cancel button.
        if (CMPUserInfoManager.getUserInfo() != null && CMPUserInfoManager.getUserInfo().isDevBindingForce()) {
            //重绑设备dialog
            UserInfo userInfo =  CMPUserInfoManager.getUserInfo();
            userInfo.setDevBindingForce(false);
            CMPUserInfoManager.setUserInfo(userInfo);
            CMPDialogEntity entity = new CMPDialogEntity();
            entity.setTitle(getString(R.string.common_tip));
            entity.setMessage(getString(R.string.login_bindtip));
            List<String> args = new ArrayList<>();
            args.add(getString(R.string.common_sure));
            args.add(getString(R.string.common_cancel));
            entity.setButtonTitles(args);
            OrderedMaterialDialog dialog = CMPDialogUtile.getOrderedAlertView(this, entity, new CMPDialogUtil.DilagOnClickButton() {
                @Override
                public void buttonOnClick(Dialog dialog, int index) {
                    if (index == 0) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("clientName",Build.BRAND);
                            object.put("longClientName",Build.BRAND + " " + Build.MODEL);
                            object.put("clientNum",DeviceUtils.getUuid(AppContext.getInstance()));
                            object.put("clientType",DeviceUtils.isPad(MainActivity.this.getBaseContext())?"androidpad":"android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        OkHttpRequestUtil.postAsync(ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/m3/security/device/bind", object.toString(), 10 * 1000, new CMPStringHttpResponseHandler() {
                            @Override
                            public void onSuccess(String data) {
                                try {
                                    JSONObject object = new JSONObject(data);
                                    AndroidUtil.toastShort(object.optString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(JSONObject errorObject) {
                                AndroidUtil.toastShort(errorObject.optString("message"));
                                CMPIntentUtil.toLoginActivity(MainActivity.this);
                            }
                        });
                    } else {
                        CMPIntentUtil.toLoginActivity(MainActivity.this);
                    }

                }

                @Override
                public void dismiss() {
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Queued with priority 20002 and true; it cannot be dismissed by back or an outside
            // tap.
            dialog.show(20002,true);
        }

        // The launching intent is handled only now, after the nav exists, so tab selection and
        // push handling can find their tabs.
        disIntent(getIntent());
        // The gesture-password check is skipped when the screen was opened from a part-job account
        // switch.
        if (!getIntent().getBooleanExtra("fromPartJobSwitch", false)) {
            MainActivityUtile.checkGesturePassword(this);
        }
        // The password-strength check is skipped when mokey login is supported and the stored
        // "lastLoginType" is "mokey"; the default read is "ip".
        if (!(FeatureSupportControl.isSupportMokeyLogin() && getSharedPreferences("loginType", Context.MODE_PRIVATE).getString("lastLoginType", "ip").equals("mokey"))) {
            MainActivityUtile.checkPwdStrength(this);
        }
        //检查force
        if ("true".equals(LocalDataUtile.getDataForKey("app_should_request_update_shell", false))) {
            // The stored flag is the string "true"; the shell update is posted to the UI thread.
            runOnUiThread(()-> CMPCheckUpdate.shellUpdate(null));
        }

        // Runs the push-settings check for this activity.
        PushCheckUtil.INSTANCE.check(this);

        // Replays queued ordered dialogs now that post-login dialogs may have been added.
        OrderedDialogShowUtil.refresh(MainActivity.this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Swipe-back is switched off for the main screen each time it starts.
        setSwipeAble(false);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i("PushInfo", "mnew");
        // A new intent reaching this already-running activity goes through the same dispatch as
        // the launch intent.
        disIntent(intent);

    }


    /**
     * Dispatches an intent in priority order. A "loadMain" intent selects the tab whose BarInfo
     * app id matches "appId". An "isPush" intent is handled unless an update is running. Otherwise
     * a non-negative "select_index" selects that tab. Both tab paths pass through
     * getDefByDownload.
     */
    private void disIntent(Intent intent) {
        hasMain = true;
        boolean isLoadMain = intent.getBooleanExtra("loadMain", false);
        boolean isPush = intent.getBooleanExtra("isPush", false);
        if (isPush) {

            // The supplier is evaluated by LogUtils, and it dumps every extra of the push intent
            // as key-----value lines.
            LogUtils.i("PushInfo", () -> {
                StringBuilder strbul = new StringBuilder();
                strbul.append("push intent");
                if (intent.getExtras() != null) {
                    for (String key : intent.getExtras().keySet()) {
                        strbul.append("\n").append(key).append("-----").append(intent.getExtras().get(key));
                    }
                }
                return strbul.toString();
            });
        }
        int index = intent.getIntExtra("select_index", -1);
        if (isLoadMain) {
            int selectIndex = -1;
            String appId = intent.getStringExtra("appId");

            // Without a tab layout the tab cannot be found, so the request is dropped.
            if (mTabLayout == null) {
                return;
            }
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                Object object = mTabLayout.getTabAt(i).getTag();
                if (object instanceof BarInfo) {
                    if (appId.equals(((BarInfo) object).getAppId())) {
                        selectIndex = i;
                        break;
                    }
                }
            }
            // No tab carries that app id, so nothing is selected.
            if (selectIndex == -1) {
                return;
            }
            selectIndex = getDefByDownload(selectIndex);
            mTabLayout.getTabAt(selectIndex).select();
            return;
        }
        if (isPush) {
            if(!CMPCheckUpdate.isUpdating()){
                handlePush(intent);
            }
            return;
        }
        // select_index is used only when neither loadMain nor isPush applied; getTabAt is called
        // on the adjusted index without a range check.
        if(index >= 0 ) {
            index = getDefByDownload(index);
            if(mTabLayout != null) {
                mTabLayout.getTabAt(index).select();
            }
        }
    }

    /**
     * Changes the target only while a package update runs. When versionCompare reports V_7_1 and
     * the target is not the message tab, the full-screen loading overlay shows and the target is
     * kept. Otherwise the target becomes messageId when it exists. Example, updating and not 7.1:
     * messageId 2 and request 4 give 2; messageId -1 and request 4 give 4. On 7.1 with messageId
     * 2, request 4 shows the overlay and returns 4.
     */
    private int getDefByDownload(int selectIndex) {
        if (CMPCheckUpdate.isUpdating()) {
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {

                if (selectIndex != messageId) {
                    mFullScreenLoadingLL.show(messageId == -1);
                    return selectIndex;
                }
            }
            selectIndex = messageId == -1 ? selectIndex : messageId;
        }
        return selectIndex;
    }

    /**
     * Intents whose "data" extra is a PushNotificationMessage are ignored. Otherwise, when
     * "readOnly" is present and not "readonly", an ordered dialog slot with priority 9994 is
     * queued. Its show command opens a web-view activity with only isPush set, and after 500 ms it
     * releases the slot so the queue moves on. The show judge holds the slot back while an update
     * runs.
     */
    private void handlePush(Intent intent) {
        if (intent.getParcelableExtra("data") instanceof PushNotificationMessage) {
            return;
        }

        String readOnly = intent.getStringExtra("readOnly");
        if (readOnly != null && !"readonly".equals(readOnly)) {
            LogUtils.i("PushInfo", "going to through");
            Intent intent1 = new Intent();
            intent1.putExtra("isPush", true);
            new OrderedDialogWrapper(9994, true, false).setActivity(this).setOnShowCommandListener(last -> {
                CMPIntentUtil.startWebViewActivity(this, intent1);
                RxJavaKt.delayThenRunOnUiThread(500L, this, () -> {
                    last.notifyDismiss();
                    return null;
                });
            }).setShowJudge(() -> !CMPCheckUpdate.isUpdating()).show();
        }
    }

    /**
     * Shows or hides the dot on every tab in both bars whose BarInfo app id matches; there is no
     * break, so duplicates are all updated. The expand bar is scanned only on phone layouts, and
     * only if it exists.
     */
    @Override
    public void setBadge(String appId, boolean shouldShow) {

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            tabHelper.getItemBarInfo(i);
            final TabLayout.Tab tab = mTabLayout.getTabAt(i);
            Object tag = tab.getTag();
            if (tag instanceof BarInfo) {
                if (appId.equals(((BarInfo) tag).getAppId())) {
                    if (shouldShow) {
                        tab.getCustomView().findViewById(R.id.main_tab_tv_dot).setVisibility(View.VISIBLE);
                    } else {
                        tab.getCustomView().findViewById(R.id.main_tab_tv_dot).setVisibility(View.GONE);
                    }

                }
            }


        }
        if (!FeatureSupportControl.isPadLayout(this)) {
            if (extendTabLayout == null) {
                return;
            }
            for (int i = 0; i < extendTabLayout.getTabCount(); i++) {
                tabHelper.getExpandItemBarInfo(i);
                final TabLayout.Tab tab = extendTabLayout.getTabAt(i);
                Object tag = tab.getTag();
                if (tag instanceof BarInfo) {
                    if (appId.equals(((BarInfo) tag).getAppId())) {
                        if (shouldShow) {
                            tab.getCustomView().findViewById(R.id.main_tab_tv_dot).setVisibility(View.VISIBLE);
                        } else {
                            tab.getCustomView().findViewById(R.id.main_tab_tv_dot).setVisibility(View.GONE);
                        }

                    }
                }

            }
        }

    }


    /**
     * Empty implementations: this screen keeps its own tab bar and ignores show, close and start
     * requests from the nav listener.
     */
    @Override
    public void showButtonNavBar(String path) {

    }

    @Override
    public void closeButtonNavBar() {

    }

    @Override
    public void closeStart() {

    }

    /**
     * Sends the new default app to the server and stores it locally only after the server accepts
     * it; on failure the error message is toasted and the local default is left unchanged.
     */
    @Override
    public void setDefaultIndex(final String appID) {
        NavBarUtile.updateDefApp(appID, new CMPResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                NavBarUtile.setLocalDefaultIndex(appID);
            }

            @Override
            public void onError(CMPErrorCode cmpErrorCode) {
                AndroidUtil.toastShort(cmpErrorCode.getMessage());
            }
        });

    }

    /**
     * maskColor arrives without "#": "80000000" becomes "#80000000". The mask's empty click
     * listener consumes taps so the tabs underneath cannot be pressed. A long press copies the
     * offline database through CopyOffDB.
     */
    @Override
    public void addMask(String maskColor) {
        if (tvMainNavMark != null) {
            tvMainNavMark.setBackgroundColor(Color.parseColor("#" + maskColor));
            tvMainNavMark.setVisibility(View.VISIBLE);
            tvMainNavMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    return;
                }
            });
            tvMainNavMark.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CopyOffDB.copyDB(MainActivity.this);
                    return false;
                }
            });
        }
    }

    @Override
    public void removeMask() {
        // Only hides the mask; its listeners stay attached for the next addMask.
        if (tvMainNavMark != null) {
            tvMainNavMark.setVisibility(View.GONE);
        }


    }

    /**
     * With at least one bar button, the loading overlay and the fragment container both get bottom
     * padding equal to the nav-bar height, and the nav is shown. With none, the padding is zero
     * and the nav is hidden so content fills the screen.
     */
    protected void dealByTabSetting(TabSetting tabSetting) {
        FrameLayout tempLL = findViewById(R.id.list_fragment);
        if (tabSetting.getBarButtons().size() >= 1) {
            mFullScreenLoadingLL.setPadding(mFullScreenLoadingLL.getPaddingLeft(), mFullScreenLoadingLL.getPaddingTop(), mFullScreenLoadingLL.getPaddingRight(), (int) getResources().getDimension(R.dimen.bottom_nav_bar_hight));
            tempLL.setPadding(tempLL.getPaddingLeft(), tempLL.getPaddingTop(), tempLL.getPaddingRight(), (int) getResources().getDimension(R.dimen.bottom_nav_bar_hight));
            findViewById(R.id.rl_main_nav).setVisibility(View.VISIBLE);

        } else {
            mFullScreenLoadingLL.setPadding(mFullScreenLoadingLL.getPaddingLeft(), mFullScreenLoadingLL.getPaddingTop(), mFullScreenLoadingLL.getPaddingRight(), 0);
            tempLL.setPadding(tempLL.getPaddingLeft(), tempLL.getPaddingTop(), tempLL.getPaddingRight(), 0);
            findViewById(R.id.rl_main_nav).setVisibility(View.GONE);
        }
    }


    /**
     * 加载底部导航栏
     */
    public void loadNavBar(boolean mustReload, boolean shouldUseCache) {
        // Two modes. With mustReload false and shouldUseCache true, the nav is drawn from stored
        // data without the network. Otherwise NavBarUtile fetches it; a forced reload also
        // compares the result with the stored snapshot to choose between a silent redraw, a
        // restyle or a user prompt, and then runs doAfterLogin.
        isLoadingNav = true;
        LoadLogUtils.loadLog("加载底导航UI");
        String hideIds = getIntent().getStringExtra("hideIds");
        LoadLogUtils.timeLog("准备加载底导航数据",true);
        // Cache path. The first entry of "lastPortalList" gives the navBar and, on phones,
        // expandNavBar snapshots; stored local values fill any gap. The TabSetting saved under
        // "lastNarBar" is then drawn directly. If that JSON does not parse into an object, the
        // code falls through to the network load below.
        if (!mustReload && shouldUseCache) {

            try {
                String lastPortalList =
                        CMPSharedPreferenceUtil.getStringValue("lastPortalList");
                if (!StringUtils.isEmpty(lastPortalList)) {
                    JSONArray jsonArray = new JSONArray(lastPortalList);
                    if (jsonArray.length() > 0) {
                        JSONObject html5Data = new JSONObject(jsonArray.get(0).toString());
                        lastNavBar = AppConfingManager.getReturnData(html5Data.optJSONObject("navBar")).toString();
                        if (!FeatureSupportControl.isPadLayout(this)) {
                            lastExpandNavBar = AppConfingManager.getReturnData(html5Data.optJSONObject("expandNavBar")).toString();
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (StringUtils.isEmpty(lastNavBar)) {
                lastNavBar = NavBarUtile.getLocalNavBar();
            }
            if (!FeatureSupportControl.isPadLayout(this) && StringUtils.isEmpty(lastExpandNavBar)) {
                lastExpandNavBar = NavBarUtile.getLocalExpandNavBar();
            }
            lastDefSelect = NavBarUtile.getLocalDefaultIndex();
            String tabSettingStr = LocalDataUtile.getDataForKey("lastNarBar", true, true);
            Gson gson = new Gson();
            TabSetting tabSetting = gson.fromJson(tabSettingStr, TabSetting.class);
            if (tabSetting != null) {


                // Publishes the cached setting through NavBarUtile.staticTabSetting before
                // drawing.
                NavBarUtile.staticTabSetting = tabSetting;
                viewNavBar(tabSetting, true);
                isLoadingNav = false;
                return;
            }

        }
        LoadLogUtils.timeLog("底导航数据解析完成， 开始获取底部设置",true);
        // hideIds comes from the launching intent and is passed on with both mode flags.
        NavBarUtile.getTabBarSetting(hideIds, mustReload, shouldUseCache, new CMPResultCallback<TabSetting>() {

            @Override
            public void onSuccess(final TabSetting tabSetting) {
                LoadLogUtils.timeLog("底导航数据解析完成， 开始获取底部设置，返回",true);
                // A destroyed activity receives no views, but the loading flag is still cleared.
                if (isDestroyed()) {
                    isLoadingNav = false;
                    return;
                }
                if (tabSetting == null) {
                    return;
                }



                if (mustReload) {

                    // Compares the freshly stored local nav with the snapshot taken on the cache
                    // path. Pads skip the expand comparison because they have no expand bar.
                    int ret = isNavChange(NavBarUtile.getLocalNavBar(), lastNavBar);


                    int expandRet = DeviceUtils.isPad(MainActivity.this) ? NO_CHANGE : isExpandNavChange(NavBarUtile.getLocalExpandNavBar(), lastExpandNavBar);


                    // The user is asked first only when all of these hold: a snapshot exists,
                    // versionCompare reports V_7_1, the channel allows the hint, and either the
                    // server default app differs from the cached default or either bar changed
                    // structurally. Confirming redraws with a full reload, reruns doAfterLogin and
                    // restores badges.
                    if (!StringUtils.isEmpty(lastNavBar) && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1) &&
                            ((lastDefSelect != null && !AndroidUtil.isStringEqual(lastDefSelect, tabSetting.getServerDef())) ||
                                    ret == ALL_CHANGE || expandRet == ALL_CHANGE) && ChannelUtil.getBaseInterface().isShowNavChangeHint()) {
                        LogUtils.d(TAG, () -> "navChange:\n" + lastNavBar + "\n" + NavBarUtile.getLocalNavBar());
                        CMPDialogEntity entity = new CMPDialogEntity();
                        entity.setTitle(getResources().getString(R.string.common_tip));
                        entity.setMessage(getResources().getString(R.string.nav_change_hint));
                        List<String> args = new ArrayList<>();
                        args.add(getResources().getString(R.string.dialog_positive));
                        entity.setButtonTitles(args);
                        OrderedMaterialDialog dialog = CMPDialogUtil.getOrderedAlertView(MainActivity.this, entity, new CMPDialogUtil.DilagOnClickButton() {
                            @Override
                            public void buttonOnClick(Dialog dialog, int index) {
                                viewNavBar(tabSetting, true);
                                doAfterLogin();
                                ConversationInfoManager.setConversationBadge();

                            }
                        });
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setShowJudge(() -> !CMPCheckUpdate.isUpdating());
                        // Queued with priority 20001; it cannot be cancelled, and it is held back
                        // while an update runs.
                        dialog.show(20001);
                    } else {


                        // On channels reporting isScUpgrade the new nav always replaces the old
                        // one with a full reload. The early return also skips the navView padding
                        // step at the end of this callback.
                        if(ChannelUtil.getBaseInterface().isScUpgrade()) {
                            viewNavBar(tabSetting, true);
                            doAfterLogin();
                            ConversationInfoManager.setConversationBadge();
                            return;
                        } else {
                            // With no snapshot, the nav is drawn with a reload. On a style-only
                            // change it is redrawn without one, keeping the selected tab. A
                            // structural change that reaches this branch because the hint is
                            // disabled is not redrawn here.
                            if (StringUtils.isEmpty(lastNavBar) || ret == STYLE_CHANGE) {
                                LogUtils.d(TAG, () -> "styleChange:\n" + lastNavBar + "\n" + NavBarUtile.getLocalNavBar());
                                viewNavBar(tabSetting, StringUtils.isEmpty(lastNavBar));
                                ConversationInfoManager.setConversationBadge();
                            }
                            // When the login helper reset the session, the visible tab is
                            // refreshed once and marked so the selection listeners do not refresh
                            // it again.
                            if (LoginActivity.loginUtile != null) {
                                if (LoginActivity.loginUtile.resetedSession) {
                                    if (tabHelper.curList instanceof FragmentTabBar) {
                                        if (!shouldNotReloadList.contains(tabHelper.curList)) {
                                            ((FragmentTabBar) tabHelper.curList).refresh();
                                            shouldNotReloadList.add((FragmentTabBar) tabHelper.curList);
                                        }

                                    }
                                }
                            }
                            doAfterLogin();
                        }





                    }


                } else {
                    // A non-forced network load always redraws with a reload.
                    if (tabSetting != null) {
                        viewNavBar(tabSetting, true);
                    }
                    isLoadingNav = false;
                }

                // Applies the expand-panel flags and the container padding once more from the
                // fetched setting. openExpandNavBar == 1 gives the taller expanded padding; any
                // other value gives the normal nav height.
                if (!DeviceUtils.isPad(MainActivity.this)) {
                    if (navView == null) {
                        return;
                    }
                    navView.setCanMove(tabSetting.getOpenExpandNavBar() == 1);
                    navView.setCanEdit(tabSetting.isCanModify());
                    FrameLayout tempLL = findViewById(R.id.list_fragment);
                    tempLL.setPadding(0, 0, 0, (int) (tabSetting.getOpenExpandNavBar() == 1 ? getResources().getDimension(R.dimen.bottom_nav_bar_hight_expand) : getResources().getDimension(R.dimen.bottom_nav_bar_hight)));
                }
            }

            @Override
            public void onError(CMPErrorCode cmpErrorCode) {

            }
        });
    }

    /**
     * Classifies a nav change. A channel override forces ALL_CHANGE. Otherwise the navBarList
     * arrays of both JSON strings' "data" go through isAppEqual, and any change it finds is
     * returned. With equal lists, the title color, font size and selected color are compared: per
     * matching "theme" when versionCompare reports V_8_0, otherwise on one attribute object. Any
     * exception, for example null input or a missing "data", falls back to comparing the raw
     * strings: different means ALL_CHANGE, equal means NO_CHANGE.
     */
    private int isNavChange(String oldJs, String newJs) {
        JSONObject oldNavBarAttribute = null;
        JSONObject newNavBarAttribute;
        JSONArray oldArray = null;
        JSONArray newArray;
        try {
            if(ChannelUtil.getBaseInterface().isScNavChanged()) {
                return ALL_CHANGE;
            }
            JSONObject o = new JSONObject(newJs);
            JSONObject data = o.optJSONObject("data");
            JSONArray array = data.optJSONArray("navBarList");

            JSONObject oldObj = new JSONObject(oldJs);
            JSONObject oldData = oldObj.optJSONObject("data");
            JSONArray oldAarray = oldData.optJSONArray("navBarList");
            int ret = isAppEqual(array, oldAarray);
            if(ret!=NO_CHANGE) {
                return ret;
            }

            //搁这做平台升级兼容
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
                // Attribute entries are paired by equal "theme". Themes found in only one array
                // are never compared, and the first differing field decides STYLE_CHANGE.
                oldArray = data.optJSONArray("navBarAttribute");
                newArray = oldData.optJSONArray("navBarAttribute");
                for (int i = 0; i < oldArray.length(); i++) {
                    JSONObject o1 = (JSONObject) oldArray.get(i);
                    for(int j = 0;j<newArray.length();j++) {
                        JSONObject o2 = (JSONObject) newArray.get(j);
                        if(o1.optString("theme").equals(o2.optString("theme"))) {
                            if (!AndroidUtil.isStringEqual(o1.optString("titleColor"), o2.optString("titleColor"), false)) {
                                return STYLE_CHANGE;
                            } else if (!AndroidUtil.isStringEqual(o1.optString("titleFontSize"), o2.optString("titleFontSize"), false)) {
                                return STYLE_CHANGE;
                            }else if(!AndroidUtil.isStringEqual(o1.optString("titleSelectedColor"), o2.optString("titleSelectedColor"), false)) {
                                return STYLE_CHANGE;
                            }

                        }
                    }
                }
                return NO_CHANGE;

            } else {
                //之前版本兼容
                oldNavBarAttribute = data.optJSONObject("navBarAttribute");
                // Older servers store one attribute object. A missing object throws here, and the
                // catch below turns that into the raw-string comparison.
                newNavBarAttribute = oldData.optJSONObject("navBarAttribute");

                if(!AndroidUtil.isStringEqual(oldNavBarAttribute.optString("titleColor"),newNavBarAttribute.optString("titleColor"),false)) {
                    return STYLE_CHANGE;
                } else if(!AndroidUtil.isStringEqual(oldNavBarAttribute.optString("titleFontSize"),newNavBarAttribute.optString("titleFontSize"),false)) {
                    return STYLE_CHANGE;
                } else if(!AndroidUtil.isStringEqual(oldNavBarAttribute.optString("titleSelectedColor"), newNavBarAttribute.optString("titleSelectedColor"), false)) {
                    return STYLE_CHANGE;
                }
                return NO_CHANGE;

            }



        }catch (Exception e) {
            return !AndroidUtil.isStringEqual(oldJs, newJs, false) ? ALL_CHANGE : NO_CHANGE;
        }

    }

    /**
     * Same classification as isNavChange, applied to the expand bar. If versionCompare does not
     * report V_8_1_SP2 it is always NO_CHANGE. It also returns ALL_CHANGE when the list parsed
     * from the second argument is empty while the first argument's list is not.
     */
    private int isExpandNavChange(String oldJs, String newJs) {
        //向下兼容 8.1sp2前无扩展按钮
        if(!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_1_SP2)) {
            return NO_CHANGE;
        }
        JSONObject oldNavBarAttribute = null;
        JSONObject newNavBarAttribute;
        JSONArray oldArray = null;
        JSONArray newArray;
        try {
            JSONObject o = new JSONObject(newJs);
            JSONObject data = o.optJSONObject("data");
            JSONArray array = data.optJSONArray("navBarList");

            JSONObject oldObj = new JSONObject(oldJs);
            JSONObject oldData = oldObj.optJSONObject("data");
            JSONArray oldAarray = oldData.optJSONArray("navBarList");
            // An expand list emptied on one side counts as structural even though isAppEqual would
            // see nothing to iterate.
            if(array.length() == 0 && oldAarray.length() > 0) {
                return ALL_CHANGE;
            }
            int ret = isAppEqual(array, oldAarray);
            if(ret!=NO_CHANGE) {
                return ret;
            }


            //搁这做平台升级兼容
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
                oldArray = data.optJSONArray("navBarAttribute");
                newArray = oldData.optJSONArray("navBarAttribute");
                for (int i = 0; i < oldArray.length(); i++) {
                    JSONObject o1 = (JSONObject) oldArray.get(i);
                    for(int j = 0;j<newArray.length();j++) {
                        JSONObject o2 = (JSONObject) newArray.get(j);
                        if(o1.optString("theme").equals(o2.optString("theme"))) {
                            if (!AndroidUtil.isStringEqual(o1.optString("titleColor"), o2.optString("titleColor"), false)) {
                                return STYLE_CHANGE;
                            } else if (!AndroidUtil.isStringEqual(o1.optString("titleFontSize"), o2.optString("titleFontSize"), false)) {
                                return STYLE_CHANGE;
                            }else if(!AndroidUtil.isStringEqual(o1.optString("titleSelectedColor"), o2.optString("titleSelectedColor"), false)) {
                                return STYLE_CHANGE;
                            }

                        }
                    }
                }
                return NO_CHANGE;

            } else {
                //之前版本兼容
                oldNavBarAttribute = data.optJSONObject("navBarAttribute");
                newNavBarAttribute = oldData.optJSONObject("navBarAttribute");

                if(!AndroidUtil.isStringEqual(oldNavBarAttribute.optString("titleColor"),newNavBarAttribute.optString("titleColor"),false)) {
                    return STYLE_CHANGE;
                } else if(!AndroidUtil.isStringEqual(oldNavBarAttribute.optString("titleFontSize"),newNavBarAttribute.optString("titleFontSize"),false)) {
                    return STYLE_CHANGE;
                } else if(!AndroidUtil.isStringEqual(oldNavBarAttribute.optString("titleSelectedColor"), newNavBarAttribute.optString("titleSelectedColor"), false)) {
                    return STYLE_CHANGE;
                }
                return NO_CHANGE;

            }



        }catch (Exception e) {
            // With no first argument, the second is parsed on its own: a non-empty
            // "navBarAttribute" array under "data" counts as ALL_CHANGE, and anything else,
            // including a parse failure, counts as NO_CHANGE.
            if(oldJs == null) {
                try {
                    JSONObject oldObj = new JSONObject(newJs);
                    JSONObject oldData = oldObj.optJSONObject("data");
                    JSONArray oldAarray = oldData.optJSONArray("navBarAttribute");
                    if(oldAarray!=null && oldAarray.length() > 0) {
                        return ALL_CHANGE;
                    } else {
                        return NO_CHANGE;
                    }

                } catch (Exception e1) {
                    return NO_CHANGE;
                }

            } else {
                // Otherwise this falls back to comparing the raw strings, as isNavChange does.
                return !AndroidUtil.isStringEqual(oldJs, newJs, false) ? ALL_CHANGE : NO_CHANGE;
            }

        }

    }

    /**
     * Compares entries by position, up to the length of the first array. Entries hidden ("isShow"
     * is "0") on both sides are skipped. A difference in appUniqueId, appID, sortNum or isShow
     * gives ALL_CHANGE; a difference only in chTitle or enTitle gives STYLE_CHANGE; the first
     * differing entry decides. If the second array is shorter, get throws and the catch returns
     * ALL_CHANGE; extra entries in the second array are never read, so [A,B] against [A,B,C] gives
     * NO_CHANGE.
     */
    private int isAppEqual(JSONArray array, JSONArray oldAarray) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o1 = (JSONObject) array.get(i);
                JSONObject o2 = (JSONObject) oldAarray.get(i);
                if("0".equals(o1.optString("isShow")) && "0".equals(o2.optString("isShow"))) {
                    //不显示的app可以忽略
                    continue;
                } else {
                    //如果APPID发生了变化，先做彻底改版
                    if (!AndroidUtil.isStringEqual(o1.optString("appUniqueId"), o2.optString("appUniqueId"))) {
                        return ALL_CHANGE;
                    } else if (!AndroidUtil.isStringEqual(o1.optString("appID"), o2.optString("appID"))) {
                        return ALL_CHANGE;
                    } else if (!AndroidUtil.isStringEqual(o1.optString("sortNum"), o2.optString("sortNum"))) {
                        return ALL_CHANGE;
                    } else if (!AndroidUtil.isStringEqual(o1.optString("isShow"), o2.optString("isShow"))) {
                        return ALL_CHANGE;
                    } else if (!AndroidUtil.isStringEqual(o1.optString("chTitle"), o2.optString("chTitle")) ||
                            !AndroidUtil.isStringEqual(o1.optString("enTitle"), o2.optString("enTitle"))) {
                        return STYLE_CHANGE;
                    }
                }
            }
        } catch (Exception e) {
            return ALL_CHANGE;
        }

        return NO_CHANGE;
    }


    /**
     * Draws the nav from a setting. A null setting means the server has no usable nav: a toast
     * shows, logout runs, the login screen opens and this activity finishes. On phones the expand
     * panel is configured first, and the draw stops if navView is missing. The server default is
     * preferred and saved locally; without one, the saved local default is used.
     */
    private void viewNavBar(TabSetting tabSetting, boolean needReload) {
        LoadLogUtils.timeLog("获取底部设置成功， 开始加载view",true);
        if (tabSetting == null) {
            AndroidKt.toast(SpeechApp.getInstance().getString(R.string.reset_server_tip));
            CMPChatPlugin.doLogoutThings(this, true);
            CMPIntentUtil.toLoginActivity(this);
            finish();

            return;
        }
        if (!FeatureSupportControl.isPadLayout(this)) {
            if (navView == null) {
                return;
            }
            navView.setCanMove(tabSetting.getOpenExpandNavBar() == 1);
            navView.setCanEdit(tabSetting.isCanModify());
            FrameLayout tempLL = findViewById(R.id.list_fragment);
            tempLL.setPadding(0, 0, 0, (int) (tabSetting.getOpenExpandNavBar() == 1 ? getResources().getDimension(R.dimen.bottom_nav_bar_hight_expand) : getResources().getDimension(R.dimen.bottom_nav_bar_hight)));
        }
        if(isDestroyed()) {
            return;
        }
        if (tabSetting.getServerDef() != null) {
            showNav(tabSetting.getServerDef(), tabSetting, needReload);
            NavBarUtile.setLocalDefaultIndex(tabSetting.getServerDef());
        } else {
            showNav(NavBarUtile.getLocalDefaultIndex(), tabSetting, needReload);
        }
        // After the tabs exist, the common-app guide may show and the common apps are refreshed.
        GuideUtil.showCommonAppGuide(this);
        tabHelper.reFreshCommonApp();
    }



    /**
     * Rebuilds both bars: padding, tab data, the default index, tab views and listeners, then the
     * initial selection. needReload decides whether the default tab is selected again, which
     * reloads content, or only the icon of lastSelect is restored.
     */
    private void showNav(String def, TabSetting tabSetting, boolean needReload) {

        LoadLogUtils.timeLog("一系列view加载记录",true);

        dealByTabSetting(tabSetting);
        List<BarInfo> infos = tabSetting.getBarButtons();
        List<BarInfo> expandInfos = tabSetting.getExpandButtons();
        // Records the first tab with app id "55" as messageId. It stays at its previous value when
        // no such tab exists, because the field is not reset here.
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getAppId().equals("55")) {
                messageId = i;
                break;
            }
        }

        // Clears tabHelper's data before adding the new BarInfo entries; needReload also tells it
        // whether existing fragments should be dropped.
        tabHelper.clearAllData(needReload);
        tabHelper.setTypeface(tabSetting.getTtfPath());
        tabHelper.setTabSetting(tabSetting);
        // With no default given, "55" is used when versionCompare reports V_6_1_SP2, otherwise
        // "58".
        if (def == null || def.equals("")) {
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
                def = "55";
            } else {
                def = "58";
            }
        }
        deftSelect = -1;
        // The default may match either the app id or the app key, and the last matching tab wins.
        for (int i = 0; i < infos.size(); i++) {
            BarInfo barInfo = infos.get(i);
            tabHelper.addFragmentInfo(barInfo);
            if (def.equals(barInfo.getAppId()) || def.equals(barInfo.getAppKey())) {
                deftSelect = i;
            }
        }
        for (int i = 0; i < expandInfos.size(); i++) {
            BarInfo barInfo = expandInfos.get(i);
            tabHelper.addExpandFragmentInfo(barInfo);

        }

        // With no tabs at all the method returns early, leaving the old tabs and listeners in
        // place. A single tab becomes the default. Otherwise the version default id is searched
        // again, and the last match wins.
        if (deftSelect == -1) {
            if (infos.size() == 0) {
                return;
            }
            if (infos.size() == 1) {
                deftSelect = 0;
            } else {
                for (int i = 0; i < infos.size(); i++) {
                    if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
                        BarInfo barInfo = infos.get(i);
                        if (barInfo.getAppId().equals("55")) {
                            deftSelect = i;
                        }

                    } else {
                        BarInfo barInfo = infos.get(i);
                        if (barInfo.getAppId().equals("58")) {
                            deftSelect = i;
                        }
                    }
                }
            }
            //当findpwd不在导航条上
            if (deftSelect == -1 || "-20000".equals(tabSetting.getBarButtons().get(deftSelect).getAppId())) {
                // Reached when there is still no default, or when the chosen tab has app id
                // "-20000". The listeners treat such a tab as a popup trigger that is never
                // selected, so it cannot be the default.
                if (deftSelect == -1) {
                    deftSelect = 0;
                }
                // Scans forward from deftSelect with wrap-around to the first tab whose app id is
                // not "-20000". With ids [-20000, 55, 58] and a start of 0, k=0 is skipped and k=1
                // is chosen. If every tab is "-20000", the start index is kept.
                for (int i = 0; i < tabSetting.getBarButtons().size(); i++) {
                    int k = (i + deftSelect) % tabSetting.getBarButtons().size();
                    if (!"-20000".equals(tabSetting.getBarButtons().get(k).getAppId())) {
                        deftSelect = k;
                        break;
                    }


                }
                if (deftSelect == -1) {
                    deftSelect = 0;
                }
            }

            // The default may be redirected to the message tab while an update runs.
            deftSelect = getDefByDownload(deftSelect);
        }


        LoadLogUtils.timeLog("TabSetting 数据解析完成，刷新tab控件",true);
        // Both bars are emptied before rebuilding, so the views match the new BarInfo list
        // position for position.
        mTabLayout.removeAllTabs();
        if (!FeatureSupportControl.isPadLayout(this)) {
            if (extendTabLayout == null) {
                return;
            }
            extendTabLayout.removeAllTabs();
        }

        LoadLogUtils.timeLog("TabSetting 添加tab控件start",true);
        // Each tab carries its BarInfo as tag and its position. The listeners read both: the tag
        // for the "-20000" check, the position for tabHelper lookups. On pad layouts, tabs with
        // ids "56", "commonapp" or "59" get setSelectAnyWay(true).
        for (int i = 0; i < infos.size(); i++) {
            BarInfo barInfo = infos.get(i);
            final TabLayout.Tab tab = new TabLayout.Tab(mTabLayout);
            tab.setTag(barInfo);
            tab.setPosition(i);
            if (FeatureSupportControl.isPadLayout(this) && (barInfo.getAppId().equals("56") || barInfo.getAppId().equals("commonapp") || barInfo.getAppId().equals("59"))) {
                tab.setSelectAnyWay(true);
            }

            tab.setCustomView(tabHelper.getTabView(i));

            mTabLayout.addTab(tab);

        }
        // 扩展导航固定 10 个位置，不足的用空的 BarInfo 补齐
        if (!FeatureSupportControl.isPadLayout(this)) {
            if (extendTabLayout == null) {
                return;
            }
            // Slots past the end of the real expand list carry an empty BarInfo. listener2 ignores
            // them because their position is not below expandInfos.size().
            for (int i = 0; i < 10; i++) {
                BarInfo barInfo = i < expandInfos.size() ? expandInfos.get(i) : new BarInfo();
                final TabLayout.Tab tab = new TabLayout.Tab(extendTabLayout);
                tab.setTag(barInfo);
                tab.setPosition(i);
                tab.setCustomView(tabHelper.getExpandTabView(i));
                extendTabLayout.addTab(tab);
            }
        }

        // Expand-bar selection listener. It acts only on real slots and collapses the panel. While
        // an update runs it forces deftSelect, the main bar's default index, and shows a hint.
        // Otherwise it opens the tab through tabHelper and refreshes a FragmentTabBar once.
        TabLayout.OnTabSelectedListener listener2 = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                if (tab.getPosition() < expandInfos.size()) {
                    navView.toggle(false);

                    if (tab != null && tab.getCustomView() != null) {
                        if (CMPCheckUpdate.isUpdating() && tab.getPosition() != deftSelect) {
                            extendTabLayout.setSelectedTabPosition(deftSelect);

                            AndroidKt.toast(R.string.app_string_updating_hint);
                            return;
                        }
                        try {
                            tabHelper.setExpandTabSelected(tab);
                            if (tabHelper.curList instanceof FragmentTabBar && !shouldNotReloadList.contains(tabHelper.curList)) {
                                ((FragmentTabBar) tabHelper.curList).refresh();
                                shouldNotReloadList.add((FragmentTabBar) tabHelper.curList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // "-20000" tabs never had content selected, so there is nothing to unselect.
                if (tab == null) {
                    return;
                }
                if("-20000".equals(((BarInfo)tab.getTag()).getAppId())){
                    return;
                }
                tabHelper.setTabUnSelected(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onClickTab(TabLayout.Tab tab) {

            }
        };
        LoadLogUtils.timeLog("TabSetting 添加tab控件end",true);
        // Main-bar selection listener. On phones it collapses the panel. While an update runs, any
        // tab other than deftSelect is reverted with a hint. Otherwise the switch goes through
        // interceptTabSwitch: when intercepted, the selection returns to lastSelect. A "-20000"
        // tab also reverts but opens a PopKJDialog. Any other tab is selected, and its top
        // fragment is refreshed according to its type.
        TabLayout.OnTabSelectedListener listener1 = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                if (!DeviceUtils.isPad(MainActivity.this)) {
                    if (navView == null) {
                        return;
                    }
                    navView.toggle(false);
                }
                LoadLogUtils.timeLog("TabSetting 选中一个tab  " + tab.getPosition(),true);

                if (tab != null && tab.getCustomView() != null) {
                    if (CMPCheckUpdate.isUpdating() && tab.getPosition() != deftSelect) {
                        mTabLayout.setSelectedTabPosition(deftSelect);
                        tabHelper.setItemIcon(deftSelect, true);

                        AndroidKt.toast(R.string.app_string_updating_hint);
                        return;
                    }
                    interceptTabSwitch(new InterceptCallBack() {
                        @Override
                        public void onIntercepted() {
                            mTabLayout.setSelectedTabPosition(lastSelect);
                            tabHelper.setItemIcon(lastSelect, true);
                        }

                        @Override
                        public void onUnIntercepted() {
                            if("-20000".equals(((BarInfo)tab.getTag()).getAppId())){
                                mTabLayout.setSelectedTabPosition(lastSelect);
                                tabHelper.setItemIcon(lastSelect, true);
                                kjDialog = new PopKJDialog(MainActivity.this);
                                kjDialog.show();
                                return;
                            }
                            tabHelper.setTabSelected(tab);
                            // A channel-specific no-authority tip can stop the switch after the
                            // tab is selected; in that case lastSelect and orientation are not
                            // updated.
                            if (ChannelUtil.getBaseInterface().noAuthorityTip(MainActivity.this, tab)) {
                                return;
                            }
                            Fragment topItem = tabHelper.getTopItem(tab.getPosition());
                            if (topItem instanceof FragmentWeb) {

                                ((FragmentWeb) topItem).handleStatusBar();

                                // Web tab fragments refresh only once per nav build, tracked
                                // through shouldNotReloadList; contact and message fragments
                                // refresh on every selection.
                                if (topItem instanceof FragmentTabBar && !shouldNotReloadList.contains(topItem)) {

                                    ((FragmentTabBar) topItem).refresh();
                                    shouldNotReloadList.add((FragmentTabBar) topItem);
                                }

                            } else if (topItem instanceof ContactFragment) {
                                View view = topItem.getView();
                                if (view != null) {
                                    view.requestLayout();
                                    ((ContactFragment) topItem).refresh();
                                }
                            } else if (topItem instanceof FragmentMsg) {
                                ((FragmentMsg) topItem).refresh();
                            }

                            // Orientation follows the selected tab's BarInfo, then lastSelect
                            // records the new tab for the revert paths and subclasses are told
                            // through notifyTabSelectChange.
                            M3OrientationControl.handlerTabBar(tabHelper.getItemBarInfo(tab.getPosition()),MainActivity.this);
                            lastSelect = tab.getPosition();
                            notifyTabSelectChange(lastSelect);
                        }
                    });

                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == null) {
                    return;
                }
                if("-20000".equals(((BarInfo)tab.getTag()).getAppId())){
                    return;
                }
                tabHelper.setTabUnSelected(tab.getPosition());
            }

            // Reselecting a tab rebuilds it only on pad layouts whose configuration orientation is
            // portrait or 9. It still goes through interceptTabSwitch, and then the configuration
            // is reapplied as if from a click.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {


                if (FeatureSupportControl.isPadLayout(getBaseContext()) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        || getResources().getConfiguration().orientation == 9)) {
                    interceptTabSwitch(new InterceptCallBack() {
                        @Override
                        public void onIntercepted() {

                        }

                        @Override
                        public void onUnIntercepted() {
                            tabHelper.onTabReselected(tab);
                            dealConfigChange(getResources().getConfiguration(), true);
                        }
                    });

                }

            }

            @Override
            public void onClickTab(TabLayout.Tab tab) {

            }
        };


        // Old listeners are removed before the new ones are added, so repeated rebuilds do not
        // stack listeners on the same layout.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.addOnTabSelectedListener(listener1);
        if (!FeatureSupportControl.isPadLayout(this)) {
            if (extendTabLayout == null) {
                return;
            }
            extendTabLayout.clearOnTabSelectedListeners();
            extendTabLayout.addOnTabSelectedListener(listener2);
        }


        // Redirected again, because an update may have started while the tabs were being built.
        deftSelect = getDefByDownload(deftSelect);

        LoadLogUtils.timeLog("TabSetting 添加tab控件后， 准备添加fragment",true);
        // When reloading, preInitToDo may select the "58" tab first so its content starts loading,
        // and then the default tab is selected. Without a reload only the icon of lastSelect is
        // restored. The visible tab is then marked as already refreshed.
        shouldNotReloadList.clear();
        if(needReload) {
            preInitToDo();

            mTabLayout.getTabAt(deftSelect).select();

        } else {
            tabHelper.setItemIcon(lastSelect,true);
        }
        if(tabHelper.curList instanceof FragmentTabBar) {
            shouldNotReloadList.add((FragmentTabBar)tabHelper.curList);
        }
        afterShowNav();
    }

    /**
     * Empty hook run after every full showNav, for subclasses.
     */
    protected void afterShowNav() {

    }

    /**
     * Empty hook receiving the new lastSelect after each completed main-bar switch.
     */
    protected void notifyTabSelectChange(int index) {

    }

    /**
     * Gate for tab switches: the default allows every switch at once. An override must call
     * exactly one of the callback's methods, now or later, or the selection is left as it is.
     */
    protected void interceptTabSwitch(InterceptCallBack back) {
        back.onUnIntercepted();
    }

    /**
     * Empty hook that the pad reselect path calls with fromClick true.
     */
    protected void dealConfigChange(Configuration newConfig, boolean fromClick) {


    }

    @Override
    protected boolean isFontSetEnable() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returning to this activity refreshes the contacts tab when it is the visible
        // fragment.
        if (tabHelper.curList != null && tabHelper.curList instanceof ContactFragment) {
            ((ContactFragment) tabHelper.curList).refresh();

        }
    }

    /**
     * On each resume, chat notifications are cleared and the keyboard is kept hidden. Smart
     * messages refresh with an empty callback on the first resume only and with null afterwards.
     * The zip-copy flag is reset.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LoadLogUtils.loadLog("首页展示显示");
        RongyunManager.getInstance().clearAllNotifications(this);
        hideKeyboard();
        XiaoZhiUtil.autoRefreshSmartMsg(isFirst? ()-> {}:null);
        isFirst = false;
        LoadLogUtils.timeLog("主页面启动显示",true);
        CMPZipCopyUtil.reSetBoolean();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmartMessageManager.getInstance().onPause();
    }

    /**
     * Unregisters each receiver that was created. The call receiver exists only if startUM ran,
     * and the local popup receiver is removed through LocalBroadcastManager. It also clears
     * hasMain, detaches the update listener from onCreate and persists Glide state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (msgDataManager != null) {
            msgDataManager.onDestroy();
        }
        SmartMessageManager.getInstance().onDestory();
        if (showNavBroadReciever != null) {
            unregisterReceiver(showNavBroadReciever);
        }
        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
        }
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
        if (popMsgReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(popMsgReceiver);
        }
        hasMain = false;
        if (updateListener != null) {
            CMPCheckUpdate.removeCMPUpdateListener(updateListener);
        }

        CMPAppGlideModule.persistence();
    }

    /**
     * Finishing the main screen also finishes every other activity in the stack and cancels any
     * running package update.
     */
    @Override
    public void finish() {
        super.finish();
        List<Activity> stack = BaseApplication.getInstance().getActivityStack();
        for (Activity activity : stack) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
        CMPCheckUpdate.cancel();
    }



    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Codes 1005 and 1010 get the session dialog. When it is clicked, users with fingerprint or
     * gesture unlock go to LoadActivity and all others go to the login screen. Any other entity
     * uses the base alert, and only when alerts are enabled and no re-login is running.
     */
    @Override
    public void showSessionInvalidAlert(CMPDialogEntity entity) {
        UserInfo info = CMPUserInfoManager.getUserInfo();
        if (entity != null && (entity.getCode() == 1005 || entity.getCode() == 1010)) {
            CMPDialogUtil.showSessionAlertView(MainActivity.this, entity, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {


                        if(info != null && (info.isUserFingerPrintToUnlock() || info.isUserGesture())) {
                            Intent intent = new Intent(MainActivity.this,LoadActivity.class);
                            startActivity(intent);
                        } else {

                            CMPDecoupledUtil.toLoginActivity(MainActivity.this, true, false);
                        }

                }
            });
        } else if(showInvalidDialog && !reLoading.get()) {
            super.showSessionInvalidAlert(entity);
        }
    }

    /**
     * Lets other code switch the base session-invalid alert off or back on.
     */
    public void setShowInvalidDialog(boolean showInvalidDialog) {
        this.showInvalidDialog = showInvalidDialog;
    }



    @Override
    public String getScreenShotPageTitle() {
        // Delegates to the visible fragment; tabHelper.curList must be non-null when this is
        // called.
        return tabHelper.curList.getScreenShotPageTitle();
    }

    /**
     * Passed to interceptTabSwitch; onIntercepted cancels the switch and onUnIntercepted lets it
     * go ahead.
     */
    public interface InterceptCallBack {
        void  onIntercepted();

        void onUnIntercepted();
    }

    /**
     * Runs on the background thread of delayDoThing, so the sleeps do not block the UI. It first
     * initialises the SDKs through startUM, then registers again for vendor push when
     * DeviceUtils.isHUAWEI (after 8 s) or DeviceUtils.isOPPO (after 1 s) reports that vendor, the
     * latter with app key and secret from DevTokenUtile.
     */
    private void reGetHuweiToken() {
        startUM();
        if (DeviceUtils.isHUAWEI()) {//如果是华为手机 重新获取token
            try {
                Thread.sleep(8 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            M3HWPush m3HWPush = new M3HWPush();
            m3HWPush.actionV5(this);

        } else if (DeviceUtils.isOPPO()) {//如果是OPPO手机 重新获取token
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            PushConfig oppoPush = new PushConfig.Builder()
                    .enableOppoPush(DevTokenUtile.getOPPOAppKey(this), DevTokenUtile.getOPPOAppSecret(this))
                    .build();
            M3OPPOPush m3OppoPush = new M3OPPOPush();
            m3OppoPush.register(this, oppoPush);

        }
    }

    /**
     * Reads the stored "v5ProductType", first as a V5Product object and then as a plain string,
     * and passes it to the page's setV5Product. An object is sent as JSON inside single quotes;
     * nothing is sent when parsing yields nothing or appView is gone.
     */
    private void initH5Info() {
        String strV5 = CMPSharedPreferenceUtil.getStringValue("v5ProductType", true, false);
        //优先走v5
        Object obj = GsonUtil.fromJson(strV5, UrlInterceptParserUtil.V5Product.class);
        if (obj == null) {
            obj = GsonUtil.fromJson(strV5, String.class);
        }

        if (obj != null && appView != null) {
            loadUrl("javascript:setV5Product('" + (obj instanceof UrlInterceptParserUtil.V5Product ? GsonUtil.toJson(obj) : obj) + "')");

        }


    }

    /**
     * Runs the startup tasks in order on a new thread: sign-in notice, print support from
     * "config_key", schedule sync, message data, part-job and linked accounts, the wake-up
     * request, location, background requests, message cleanup, Realm compaction, the network
     * listener, the message ticket, meeting permission and push re-registration. One try block
     * covers them all, so the first exception stops the rest of the list and is only logged.
     */
    private void delayDoThing() {

        new Thread(() -> {

            try {
                AutoSignInUtil.checkNotify(this);
                String config = LocalDataUtile.getDataForKey("config_key", true, true);
                JSONObject json = new JSONObject(config);
                // A config without a "data" object makes optJSONObject return null, and the call
                // here then throws, which skips every later task.
                CMPPrintManager.setSupportTag(json.optJSONObject("data").optBoolean("printIsOpen", false));
                SchduleManager.checkScheduleSync(MainActivity.this);
                msgDataManager.init();
                PartJobManager.getPartJob(null);
                AssociatedAccountManager.queryAssociatedAccountOfCur();
                SendAppStateUtile.sendWekeUpRequest(MainActivity.this);
                updateLocation();
                LoginUtile.initBgRequest(getApplication());
                ConversationInfoDao.getInstance().deleteUnuseMsg();
                Realm.compactRealm(Realm.getDefaultConfiguration());

                // Network status changes are forwarded to the web pages as CMPNetworkStatusChange
                // with network type and server status. When the login is offline and a network is
                // available, the VPN info is also checked.
                M3AppOnlineStatusObserver.addOnM3AppOnlineStatusChangeListener(netInfo -> {
                    try {
                        JSONObject json2 = new JSONObject();
                        json2.put("networkType", netInfo.getNetworkType());
                        json2.put("serverStatus", netInfo.getServerStatus());
                        CMPWebviewListenerManager.run("CMPNetworkStatusChange", json2, null);
                        if (CMPUserInfoManager.isOffLineLogin() && !"none".equals(ConnectionManager.getCmpNetinfo().getNetworkType())) {
                            GarsaDexVPNUtils.checkVPNInfo(null);
                        }
                    } catch (Exception e) {
                        LogUtils.e("通知网页中监听在线状态失败");
                        e.printStackTrace();
                    }
                });
                // Skipped when an update was running at onCreate, because the update-finished
                // listener fetches the ticket.
                if (!finalIsUpdating) {
                    SpeechAuthManager.getMessageTicket();
                }
                InstantMeetingUtil.handleInstantMeetingPermission(null);

                reGetHuweiToken();



            } catch (Exception e) {
                Log.e(TAG, "1111111线程异常：" + e.getMessage());
            }
        }).start();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Initialises analytics and the Mob SDK with keys from resources and manifest metadata. The
     * local CrashHandler is used when LogUtils.writeToFileLevel is 3 or less; otherwise the
     * crash-report SDK. The crash user id is the server host without dots plus the user name: host
     * "a.b.c" and user "u" give "abcu". Any failure there is ignored. The phone-state receiver is
     * registered at most once.
     */
    private void startUM() {
        UMConfigure.init(this, getApplicationContext().getString(R.string.umengAppId), "testdemo", 1, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobSDK.init(getApplicationContext(), getAppkey(), getAppSecret());
        if (LogUtils.writeToFileLevel <= 3) {
            new CrashHandler().init();
        } else {
            CrashReport.initCrashReport(getApplicationContext(), getApplicationContext().getString(R.string.crashAppId), false);

        }

        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            String host = "";
            if (serverInfo != null && serverInfo.getServerurl() != null) {
                host = serverInfo.getHost().replaceAll("\\.", "");
            }
            CrashReport.setUserId(host + CMPUserInfoManager.getUserInfo(false).getUserName());

        } catch (Exception e) {

        }
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            registerReceiver(callReceiver, intentFilter);
        }
    }

    /**
     * getAppkey and getAppSecret read the Mob SDK credentials from manifest metadata for startUM.
     */
    public String getAppkey() {
        return MainifestUtile.getMetaValue(getApplicationContext(), "mob_appKey");
    }

    public String getAppSecret() {
        return MainifestUtile.getMetaValue(getApplicationContext(), "mob_appSecret");
    }


    /**
     * 控制首页中todo预加载的执不执行。
     */

    boolean isPreInitTodo = false;

    public void preInitToDo() {
        if ( (!CMPUserInfoManager.isOffLineLogin()) && (!isDestroyed())
                && (!CMPCheckUpdate.isUpdating()) && !isPreInitTodo && TODOScreenUtil.isCanPreInit(this)) {
            isPreInitTodo = true;

            for (int i = 0; i < tabHelper.getBarSize(); i++) {
                BarInfo barInfo = tabHelper.getItemBarInfo(i);
                if (barInfo != null && barInfo.getAppId().equals("58")) {
                    mTabLayout.getTabAt(i).select();
                    return;
                }
            }
        }

    }

    /**
     * Compare-and-set flags let showDownloadToast and showDownloadDialog each fire once; turnAtom
     * re-enables only the dialog.
     */
    private AtomicBoolean isShowDialog = new AtomicBoolean(false);
    private AtomicBoolean isShowToast = new AtomicBoolean(false);

    /**
     * Shows the update-progress toast with MAppManager.updateProcess on the UI thread, once per
     * activity.
     */
    private void showDownloadToast() {
        if (!isShowToast.compareAndSet(false, true)) {
            return;
        }
        runOnUiThread(() -> {
            ToastCommonUtil.showToast(this, getString(R.string.header_update_message, MAppManager.updateProcess));
        });
    }

    /**
     * Can be called from any thread; it shows the progress dialog on the UI thread with priority
     * 9951, at most once until turnAtom resets it.
     */
    public void showDownloadDialog() {
        if (!isShowDialog.compareAndSet(false, true)) {
            return;
        }

        runOnUiThread(() -> {
            ZIPUpdateDialog dialog = new ZIPUpdateDialog(MainActivity.this, getString(R.string.header_update_message, MAppManager.updateProcess), "", getString(R.string.common_sure));
            dialog.setOnDismissListener(s -> {});
            dialog.show(9951);

        });
    }

    private void turnAtom() {
        isShowDialog.set(false);
    }


    /**
     * Starts the background zip update. On code 0 it starts polling every 500 ms until a current
     * tab exists, and registers the finish listener at once without waiting for that poll.
     */
    public void startNewUpdate() {
        CMPBackgroundUtil.startUpdateZip((code, msg) -> {
            if (code == 0) {
                RxJavaKt.intervalUntilSuccess(500L, true, MainActivity.this, null,
                        (last) -> {
                            if (getCurTab() != null) {
                                return true;
                            }
                            return false;
                        });

                addUpdateListener();
            }
        });
    }

    /**
     * When the background update finishes, a restart dialog is queued with priority 9950. This
     * happens only when a tab is selected and its top fragment is a FragmentTabBar other than the
     * message fragment. The dialog cannot be cancelled, and its button opens the zip-update
     * dialog.
     */
    private void addUpdateListener() {
        CMPBackgroundCheckUpdate.addCMPUpdateListener(new CMPBackgroundCheckUpdate.UpdateListener() {
            @Override
            public void onFinish() {
                runOnUiThread(() -> {
                    if (getCurTab() == null) {
                        return;
                    }
                    LifecycleFragment fragment = tabHelper.getTopItem(getCurTab().getPosition());
                    if (fragment == null) {
                        return;
                    }
                    if (fragment instanceof FragmentMsg) {
                        return;
                    }
                    if (!(fragment instanceof FragmentTabBar)) {
                        return;
                    }
                    ZIPUpdateDialog dialog = new ZIPUpdateDialog(MainActivity.this, getString(R.string.header_update_success_show), "", getString(R.string.header_update_restart));
                    dialog.setCancelable(false);
                    dialog.setCancelListener(true);
                    dialog.setCall(argo -> CMPZipCopyUtil.INSTANCE.showUpdateZipDialog(MainActivity.this,null));
                    dialog.show(9950);
                });

            }

            @Override
            public void onChange(int oldPress, int newPress, String process) {

            }

            @Override
            public void onError(String error) {

            }
        }, false);
    }

}
