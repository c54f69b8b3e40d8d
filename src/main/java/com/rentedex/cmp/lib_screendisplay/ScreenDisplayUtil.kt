/*
 * Starts screen casting by asking for permissions and then opening a device-search screen, and
 * also sets up and tears down the Lelink casting SDK. init must run before casting so that
 * LelinkServiceManager has the app id and secret read from manifest meta-data. startScreenDisplay
 * chooses the pad or phone search activity once permissions are granted, and on denial shows a
 * settings dialog that names the denied permission groups. stopDisplay releases what the search
 * screen holds in DeviceSearchActivity's static fields: the player, device browsing and the
 * floating icon.
 */
package com.rentedex.cmp.lib_screendisplay

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import com.hpplay.sdk.source.browse.api.LelinkServiceManager
import com.hpplay.sdk.source.browse.api.LelinkSetting
import com.permission.AndPermission
import com.permission.PermissionListener
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl

object ScreenDisplayUtil {

    @JvmStatic
    fun startScreenDisplay(context: Context) {
        AndPermission.with(context)
                .requestCode(116)
                .permission(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .rationale { _, rationale -> rationale.resume() }.callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                        // Acts only on code 116, the code requested above.
                        if(requestCode==116){
                            if (FeatureSupportControl.isPadLayout(context)) {
                                context.startActivity(Intent(context, DeviceSearchPadActivity::class.java))
                            } else {
                                context.startActivity(Intent(context, DeviceSearchActivity::class.java))
                            }
                        }
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                        // Builds a space-separated list of the denied permission groups. For
                        // example, if only WRITE_EXTERNAL_STORAGE is denied, the dialog shows the
                        // file permission text followed by the failure message.
                        var needSetPermission = ""
                        deniedPermissions.let {
                            if (it.indexOf(Manifest.permission.READ_PHONE_STATE) >= 0) {
                                needSetPermission += context.getString(R.string.read_phone_state_permission).toString() + " "
                            }
                            // READ_EXTERNAL_STORAGE is also matched, although this call does not
                            // request it.
                            if (it.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) >= 0 || it.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE) >= 0) {
                                needSetPermission += context.getString(R.string.file_permission).toString() + " "
                            }
                        }
                        AndPermission.defaultSettingDialog(context).setContent(needSetPermission + context.getString(R.string.permission_message_permission_failed)).show()
                    }


                }).start()
    }

    @JvmStatic
    fun stopDisplay(context: Context) {
        // Safe calls make each step a no-op when the player or its referent is null.
        DeviceSearchActivity.player?.get()?.stop()
        try {
            // Any exception while stopping browsing is swallowed, so icon removal below still
            // runs.
            LelinkServiceManager.getInstance(context.applicationContext).stopBrowse()
        } catch (e: Exception) {
        }
        var floatIcon = DeviceSearchActivity.floatIcon
        floatIcon?.let {
            // The icon view is removed only while the reference still holds it. It is removed
            // through the application context's WindowManager.
            if (floatIcon.get() != null) {
                var wm: WindowManager = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
                wm.removeView(it.get())
            }
        }

    }

    @JvmStatic
    fun init(context: Context) {
        // Both values come from the application's manifest meta-data and are null if absent or
        // unreadable.
        var apkId = context.getMetaValue("lebo_appid")
        var apkkey = context.getMetaValue("lebo_appsecret")
        val lelinkSetting = LelinkSetting.LelinkSettingBuilder(apkId, apkkey).build()
        LelinkServiceManager.getInstance(context).apply {
            this.setLelinkSetting(lelinkSetting)
            this.setOption(65541, false)
        }
    }


    /**
     * 获取application中指定的meta-data  获取失败返回null
     */
    private fun Context.getMetaValue(metaKey: String): String? {
        var metaData: Bundle? = null
        var apiKey: String? = null
        try {
            val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (null != ai) {
                metaData = ai.metaData
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey)
            }
        } catch (e: Exception) {
        }
        return apiKey
    }

}
