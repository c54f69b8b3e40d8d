package com.rentedex.cmp.ui.main;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import org.apache.cordova.CordovaWebView;

/**
 * Ends the main screen's silent re-login (after a 1010 answer): the waiting dialog goes, and on
 * success the nav is reloaded and the post-login work runs again; on failure the user is signed
 * out to the login screen.
 */
public class ReLoginListener extends LoginUtile.LoginListener {
    private final MainActivity mainActivity;

    public ReLoginListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected CordovaWebView onGetWebView() {
        return mainActivity.getAppView();
    }

    @Override
    protected void onSuccess() {
        mainActivity.runOnUiThread(() -> {
            finish();
            RepeatLoginUtil.doLog1("自动登录成功。");
            if (!mainActivity.isDestroyed()) {
                mainActivity.loadNavBar(true, false);
            }
        });
    }

    @Override
    protected void onError(CMPErrorCode error) {
        mainActivity.runOnUiThread(() -> {
            finish();
            RepeatLoginUtil.doLog1("自动登录失败：" + error.getMessage());
            if (mainActivity.isDestroyed()) {
                return;
            }
            AndroidUtil.toastShort(error.getMessage());
            CMPChatPlugin.doLogoutThings(mainActivity, true);
            CMPIntentUtil.toLoginActivity(mainActivity);
        });
    }

    private void finish() {
        mainActivity.reLoading.set(false);
        RepeatLoginUtil.setIsRepeatLogin(false);
        AndroidKt.safetyDismiss(mainActivity.mDialog);
    }
}
