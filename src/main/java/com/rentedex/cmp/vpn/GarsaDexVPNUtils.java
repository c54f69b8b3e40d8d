/*
 * Wraps a VPN SDK in a process-wide singleton. Creating it initializes the SDK and registers a
 * global logout listener; that listener clears the stored credentials and shows the login dialog
 * on any logout not marked as user-initiated. The address, user name, password and SPA code of the
 * last successful login are kept in memory. Logins go through loginVPNCall, which first submits
 * the single-packet (SPA) config and starts password auth in realLoginVPNCall only when that step
 * reports code 0. Explicit logouts swap the SDK's logout listeners for a one-off one, and SDK
 * results are turned into M3VPNContract callbacks; credentials stored per user token are handled
 * by SaveVPNUtils.
 */
package com.rentedex.cmp.vpn;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_screendisplay.ScreenDisplayUtil;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.utiles.StatUtil;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.push.CmpPushManager;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.utils.UCJumpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GarsaDexVPNUtils {

    /**
     * Holder idiom: INSTANCE, and with it the SDK initialization in the constructor, is created on
     * the first getInstance call.
     */
    private static class SingleTonHoler {
        private static GarsaDexVPNUtils INSTANCE = new GarsaDexVPNUtils();
    }

    /**
     * Shows info as a toast posted to the activity's UI thread, so it can be called from any
     * thread.
     */
    public void needProgress(int order, String info, Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            ToastCommonUtil.showToast(info);
            }
        });
    }

    public static GarsaDexVPNUtils getInstance() {
        return SingleTonHoler.INSTANCE;
    }

    /**
     * 记录账号密码
     */
    private String urlVPN;
    /**
     * These fields are set together in onAuthSuccess and reset to null by a user-initiated logout,
     * by the global logout listener and by the branches that remove the VPN; a failed login leaves
     * them as they were.
     */
    private String userNameVPN;
    private String pwVPN;
    private String spaCode;
    /**
     * Guards initVPNSDK; the constructor runs once per instance, so the SDK is initialized once
     * through this path.
     */
    private boolean isVPNInit = false;

    private GarsaDexVPNUtils() {
        // The SDK is initialized before the logout listener is registered on it.
        initVPNSDK();
        /**
         * 在移动端和服务器建立连接的全生命周期，一直在监听注销回调
         */
        registerGlobalLogoutListener();
    }

    /**
     * 以下为手动登陆VPN登陆相关
     **/
    // 是否设置过vpn
    public boolean isSetVPN() {
        // The SPA code is not required for a saved VPN to count.
        return urlVPN != null && userNameVPN != null && pwVPN != null;
    }

    //登陆VPN
    public void loginVPN(String v, String n, String p) {
        // Explicit arguments win only when all three are non-null, then the stored ones; with
        // neither, nothing starts and no callback fires. Results go to whatever auth listener is
        // already set, which realLoginVPNCall installs first.
        if (v != null && n != null && p != null) {
            SFMobileSecuritySDK.getInstance().startPasswordAuth(v, n, p);
        } else if (urlVPN != null && userNameVPN != null && pwVPN != null) {
            SFMobileSecuritySDK.getInstance().startPasswordAuth(urlVPN, userNameVPN, pwVPN);
        }
    }

    /**-----------------------------------------------------------------------
     * 以下为自动登陆VPN登陆相关
     */
    //自动登陆VPN，票据登录失败时用保存的账号密码登录
    public boolean autoLoginVPN(VPNInfoData vpnInfo, SFAuthResultListener listener) {
        // Acts only when the SDK reports no auth state. It tries ticket auth first; if that cannot
        // start, it logs in with the saved credentials, which requires vpnInfo to be non-null, and
        // passes a null callback, so that result reaches no caller.
        if (SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusNone) {
            boolean isSuccess = SFUemSDK.getInstance().startAutoTicket();
            if (!isSuccess) {
                realLoginVPNCall(vpnInfo.spaCode, vpnInfo.urlVPN, vpnInfo.userNameVPN, vpnInfo.pwVPN, null);
            } else {
                FileUtils.writeInfoTosd("sang.txt", "vpn自动登录成功。");
            }
        }
        return false;
    }

    //下线VPN
    public void logoutVPN() {
        // Only asks the SDK to log out; the outcome goes to whichever logout listener is
        // registered at that moment.
        SFUemSDK.getInstance().logout();

    }

    /**
     * When authenticated it replaces all logout listeners, including the global one, with a
     * one-off that clears credentials on a user-initiated logout and forwards the result. The
     * global listener comes back only with the next successful auth. When not authenticated it
     * reports a user-initiated success with code 0 at once.
     */
    private void logoutVPN(M3VPNContract.M3SFLogoutListener listener) {
        if (SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
            SFLogoutListener call = new SFLogoutListener() {
                @Override
                public void onLogout(SFLogoutType type, SFBaseMessage message) {
                    if (type.intValue() == SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                        setVPNInfo(null, null, null, null);
                    }
                    if (listener != null) {
                        listener.onLogoutCallback(type.intValue(), message.mErrCode, message.mErrStr, message.mServerInfo);
                    }
                }
            };
            SFUemSDK.getInstance().clearLogoutListeners();
            SFUemSDK.getInstance().registerLogoutListener(call);
            logoutVPN();
        } else {
            if (listener != null) {
                listener.onLogoutCallback(SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue(), 0, "success", "");
            }
        }
    }

    /**-----------------------------------------------------------------------
     * 以下为相关功能方法
     */
    final void toLoginPage(final Activity activity, final String msg) {
        // Does nothing for a null activity or when already on LoginActivity. It shows a one-button
        // dialog on the UI thread, and the button leads to the login screen.
        if (activity != null && !(activity instanceof LoginActivity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CMPDialogEntity dialog = new CMPDialogEntity();
                    dialog.setTitle(activity.getString(R.string.common_tip));
                    dialog.setMessage(msg);

                    List<String> btns = new ArrayList<String>();
                    btns.add(activity.getString(R.string.common_sure));
                    dialog.setButtonTitles(btns);
                    CMPDialogUtile.showAlertView(activity, dialog, new CMPDialogUtil.DilagOnClickButton() {
                        @Override
                        public void buttonOnClick(Dialog d, int index) {
                            if (activity instanceof MainActivity) {
                                // The whole teardown shares one try, so the first failure skips
                                // the remaining steps, but navigation to login still runs.
                                try {
                                    CmpPushManager.stopPushWork(activity);
                                    RongyunManager.getInstance().logout(activity);
                                    NotificationManager manager = (NotificationManager) activity
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.cancelAll();
                                    AppContext appContext = (AppContext) activity.getApplicationContext();
                                    UCJumpUtils.getInstance().closeUCConnection(activity, appContext);
                                } catch (Exception e) {
                                }
                                CMPIntentUtil.toLoginActivity(activity, true, false);
                                ScreenDisplayUtil.stopDisplay(activity);
                                StatUtil.removeMultiAccount();
                            } else {
                                // Outside MainActivity, LoginActivity opens in a new task that
                                // clears the back stack, with autoLogin set to false.
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("autoLogin", false);
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * The parameter order (spa, url, user, password) differs from the field order, so callers must
     * match it.
     */
    private void setVPNInfo(String sc, String v, String u, String p) {
        urlVPN = v;
        userNameVPN = u;
        pwVPN = p;
        spaCode = sc;
    }

    // 保存vpn
    public void saveVPN(String userToken, Activity activity) {
        // Saves the in-memory values, which are all null after a logout.
        saveVPN(userToken, spaCode, urlVPN, userNameVPN, pwVPN, activity);
    }

    public void saveVPN(String userToken, String sc, String v, String u, String p, Activity activity) {
        SaveVPNUtils.saveVPN(userToken, sc, v, u, p, activity);
    }

    // 获取保存的vpn
    public static VPNInfoData getVPN(String userToken, Activity activity) {
        // Returns what SaveVPNUtils has stored for this token, which may be null.
        return SaveVPNUtils.getVPN(userToken, activity);
    }

    // 删除vpn
    public void deleteVPN(String userToken) {
        SaveVPNUtils.deleteVPN(userToken);
    }

    //登陆是否有vpn返回
    private boolean isConnectVPN() {
        return SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk ? true : false;
    }

    // vpnsdk初始化方法，只用在这个类中
    private void initVPNSDK() {
        if (!isVPNInit) {
            HashMap<SFSDKExtras, String> extras = new HashMap<SFSDKExtras, String>();
            // Uses the application context and an empty extras map.
            SFUemSDK.getInstance().initSDK(AppContext.getInstance().getApplicationContext(), SFSDKMode.MODE_SUPPORT_MUTABLE, 10, extras);
            isVPNInit = true;
        }
    }

    /**
     * Does not touch isVPNInit, so it initializes the SDK again on each call, even after the
     * singleton has done so.
     */
    public static void initVPNSDKIPC(Context context) {
        HashMap<SFSDKExtras, String> extras = new HashMap<SFSDKExtras, String>();
        SFUemSDK.getInstance().initSDK(context, SFSDKMode.MODE_SUPPORT_MUTABLE, 10, extras);
    }

    public boolean canUseVPN(String response) {
        try {
            // True only for a string "1" at data.productEdition.canUseVPN; org.json's getString
            // also turns a numeric 1 into "1". A null response, bad JSON or a missing key gives
            // false.
            return "1".equals(new JSONObject(response).getJSONObject("data")
                    .getJSONObject("productEdition")
                    .getString("canUseVPN"));
        } catch (Exception e) {
            return false;
        }
    }

    //重新初始化当前vpn
    public void reconnectToCurrentVPN(String userToken, final Activity activity) {
        // Compares the in-memory credentials with the saved ones for this token and does nothing
        // when they match. Otherwise it logs out, and only after a user-initiated logout does it
        // log in with the saved set; a failed login opens the login dialog with a null message.
        final VPNInfoData vpnInfoData = getVPN(userToken, activity);
        final boolean isChange = isChange(urlVPN, userNameVPN, pwVPN, spaCode, vpnInfoData);

        if (isChange) {
            logoutVPN(new M3VPNContract.M3SFLogoutListener() {
                @Override
                public void onLogoutCallback(int logoutType, long errorCode, String errorStr, String info) {
                    if (logoutType == SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                        setVPNInfo(null, null, null, null);
                        if (vpnInfoData != null) {
                            loginVPNCall(vpnInfoData.spaCode, vpnInfoData.urlVPN, vpnInfoData.userNameVPN, vpnInfoData.pwVPN,
                                    new M3VPNContract.M3SFAuthResultListener() {
                                        @Override
                                        public void onAuthResultCallback(boolean isSuccess, final long errorCode,
                                                                         final String callbackStr, String serverInfo) {
                                            if (!isSuccess) {
                                                toLoginPage(SpeechApp.getInstance().getTopActivity(), null);
                                                return;
                                            }
                                        }

                                        @Override
                                        public void onAuthProgress(int sfAuthType, long errorCode, String errorStr, String serverInfo) {

                                        }

                                        @Override
                                        public void onPreShowDialog(boolean isShow) {

                                        }
                                    });
                        }

                    }
                }
            });
        }
    }
    /**
     * 设置单包配置
     */
    private void setSpaConfig(String lU, String data, M3VPNContract.M3SetSpaConfigCallback call) {
        // Three outcomes. Empty SPA data reports code 0 with the given URL, so login proceeds
        // without SPA; this check comes first, so even an invalid URL passes. An invalid URL
        // reports -2. Otherwise the SDK receives JSON with loginAddress and spaSecret and its
        // error code is forwarded.
        if (TextUtils.isEmpty(data)) {  //没有单包数据
            if (call != null) {
                call.onSetSpaConfig(lU, 0, null);
            }
        } else if (!URLUtil.isValidUrl(lU)) {  //非法地址
            if (call != null) {
                call.onSetSpaConfig("", -2
                        , AppContext.getInstance().getString(R.string.vpn_address_no_legal));
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("loginAddress", lU);
                obj.put("spaSecret", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String loginCfgJson = obj.toString();
            SFSetSpaConfigListener listener = new SFSetSpaConfigListener() {
                @Override
                public void onSetSpaConfig(String result, SFBaseMessage sfBaseMessage) {
                    if (sfBaseMessage.mErrCode != 0) {
                        if (call != null) {
                            call.onSetSpaConfig(lU, sfBaseMessage.mErrCode, sfBaseMessage.mErrStr);
                        }


                    } else {//单包安全验证成功 ,第二步
                        if (call != null) {
                            // On success the SDK's result string is passed as the login URL;
                            // loginVPNCall reads only the error code.
                            call.onSetSpaConfig(result, sfBaseMessage.mErrCode, sfBaseMessage.mErrStr);
                        }
                    }
                }
            };
            SFUemSDK.setSpaConfig(loginCfgJson, listener);
        }
    }

    /**
     * Full credentials start a login. Otherwise this removes the VPN: when authenticated it logs
     * out and reports CODE_NO_VPN after a user-initiated logout or the SDK error after any other;
     * when not authenticated it clears memory and reports CODE_NO_VPN at once. Removal always
     * reports isSuccess false.
     */
    public void preLoginVPNCall(String spaCode, String urlVPN, String userNVPN, String pwVPN, M3VPNContract.M3SFAuthResultListener call) {
        if (urlVPN != null && userNVPN != null && pwVPN != null) {
            loginVPNCall(spaCode, urlVPN, userNVPN, pwVPN, call);
            return;
        }
        if (SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
            SFLogoutListener call2 = new SFLogoutListener() {
                @Override
                public void onLogout(SFLogoutType type, SFBaseMessage message) {
                    if (type.intValue() == SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                        setVPNInfo(null, null, null, null);
                        if (call != null) {
                            call.onAuthResultCallback(false, M3VPNContract.CODE_NO_VPN, null, null);
                        }
                    } else {
                        if (call != null) {
                            call.onAuthResultCallback(false, message.mErrCode, message.mErrStr, null);
                        }
                    }
                }
            };
            SFUemSDK.getInstance().clearLogoutListeners();
            SFUemSDK.getInstance().registerLogoutListener(call2);
            logoutVPN();
        } else {
            setVPNInfo(null, null, null, null);
            if (call != null) {
                call.onAuthResultCallback(false, M3VPNContract.CODE_NO_VPN, null, null);
            }
        }
    }


    /**
     * Works like preLoginVPNCall, but calls onPreShowDialog(true) before logging in and reports
     * localized messages. call is used without a null check here, so it must be non-null. For a
     * logout that is not user-initiated, the error code is the logout type.
     */
    public void bindVPN(String spaCode, String urlVPN, String userNVPN, String pwVPN, M3VPNContract.M3SFAuthResultListener call) {
        if (urlVPN != null && userNVPN != null && pwVPN != null) {
            call.onPreShowDialog(true);
            loginVPNCall(spaCode, urlVPN, userNVPN, pwVPN, call);
            return;
        }
        //关闭vpn
        if (SFUemSDK.getInstance().getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
            SFLogoutListener call2 = new SFLogoutListener() {
                @Override
                public void onLogout(SFLogoutType type, SFBaseMessage message) {
                    if (type.intValue() == SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                        setVPNInfo(null, null, null, null);
                        call.onAuthResultCallback(false, M3VPNContract.CODE_NO_VPN
                                , AppContext.getInstance().getResources().getString(R.string.vpn_logout_success), null);
                    } else {
                        call.onAuthResultCallback(false, type.intValue(),
                                AppContext.getInstance().getResources().getString(R.string.vpn_logout_error), null);
                    }
                }
            };
            SFUemSDK.getInstance().clearLogoutListeners();
            SFUemSDK.getInstance().registerLogoutListener(call2);
            logoutVPN();
        } else {
            setVPNInfo(null, null, null, null);
            call.onAuthResultCallback(false, M3VPNContract.CODE_NO_VPN
                    , AppContext.getInstance().getResources().getString(R.string.vpn_no_vpn), null);
        }
    }

    /**
     * 以下为相关功能方法（登陆类）
     */
    private void loginVPNCall(final String spaCode, final String urlVPN, final String userNVPN
            , final String pwVPN, final M3VPNContract.M3SFAuthResultListener call) {
        /**
         * 设置单包数据
         */

        setSpaConfig(urlVPN, spaCode, new M3VPNContract.M3SetSpaConfigCallback() {
            @Override
            public void onSetSpaConfig(String addrs, long errorCode, String errorStr) {
                // The SPA step gates login: only code 0 goes on, and any other code is forwarded
                // as a failed auth with empty server info.
                if (0 == errorCode) {
                    //开始vpn登陆方法
                    realLoginVPNCall(spaCode, urlVPN, userNVPN, pwVPN, call);
                } else {//单包验证失败
                    if (call != null) {

                        call.onAuthResultCallback(false, errorCode, errorStr, "");
                    }
                }
            }

        });


    }

    //真正登陆vpn
    private void realLoginVPNCall(final String spaCode, final String urlVPN, final String userNVPN,
                                   final String pwVPN, final M3VPNContract.M3SFAuthResultListener call) {
        // The final result detaches this listener; a progress step keeps it, so the result that
        // follows the step still arrives.
        SFAuthResultListener call2 = new SFAuthResultListener() {
            @Override
            public void onAuthSuccess(SFBaseMessage message) { //vpn登陆成功，改变本地数据，以及调用透传回调
                // The listener is detached so later SDK results skip this closure. The global
                // logout listener is registered again because explicit logouts replaced it, and
                // credentials are stored only now, after success.
                SFUemSDK.getInstance().setAuthResultListener(null);
                registerGlobalLogoutListener();
                setVPNInfo(spaCode, urlVPN, userNVPN, pwVPN);
                if (call != null) {
                    call.onAuthResultCallback(true, 0, message.mErrStr, message.mServerInfo);
                }
                FileUtils.writeInfoTosd("sang.txt", "VPN登录成功\n" + SFUemSDK.getInstance().toString());
            }

            @Override
            public void onAuthFailed(SFBaseMessage message) {
                // Failure leaves the previous in-memory credentials in place.
                SFUemSDK.getInstance().setAuthResultListener(null);
                if (call != null) {
                    call.onAuthResultCallback(false, message.mErrCode, message.mErrStr, message.mServerInfo);
                }
            }

            @Override
            public void onAuthProgress(SFAuthType authtype, SFBaseMessage message) {
                if (call != null) {
                    call.onAuthProgress(authtype.intValue(), message.mErrCode, message.mErrStr, message.mServerInfo);
                }
            }

        };
        // Installed before loginVPN starts auth so the result cannot arrive with no listener.
        SFUemSDK.getInstance().setAuthResultListener(call2);
        loginVPN(urlVPN, userNVPN, pwVPN);
    }

    /**
     * True means the given values differ from the saved record. With no record, it is true only
     * when urlVPN is non-null, meaning there is something in memory to drop. With a record, it is
     * false when address, user and password match and the saved SPA code is null or equal; for
     * example saved null and memory "x" counts as unchanged. The record's address, user and
     * password must be non-null.
     */
    public static boolean isChange(String urlVPN, String userNameVPN, String pwVPN, String spaCode, VPNInfoData vpnInfoData) {
        boolean isChange = true;
        if (vpnInfoData != null) {
            isChange = vpnInfoData.urlVPN.equals(urlVPN)
                    && vpnInfoData.userNameVPN.equals(userNameVPN)
                    && vpnInfoData.pwVPN.equals(pwVPN)
                    && (!TextUtils.isEmpty(spaCode) || TextUtils.isEmpty(spaCode))
                    && (vpnInfoData.spaCode == null || vpnInfoData.spaCode.equals(spaCode))
                    ? false : true;
        } else {
            isChange = urlVPN == null ? false : true;
        }
        return isChange;
    }
  /**-----------------------------------------------------------------------
     * 以下为vpn长期监听方法
     */


    //收到原生注销回调，清除本地账号密码，并显示登陆页
    private void registerGlobalLogoutListener() {
        // Handles a null type or any logout not marked as user-initiated: it clears credentials
        // and shows the login dialog with the SDK message, or a fixed fallback text when the
        // message is null. It then clears every listener, itself included, so it fires once per
        // registration.
        SFLogoutListener call = new SFLogoutListener() {
            @Override
            public void onLogout(SFLogoutType type, SFBaseMessage message) {
                if (type == null || type.intValue() != SFLogoutType.LOGOUT_TYPE_USER_ACTIVE.intValue()) {
                    setVPNInfo(null, null, null, null);
                    toLoginPage(AppContext.getInstance().getTopActivity(), message == null ? "vpn异常退出。" : message.mErrStr);
                }
                SFUemSDK.getInstance().clearLogoutListeners();
            }
        };
        // Clearing first keeps exactly one global listener registered.
        SFUemSDK.getInstance().clearLogoutListeners();
        SFUemSDK.getInstance().registerLogoutListener(call);
    }

    public void reconnectVPN(JSONObject array) {

    }

    /**
     * 检查是否已有过往vpn
     */
    public static void checkVPNInfo(final M3VPNContract.M3SFAuthResultListener callBack) {
        // Delegates to SaveVPNUtils, which receives the callback.
        SaveVPNUtils.checkVPNInfo(callBack);
    }
}
