package com.rentedex.cmp.ui.serversite

import android.app.Activity
import android.app.Dialog
import com.rentedex.cmp.cmpex.CMPErrorCode
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo
import com.rentedex.cmp.m3_base.entity.CMPResultCallback
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil
import com.rentedex.cmp.manager.user.LoginUtile

/**
 * The device-binding question (code -3010) of an account's sign-in check: the first button asks
 * the account's server to bind this device to the account (loginName as stored, DES-encoded).
 */
class LoginBindAlertClick(private val activity: Activity?, private val server: ServerInfo?, private val loginName: String?) :
    CMPDialogUtil.DilagOnClickButton {

    override fun buttonOnClick(dialog: Dialog, index: Int) {
        if (index != 0 || activity == null) {
            return
        }
        val name = try { AndroidDesUtil.decode(loginName) } catch (e: Exception) { loginName }
        LoginUtile.requestDeviceBind(activity, false, name, server, object : CMPResultCallback<Boolean>() {
            override fun onSuccess(applied: Boolean?) {
            }

            override fun onError(error: CMPErrorCode?) {
                toast(error?.message)
            }
        })
    }
}
