/*
 * Runs the login screen's tab area: it chooses which LoginTabFragment fills the tab container,
 * adjusts the header widgets for each login method, fills saved credentials into the tabs and
 * records the method used. getInstance keeps one static instance per owning LoginActivity and
 * calls initViews. initViews starts the asynchronous phone-login probe and ends with
 * refreshUi(true), which calls restoreFragment. The probe's answer comes back through
 * MyLoadHandler into setPhoneLoginEnable. selectOption defers its UI changes to
 * AndroidUtil.intervalUntilSuccessOnMain, and backFill and saveLoginType share the "loginType"
 * SharedPreferences file.
 */
package com.rentedex.cmp.ui.login;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.JSONUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.common.view.WrapLinearLayout;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.view.OptionDialog;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.bg.LoginStyle;
import com.rentedex.cmp.manager.user.OrgInfoUtil;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.PrivacyProtectionActivity;
import com.rentedex.cmp.ui.fragment.IpPhoneNumFragment;
import com.rentedex.cmp.ui.fragment.LoginTabFragment;
import com.rentedex.cmp.ui.fragment.MokeyFragmentNew;
import com.rentedex.cmp.ui.fragment.OrgCodeFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragment;
import com.rentedex.cmp.ui.fragment.PhoneVerifyFragmentByMsg;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Login tab host view inflated from R.layout.login_content_new. ownerActivity, inherited from
 * LoginInterface, must be set by initViews before any other method here reads it.
 */
public class NewLoginImpl extends LoginInterface {

    /**
     * The one live instance. getInstance replaces it when another activity asks or when destroy is
     * true, and the owner's destroy callback clears it.
     */
    private static LoginInterface impl;
    /**
     * The what code that the probe thread posts and MyLoadHandler checks.
     */
    private static final int C_isCanShowPhoneLogin = 100;
    /**
     * Recreated each time a probe starts, so it is null until isCanShowPhoneLogin has run once.
     */
    public MyLoadHandler mHandler;

    /**
     * Returns the cached view when the same activity asks again and destroy is false. Otherwise it
     * detaches the old view, finishes the previous owner activity if that activity is still alive,
     * and inflates and initialises a fresh view for the caller. Example: activity B asks while A
     * owns the view, so the view is detached, A is finished if not destroyed, and B gets a new
     * instance.
     */
    public static LoginInterface getInstance(LoginActivity activity, boolean destroy){
        if(impl != null){
            if(destroy || impl.ownerActivity != activity){
                AndroidKt.safetyRemoveFromParent(impl);
                // The owner is finished only when it is a different activity. When destroy is true
                // for the same activity, only the view is dropped.
                if(impl.ownerActivity != activity && !impl.ownerActivity.isDestroyed())
                    impl.ownerActivity.finish();
                impl = null;
            }
        }
        if(impl == null){
            // Inflated with no parent and attachToRoot false, so the caller decides where the view
            // is attached.
            impl = (LoginInterface)LayoutInflater.from(activity).inflate(R.layout.login_content_new, null, false);
            impl.initViews(activity);

            // When the activity is destroyed, the view is detached and the holder cleared only if
            // that activity still owns it.
            AndroidKt.doOnDestroyed(activity, o -> {
                if(impl != null && impl.ownerActivity == activity) {
                    AndroidKt.safetyRemoveFromParent(impl);
                    impl = null;
                }
                return null;
            });
        }
        return impl;
    }

    private Button btLogin;
    /**
     * One fragment per login method. Each is created once in initViews and reused, so typed text
     * survives switching between tabs.
     */
    private LoginTabFragment phoneVerifyTab;
    private LoginTabFragment phoneVerifyTabByMsg;
    private IpPhoneNumFragment ipPhoneNumTab;
    private LoginTabFragment mokeyFragmentNew;
    private LoginTabFragment orgCodeTab;

    /**
     * The tab currently chosen. Most branches in this class test it by identity, and it is the
     * fragment placed into R.id.tab_container.
     */
    private LoginTabFragment curTab;

    /**
     * Codes passed to selectOption and used as OptionDialog values. getOptions only offers
     * TYPE_IP_PHONE, TYPE_SNS, TYPE_ORG and TYPE_MOKEY; TYPE_SMS and TYPE_SMS_NUM are selected
     * only from code.
     */
    private static int TYPE_IP_PHONE = 1;
    private static int TYPE_SNS = 2;
    private static int TYPE_MOKEY = 3;
    private static int TYPE_ORG = 4;
    private static int TYPE_SMS = 5;
    private static int TYPE_SMS_NUM = 6;
    /**
     * Privacy agreement checkbox. It stays null until initPrivacyView runs, which isAgreePrivacy
     * relies on.
     */
    private CheckBox cbPrivacy;

    public NewLoginImpl(Context context) {
        super(context);
    }

    public NewLoginImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewLoginImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewLoginImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Empty until a server is configured. An empty or blank value makes every version check below
     * treat phone login as hidden.
     */
    String serverVersion = "";
    /**
     * Holds the "message" field of the last probe response. Only the exact text "success" enables
     * phone login, and an empty or null value leaves it off.
     */
    String isCanShowPhoneLogin = "";
    /**
     * Recomputed from serverVersion in initViews, refreshUi and backFill. It stays true only until
     * one of those runs.
     */
    Boolean isVersionShowPhoneLogin = true;
    /**
     * Guard so only one probe runs at a time. Set when a probe starts and cleared by MyLoadHandler
     * after the answer is handled.
     */
    boolean isGetShowPhone = false;
    /**
     * Applies the probe result. With true, the saved login type decides the tab: blank or
     * "phoneVerifyTabByMsg" gives the SMS-message tab; "TYPE_IP" or "TYPE_PHONE" gives the account
     * tab. With no saved type, the current tab is only reselected. With no saved user, the account
     * tab is used. With false, the account tab is forced, the saved type is cleared and the header
     * is set for account login directly, without selectOption.
     */
    public void setPhoneLoginEnable(boolean isCanShowPhone) {
        if(isCanShowPhone) {
            if (CMPUserInfoManager.getUserInfo() != null) {
                if (CMPUserInfoManager.getUserInfo().getLoginType() != null) {
                    String loginType = CMPUserInfoManager.getUserInfo().getLoginType().toString();
                    // The enum's toString is compared with fixed names. Blank text is treated the
                    // same as the SMS-message type.
                    if ("phoneVerifyTabByMsg".equals(loginType) || StringUtils.isBlank(loginType)) {
                        curTab = phoneVerifyTabByMsg;
                        selectOption(TYPE_SMS);
                    } else if ("TYPE_IP".equals(loginType)) {
                        curTab = ipPhoneNumTab;
                        selectOption(TYPE_SMS_NUM);
                    } else if ("TYPE_PHONE".equals(loginType)) {
                        curTab = ipPhoneNumTab;
                        selectOption(TYPE_SMS_NUM);
                    }
                } else {
                    // With no saved type, a tab is reselected only when it already is one of the
                    // two phone tabs and the server version allows it. Any other tab is left as it
                    // is.
                    if(curTab != null && curTab instanceof PhoneVerifyFragmentByMsg && isVersionShowPhoneLogin) {
                        curTab = phoneVerifyTabByMsg;
                        selectOption(TYPE_SMS);
                    }else if(curTab != null && curTab instanceof IpPhoneNumFragment && isVersionShowPhoneLogin){
                        curTab = ipPhoneNumTab;
                        selectOption(TYPE_SMS_NUM);
                    }
                }
            } else {
                // No stored user at all falls back to the account tab.
                curTab = ipPhoneNumTab;
                selectOption(TYPE_SMS_NUM);
            }
        }else{
            curTab = ipPhoneNumTab;
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if(userInfo != null) {
                // Clearing the saved type means a later restoreFragment or backFill finds no type
                // and decides from the current tab.
                userInfo.setLoginType(null);
                CMPUserInfoManager.setUserInfo(userInfo);
            }
            ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_pleaseLogin));
            findViewById(R.id.ll_login_server_set).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_forget_password).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_mokey_scan).setVisibility(View.GONE);
            findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
            findViewById(R.id.title_hint).setVisibility(INVISIBLE);
            findViewById(R.id.tv_login_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_Num).setVisibility(View.GONE);

            // The fragment is swapped only while this view is the activity's content. Any
            // exception from the transaction, such as a commit after the state was saved, is
            // swallowed.
            if(ownerActivity.contentLayout == NewLoginImpl.this)
                try {
                    ownerActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.tab_container, curTab).commit();
                }catch (Exception e){}
            if (curTab.getView() != null)
                curTab.getView().postInvalidate();
            // Both switch links end hidden here, so neither the SMS link nor the account link is
            // offered while phone login is off.
            findViewById(R.id.tv_login_msg).setVisibility(View.GONE);
            findViewById(R.id.tv_login_Num).setVisibility(View.GONE);
        }
    }

    /**
     * Wiring order matters. ownerActivity is set first because every handler reads it. The probe
     * starts before the fragments exist, but its answer is handled later on the handler's thread.
     * The fragments and the default curTab must exist before refreshUi(true) runs restoreFragment,
     * and before hideVerify runs dealLoginTabs.
     */
    @Override
    public void initViews(LoginActivity activity){
        ownerActivity = activity;
        if(ServerInfoManager.getServerInfo() != null){
            //判断当前服务器是否支持手机号登录
            isCanShowPhoneLogin();
            // Example: "4.2.9" is kept as it is and compared group by group.
            serverVersion = ServerInfoManager.getServerInfo().getServerVersion();
        }
        // The login button and server-set clicks go straight to the activity's own click handler,
        // with throttling against repeated taps.
        AndroidUtil.throttleFirstClick(findViewById(R.id.btn_login), activity);
        AndroidUtil.throttleFirstClick(findViewById(R.id.img_login_server_set), activity);
        AndroidUtil.throttleFirstClick(findViewById(R.id.scan_img),
                (OnClickListener) view -> {
                    // Asks for the camera permission with request code 101. The rationale step
                    // resumes at once. When the permission is granted, the click is forwarded to
                    // the activity as a scan_img click. A denial does nothing.
                    AndPermission.with(ownerActivity)
                            .requestCode(101)
                            .permission(Manifest.permission.CAMERA)
                            .rationale((requestCode, rationale) -> rationale.resume())
                            .callback(new PermissionListener(){
                                @Override
                                public void onSucceed(int requestCode, List<String> grantPermissions) {
                                    activity.onClick(findViewById(R.id.scan_img));
                                }
                                @Override
                                public void onFailed(int requestCode, List<String> deniedPermissions) {
                                }
                            }).start();
                });
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_forget_password), activity);
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_mokey_scan), activity);
        // Looked up after the throttling above. refreshUi and refreshLanguage both need it to be
        // non-null.
        btLogin = findViewById(R.id.btn_login);

        // New fragment instances are made on every initViews. getInstance calls initViews once per
        // inflated view.
        ipPhoneNumTab = new IpPhoneNumFragment();
        phoneVerifyTab = new PhoneVerifyFragment();
        phoneVerifyTabByMsg = new PhoneVerifyFragmentByMsg();
        mokeyFragmentNew = new MokeyFragmentNew();
        orgCodeTab = new OrgCodeFragment();
        // the account tab until one is chosen: a phone-login probe answered before restoreFragment
        // leaves a user without a login type on no tab at all
        curTab = ipPhoneNumTab;

        //如果服务器版本大于4.2.9显示手机号登录
        if (!StringUtils.isBlank(serverVersion) && ServerInfoManager.compare(serverVersion, "4.2.9") > 0){
            isVersionShowPhoneLogin = true;
        }else{
            isVersionShowPhoneLogin = false;
            findViewById(R.id.tv_login_msg).setVisibility(GONE);
            findViewById(R.id.tv_login_Num).setVisibility(GONE);
        }
        btLogin.setEnabled(true);
        ((WrapLinearLayout)findViewById(R.id.wrap_linear_layout)).setDividerViewCreator(() -> {
            WrapLinearLayout.WrapDivider vDivider = new WrapLinearLayout.WrapDivider(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DisplayUtil.dip2px(1), (int) DisplayUtil.dip2px(10));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = (int)DisplayUtil.dip2px(10);
            layoutParams.rightMargin = (int)DisplayUtil.dip2px(10);
            vDivider.setLayoutParams(layoutParams);
            vDivider.setBackgroundColor(getResources().getColor(R.color.cmp_line));
            return vDivider;
        });

        // Options are built when the link is clicked, so the list leaves out whichever tab is
        // current at that moment.
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_other), (OnClickListener) view->{
            new OptionDialog(activity, getOptions()
                    .toArray(new OptionDialog.Option[0]), value -> {
                selectOption(value);
            }).show();
        });

        // Switches to the SMS-message tab and shows the account link in place of the SMS link.
        // This link and tv_login_Num replace each other.
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_msg), (OnClickListener)view ->{
            curTab = phoneVerifyTabByMsg;
            // The saved login type is cleared so the next restore decides from the current tab and
            // not from the stored type.
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if(userInfo != null) {
                userInfo.setLoginType(null);
                CMPUserInfoManager.setUserInfo(userInfo);
            }
            findViewById(R.id.ll_login_server_set).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_pleaseLogin));
            findViewById(R.id.tv_login_forget_password).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_mokey_scan).setVisibility(View.GONE);
            findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
            findViewById(R.id.title_hint).setVisibility(INVISIBLE);
            findViewById(R.id.tv_login_msg).setVisibility(View.GONE);
            findViewById(R.id.tv_login_Num).setVisibility(View.VISIBLE);
            // The fragment is replaced only when this view is the activity's content. Without that
            // check the transaction would target a container that is not on screen.
            if(ownerActivity.contentLayout == NewLoginImpl.this)
                ownerActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.tab_container, curTab).commit();
            if (curTab.getView() != null)
                curTab.getView().postInvalidate();
        });

        // Mirror of the SMS link: switches to the account tab and shows the SMS link again.
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_Num), (OnClickListener)view ->{
            curTab = ipPhoneNumTab;
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if(userInfo != null) {
                userInfo.setLoginType(null);
                CMPUserInfoManager.setUserInfo(userInfo);
            }
            ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_pleaseLogin));
            findViewById(R.id.ll_login_server_set).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_forget_password).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_mokey_scan).setVisibility(View.GONE);
            findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
            findViewById(R.id.title_hint).setVisibility(INVISIBLE);
            findViewById(R.id.tv_login_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_Num).setVisibility(View.GONE);
            if(ownerActivity.contentLayout == NewLoginImpl.this)
                ownerActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.tab_container, curTab).commit();
            if (curTab.getView() != null)
                curTab.getView().postInvalidate();
        });

        // Lists every organisation except the current one. Entries with an empty url get a suffix
        // and cannot be selected below.
        AndroidUtil.throttleFirstClick(findViewById(R.id.tv_login_org_switch), (OnClickListener) view->{
            List<String> list = new ArrayList<>();
            for (OrgInfoUtil.OrgInfo info: OrgInfoUtil.getList()) {
                if(info != OrgInfoUtil.cur){
                    list.add(info.name + (StringUtils.isEmpty(info.url) ? "(暂不可用)" : ""));
                }
            }
            new OptionDialog(activity, list.toArray(new String[0]), value -> {
                // Strips a two-character "√ " prefix if the dialog returned one, so the name
                // prefix match below still works.
                if(value.startsWith("√ "))
                    value = value.substring(2);
                for (OrgInfoUtil.OrgInfo info: OrgInfoUtil.getList()) {
                    // The first organisation whose name starts the chosen text and has a url
                    // becomes current. Example: with "A" listed before "AB", choosing "AB" matches
                    // "A". If nothing matches, the current one is kept and the label is still
                    // rewritten.
                    if(value.startsWith(info.name) && !StringUtils.isEmpty(info.url)){
                        OrgInfoUtil.setCur(info);
                        break;
                    }
                }
                ((TextView)findViewById(R.id.tv_login_org_switch)).setText("环境切换(" + OrgInfoUtil.cur.name + ")");
            }).show();
        });

        ((TextView)findViewById(R.id.tv_login_org_switch)).setText("环境切换(" + OrgInfoUtil.cur.name + ")");

        // The "other" link is hidden when no alternative method exists. dealLoginTabs later sets
        // this visibility again both ways.
        if(getOptions().size() == 0)
            findViewById(R.id.tv_login_other).setVisibility(GONE);
        // needResume true makes refreshUi call restoreFragment, which picks the first tab from the
        // probe result and the stored user.
        refreshUi(true);
        hideVerify();

        initPrivacyView();
    }

    /**
     * Subscription of the latest pending selectOption. It is disposed before each new selection so
     * that only the newest request is applied, and again when the view leaves the window.
     */
    Disposable btnDisposable;
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(this.btnDisposable != null && !this.btnDisposable.isDisposed())
            this.btnDisposable.dispose();
    }

    /**
     * Defers a tab change through AndroidUtil.intervalUntilSuccessOnMain with a 300 ms period. The
     * judge callback applies the change and returns true, or returns false while the activity is
     * destroyed or not in front so the change is not applied yet. Each branch sets curTab and the
     * header widgets for one method. The shared tail updates the server hint and swaps the
     * fragment.
     */
    final void selectOption(int i){
        if(this.btnDisposable != null && !this.btnDisposable.isDisposed())
            this.btnDisposable.dispose();
        AndroidUtil.intervalUntilSuccessOnMain(300L, true, ownerActivity, new AndroidUtil.CountDisposableJudgeCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                btnDisposable = d;
            }

            @Override
            public boolean onJudge(int count) {
                // Returning false here means nothing is changed while the activity is gone or in
                // the background.
                if(ownerActivity.isDestroyed() || !ownerActivity.isFront)
                    return false;

                if(i == TYPE_IP_PHONE){
                    curTab = ipPhoneNumTab;
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_pleaseLogin));
                    findViewById(R.id.ll_login_server_set).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_login_forget_password).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
                    findViewById(R.id.title_hint).setVisibility(INVISIBLE);
                    // When the account link is showing, its click handler runs too: it clears the
                    // saved type, toggles the links and replaces the fragment.
                    if (findViewById(R.id.tv_login_Num).getVisibility() == VISIBLE) {
                        ((TextView) findViewById(R.id.tv_login_Num)).performClick();
                    }
                }else if(i == TYPE_SNS){
                    curTab = phoneVerifyTab;
                    findViewById(R.id.ll_login_server_set).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_phone_virify_Login));
                    findViewById(R.id.tv_login_forget_password).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
                    findViewById(R.id.title_hint).setVisibility(INVISIBLE);
                }else if(i == TYPE_ORG){
                    curTab = orgCodeTab;
                    findViewById(R.id.ll_login_server_set).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_org_code));
                    findViewById(R.id.tv_login_forget_password).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
                    findViewById(R.id.title_hint).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.title_hint)).setText(ownerActivity.getTString(R.string.login_title_hint));
                }else if(i == TYPE_MOKEY){
                    curTab = mokeyFragmentNew;
                    findViewById(R.id.ll_login_server_set).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_anime_mokey));
                    findViewById(R.id.tv_login_forget_password).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
                    findViewById(R.id.title_hint).setVisibility(INVISIBLE);
                }else if(i == TYPE_SMS) {
                    curTab = phoneVerifyTabByMsg;
                    findViewById(R.id.ll_login_server_set).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_pleaseLogin));
                    findViewById(R.id.tv_login_forget_password).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
                    findViewById(R.id.title_hint).setVisibility(INVISIBLE);
                    findViewById(R.id.tv_login_msg).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_Num).setVisibility(View.VISIBLE);

                    // TYPE_SMS and TYPE_SMS_NUM replace the fragment here and then again in the
                    // shared tail below.
                    if(ownerActivity.contentLayout == NewLoginImpl.this)
                        ownerActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(R.id.tab_container, curTab).commit();
                    if (curTab.getView() != null)
                        curTab.getView().postInvalidate();
                } else if(i == TYPE_SMS_NUM) {
                    curTab = ipPhoneNumTab;
                    ((TextView)findViewById(R.id.login_type)).setText(ownerActivity.getTString(R.string.login_pleaseLogin));
                    findViewById(R.id.ll_login_server_set).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_login_forget_password).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_login_mokey_scan).setVisibility(View.GONE);
                    findViewById(R.id.tv_login_org_switch).setVisibility(View.GONE);
                    findViewById(R.id.title_hint).setVisibility(INVISIBLE);
                    findViewById(R.id.tv_login_msg).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_login_Num).setVisibility(View.GONE);

                    if(ownerActivity.contentLayout == NewLoginImpl.this)
                        ownerActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(R.id.tab_container, curTab).commit();
                    if (curTab.getView() != null)
                        curTab.getView().postInvalidate();
                }

                // The hint shows only when there is no preset server address, no saved server, and
                // the server-setting row is visible. The organisation tab hides that row, so the
                // hint is hidden there.
                findViewById(R.id.login_set_server_hint).setVisibility(LoginActivity.PRESET_SERVER_ADDR.isEmpty()
                        && ServerInfoManager.getServerInfoList().size() == 0
                        && findViewById(R.id.ll_login_server_set).getVisibility() == VISIBLE
                            ? VISIBLE : GONE);

                // Runs for every type and puts the curTab chosen above into the container, again
                // only when this view is the activity's content.
                if(ownerActivity.contentLayout == NewLoginImpl.this)
                    ownerActivity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.tab_container, curTab).commit();
                if (curTab.getView() != null)
                    curTab.getView().postInvalidate();
                return true;
            }
        });
    }

    /**
     * Offers each method except the current tab. The account method is always offered unless it is
     * current, and the other three also depend on their FeatureSupportControl flag. Example: on
     * the account tab with only SMS support, the list has one entry, TYPE_SNS. The SMS-message tab
     * is never offered here.
     */
    private List<OptionDialog.Option<Integer>> getOptions(){
        List<OptionDialog.Option<Integer>> options = new ArrayList<>();
        if(curTab != ipPhoneNumTab){
            options.add(new OptionDialog.Option<>(TYPE_IP_PHONE, ownerActivity.getTString(getIpPhoneLoginStringId())));
        }
        if(curTab != phoneVerifyTab && FeatureSupportControl.isSupportSmsLogin()){
            options.add(new OptionDialog.Option<>(TYPE_SNS, ownerActivity.getTString(R.string.login_phone_virify_Login)));
        }
        if(curTab != orgCodeTab && FeatureSupportControl.isSupportOrgLogin()){
            options.add(new OptionDialog.Option<>(TYPE_ORG, ownerActivity.getTString(R.string.login_org_code)));
        }
        if(curTab != mokeyFragmentNew && FeatureSupportControl.isSupportMokeyLogin()){
            options.add(new OptionDialog.Option<>(TYPE_MOKEY, ownerActivity.getTString(R.string.login_anime_mokey)));
        }
        return options;
    }

    /**
     * Picks the label for the account option according to whether phone-number login is supported.
     */
    private int getIpPhoneLoginStringId(){
        //是否支持手机号登录
        if(FeatureSupportControl.isSupportPhoneLogin()){
            //返回“IP\手机登录”
            return R.string.login_anime_ip_phone_login;
        }else {
            return R.string.login_anime_ip_login;
        }
    }

    /**
     * Pushes the language change to the four tabs that are not null and relabels the fixed texts,
     * then redraws.
     */
    @Override
    public void refreshLanguage() {
        if(ipPhoneNumTab != null)
            ipPhoneNumTab.refreshLanguage();
        if(phoneVerifyTab != null)
            phoneVerifyTab.refreshLanguage();
        if(mokeyFragmentNew != null)
            mokeyFragmentNew.refreshLanguage();
        if(orgCodeTab != null)
            orgCodeTab.refreshLanguage();
        if(btLogin != null)
            btLogin.setText(ownerActivity.getTString(R.string.login_btn_login));
        ((TextView)findViewById(R.id.login_set_server_hint)).setText(ownerActivity.getTString(R.string.login_set_server_hint));
        ((TextView)findViewById(R.id.img_login_server_set)).setText(ownerActivity.getTString(R.string.login_set_server));
        ((TextView)findViewById(R.id.tv_login_forget_password)).setText(ownerActivity.getTString(R.string.login_forget_password));
        ((TextView)findViewById(R.id.tv_login_mokey_scan)).setText(ownerActivity.getTString(R.string.login_mokey_scan));
        ((TextView)findViewById(R.id.tv_login_other)).setText(ownerActivity.getTString(R.string.login_type_other));
        ((TextView)findViewById(R.id.title_hint)).setText(ownerActivity.getTString(R.string.login_title_hint));
        postInvalidate();
    }

    /**
     * Tints the login button and server link with the theme colour. On pads it narrows the content
     * column to half of the shorter screen side, so a 1600 by 2560 pixel screen gives 800 pixels,
     * with a 120dp top margin, centred. It then refreshes the probe and the version flag before an
     * optional restoreFragment.
     */
    @Override
    public void refreshUi(boolean needResume) {
        ((TextView)findViewById(R.id.img_login_server_set)).setTextColor(getResources().getColor(R.color.theme_bgc));

        Drawable drawable = getResources().getDrawable(R.drawable.btn_login);
        // SRC_ATOP keeps the drawable's shape and alpha while replacing its colour with the theme
        // colour.
        drawable.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        btLogin.setBackground(drawable);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        if(DeviceUtils.isPad(getContext())){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)findViewById(R.id.content).getLayoutParams();
            lp.width = width / 2;
            lp.topMargin = DensityUtil.dip2px(120);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        findViewById(R.id.login_set_server_hint).setVisibility(LoginActivity.PRESET_SERVER_ADDR.isEmpty()
                && ServerInfoManager.getServerInfoList().size() == 0
                && findViewById(R.id.ll_login_server_set).getVisibility() == VISIBLE
                    ? VISIBLE : GONE);

        // A second probe request is ignored while one is still running, because of the
        // isGetShowPhone guard.
        if(ServerInfoManager.getServerInfo() != null){
            //判断当前服务器是否支持手机号登录
            isCanShowPhoneLogin();
            serverVersion = ServerInfoManager.getServerInfo().getServerVersion();
        }
        //如果服务器版本大于4.2.9显示手机号登录
        if (!StringUtils.isBlank(serverVersion) && ServerInfoManager.compare(serverVersion, "4.2.9") > 0){
            isVersionShowPhoneLogin = true;
        }else{
            isVersionShowPhoneLogin = false;
        }

        // restoreFragment reads isCanShowPhoneLogin as it is now, which can still be the value
        // from before the probe just started.
        if(needResume){
            restoreFragment();
        }
        postInvalidate();
    }


    /**
     * curIndex is 0 for the account tab, 1 for phoneVerifyTab and 2 for any other tab. The account
     * tab's account and password, and the account typed in the SMS verify and mokey tabs, are
     * saved under fixed keys.
     */
    public Bundle getSaveInstanceStateBundle(Bundle outState) {
        outState.putInt("curIndex", curTab == ipPhoneNumTab ? 0 : curTab == phoneVerifyTab ? 1 : 2);
        if(ipPhoneNumTab != null){
            outState.putString("ipPhoneAcc", ipPhoneNumTab.getAccount());
            outState.putString("ipPhonePwd", ipPhoneNumTab.getPassword());
        }
        if(phoneVerifyTab != null){
            outState.putString("verifyAcc", phoneVerifyTab.getAccount());
        }
        if(mokeyFragmentNew != null){
            outState.putString("mokeyAcc", mokeyFragmentNew.getAccount());
        }

        return outState;
    }

    /**
     * The presence of curIndex only marks a bundle written by getSaveInstanceStateBundle, and its
     * value is not read. Keys that are missing give null accounts through getString.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState.containsKey("curIndex")){
            ipPhoneNumTab.setAccountPassword(savedInstanceState.getString("ipPhoneAcc"), savedInstanceState.getString("ipPhonePwd"));
            phoneVerifyTab.setAccountPassword(savedInstanceState.getString("verifyAcc"), "");
            mokeyFragmentNew.setAccountPassword(savedInstanceState.getString("mokeyAcc"), "");
        }
    }

    @Override
    public LoginTabFragment getCurTab() {
        return curTab;
    }

    /**
     * No-op: this view does not report privacy changes through a callback.
     */
    @Override
    public void addIsPrivacyRightListener(LoginInterface.IsPrivacyRightCallBack back) {
    }

    /**
     * Refills the tabs for a new or restarted login screen. It clears the typed values, refreshes
     * the server version and probe, and picks a tab from the last saved method unless isRestart is
     * true. It then lets a successful probe override that choice, and otherwise falls back to the
     * account tab when the choice does not match. Finally it fills each tab from the stored user,
     * the saved phone numbers, the per-server mokey account and the organisation code.
     */
    public void backFill(boolean isRestart) {
        phoneVerifyTab.setAccountPassword("", "");
        mokeyFragmentNew.setAccountPassword("", "");
        ipPhoneNumTab.setAccountPassword("", "");

        if(ServerInfoManager.getServerInfo() != null) {
            serverVersion = ServerInfoManager.getServerInfo().getServerVersion();
            //判断当前服务器是否支持手机号登录
            isCanShowPhoneLogin();
            //如果服务器版本大于4.2.9显示手机号登录
            if (!StringUtils.isBlank(serverVersion) && ServerInfoManager.compare(serverVersion, "4.2.9") > 0){
                isVersionShowPhoneLogin = true;
            }else{
                isVersionShowPhoneLogin = false;
                findViewById(R.id.tv_login_msg).setVisibility(GONE);
                findViewById(R.id.tv_login_Num).setVisibility(GONE);
            }
        }
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("loginType", Context.MODE_PRIVATE);
        // Defaults to "smsLogin" when nothing has been saved. That value matches none of the four
        // checks below, so the tab stays as it is at this step.
        String lastLoginType = sharedPreferences.getString("lastLoginType", "smsLogin");
        if(!isRestart && lastLoginType.equals("phoneVerify") && FeatureSupportControl.isSupportPhoneLogin() && FeatureSupportControl.isSupportSmsLogin()){
            curTab = phoneVerifyTab;
            selectOption(TYPE_SNS);
        }else if(!isRestart && lastLoginType.equals("mokey") && FeatureSupportControl.isSupportMokeyLogin()){
            curTab = mokeyFragmentNew;
            selectOption(TYPE_MOKEY);
        }else if(!isRestart && lastLoginType.equals("org") && FeatureSupportControl.isSupportOrgLogin()){
            curTab = orgCodeTab;
            selectOption(TYPE_ORG);
        }else if(!isRestart && lastLoginType.equals("ip")){
            curTab = ipPhoneNumTab;
            selectOption(TYPE_IP_PHONE);
        }
        // The probe is asynchronous, so this reads whatever answer arrived before this call,
        // possibly none.
        if("success".equals(isCanShowPhoneLogin)) {
            if (CMPUserInfoManager.getUserInfo() != null) {
                if (CMPUserInfoManager.getUserInfo().getLoginType() != null) {
                    String loginType = CMPUserInfoManager.getUserInfo().getLoginType().toString();
                    if ("phoneVerifyTabByMsg".equals(loginType) || StringUtils.isBlank(loginType)) {
                        curTab = phoneVerifyTabByMsg;
                        selectOption(TYPE_SMS);
                    } else if ("TYPE_IP".equals(loginType)) {
                        curTab = ipPhoneNumTab;
                        selectOption(TYPE_SMS_NUM);
                    }
                } else {
                    // In this branch the login type is null, so loginType is always empty and the
                    // blank checks pass.
                    String loginType = CMPUserInfoManager.getUserInfo().getLoginType() == null ? "" : CMPUserInfoManager.getUserInfo().getLoginType().toString();
                    if(curTab != null && curTab instanceof PhoneVerifyFragmentByMsg && isVersionShowPhoneLogin && StringUtils.isBlank(loginType)) {
                        curTab = phoneVerifyTabByMsg;
                        selectOption(TYPE_SMS);
                    }else if(curTab != null && curTab instanceof IpPhoneNumFragment && isVersionShowPhoneLogin && StringUtils.isBlank(loginType)){
                        curTab = ipPhoneNumTab;
                        selectOption(TYPE_SMS_NUM);
                    }
                }
            } else {
                curTab = ipPhoneNumTab;
                selectOption(TYPE_SMS_NUM);
            }
        }else if(isRestart || !((curTab == phoneVerifyTab && "phoneVerify".equals(lastLoginType)) || (curTab == mokeyFragmentNew && "mokey".equals(lastLoginType)) || (curTab == orgCodeTab && "org".equals(lastLoginType)))){
            curTab = ipPhoneNumTab;
            selectOption(TYPE_IP_PHONE);
        }
        if(ServerInfoManager.getServerInfo() == null){
            ipPhoneNumTab.setAccountPassword("", "");
        }
        UserInfo userInfo = CMPUserInfoManager.getUserInfo(false);
        if(userInfo != null) {
            String loginName = userInfo.getLoginName();
            // A login name that fails to decode leaves loginNameDecode null. A password that fails
            // to decode becomes an empty string.
            if (!TextUtils.isEmpty(loginName)) {
                String loginNameDecode = null;
                try {
                    loginNameDecode = AndroidDesUtil.decode(loginName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String userPassword = userInfo.getUserPassword();
                if (!TextUtils.isEmpty(userPassword)) {
                    try {
                        userPassword = AndroidDesUtil.decode(userPassword);
                    } catch (Exception e) {
                        e.printStackTrace();
                        userPassword = null;
                    }
                }
                if (userPassword == null) {
                    userPassword = "";
                }
                // The stored credentials go only to the tab that is current, either the account
                // tab or the SMS-message tab when the version allows.
                if (curTab != null && curTab instanceof IpPhoneNumFragment) {
                    ipPhoneNumTab.setAccountPassword(loginNameDecode, userPassword);
                } else if(curTab != null && curTab instanceof PhoneVerifyFragmentByMsg && isVersionShowPhoneLogin){
                    phoneVerifyTabByMsg.setAccountPassword(userInfo.getPhoneNumber(), userPassword);
                }
            } else if(!isRestart) {
                ipPhoneNumTab.setAccountPassword("", "");
            }
        }
        //如果支持短信登录
        String phone = AndroidKt.getDecodedString(sharedPreferences, "phoneNumber");
        if(!StringUtils.isEmpty(phone)) {
            String phoneUserId = AndroidKt.getDecodedString(sharedPreferences, "userId");
            if (userInfo != null && phoneUserId.equals(userInfo.getUserID())) {
                String phonePwd = "";
                try {
                    // If this user's password is empty or fails to decode, every saved user on
                    // every server is searched for the same decoded phone number. The break leaves
                    // only the inner loop, so a later server's match with a non-empty password
                    // overwrites an earlier one.
                    phonePwd = AndroidDesUtil.decode(CMPUserInfoManager.getUserInfoByID(phoneUserId).getUserPassword());
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (StringUtils.isEmpty(phonePwd) && ServerInfoManager.getServerInfoList() != null) {
                    for (ServerInfo serverInfo : ServerInfoManager.getServerInfoList()) {
                        for (UserInfo item : CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID())) {
                            try {
                                if(phone.equals(AndroidDesUtil.decode(item.getPhoneNumber()))){
                                    if(!StringUtils.isEmpty(item.getUserPassword()))
                                        phonePwd = AndroidDesUtil.decode(item.getUserPassword());
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ipPhoneNumTab.setAccountPassword(phone, phonePwd);
                if(curTab != null && curTab instanceof PhoneVerifyFragmentByMsg && isVersionShowPhoneLogin)
                    phoneVerifyTabByMsg.setAccountPassword(phone, phonePwd);
            }
        }

        // Number saved from the SMS verify tab. Its password comes from the same search across all
        // servers, and an empty string is kept when nothing matches.
        String phoneSMS = AndroidKt.getDecodedString(sharedPreferences, "phoneNumberSMS");
        if(!StringUtils.isEmpty(phoneSMS) && ServerInfoManager.getServerInfoList() != null) {

            String phonePwd = "";
            for (ServerInfo serverInfo : ServerInfoManager.getServerInfoList()) {
                for (UserInfo item : CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID())) {
                    try {
                        if(phoneSMS.equals(AndroidDesUtil.decode(item.getPhoneNumber()))){
                            if(!StringUtils.isEmpty(item.getUserPassword()))
                                phonePwd = AndroidDesUtil.decode(item.getUserPassword());
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            phoneVerifyTab.setAccountPassword(phoneSMS, phonePwd);
            if(curTab != null && curTab instanceof PhoneVerifyFragmentByMsg && isVersionShowPhoneLogin)
                phoneVerifyTabByMsg.setAccountPassword(phoneSMS, phonePwd);
        }

        if(ServerInfoManager.getServerInfo() != null) {
            // The mokey account is stored under a key per server id. It is decoded once more
            // below, and a failed second decode keeps the first result.
            String mokeyServerId = AndroidKt.getDecodedString(sharedPreferences, "mokeyFragment" + ServerInfoManager.getServerInfo().getServerID());
            if (!StringUtils.isEmpty(mokeyServerId)) {
                try {
                    mokeyServerId = AndroidDesUtil.decode(mokeyServerId);
                } catch (Exception e) {
                }
                mokeyFragmentNew.setAccountPassword(mokeyServerId, "");
            }
        }
        String decodeOrgCode = AndroidKt.getDecodedString(sharedPreferences, "orgCode");
        if(!StringUtils.isEmpty(decodeOrgCode)) {
            ((OrgCodeFragment)orgCodeTab).setOrgCode(decodeOrgCode);

            // The organisation user is found by the server and user ids saved with the code. A
            // failed decode leaves that field as stored.
            UserInfo user = CMPUserInfoManager.getUserInfoByServerIDAndUserId(AndroidKt.getDecodedString(sharedPreferences, "serverID"), AndroidKt.getDecodedString(sharedPreferences, "userID"));
            if(user != null) {
                String phonePwd = user.getUserPassword();
                String loginName = user.getLoginName();
                try {
                    phonePwd = AndroidDesUtil.decode(phonePwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    loginName = AndroidDesUtil.decode(loginName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                orgCodeTab.setAccountPassword(loginName, phonePwd);
            }
        }
        // Runs on whichever tab was finally chosen, so curTab must be non-null by this point.
        curTab.setVerifyVisible(false);
        curTab.dealguangbiao();
    }
    /**
     * Reads colours from the background login style, falling back to built-in colours when a value
     * does not parse. If the input colour fails and there is no context, it returns before styling
     * anything.
     */
    @Override
    public void refreshColors() {
        LoginStyle params = CMPBackgroundRequestsManager.getLoginStyle();
        int color;
        try{
            color = Color.parseColor(params.getInputTextColor());
        }catch (Exception e){
            if(getContext() == null)
                return;

            color = getResources().getColor(ClearAbleEditText.getDefaultTextColorId());
        }
        ipPhoneNumTab.setTextStyle(color);
        phoneVerifyTab.setTextStyle(color);
        mokeyFragmentNew.setTextStyle(color);
        try{
            ((TextView)findViewById(R.id.img_login_server_set)).setTextColor(Color.parseColor(params.getToServerSiteColor()));
        }catch (Exception e){
            ((TextView)findViewById(R.id.img_login_server_set)).setTextColor(getResources().getColor(R.color.theme_bgc));
        }
        try{
            ((TextView)findViewById(R.id.login_type)).setTextColor(Color.parseColor(params.getTitleColor()));
        }catch (Exception e){
            ((TextView)findViewById(R.id.login_type)).setTextColor(getResources().getColor(R.color.main_fc));
        }
        try{
            ((ImageView)findViewById(R.id.scan_img)).setColorFilter(Color.parseColor(params.getScanColor()));
        }catch (Exception e){
            ((ImageView)findViewById(R.id.scan_img)).clearColorFilter();
        }
        postInvalidate();
    }

    /**
     * Sets the account hint for the phone-login flag and shows the "other" link only when
     * getOptions is non-empty. It reselects the account tab when the current tab's method is no
     * longer supported, and also whenever the account tab is already current, which reapplies its
     * header.
     */
    @Override
    public void dealLoginTabs() {
        if(FeatureSupportControl.isSupportPhoneLogin()){
            ipPhoneNumTab.setAccountHint(ownerActivity.getTString(R.string.login_hint_account_phone));
        }else{
            ipPhoneNumTab.setAccountHint(ownerActivity.getTString(R.string.login_hint_account));
        }

        findViewById(R.id.tv_login_other).setVisibility(getOptions().size() == 0 ? GONE : VISIBLE);

        if((curTab == mokeyFragmentNew && !FeatureSupportControl.isSupportMokeyLogin())
                || (curTab == phoneVerifyTab && (!FeatureSupportControl.isSupportSmsLogin() || !FeatureSupportControl.isSupportPhoneLogin()))
                || curTab == ipPhoneNumTab){
            selectOption(TYPE_IP_PHONE);
        }
        postInvalidate();
    }

    /**
     * Hides verification in three tabs and then reapplies the tab rules through dealLoginTabs.
     */
    @Override
    public void hideVerify() {
        ipPhoneNumTab.setVerifyVisible(false);
        phoneVerifyTab.setVerifyVisible(false);
        mokeyFragmentNew.setVerifyVisible(false);
        dealLoginTabs();
    }

    /**
     * True only on the account or organisation tab, with phone login supported, when the typed
     * account looks like a phone number.
     */
    @Override
    public boolean isPhoneLogin() {
        return (curTab == ipPhoneNumTab || curTab == orgCodeTab)
                && FeatureSupportControl.isSupportPhoneLogin()
                && isPhoneNumber(curTab.getAccount());
    }

    /**
     * The account must parse as a positive long and have at least 7 characters. "13800000000"
     * gives true, "123456" is too short, "0000000" is not positive, and letters, null or more than
     * 19 digits throw and give false. Long.valueOf accepts a leading plus, so "+1234567" gives
     * true.
     */
    private boolean isPhoneNumber(String account){
        boolean isPhone;
        try{
            isPhone =  Long.valueOf(account) > 0 && account.length() >= 7;
        }catch (Exception e){
            isPhone = false;
        }
        return isPhone;
    }

    /**
     * No-op for this view.
     */
    @Override
    public void setEnable(boolean enable, boolean verifyEnable) {
    }

    /**
     * Clears the whole "loginType" file first, so only the current method's keys remain. It then
     * records the method in the stored user and in lastLoginType. On the account tab,
     * lastLoginType becomes "phone" or "ip" depending on isPhone, and backFill's first selection
     * only recognises "ip". Each branch commits with apply, and the user is saved at the end.
     */
    @Override
    public void saveLoginType(boolean isPhone) {
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        SharedPreferences.Editor editor = getContext().getSharedPreferences("loginType", Context.MODE_PRIVATE).edit().clear();
        if(curTab == mokeyFragmentNew){
            userInfo.setLoginType(UserInfo.LoginType.TYPE_MOKEY);
            AndroidKt.putEncodedString(editor, "lastLoginType", "mokey");
            // The mokey account is stored per server id, which needs a current server.
            AndroidKt.putEncodedString(editor, "mokeyFragment" + ServerInfoManager.getServerInfo().getServerID(), curTab.getAccount()).apply();
        }else if(curTab == phoneVerifyTab){
            userInfo.setLoginType(UserInfo.LoginType.TYPE_PHONEVERIFY);
            AndroidKt.putEncodedString(editor, "lastLoginType", "phoneVerify");
            AndroidKt.putEncodedString(editor, "phoneNumberSMS", isPhone ? curTab.getAccount() : "").apply();
        }else if(curTab == ipPhoneNumTab){
            userInfo.setLoginType(isPhone ? UserInfo.LoginType.TYPE_PHONE : UserInfo.LoginType.TYPE_IP);
            AndroidKt.putEncodedString(editor, "lastLoginType", isPhone ? "phone" : "ip");
            AndroidKt.putEncodedString(editor, "phoneNumber", isPhone ? curTab.getAccount() : "");
            AndroidKt.putEncodedString(editor, "userId", isPhone ? CMPUserInfoManager.getUserInfo().getUserID() : "").apply();
        }else if(curTab == orgCodeTab){
            userInfo.setLoginType(UserInfo.LoginType.TYPE_ORG);
            UserInfo decodeUser = CMPUserInfoManager.getUserInfo();
            AndroidKt.putEncodedString(editor, "lastLoginType", "org");
            AndroidKt.putEncodedString(editor, "orgCode", ((OrgCodeFragment) orgCodeTab).getOrgCode());
            // The server and user ids are saved with the organisation code so backFill can find
            // the matching stored user.
            AndroidKt.putEncodedString(editor, "serverID", ServerInfoManager.getServerInfo().getServerID());
            AndroidKt.putEncodedString(editor, "userID", decodeUser.getUserID()).apply();
        } else if (curTab == phoneVerifyTabByMsg) {
            userInfo.setLoginType(UserInfo.LoginType.phoneVerifyTabByMsg);
            AndroidKt.putEncodedString(editor, "lastLoginType", "smsLogin");
            AndroidKt.putEncodedString(editor, "phoneNumber", curTab.getAccount()).apply();
        }
        CMPUserInfoManager.setUserInfo(userInfo);
    }

    /**
     * Chooses the first tab. With a "success" probe, the stored login type selects the SMS-message
     * or account tab and toggles the two links. With no stored type, the current phone tab is
     * reselected, and with no user the account tab is selected. Otherwise the account tab is
     * selected through selectOption.
     */
    @Override
    public void restoreFragment() {
        if ("success".equals(isCanShowPhoneLogin)) {
            if (CMPUserInfoManager.getUserInfo() != null) {
                if (CMPUserInfoManager.getUserInfo().getLoginType() != null) {
                    String loginType = CMPUserInfoManager.getUserInfo().getLoginType().toString();
                    // These two branches set curTab and the links directly without selectOption. A
                    // stored type such as "TYPE_PHONE" matches neither branch and leaves curTab
                    // unchanged.
                    if ("phoneVerifyTabByMsg".equals(loginType) || StringUtils.isBlank(loginType)) {
                        curTab = phoneVerifyTabByMsg;
                        findViewById(R.id.tv_login_msg).setVisibility(GONE);
                        findViewById(R.id.tv_login_Num).setVisibility(VISIBLE);
                    } else if ("TYPE_IP".equals(loginType)) {
                        curTab = ipPhoneNumTab;
                        findViewById(R.id.tv_login_msg).setVisibility(VISIBLE);
                        findViewById(R.id.tv_login_Num).setVisibility(GONE);
                    }
                } else {
                    //没有login_type标识时，根据当前页签确定类型
                    if (curTab != null && curTab instanceof PhoneVerifyFragmentByMsg && isVersionShowPhoneLogin) {
                        curTab = phoneVerifyTabByMsg;
                        selectOption(TYPE_SMS);
                    } else if (curTab != null && curTab instanceof IpPhoneNumFragment && isVersionShowPhoneLogin) {
                        curTab = ipPhoneNumTab;
                        selectOption(TYPE_SMS_NUM);
                    }
                }
            } else {
                curTab = ipPhoneNumTab;
                selectOption(TYPE_SMS_NUM);
            }
        } else {
            curTab = ipPhoneNumTab;
            selectOption(TYPE_IP_PHONE);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that called isCanShowPhoneLogin.
     */
    private class MyLoadHandler extends Handler {
        public MyLoadHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // Phone login is enabled only when the server answered "success" and the server
            // version is above 4.2.9. Both are read here, when the message arrives, not when the
            // request was started.
            if (msg.what == C_isCanShowPhoneLogin) {
                if ("success".equals(isCanShowPhoneLogin) && isVersionShowPhoneLogin) {
                    setPhoneLoginEnable(true);
                } else {
                    setPhoneLoginEnable(false);
                }
                // Clearing the guard only after the answer is applied lets the next
                // isCanShowPhoneLogin call start a new probe.
                isGetShowPhone = false;
            }
        }
    }

    /**
     * Starts at most one probe at a time: it sets the guard, makes a new handler, and waits for
     * the VPN check callback. Whatever the auth result, a background thread requests the
     * phone-login flag with a 30000 ms timeout and then always posts C_isCanShowPhoneLogin, even
     * after a failure.
     */
    public synchronized void isCanShowPhoneLogin() {
        if (isGetShowPhone) {
            return;
        }
        isGetShowPhone = true;
        mHandler = new MyLoadHandler();
        GarsaDexVPNUtils.checkVPNInfo(new M3VPNContract.M3SFAuthResultListener() {
            @Override
            public void onAuthResultCallback(boolean isAuthed, long status, String message, String description) {
                new Thread(() -> {
                    try {
                        String url = M3UrlUtile.getRequestM3Path("/rentedex/rest/phoneLogin/phoneCode/isCanShowPhoneLogin");
                        String result = OkHttpRequestUtil.getSyncString(url, 30000L);
                        // A response without "message" stores null, which "success".equals treats
                        // as not enabled. On an exception the previous value is kept.
                        isCanShowPhoneLogin = JSONUtils.getString(result, "message", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = C_isCanShowPhoneLogin;
                    mHandler.sendMessage(msg);
                }).start();
            }

            @Override
            public void onAuthProgress(int status, long messageId, String title, String message) {
            }

            @Override
            public void onPreShowDialog(boolean show) {
            }
        });
    }

    /**
     * Tints the checkbox and link with the theme colour, uses the round background when the new
     * login style is on, and starts with the box checked.
     */
    protected void initPrivacyView() {
        cbPrivacy = findViewById(R.id.cb_privacy_protection_new);
        Drawable drawable = FeatureSupportControl.isLoginNew() ?
                getResources().getDrawable(R.drawable.round_checkbox_bg) :
                getResources().getDrawable(R.drawable.checkbox_bg);
        drawable.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        cbPrivacy.setBackground(drawable);
        ((TextView)findViewById(R.id.btn_privacy_protection_new)).setTextColor(getResources().getColor(R.color.theme_bgc));
        cbPrivacy.setChecked(true);
        AndroidUtil.throttleFirstClick(findViewById(R.id.btn_privacy_protection_new), (OnClickListener) view -> {
            Intent intent = new Intent(getContext(), PrivacyProtectionActivity.class);
            getContext().startActivity(intent);
        });
    }

    /**
     * Reports agreement as true when the checkbox has not been looked up yet.
     */
    @Override
    public boolean isAgreePrivacy() {
        if (cbPrivacy == null) {
            return true;
        } else {
            return cbPrivacy.isChecked();
        }
    }

    /**
     * Simulates a tap, so the activity's throttled click handler runs as it would for a real
     * press.
     */
    @Override
    public void performLogin() {
        btLogin.performClick();
    }
}
