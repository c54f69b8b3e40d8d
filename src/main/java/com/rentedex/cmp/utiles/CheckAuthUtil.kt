/*
 * Decides from the stored user record whether an unlock check passes, fails or is skipped, and
 * drives the biometric prompt or gesture-pattern dialog that settles it. Both entry points first
 * stop early on a missing user, one login type, an expired decoded token, or a missing password
 * together with a bad cookie token. They then show a biometric prompt when that unlock is enabled
 * and the hardware exists, fall back to the gesture dialog otherwise, and report at once only when
 * neither unlock is on. The shared fields keep the latest prompt and dialogs so dismiss can close
 * whichever is open.
 */
package com.rentedex.cmp.utiles

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.view.View
import com.rentedex.cmp.R
import com.rentedex.cmp.biometric.BiometricPromptCompat
import com.rentedex.cmp.biometric.BiometricPromptManager
import com.rentedex.cmp.common.extentions.delayThenRunOnUiThread
import com.rentedex.cmp.common.extentions.doOnDestroyed
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.safetyShow
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil
import com.rentedex.cmp.lib_http.cookie.CookieManager
import com.rentedex.cmp.lib_http.utile.HeaderUtile
import com.rentedex.cmp.lib_http.utile.M3UrlUtile
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo
import com.rentedex.cmp.m3_base.utils.LanguageUtil
import com.rentedex.cmp.m3_base.view.RotateProgressBar
import com.rentedex.cmp.ui.GestureVerifyDialog
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile

/**
 * As a singleton, the fields below are shared by every call, and each new prompt or dialog
 * replaces the reference from the previous one.
 */
object CheckAuthUtil {
    /**
     * Assigned every time a biometric prompt is shown; dismiss and the delayed loading-dialog
     * check in check4login both read it.
     */
    var bioManager: BiometricPromptManager? = null
    /**
     * Assigned only in check4login's success path, when the prompt is still showing one second
     * after success.
     */
    var loadingDialog: Dialog? = null
    var gesDialog: GestureVerifyDialog? = null
    //是否需要检查登录状态
    @JvmStatic
    fun check(activity: Activity, callBack: CallBack) {
        // The whole check is posted to the UI thread, so the call returns before any result and
        // every callback here fires on that thread.
        activity.runOnUiThread {
            // Strings for the prompt buttons are read through this context rather than the
            // activity.
            val adapterContext = LanguageUtil.attachBaseContext(activity)
            val userInfo = CMPUserInfoManager.getUserInfo()

            // A missing user fails here, whereas check4login treats the same case as skip.
            if (userInfo == null) {
                callBack.onFailed()
                return@runOnUiThread
            }
            // This login type succeeds without any token, password or unlock check.
            if (CMPUserInfoManager.getUserInfo().loginType == UserInfo.LoginType.TYPE_MOKEY) {
                callBack.onSuccess()
                return@runOnUiThread
            }
            if (CMPUserInfoManager.getUserInfo().loginType == UserInfo.LoginType.phoneVerifyTabByMsg) {

                val currentTimeMillis = System.currentTimeMillis()

                // The stored expiry is decoded and parsed as epoch milliseconds; for example, a
                // decoded value of 1000 with a current time of 2000 fails the check.
                if (currentTimeMillis > AndroidDesUtil.decode(CMPUserInfoManager.getUserInfo().tokenExpired).toLong()
                ) {
                    callBack.onFailed()
                    return@runOnUiThread
                }
            } else {
                // Other login types fail only when the password is empty and the cookie token is
                // also not OK; either one on its own lets the check go on.
                if (userInfo.userPassword
                                .isNullOrEmpty() && !CookieManager.isTokenOk() && CMPUserInfoManager
                                .getUserInfo().loginType != UserInfo.LoginType.TYPE_MOKEY) {
                    callBack.onFailed()
                    return@runOnUiThread
                }
            }


            // From here the login state is accepted, and the two unlock preferences choose the
            // path.
            val isUserFingerPrintToUnlock = userInfo.isUserFingerPrintToUnlock
            val isUserGesture = userInfo.isUserGesture
            var hasFingerPrint = false
            // hasFingerPrint becomes true only when the preference is on and the hardware is
            // detected; with the preference on but no hardware, the gesture path below is used
            // instead.
            if (isUserFingerPrintToUnlock) {
                val hardwareDetected = BiometricPromptCompat.isHardwareDetected(activity)
                if (hardwareDetected) {
                    hasFingerPrint = true
                    val url = M3UrlUtile.getUserAvatarUrl(userInfo.userID)

                    val biometricPromptManager = BiometricPromptManager.BgInfo(url, userInfo.userName)
                    biometricPromptManager.urlHeader = HeaderUtile.getHander(null, biometricPromptManager.url)
                    // The second prompt button is offered only when gesture unlock is also
                    // enabled, and it opens the gesture dialog.
                    if (isUserGesture) {
                        val cmp = adapterContext.getString(R.string.auth_gesture_pwd)
                        biometricPromptManager.bt2text = cmp
                        biometricPromptManager.bt2Color = activity.resources.getColor(R.color.theme_bgc)
                        biometricPromptManager.bt2Listener = object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showGes(activity, isUserGesture, userInfo, callBack)
                            }
                        }
                    }
                    // The first button clears the phone number and user id in the "loginType"
                    // preferences, blanks the login name, password and phone number, saves the
                    // user and fails, so a fresh login is needed.
                    val relogin = adapterContext.getString(R.string.auth_toLogin)
                    biometricPromptManager.bt1text = relogin
                    biometricPromptManager.bt1Listener = object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val sharedPreferences = adapterContext.getSharedPreferences("loginType", Context.MODE_PRIVATE)
                            sharedPreferences.edit().putString("phoneNumber", "").putString("userId", "").apply()
                            userInfo.loginName = ""
                            userInfo.userPassword = ""
                            userInfo.phoneNumber = ""
                            CMPUserInfoManager.setUserInfo(userInfo)
                            callBack.onFailed()
                        }
                    }
                    bioManager = BiometricPromptManager.with(activity)
                    // The prompt's result is handed to BiometricIdentifyCallback together with the
                    // callback, the gesture flag and the user.
                    bioManager?.showWithFullScreenBg(biometricPromptManager)?.authenticate(BiometricIdentifyCallback(activity, callBack, isUserGesture, userInfo))
                }
            }
            // The gesture dialog opens directly only when no biometric prompt was shown; otherwise
            // it is reachable through the second button.
            if (!hasFingerPrint) {
                if (isUserGesture) {
                    showGes(activity, isUserGesture, userInfo, callBack)
                }
            }

            // With neither unlock enabled the check succeeds at once; in every other case the
            // result arrives later from a prompt or dialog callback.
            if (!isUserGesture && !hasFingerPrint) {
                callBack.onSuccess()
            }
        }
    }

    /**
     * Does nothing when isUserGesture is false. If the stored pattern cannot be decoded, gesture
     * unlock is switched off, the stored pattern is cleared and saved, and the check fails.
     */
    fun showGes(context: Activity, isUserGesture: Boolean, userInfo: UserInfo, callBack: CallBack) {
        if (isUserGesture) {
            val cmp = userInfo.gesturePassword
            var passWord = ""
            try {
                passWord = AndroidDesUtil.decode(cmp)
            } catch (e: Exception) {
                userInfo.setGesture = false
                userInfo.gesturePassword = ""
                CMPUserInfoManager.setUserInfo(userInfo)
                callBack.onFailed()
                e.printStackTrace()
                return
            }
            // The dialog gets the activity's requested orientation, the decoded pattern, the user
            // id and name, and compares input against that pattern.
            gesDialog =
                    GestureVerifyDialog(context, context.requestedOrientation, passWord,
                                        false,
                                        userInfo.userID,
                                        userInfo.userName)
            gesDialog?.gestureVerifyResultCallback = GestureCallback(context, userInfo, callBack)
            // The action from showGesDestroyAction is registered to run when the activity is
            // destroyed.
            context.doOnDestroyed(showGesDestroyAction())
            gesDialog?.safetyShow()
        }
    }

    /**
     * Unlike check, this runs on the caller's thread and posts only the gesture dialog to the UI
     * thread; a missing user, this login type, or no unlock enabled all end in skip.
     */
    @JvmStatic
    fun check4login(activity: Activity, callBack: CallBack) {

        val adapterContext = LanguageUtil.attachBaseContext(activity)
        val userInfo = CMPUserInfoManager.getUserInfo()

        if (userInfo == null) {
            callBack.skip()
            return
        }
        if (CMPUserInfoManager.getUserInfo().loginType == UserInfo.LoginType.TYPE_MOKEY) {
            callBack.skip()
            return
        }
        if (CMPUserInfoManager.getUserInfo().loginType == UserInfo.LoginType.phoneVerifyTabByMsg) {
            // A missing expiry fails before any decoding is tried.
            if (userInfo.tokenExpired == null) {
                callBack.onFailed()
                return
            }
            if (userInfo.tokenExpired != null) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis > (AndroidDesUtil.decode(userInfo.tokenExpired).toLong()
                        )) {
                    callBack.onFailed()
                    return
                }
            }
        } else {
            if (userInfo.userPassword
                            .isNullOrEmpty() && !CookieManager.isTokenOk() && CMPUserInfoManager
                            .getUserInfo().loginType != UserInfo.LoginType.TYPE_MOKEY) {
                callBack.onFailed()
                return
            }
        }


        val isUserFingerPrintToUnlock = userInfo.isUserFingerPrintToUnlock
        val isUserGesture = userInfo.isUserGesture
        var hasFingerPrint = false
        if (isUserFingerPrintToUnlock) {
            val hardwareDetected = BiometricPromptCompat.isHardwareDetected(activity)
            if (hardwareDetected) {
                hasFingerPrint = true
                val url = M3UrlUtile.getUserAvatarUrl(userInfo.userID)

                val biometricPromptManager = BiometricPromptManager.BgInfo(url, userInfo.userName)
                biometricPromptManager.urlHeader = HeaderUtile.getHander(null, biometricPromptManager.url)
                if (isUserGesture) {
                    val cmp = adapterContext.getString(R.string.auth_gesture_pwd)
                    biometricPromptManager.bt2text = cmp
                    biometricPromptManager.bt2Color = activity.resources.getColor(R.color.theme_bgc)
                    biometricPromptManager.bt2Listener = object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The click is posted to the UI thread before the gesture dialog is
                            // built.
                            activity.runOnUiThread {
                                showGes(activity, isUserGesture, userInfo, callBack)
                            }
                        }
                    }
                }
                val relogin = adapterContext.getString(R.string.auth_toLogin)
                biometricPromptManager.bt1text = relogin
                biometricPromptManager.bt1Listener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val sharedPreferences = adapterContext.getSharedPreferences("loginType", Context.MODE_PRIVATE)
                        sharedPreferences.edit().putString("phoneNumber", "").putString("userId", "").apply()
                        userInfo.loginName = ""
                        userInfo.userPassword = ""
                        userInfo.phoneNumber = ""
                        CMPUserInfoManager.setUserInfo(userInfo)
                        callBack.onFailed()
                    }
                }
                bioManager = BiometricPromptManager.with(activity)
                bioManager?.showWithFullScreenBg(biometricPromptManager)
                    ?.authenticate(object : BiometricPromptCompat.OnBiometricIdentifyCallback() {
                        // Whether the prompt closes on success is left to the caller's callback,
                        // which defaults to true.
                        override fun needDismissWhenSuccess(): Boolean = callBack.needDismissWhenSuccess()

                        // Success is reported first; one second later, if the prompt is still
                        // visible, a loading dialog is shown and stored so dismiss can close it.
                        override fun onSucceeded() {
                            callBack.onSuccess()
                            // show a loading dialog if the prompt is still visible after a short delay
                            delayThenRunOnUiThread(1000, activity as? LifecycleOwner) {
                                if (bioManager?.isShowing() == true) {
                                    loadingDialog = CMPDialogUtile.showProgressDialog(activity, activity.getString(R.string.ssdk_instapaper_logining), false, RotateProgressBar.TYPE.LITE)
                                }
                            }
                        }

                        // Every error is logged. When gesture unlock is off, the password and
                        // gesture pattern are cleared and saved before failing; when it is on,
                        // nothing more happens, so the user can still pick the gesture button.
                        override fun onError(code: Int, reason: String) {
                            LogUtils.d("biometric", code.toString() + "---" + reason)
                            if (!isUserGesture) {
                                userInfo.userPassword = ""
                                userInfo.gesturePassword = ""
                                CMPUserInfoManager.setUserInfo(userInfo)
                                callBack.onFailed()
                            }

                        }
                    })
            }
        }
        if (!hasFingerPrint) {
            if (isUserGesture) {
                activity.runOnUiThread {
                    showGes(activity, isUserGesture, userInfo, callBack)
                }
            }
        }

        // Neither unlock is enabled, so the caller is told to skip the unlock step.
        if (!isUserGesture && !hasFingerPrint) {
            callBack.skip()
        }
    }


    /**
     * Closes the prompt, gesture dialog and loading dialog, then runs dismissDelayAction on the UI
     * thread after 2200 ms. The fields keep their references afterwards.
     */
    @JvmStatic
    fun dismiss() {
        bioManager?.dismiss()
        gesDialog?.safetyDismiss()
        loadingDialog?.safetyDismiss()
        delayThenRunOnUiThread(2200) { dismissDelayAction() }
    }

    /**
     * Only onSuccess must be implemented. Every onFailed call in this file passes no argument, so
     * callers always receive the default code -17780, and needDismissWhenSuccess is read here only
     * by check4login's inline biometric callback.
     */
    interface CallBack {
        fun onSuccess()
        fun onFailed(errorCode: Int = -17780) {}
        fun skip() {}
        fun needDismissWhenSuccess(): Boolean = true
    }
}
