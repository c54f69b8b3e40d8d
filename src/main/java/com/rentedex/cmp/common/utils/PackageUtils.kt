package com.rentedex.cmp.common.utils

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {

    /** The installed version of the package, or -1 when it isn't installed. */
    private fun versionCode(context: Context, packageName: String): Int = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }

    /** Installed, but older than version. */
    fun needUpdate(context: Context, packageName: String, version: Int): Boolean {
        val installed = versionCode(context, packageName)
        return installed >= 0 && installed < version
    }

    /** Not installed, or older than version. */
    fun needUpdateOrDown(context: Context, packageName: String, version: Int): Boolean {
        val installed = versionCode(context, packageName)
        return installed < 0 || installed < version
    }
}
