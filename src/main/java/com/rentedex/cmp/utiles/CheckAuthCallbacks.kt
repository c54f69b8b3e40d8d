package com.rentedex.cmp.utiles

import android.app.Activity
import android.content.Context
import com.rentedex.cmp.biometric.BiometricPromptCompat
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo
import com.rentedex.cmp.ui.GestureVerifyDialog

/**
 * The fingerprint prompt's answer for CheckAuthUtil.check: success goes on; an error without a
 * gesture to fall back on drops the stored password and gesture and fails the unlock.
 */
class BiometricIdentifyCallback(
    private val activity: Activity,
    private val callBack: CheckAuthUtil.CallBack,
    private val isUserGesture: Boolean,
    private val userInfo: UserInfo,
) : BiometricPromptCompat.OnBiometricIdentifyCallback() {
    override fun needDismissWhenSuccess(): Boolean = callBack.needDismissWhenSuccess()

    override fun onSucceeded() {
        if (!activity.isDestroyed) callBack.onSuccess()
    }

    override fun onError(code: Int, reason: String) {
        if (isUserGesture) return
        userInfo.userPassword = ""
        userInfo.gesturePassword = ""
        CMPUserInfoManager.setUserInfo(userInfo)
        callBack.onFailed()
    }
}

/**
 * The gesture dialog's answer for CheckAuthUtil: a right pattern goes on; too many wrong ones turn
 * the gesture off and drop the password; signing in again drops the stored account.
 */
class GestureCallback(
    private val activity: Activity,
    private val userInfo: UserInfo,
    private val callBack: CheckAuthUtil.CallBack,
) : GestureVerifyDialog.ResultCallback {
    override fun onSuccess() = callBack.onSuccess()

    override fun onFailed() {
        userInfo.setGesture = false
        userInfo.gesturePassword = ""
        userInfo.userPassword = ""
        CMPUserInfoManager.setUserInfo(userInfo)
        callBack.onFailed()
    }

    override fun onToLogin() {
        activity.getSharedPreferences("loginType", Context.MODE_PRIVATE).edit()
            .putString("phoneNumber", "").putString("userId", "").apply()
        userInfo.loginName = ""
        userInfo.userPassword = ""
        userInfo.phoneNumber = ""
        CMPUserInfoManager.setUserInfo(userInfo)
        callBack.onFailed()
    }
}

/** Closes the gesture dialog with its screen. */
fun showGesDestroyAction(): (Activity) -> Unit = {
    CheckAuthUtil.gesDialog?.safetyDismiss()
    CheckAuthUtil.gesDialog = null
}

/** After the prompts close: a loading dialog that came up late closes too. */
fun dismissDelayAction() {
    CheckAuthUtil.loadingDialog?.safetyDismiss()
}
