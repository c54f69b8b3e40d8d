/*
 * Launches the privacy-agreement screen, relays the user's answer through a callback, and keeps a
 * per-user record of whether that screen has been shown. The main showPrivacyProtectionCheck
 * stores the callback as the activity's static listener before starting it, and the activity
 * reports back through that listener. The other two overloads lead into it, one of them adapting a
 * yes/no ConfirmCallBack. The remaining helpers read the server's privacy view type, mark users as
 * having seen the notice, and find a bundled privacy page.
 */
package com.rentedex.cmp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.SimpleCallBack;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;

import java.io.InputStream;
import java.util.List;

/**
 * 提供隐私查看功能
 */

public class PrivacyProtectionCheckUtil {

    public static void showPrivacyProtectionCheck(Context context, SimpleCallBack callBack) {
        // With isUseUser false, the shouldShow check is skipped and no custom content is passed,
        // so the screen opens unless it is already on top.
        showPrivacyProtectionCheck(context, false, null, callBack);
    }

    /** The answer of the agreement page as agreed or not. */
    public interface ConfirmCallBack {
        void isXiaoMiApp();

        void isAgree(boolean isAgree);
    }

    public static void showPrivacyProtectionCheck(Context context, ConfirmCallBack callBack) {
        // Maps onSuccess to isAgree(true) and onFailed to isAgree(false).
        showPrivacyProtectionCheck(context, new SimpleCallBack() {
            @Override
            public void onSuccess() {
                callBack.isAgree(true);
            }

            @Override
            public void onFailed() {
                callBack.isAgree(false);
            }
        });
    }

    public static void showPrivacyProtectionCheck(Context context, boolean isUseUser, String content, SimpleCallBack callBack) {

        // Returns without calling the callback when the agreement screen is already on top, so a
        // second request neither stacks another screen nor gets an answer.
        if (BaseApplication.getInstance().getTopActivity() instanceof PrivacyProtectionCheckActivity) {
            return;
        }
        if (isUseUser) {
            // shouldShow returns false, so with isUseUser true the callback succeeds at once and
            // no screen opens.
            if (!shouldShow()) {
                callBack.onSuccess();
                return;
            }
        }
        Intent intent = new Intent(context, PrivacyProtectionCheckActivity.class);
        // The listener is held statically on the activity, so it must be set before startActivity,
        // and a later launch replaces it.
        PrivacyProtectionCheckActivity.Companion.setListener(callBack);
        intent.putExtra("IS_USE_USER", isUseUser);
        if (!StringUtils.isEmpty(content)) {
            intent.putExtra("PRIVACY_PROTECTION", content);
        }
        context.startActivity(intent);
    }

    public static boolean shouldShow() {
        return false;
    }

    public static boolean isTypeNew() {
        if (ServerInfoManager.getServerInfo() == null) {
            return false;
        }
        // Only the exact string "1" counts as the new type; missing server info gives false.
        return "1".equals(ServerInfoManager.getServerInfo().getPrivacyViewType());
    }

    /**
     * 当切换到7.1之后  因为之前的用户 不需要进行 隐私弹窗提示 因此在此处进行处理
     */
    public static void updateExistsUserInfosBefore() {
        // Runs only on the one call where isFirst71sp1Update returns true, then marks every stored
        // user of every server as already shown and saves each one.
        if (isFirst71sp1Update()) {
            for (ServerInfo serverInfo : ServerInfoManager.getServerInfoList()) {
                List<UserInfo> userInfoList = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                for (UserInfo userInfo : userInfoList) {
                    userInfo.setShowedPrivacyProtection(true);
                    CMPUserInfoManager.setUserInfo(userInfo, false);
                }
            }
        }
    }

    /**
     * 是否是切换到7.1之后的第一次登录的退登后重新登录
     */
    private static boolean isFirst71sp1Update() {
        //判断是否是7.1sp1版本
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
            //判断是否是切换到7.1之后的第一次退登后登录
            boolean isFirst71sp1Update = CMPSharedPreferenceUtil.getBooleanValue("isFirstUpdatePrivacy", false, false, false, true);
            // The flag is read with a default of true before it is cleared to false. Only the
            // first call after versionCompare passes therefore returns true, and swapping the two
            // lines would make it always false.
            CMPSharedPreferenceUtil.saveValue("isFirstUpdatePrivacy", false, false, false, false);
            return isFirst71sp1Update;
        }
        return false;
    }

    public static void setCheckedPrivacyProtection() {
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // Flags the current user and persists the change.
        userInfo.setShowedPrivacyProtection(true);
        CMPUserInfoManager.setUserInfo(userInfo);
    }

    public static String getCustomPrivacy(Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        try {
            // The asset is opened only to test that it exists. The stream is closed in finally,
            // and an exception from open (no such asset) ends in null.
            inputStream = assetManager.open("privacy.html");
            if (inputStream != null){
                return "file:///android_asset/privacy.html";
            }
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public static boolean isShowCustomPrivacyByCloud(Context context){
        // Returns true whatever context is passed.
        return true;
    }
}
