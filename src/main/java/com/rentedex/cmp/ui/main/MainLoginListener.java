package com.rentedex.cmp.ui.main;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import org.apache.cordova.CordovaWebView;

/**
 * Finishes a fast sign-in for the main screen, which opened on the cached nav while the sign-in
 * went on: when it succeeds the nav is loaded again (a change is shown) and the post-login work
 * runs; when it fails the user is signed out to the login screen with the reason.
 */
public class MainLoginListener extends LoginUtile.LoginListener {
    protected final MainActivity mainActivity;

    public MainLoginListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected CordovaWebView onGetWebView() {
        return mainActivity.getAppView();
    }

    @Override
    protected void onSuccess() {
        mainActivity.runOnUiThread(() -> {
            if (!mainActivity.isDestroyed()) {
                mainActivity.loadNavBar(true, false);
            }
        });
    }

    @Override
    protected void onError(CMPErrorCode error) {
        mainActivity.runOnUiThread(() -> {
            if (mainActivity.isDestroyed()) {
                return;
            }
            AndroidUtil.toastShort(error.getMessage());
            CMPChatPlugin.doLogoutThings(mainActivity, true);
            CMPIntentUtil.toLoginActivity(mainActivity);
        });
    }
}
