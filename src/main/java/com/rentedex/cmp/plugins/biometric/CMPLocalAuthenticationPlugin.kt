/*
 * Connects five JavaScript actions to native biometric checks and a stored per-user flag. execute
 * picks a branch by the action string. verify and getEnrolledState open a prompt through
 * BiometricPromptManager, while supportType and getEnrolledState query BiometricPromptCompat. The
 * two state actions read or write biometricAuthenticationState on the user info held by
 * CMPUserInfoManager. Each recognised action returns true so Cordova treats it as handled, and any
 * other action goes to the base class.
 */
package com.rentedex.cmp.plugins.biometric

import com.rentedex.cmp.biometric.BiometricPromptCompat
import com.rentedex.cmp.biometric.BiometricPromptManager
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 本地生物认证
 */
class CMPLocalAuthenticationPlugin : CordovaPlugin() {

    /**
     * Each name is compared with the action string passed to execute; an unmatched string falls
     * through to super.execute.
     */
    private val ACTION_VERIFY: String = "verify"
    private val ACTION_SUPPORTTYPE: String = "supportType"
    private val ACTION_SETLOCALAUTHENTICATIONSTATE: String = "setLocalAuthenticationState"
    private val ACTION_GETLOCALAUTHENTICATIONSTATE: String = "getLocalAuthenticationState"
    private val ACTION_GETENROLLEDSTATE: String = "getEnrolledState"

    override fun execute(
        action: String,
        args: JSONArray,
        callbackContext: CallbackContext
    ): Boolean {
        if (ACTION_VERIFY == action) {
            //进行生物认证
            var callbackTitle: String? = null
            // The first argument must be a JSON object. If it is missing or not an object, the
            // exception text goes back as an error and no prompt is shown. optString gives an
            // empty string for an absent key, so callbackTitle is non-null after this block.
            try {
                val jsonObject = args.get(0) as JSONObject
                callbackTitle = jsonObject.optString("callbackTitle")

            } catch (e: Exception) {
                e.printStackTrace()
                callbackContext.error(e.toString())
                return true
            }
            // The result comes later through the callback: onSucceeded sends an empty success, and
            // onError sends an object holding code and msg.
            BiometricPromptManager.with(cordova.activity)
                    .setPositiveButton(callbackTitle!!)
                    .authenticate(object : BiometricPromptCompat.OnBiometricIdentifyCallback() {
                        override fun onSucceeded() {
                            callbackContext.success()
                        }

                        override fun onError(code: Int, reason: String) {
                            try {
                                val jsonObject = JSONObject()
                                jsonObject.put("code", code)
                                jsonObject.put("msg", reason)
                                callbackContext.error(jsonObject)
                            } catch (e: JSONException) {
                                // If building the error object fails, no reply is sent to the
                                // caller.
                                e.printStackTrace()
                            }
                        }
                    })
            return true
        } else if (ACTION_SUPPORTTYPE == action) {
            // Replies 1 when biometric hardware is detected and 0 otherwise, whether or not
            // anything is enrolled.
            if (BiometricPromptCompat.isHardwareDetected(cordova.activity)) {
                callbackContext.success(1)
            } else {
                callbackContext.success(0)
            }
            return true
        } else if (ACTION_SETLOCALAUTHENTICATIONSTATE == action) {
            val userInfo = CMPUserInfoManager.getUserInfo()
            try {
                // The first argument is stored in its string form, so a boolean true is saved as
                // "true". A missing argument throws and is reported as an error. The user info is
                // read before the try block and written back whole.
                val enabled = args.get(0).toString()
                userInfo.biometricAuthenticationState = enabled
                CMPUserInfoManager.setUserInfo(userInfo)
                callbackContext.success()
            } catch (e: Exception) {
                callbackContext.error(e.toString())
            }
            return true
        } else if (ACTION_GETLOCALAUTHENTICATIONSTATE == action) {
            val userInfo = CMPUserInfoManager.getUserInfo()
            val state = userInfo.biometricAuthenticationState
            // A null state is sent as an empty string.
            if (state != null) {
                callbackContext.success(state);
            } else {
                callbackContext.success("");
            }
            return true;
        } else if (ACTION_GETENROLLEDSTATE == action) {
            val enrollFingerprint = BiometricPromptCompat.hasEnrolledFingerprints(cordova.activity)
            // When nothing is enrolled, a prompt is still started with callbacks that ignore its
            // outcome. The reply 0 is sent at once without waiting for that prompt.
            if (!enrollFingerprint) {
                BiometricPromptManager.with(cordova.activity)
                        .authenticate(object : BiometricPromptCompat.OnBiometricIdentifyCallback() {
                            override fun onSucceeded() {
                            }

                            override fun onError(code: Int, reason: String) {
                            }
                        })
            }
            callbackContext.success(if (enrollFingerprint) 1 else 0)
            return true
        }
        return super.execute(action, args, callbackContext)
    }
}
