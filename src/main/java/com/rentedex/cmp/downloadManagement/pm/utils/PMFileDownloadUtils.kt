/*
 * Downloads documents described by JSON parameters or by a prepared ActionInfo, and registers
 * local files in the Realm download records. Both download entry points first ask
 * DownloadedFileInfoManager for an existing copy and open it if one is found. Otherwise they
 * confine the target file to the download directory with isInsideDirectory and pass the ActionInfo
 * to startDownload, whose listener reports the saved path or an error through
 * PMDownloadOpenListener. The public saveFileToDownloaded turns parameters into an ActionInfo, and
 * its private overload creates or updates a CMPFileDownLoadInfo record in one transaction.
 * deleteLocalFiles removes the files of every record with a given fileId.
 */
package com.rentedex.cmp.downloadManagement.pm.utils

import android.content.Context

import com.rentedex.cmp.common.utils.FileUtils
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.downloadManagement.DownLoadManager
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager
import com.rentedex.cmp.downloadmanagment.R
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.`object`.CMPFileDownLoadInfo
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import com.rentedex.cmp.m3_base.utils.FilePathUtils

import io.realm.Realm

import java.io.File

import org.json.JSONException
import org.json.JSONObject

object PMFileDownloadUtils {
    @JvmStatic
    fun downloadDocument(
        params: JSONObject,
        context: Context,
        syncLockedFile: Boolean,
        pmDownloadOpenListener: PMDownloadOpenListener
    ) {
        // optString yields an empty string for missing keys; an empty fileType matches any name,
        // so the name is kept unchanged.
        val fileName = params.optString("filename")
        val suffix = params.optString("fileType")
        val url = params.optString("path")
        // Without an extData object the caller gets a parse error message and nothing is
        // downloaded.
        val extData = params.optJSONObject("extData") ?: run {
            val errorMessage = context.getString(R.string.parse_param_error)
            pmDownloadOpenListener.onMessage(errorMessage)
            return
        }
        // A missing lastModified reads as 0 and is stored as the string "0".
        val lastModified = extData.optLong("lastModified")
        val fileId = extData.optString("fileId")
        //检查是否有相同文件已经下载
        val actionInfo = DownLoadManager.ActionInfo().apply {
            // This group key has an edit_ prefix, unlike the bare key used by
            // saveFileToDownloaded.
            groupKey = "edit_" + FeatureSupportControl.getFileSelectKey()
            path = url
            filename = fileName
            this.extData = DownLoadManager.ActionInfo.ActionExtBean().apply {
                this.fileId = fileId
                this.lastModified = "" + lastModified
                this.origin = url
            }
            // If headers is not a JSON object, getJSONObject throws; the error is logged and the
            // download proceeds without headers.
            if (params.has("headers")) {
                try {
                    headers = GsonUtil.fromJson(
                        params.getJSONObject("headers"),
                        Map::class.java
                    ) as Map<String, String>
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // Checked before any directory is chosen; a hit opens the stored file directly, with the
        // same suffix rule as below.
        val actionInfoFile = DownloadedFileInfoManager.getDownloadedFile(actionInfo, true)
        actionInfoFile?.apply {
            pmDownloadOpenListener.onOpenFile(
                fileId, this,
                if (!fileName.endsWith(suffix)) "$fileName$suffix" else fileName
            )
            return
        }

        // syncLockedFile picks the office download directory over the general one.
        val baseFile = if (syncLockedFile) FilePathUtils.getOfficeDownload(context)
        else FilePathUtils.getDownload(context)
        // The suffix is appended with no separator: "report" with ".docx" gives "report.docx",
        // while "report.docx" stays unchanged.
        val fileRealName = if (!fileName.endsWith(suffix)) fileName + suffix else fileName
        val targetFile = File(baseFile, fileRealName)
        // Rejects names that resolve outside baseFile, e.g. "../a.doc".
        if (!isInsideDirectory(File(baseFile.toString()), targetFile)) {
            pmDownloadOpenListener.onMessage(context.getString(R.string.parse_param_error))
            return
        }
        actionInfo.fileDownload = targetFile
        actionInfo.deleteIfExist = true
        startDownload(fileId, actionInfo, fileRealName, pmDownloadOpenListener)

    }

    @JvmStatic
    fun offlineDownloadFile(
        actionInfo: DownLoadManager.ActionInfo,
        context: Context,
        pmDownloadOpenListener: PMDownloadOpenListener
    ) {
        //检查是否有相同文件已经下载
        val actionInfoFile = DownloadedFileInfoManager.getDownloadedFile(actionInfo, true)
        actionInfoFile?.apply {
            // A cached copy is reported with an empty id and name, unlike a finished download,
            // which passes the fileId and filename.
            pmDownloadOpenListener.onOpenFile("", this, "")
            return
        }
        // Offline downloads always go to the office download directory.
        val baseFile = FilePathUtils.getOfficeDownload(context)
        val filePath = File(baseFile, actionInfo.filename)
        if (!isInsideDirectory(File(baseFile.toString()), filePath)) {
            pmDownloadOpenListener.onMessage(context.getString(R.string.parse_param_error))
            return
        }
        actionInfo.fileDownload = filePath
        actionInfo.deleteIfExist = true
        startDownload(
            actionInfo.extData.fileId,
            actionInfo,
            actionInfo.filename as String,
            pmDownloadOpenListener
        )
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first, then walks
     * up the target's parents. E.g. base /d and target /d/sub/x match at /d. A target equal to
     * base fails because the walk starts at its parent, and any exception, such as an IOException
     * from canonicalization, counts as outside.
     */
    private fun isInsideDirectory(base: File, file: File): Boolean {
        return try {
            val basePath = base.canonicalFile
            var current: File? = file.canonicalFile.parentFile
            while (current != null) {
                if (current == basePath) {
                    return true
                }
                current = current.parentFile
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    private fun startDownload(
        fileId: String?,
        actionInfo: DownLoadManager.ActionInfo,
        fileName: String,
        pmDownloadOpenListener: PMDownloadOpenListener
    ) {
        // onFinish passes the actual save path with the caller's fileId and display name. A null
        // error is dropped, so the listener is not called in that case, and progress is ignored.
        DownLoadManager.startDownload(
            actionInfo, object : DownLoadManager.DownloadListener() {
                override fun onFinish(savePath: String) {
                    pmDownloadOpenListener.onOpenFile(fileId, savePath, fileName)
                }

                override fun onError(e: JSONObject?) {
                    e?.apply {
                        pmDownloadOpenListener.onMessage(this)
                    }
                }

                override fun onProgressChanged(
                    progress: Int,
                    current: Long,
                    total: Long
                ) {
                }

            },
            false,
            true
        )
    }

    /**
     * 保存文件到下载管理
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun saveFileToDownloaded(params: JSONObject): Boolean {
        val fileName = params.optString("filename")
        val url = params.optString("path")
        // extData may arrive as a JSON object or as a JSON string. The string form is parsed to a
        // map and only its lastModified and fileId keys are kept, and an empty map yields null.
        val extData = params.optJSONObject("extData") ?: run {
            val extDataMap = GsonUtil.fromJson(
                params.optString("extData"),
                Map::class.java
            )
            if (extDataMap.isNotEmpty()) {
                JSONObject().apply {
                    put("lastModified", extDataMap["lastModified"])
                    put("fileId", extDataMap["fileId"])
                }
            } else {
                null
            }

        }
        val localFilePath = params.optString("localFilePath")
        // Without extData nothing is saved and false is returned.
        if (extData == null) {
            return false
        }
        val lastModified = extData.optLong("lastModified")
        // The file id is read from the top-level params, not from extData, so the fileId copied
        // into extData above is not used here.
        val fileId = params.optString("fileId")
        val actionInfo = DownLoadManager.ActionInfo().apply {
            groupKey = FeatureSupportControl.getFileSelectKey()
            path = url
            filename = fileName
            this.extData = DownLoadManager.ActionInfo.ActionExtBean().apply {
                this.fileId = fileId
                this.lastModified = "" + lastModified
                this.origin = url
            }
            // fileDownload points at the existing local file, whose extension and length fill the
            // record.
            fileDownload = File(localFilePath)
        }
        return saveFileToDownloaded(actionInfo, localFilePath)
    }

    @JvmStatic
    private fun saveFileToDownloaded(
        actionInfo: DownLoadManager.ActionInfo,
        fileActualPath: String
    ): Boolean {
        var realm: Realm? = null
        return try {
            val defaultInstance = Realm.getDefaultInstance()
            realm = defaultInstance
            // Looks up an existing record by file id, by comparing ext5 with the origin, and by
            // group key as userKey, so saving the same file again updates that record instead of
            // adding another.
            val cmpFileDownLoadInfo = defaultInstance
                .where(CMPFileDownLoadInfo::class.java)
                .equalTo("fileId", actionInfo.extData.fileId)
                .equalTo("ext5", actionInfo.extData.origin)
                .equalTo("userKey", actionInfo.groupKey)
                .findFirst()

            defaultInstance.beginTransaction()
            var newItem: CMPFileDownLoadInfo? = cmpFileDownLoadInfo
            // New records use the current time in milliseconds, as a string, as the primary key.
            if (newItem == null) {
                //以当前时间作为主键创建新记录
                val currentTimeMillis = System.currentTimeMillis()
                newItem = defaultInstance.createObject(
                    CMPFileDownLoadInfo::class.java, "" + currentTimeMillis
                )
            } else {
                //删除已存在并且路径不同的文件
                if (newItem.filePath != actionInfo.fileDownload.absolutePath) {
                    File(newItem.filePath).delete()
                }
            }
            newItem?.url = actionInfo.path
            newItem?.origin = actionInfo.extData.origin
            newItem?.fileId = actionInfo.extData.fileId
            newItem?.userKey = actionInfo.groupKey
            newItem?.filePath = fileActualPath
            newItem?.fileName = actionInfo.filename
            newItem?.fileType =
                FileUtils.getFileExtensionFromUrl(actionInfo.fileDownload.absolutePath)
            newItem?.typeDownload = true
            // File.length returns 0 for a missing file, so the size is 0 when the local file does
            // not exist.
            newItem?.fileSize = actionInfo.fileDownload.length()
            newItem?.encryption = actionInfo.extData.isEncryption
            newItem?.lastModify = actionInfo.extData.lastModified
            // lastModify keeps the value from extData, while localLastModify records the local
            // file's own timestamp.
            newItem?.localLastModify = File(fileActualPath).lastModified().toString()
            newItem?.status = 6
            newItem?.from = actionInfo.from
            //记录下载时的服务器版本
            newItem?.serverVersionWhenDownload =
                ServerInfoManager.getServerInfo().serverVersion
            // handleValues runs on the record before it is written with copyToRealmOrUpdate inside
            // the open transaction.
            newItem?.let {
                DownloadedFileInfoManager.handleValues(it, actionInfo)
                defaultInstance.copyToRealmOrUpdate(it)
            }
            defaultInstance.commitTransaction()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            realm?.let {
                if (it.isInTransaction) {
                    it.cancelTransaction()
                }
            }
            false
        } finally {
            realm?.let {
                if (!it.isClosed) {
                    it.close()
                }
            }
        }
    }


    /**
     * 根据文件id，删除对应本地文件
     * @param fileId 文件id
     * @return 是否删除成功
     */
    @JvmStatic
    fun deleteLocalFiles(fileId: String): Boolean {
        // Opened outside the try, so a failure here propagates to the caller instead of returning
        // false.
        val realm = Realm.getDefaultInstance()
        var isDelete = false
        try {
            val fileList = realm.where(CMPFileDownLoadInfo::class.java)
                .equalTo("fileId", fileId)
                .findAll()
            // 删除本地文件
            if (fileList.size == 0) {
                // No matching records counts as success.
                isDelete = true
                return isDelete
            }
            isDelete = true
            // deleteFile is evaluated before the &&, so every remaining file is still attempted
            // after one deletion fails.
            for (i in fileList.indices) {
                val fileBean = fileList[i] as CMPFileDownLoadInfo
                val filePath = fileBean.filePath
                // The result is true only if every file was deleted. The records themselves stay
                // in Realm.
                isDelete = FileUtils.deleteFile(filePath) && isDelete
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            isDelete = false
        } finally {
            if (!realm.isClosed) {
                realm.close()
            }
        }
        return isDelete
    }
}
