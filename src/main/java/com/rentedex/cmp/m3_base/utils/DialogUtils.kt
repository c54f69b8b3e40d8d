/*
 * Shows dialogs over whichever activity is currently on top, so callers need no Activity
 * reference. The companion keeps one progress dialog and one download dialog in static fields, and
 * callers close or update them later through the matching dismiss and update methods. Confirm
 * dialogs are built fresh on each call and are not stored.
 */
package com.rentedex.cmp.m3_base.utils

import android.app.Dialog

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.rentedex.cmp.m3_base.R
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.view.DownloadProgressDialog

class DialogUtils {

    companion object {
        private var progressDialog: Dialog? = null
        fun showProgressDialog(tip: String = "加载中...") {
            showProgressDialog(tip, false)
        }

        fun showProgressDialog(tip: String = "加载中...", cancelAble: Boolean = false) {
            // Each call dismisses the earlier dialog before replacing the stored one, so
            // dismissProgressDialog closes the only dialog still shown.
            progressDialog?.dismiss()
            progressDialog =
                CMPDialogUtil.showProgressDialog(ActivityUtils.getTopActivity(), tip, cancelAble)
            progressDialog?.show()
        }

        /**
         * Leaves the stored reference set, so the next show call dismisses this dialog again
         * before replacing it.
         */
        fun dismissProgressDialog() {
            progressDialog?.dismiss()
        }

        fun showConfirmDialog(
            title: String = "提示",
            msg: String = "",
            buttonTitles: List<String>?,
            callback: CMPDialogUtil.DilagOnClickButton? = null
        ) {
            var entity = CMPDialogEntity()
            entity.title = title
            entity.message = msg
            var strList = mutableListOf<String>()
            // A null list gives cancel then sure buttons, while an empty list is copied as is and
            // gives no buttons.
            if (buttonTitles == null) {
                strList.add(StringUtils.getString(R.string.common_cancel))
                strList.add(StringUtils.getString(R.string.common_sure))
            } else {
                strList.clear()
                strList.addAll(buttonTitles)
            }
            entity.buttonTitles = strList
            CMPDialogUtil.showAlertView(ActivityUtils.getTopActivity(), entity, false, callback)
        }

        /** 下载进度弹窗相关 **/
        private var downloadProgressDialog: DownloadProgressDialog? = null
        /**
         * The dialog is built only on the first call and is never reset to null, so later calls
         * reuse it and just set the new title.
         */
        fun showDownloadDialog(title: String) {
            if (downloadProgressDialog == null) {
                downloadProgressDialog = DownloadProgressDialog(title)
            }
            downloadProgressDialog?.setTitle(title)
            downloadProgressDialog?.show()
        }
        /**
         * Does nothing if showDownloadDialog has not yet been called.
         */
        fun updateDownloadProgress(progress: Int) {
            downloadProgressDialog?.setProgress(progress)
        }
        fun dismissDownloadProgressDialog() {
            downloadProgressDialog?.dismiss()
        }

    }

}
