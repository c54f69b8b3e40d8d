package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Checks the main screen runs after sign-in: the unlock gesture and the password's strength. */
public class MainActivityUtile {
    /** Whether smart messages may pop up over the current screen. */
    public static boolean showSmartPOP = true;

    /** A gesture unlock without a stored gesture can't be passed: it is turned off. */
    public static void checkGesturePassword(Activity activity) {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        if (user != null && user.isUserGesture() && TextUtils.isEmpty(user.getGesturePassword())) {
            user.setUserGesture(false);
            CMPUserInfoManager.setUserInfo(user);
        }
    }

    /**
     * A weak or expired password (as the sign-in reported it) asks the user to change it on the
     * password page; when the server forces the change the question can't be declined.
     */
    public static void checkPwdStrength(Activity activity) {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        if (user == null || (user.isPasswordStrong() && !user.isPasswordOvertime())) {
            return;
        }
        boolean force = user.isPasswordChangeForce();
        CMPDialogEntity entity = new CMPDialogEntity();
        entity.setTitle(activity.getString(R.string.common_tip));
        entity.setMessage(activity.getString(user.isPasswordOvertime() ? R.string.pwd_overtime_hint : R.string.pwd_weak_hint));
        List<String> buttons = new ArrayList<>();
        buttons.add(activity.getString(R.string.pwd_change));
        if (!force) {
            buttons.add(activity.getString(R.string.common_cancel));
        }
        entity.setButtonTitles(buttons);
        Dialog dialog = CMPDialogUtil.showAlertView(activity, entity, (d, index) -> {
            if (index == 0) {
                Intent intent = new Intent();
                intent.putExtra("url", M3UrlUtile.getRequestM3PathForRentedex("/m3/apps/m3/my/udate-psw.html?lang="
                        + Locale.getDefault().getLanguage() + "&force=" + force));
                intent.putExtra("setLocalStorage", true);
                intent.putExtra("useNativebanner", true);
                CMPIntentUtil.startWebViewActivity(activity, intent);
            }
        });
        dialog.setCancelable(!force);
    }
}
