/*
 * Opens an OFD document for the web layer, downloading it first when no local copy is recorded.
 * openDocument reads filename, fileType, path and extData, and builds a DownLoadManager.ActionInfo
 * from them. With an existing download it passes the stored path to openOFDFile; otherwise
 * download fetches the file into the office download folder and opens it when finished.
 * openOFDFile chooses a reader from the stored config_key_ofd setting: "dj" uses openCaltemex with
 * an auth code, and any other value uses ZwOFDOfficeUtils.open. The canPrint field carries the
 * print permission from openDocument to the default reader and is shared by all calls on this
 * plugin.
 */
package com.rentedex.cmp.plugins.file

import android.text.TextUtils
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.runOnUiThread
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.ToastCommonUtil
import com.rentedex.cmp.downloadManagement.DownLoadManager
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager
import com.rentedex.cmp.downloadManagement.ZwOFDOfficeUtils
import com.rentedex.cmp.downloadManagement.utils.DjOfdResultCallback
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import com.rentedex.cmp.m3_base.utils.FilePathUtils
import com.rentedex.cmp.m3_base.utils.LocalDataUtile
import java.io.File
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OFDPlugin : CordovaPlugin() {
    /**
     * Set from extData on every openOFD request and read only by the default reader branch of
     * openOFDFile.
     */
    var canPrint: Boolean = false

    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        if ("openOFD" == action) {
            // When args is null, nothing is opened and no callback is sent, yet true is still
            // returned.
            args?.getJSONObject(0)?.let { openDocument(it, callbackContext) }
            return true
        }
        return super.execute(action, args, callbackContext)
    }

    private fun openDocument(params: JSONObject, callbackContext: CallbackContext?) {
        val filename = params.optString("filename")
        val fileType = params.optString("fileType")
        val path = params.optString("path")

        val extData = params.optJSONObject("extData")
        if (extData != null) {
            val lastModified = extData.optString("lastModified")
            val fileId = extData.optString("fileId")
            // If a key is absent, printing is off, editing and edit mode are on, and the seal
            // check is off.
            canPrint = extData.optBoolean("canPrint", false)
            val canEdit = extData.optBoolean("canEdit", true)
            val editMode = extData.optBoolean("editMode", true)
            val checkSeal = extData.optBoolean("checkSeal", false)

            val actionInfo = DownLoadManager.ActionInfo()
            // groupKey, path, filename and the fileId/lastModified extension identify the download
            // record that getDownloadedFile looks up.
            actionInfo.groupKey = "edit_" + FeatureSupportControl.getFileSelectKey()
            actionInfo.path = path
            actionInfo.filename = filename

            val bean = DownLoadManager.ActionInfo.ActionExtBean()
            bean.fileId = fileId
            bean.lastModified = lastModified.toString()
            val origin = extData.optString("origin")
            bean.origin = origin
            actionInfo.extData = bean
            if (params.has("headers")) {
                try {
                    // Headers are converted to a string map through GsonUtil. A JSONException is
                    // only logged, and the download continues without headers.
                    actionInfo.headers = GsonUtil.fromJson(params.getJSONObject("headers"), Map::class.java) as Map<String, String>
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // A non-null result is the local path of an earlier download; null leads to a fresh
            // download below.
            val downloadedFile = DownloadedFileInfoManager.getDownloadedFile(actionInfo, true)
            if (downloadedFile != null) {
                // fileType is appended only when filename does not already end with it, and no dot
                // is inserted. For example, "report" with ".ofd" gives "report.ofd", while
                // "report.ofd" stays unchanged.
                val fullName = if (!filename.endsWith(fileType)) {
                    filename + fileType
                } else {
                    filename
                }
                openOFDFile(downloadedFile, fullName, canEdit, editMode, checkSeal, callbackContext)
            } else {
                val file = FilePathUtils.getOfficeDownload(cordova.activity)
                val fileRealName = if (!filename.endsWith(fileType)) {
                    filename + fileType
                } else {
                    filename
                }
                val target = File(file, fileRealName)
                // Rejects names that resolve outside the download folder, such as "../x.ofd", by
                // comparing canonical paths.
                if (!isInsideFolder(File(file.toString()), target)) {
                    callbackContext?.error(cordova.activity.getString(R.string.param_error))
                    return
                }
                actionInfo.fileDownload = target
                // Any file already at the target is replaced by the new download.
                actionInfo.isDeleteIfExist = true

                download(actionInfo, fileRealName, canEdit, editMode, checkSeal, callbackContext)
            }
        } else {
            if (callbackContext != null) {
                callbackContext.error(cordova.activity.getString(R.string.param_error))
            }
        }
    }

    /**
     * A separator is added to the base before the prefix test, so base "/a/office" does not accept
     * "/a/office2/x". If either canonical path cannot be resolved, the result is false.
     */
    private fun isInsideFolder(base: File, target: File): Boolean {
        return try {
            val basePath = base.canonicalPath
            val targetPath = target.canonicalPath
            targetPath.startsWith(if (basePath.endsWith(File.separator)) basePath else basePath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    private fun openOFDFile(path: String, fileName: String, canEdit: Boolean, editMode: Boolean, checkSeal: Boolean, callbackContext: CallbackContext?) {
        // The stored JSON holds a data object with djAuthCode and reader. A missing or unparsable
        // config leaves both empty, which selects the default reader.
        val ofdConfig = LocalDataUtile.getDataForKey("config_key_ofd", true, true)
        var reader = ""
        var code = ""
        if (!TextUtils.isEmpty(ofdConfig)) {
            try {
                val jsonObject = JSONObject(ofdConfig).getJSONObject("data")
                code = jsonObject.optString("djAuthCode")
                reader = jsonObject.optString("reader")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        if ("dj" == reader) {
            if (TextUtils.isEmpty(code)) {
                // With the dj reader and no auth code, a toast is shown on the UI thread and the
                // request ends without any callback.
                runOnUiThread { ToastCommonUtil.showToast(cordova.activity.getString(R.string.str_dj_no_code)) }
                return
            }
            // A successful dj edit reports fileName, errors pass their message through, and
            // startWebViewActivity does nothing.
            ZwOFDOfficeUtils.openCaltemex(cordova.activity, path, canEdit, code, editMode, checkSeal, object : DjOfdResultCallback(fileName) {
                override fun onDjEditSuccess(bpmId: String?, resultMap: MutableMap<String, Any>?) {
                    callbackContext?.success(fileName)
                }

                override fun startWebViewActivity(url: String?) {}

                override fun onError(msg: String?) {
                    callbackContext?.error(msg)
                }
            })
        } else {
            // s is sent only when isSaved is true; otherwise the caller receives no reply.
            ZwOFDOfficeUtils.open(cordova.activity, path, canEdit, canPrint) { s, isSaved ->
                if (isSaved) {
                    if (callbackContext != null) {
                        callbackContext.success(s)
                    }
                }
            }
        }
    }

    private fun download(actionInfo: DownLoadManager.ActionInfo, fileName: String, canEdit: Boolean, editMode: Boolean, checkSeal: Boolean, callbackContext: CallbackContext?) {
        // canPrint is captured now and restored on finish. This way openOFDFile sees the value
        // from the request that started this download, even if another openOFD call changed the
        // field in the meantime.
        val print = canPrint
        DownLoadManager.startDownload(actionInfo, object : DownLoadManager.DownloadListener() {
            override fun onFinish(savePath: String) {
                canPrint = print
                openOFDFile(savePath, fileName, canEdit, editMode, checkSeal, callbackContext)
            }

            // Progress updates are ignored.
            override fun onProgressChanged(progress: Int, id: Long, total: Long) {

            }

            // The download error object is forwarded to the caller unchanged.
            override fun onError(e: JSONObject) {
                callbackContext?.error(e)
            }
        }, false, true)
    }
}
