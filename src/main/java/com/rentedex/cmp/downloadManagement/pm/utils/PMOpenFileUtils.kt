/*
 * Opens a document attachment described by a JSONObject in one of two reader screens once storage
 * permissions are granted. Control runs open → openDocument, which sends plain files straight to
 * downloadFile and sends sync-locked files through checkFileAuth first, which downloads only if
 * the server allows viewing. The download callback then calls openFile. openFile reads the reader
 * auth code from local config, builds a single PMAttach from the JSON and starts the matching
 * reader activity. The same JSONObject is passed along the whole path and is modified on the way:
 * fileId gets a suffix for locked files and "orientation" is removed.
 */
package com.rentedex.cmp.downloadManagement.pm.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.permission.AndPermission
import com.permission.PermissionListener
import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.common.extentions.runOnUiThread
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.downloadManagement.pm.activity.PMCalteMexReaderActivity
import com.rentedex.cmp.downloadManagement.pm.activity.PMCaltemexReaderSyncActivity
import com.rentedex.cmp.downloadManagement.pm.model.PMAttach
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler
import com.rentedex.cmp.lib_http.utile.M3UrlUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.utils.LocalDataUtile
import org.json.JSONException
import org.json.JSONObject

object PMOpenFileUtils {

    @JvmStatic
    fun open(context: Context, jsonObject: JSONObject) {
        // The rationale step always resumes, so the system prompt is shown without an explanation.
        // If the permissions are denied, onFailed does nothing and the document is not opened.
        AndPermission.with(context).requestCode(118).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale { _, rationale -> rationale.resume() }.callback(object : PermissionListener {
            override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                // Proceeds only for code 118, the code requested above.
                if (requestCode == 118) {
                    openDocument(context, jsonObject)
                }

            }

            override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {

            }
        }).start()
    }

    private fun openDocument(context: Context, jsonObject: JSONObject) {
        val syncLocked = jsonObject.optBoolean("syncLocked")
        // optString returns an empty string when the key is missing, so the suffix is added only
        // to a real id. For example, "42" becomes "42_syncLocked".
        var fileId = jsonObject.optString("fileId")
        if (fileId.isNotEmpty()) {
            fileId += "_syncLocked"//同步锁屏修改名称
        }
        if (syncLocked) {
            // The suffixed id is written back only in the locked branch. For unlocked files, the
            // suffix built above is never stored, and the original fileId is kept.
            jsonObject.put("fileId", fileId)
            // The nested extData copy of fileId is updated too, but only when extData exists.
            if (jsonObject.optJSONObject("extData") != null) {
                jsonObject.optJSONObject("extData").put("fileId", fileId)
            }
            checkFileAuth(context, jsonObject)
        } else {
            //非锁屏文件直接下载
            downloadFile(context, jsonObject,false)
        }
    }

    /**
     * The syncLockedFile flag is handed to the download helper. The JSON is kept in the callback
     * so that openFile gets the same, possibly suffixed, parameters.
     */
    internal fun downloadFile(context: Context, jsonObject: JSONObject, syncLockedFile: Boolean) {
        PMFileDownloadUtils.downloadDocument(jsonObject, context, syncLockedFile, object : PMDownloadOpenListener {
            override fun onOpenFile(fileId: String, path: String, fileName: String) {
                PMOpenFileUtils.openFile(context, fileId, path, fileName, jsonObject)
            }
        })
    }

    internal fun openFile(context: Context, fileId: String, path: String, fileName: String, paramJson: JSONObject) {
        // The auth code is the "djAuthCode" value in the "data" object of the stored
        // "config_key_ofd" JSON. A missing key, a missing "data" object or malformed JSON all give
        // an empty string.
        val djAuthCode = (LocalDataUtile.getDataForKey("config_key_ofd", true, true) ?: "").run {
            var auth = ""
            if (!TextUtils.isEmpty(this)) {
                try {
                    JSONObject(this).optJSONObject("data")?.let {
                        auth = it.optString("djAuthCode")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            auth
        }
        if (TextUtils.isEmpty(djAuthCode)) {
            // Posted to the UI thread because openFile can be reached from the download callback.
            runOnUiThread {
                Toast.makeText(context, "未获取到点聚授权码", Toast.LENGTH_SHORT).show()
            }
            return
        }

        // If the sync-locked reader is already in front, this open request is dropped without any
        // message.
        val currentActivity = BaseApplication.getInstance().topActivity
        if (currentActivity is PMCaltemexReaderSyncActivity) {
            //同步锁屏界面在前台时不再打开
            return
        }

        val readerIntent = if (paramJson.optBoolean("syncLocked")) {
            Intent(context, PMCaltemexReaderSyncActivity::class.java).apply {
                // The sync reader is started with FLAG_ACTIVITY_NEW_TASK. Android needs this flag
                // when startActivity is called from a non-Activity context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        } else {
            Intent(context, PMCalteMexReaderActivity::class.java)
        }
        // Fields from the JSON are mapped first. The values below then override them with the
        // downloaded file's id, path and name, read-only mode and the auth code.
        var attachment: PMAttach = GsonUtil.fromJson(paramJson, PMAttach::class.java)
        attachment.fileId = fileId
        attachment.filePath = path
        attachment.filename = fileName
        attachment.isCanEdit = false
        attachment.isCurOpen = true
        attachment.djAuthCode = djAuthCode
        // This is captured before "orientation" is removed, so originJson still contains it.
        attachment.originJson = paramJson.toString()
        val list = mutableListOf<PMAttach>()
        list.add(attachment)
        readerIntent.putExtra("attachList", ArrayList(list))
        // optInt gives 0 when "orientation" is absent. The key is then removed from the caller's
        // JSONObject.
        readerIntent.putExtra("orientation", paramJson.optInt("orientation"))
        paramJson.remove("orientation")
        context.startActivity(readerIntent)
    }

    /**
     * 校验锁屏预览文件权限
     */
    private fun checkFileAuth(context: Context, paramJson: JSONObject) {
        // An empty string is sent when materialId is missing.
        val materialId = paramJson.optString("materialId")
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMaterialResource/hasViewAuthOnSameScreenMode")
                + "?materialId=" + materialId, object : CMPStringHttpResponseHandler() {
            override fun onSuccess(responseString: String?) {
                //有查看权限时下载文件
                try {
                    // Only a response whose "data" is true starts the download. A false value,
                    // malformed JSON, a null body (parsed as "" and caught) or onError all leave
                    // the file unopened.
                    if (JSONObject(responseString ?: "").optBoolean("data")) {
                        downloadFile(context, paramJson, true)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(error: JSONObject?) {
            }
        })
    }
}
