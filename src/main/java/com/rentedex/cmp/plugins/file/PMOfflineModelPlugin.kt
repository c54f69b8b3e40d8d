/*
 * Keeps meeting data, attachment files, annotations and bookmarks for offline use, and answers a
 * Cordova JavaScript bridge with them. execute takes the JSON object in the first argument and
 * dispatches on the action name. Each action reads from or writes to OfflineDataUtils and replies
 * with data or a JSON status code. Caching a meeting stores it with the placeholder version "-1",
 * deletes attachment rows the new materials map no longer lists, and checks which files are
 * present. The real modifyNo is written only when every attachment is present, or once a
 * background DownloadFileTask has seen every download finish. The materialIdName JSON is parsed
 * twice, once into attachment rows and once into download requests, so both lists follow the same
 * entries.
 */
package com.rentedex.cmp.plugins.file

import android.content.Context
import android.os.AsyncTask
import com.google.gson.reflect.TypeToken
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile
import com.rentedex.cmp.common.extentions.toJson
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.StringUtils
import com.rentedex.cmp.downloadManagement.DownLoadManager
import com.rentedex.cmp.downloadManagement.OfflineDataUtils
import com.rentedex.cmp.downloadManagement.pm.model.PMBookMark
import com.rentedex.cmp.downloadManagement.pm.utils.PMDownloadOpenListener
import com.rentedex.cmp.downloadManagement.pm.utils.PMFileDownloadUtils
import com.rentedex.cmp.m3_base.db.`object`.ConferenceAttInfo
import com.rentedex.cmp.m3_base.db.`object`.ConferenceDataInfo
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

/**
 * Persistence goes through OfflineDataUtils and file transfer through PMFileDownloadUtils; the
 * only mutable state of its own is the last callback.
 */
class PMOfflineModelPlugin : CordovaPlugin() {

    /**
     * Set again on every execute call. updateSignAndBookmark replies through this field; downloadAttS
     * keeps the call's own callback for its later reply.
     */
    private var callbackContext: CallbackContext? = null
    /**
     * Integer code passed to CMPToJsErrorEntityUtile when the first argument is missing; the reply
     * codes below are strings.
     */
    private val ERROR_CODE = 50006
    /**
     * Reply code for lookups that return null or, for sign and bookmark queries, an empty list.
     */
    private val SUCCESS_NULL_CODE = "50008"
    private val SUCCESS_CODE = "50009"
    /**
     * saveBookmark and saveAnnotation count as enabled only when they equal 1; any other number,
     * including the 0 that optInt gives for a missing key, disables them.
     */
    private val IS_SAVE_DATA = 1

    private val CACHE_CONFERENCE_DATA = "cacheConferenceData"
    private val GET_CONFERENCE_DATA = "getConferenceData"
    private val UPDATE_SIGN_DATA = "updateSignData"
    private val UPDATE_BOOKMARKS = "updateBookmarks"
    /**
     * JavaScript must send this exact spelling for the combined sign and bookmark update to be
     * dispatched.
     */
    private val UPDATE_SIGN_BOOKMARKS = "updateSingAndBookmarks"
    private val GET_ALL_CONFERENCE_ID_VERSION = "getAllConferenceIdVersion"
    private val DEL_CONFERENCE = "delConference"
    private val GET_SIGN_BOOKMARKS = "getSignAndBookmarks"
    private val GET_CONFERENCE_MODIFY_NO = "getConferenceModifyNo"
    private val GET_ATT_LOCAL_PATH = "getAttLocalPath"

    private val FILE_DOWNLODE_SUCCESS = "1"//已下载最新版本
    /**
     * Stored as modifyNo when a meeting is cached, so an incomplete download never carries the
     * server version.
     */
    private val CONFERENCE_DOWLOADING = "-1"//未下载最新版本


    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {

        // Overwritten on every call, so a reply sent later through this field goes to the most
        // recent caller.
        this.callbackContext = callbackContext

        // Empty arguments, and a first argument that is JSON null, get the 50006 error. Any other
        // non-object value makes the cast below throw ClassCastException.
        if (args != null && args.length() > 0 && args[0].toString() != "null") {
            val jsonObject = args[0] as JSONObject
            // Reply body for the status-code answers; each branch puts "code", plus "path" for the
            // attachment path action.
            val map = HashMap<String, Any?>()

            // Actions not listed here are reported to Cordova as unknown.
            when (action) {
                CACHE_CONFERENCE_DATA -> {
                    // The meeting is saved with modifyNo "-1" before any attachment work, so a
                    // failure later leaves it marked as not fully downloaded.
                    val conferenceDataInfo = transform2ReferenceData(jsonObject)
                    OfflineDataUtils.saveOffelineData(conferenceDataInfo)

                    val attInfos = transform2ConferenceAttInfo(conferenceDataInfo)
                    // Runs before the status check so rows for materials dropped from this version
                    // are removed and not counted.
                    delLocalSurplusAtt(attInfos, conferenceDataInfo.meetingId, conferenceDataInfo.userId)
                    // checkDownloadFiles deletes the row of each attachment whose status check
                    // fails, before saveAttData writes the full new list.
                    if (checkDownloadFiles(attInfos, conferenceDataInfo.meetingId, conferenceDataInfo.userId)) {
                        map["code"] = SUCCESS_CODE
                        // The success reply goes out before the version update. Only this branch
                        // replies here; a download replies from its task.
                        callbackContext?.success(JSONObject(map))
                        OfflineDataUtils.updateConferenceVersion(conferenceDataInfo.meetingId, jsonObject.optString("modifyNo"), conferenceDataInfo.userId)
                    } else {
                        OfflineDataUtils.saveAttData(conferenceDataInfo.meetingId, attInfos)
                        // One request per materialIdName entry, so this list matches attInfos
                        // entry for entry.
                        val list = getDownLoadActionInfo(conferenceDataInfo)
                        if (list.size > 0) {
                            // The reply to JavaScript is deferred until the task reports that
                            // every download has finished.
                            downloadAttS(conferenceDataInfo, list, attInfos,jsonObject)
                        } else {
                            OfflineDataUtils.updateConferenceVersion(conferenceDataInfo.meetingId, jsonObject.optString("modifyNo"), conferenceDataInfo.userId)
                        }
                    }
                }
                GET_CONFERENCE_DATA -> {
                    val userId = jsonObject.optString("userId")
                    // 数据库得到userId 的会议记录
                    val dataInfos = OfflineDataUtils.findAllConferenceSortByState(userId)
                    // A null result replies 50008; an empty list is serialized and sent as an
                    // empty JSON array.
                    if (dataInfos != null) {
                        // 剔除无用字段并回传给js 端
                        val toJson = GsonUtil.toJson(getConferenceInfos(dataInfos))
                        callbackContext?.success(toJson)
                    } else {
                        map["code"] = SUCCESS_NULL_CODE
                        callbackContext?.success(JSONObject(map))
                    }
                }
                GET_ALL_CONFERENCE_ID_VERSION -> {
                    val userId = jsonObject.optString("userId")
                    // 数据库得到userId 的会议记录
                    val dataInfos = OfflineDataUtils.findAllConference(userId)
                    if (dataInfos != null) {
                        // 剔除无用字段并回传给js 端
                        val toJson = GsonUtil.toJson(getConferenceIdAndVersion(dataInfos))
                        // Sends only the id, modifyNo, updateDate and materialCount of each
                        // meeting.
                        callbackContext?.success(toJson)
                    } else {
                        map["code"] = SUCCESS_NULL_CODE
                        callbackContext?.success(JSONObject(map))
                    }
                }
                DEL_CONFERENCE -> {
                    val meetingId = jsonObject.optString("meetingId")
                    val userId = jsonObject.optString("userId")
                    OfflineDataUtils.delConferenceData(meetingId, userId)
                    map["code"] = SUCCESS_CODE
                    callbackContext?.success(JSONObject(map))
                }

                GET_SIGN_BOOKMARKS -> {
                    val meetingId = jsonObject.optString("meetingId")
                    val userId = jsonObject.optString("userId")
                    val attInfos = OfflineDataUtils.findSignAndBookmarks(meetingId, userId)
                    // Null and empty results both reply 50008 rather than an empty array.
                    if (attInfos != null && attInfos.size != 0) {
                        callbackContext?.success(GsonUtil.toJson(transform2ConferenceAtt(attInfos)))
                    } else {
                        map["code"] = SUCCESS_NULL_CODE
                        callbackContext?.success(JSONObject(map))
                    }
                }
                UPDATE_SIGN_BOOKMARKS -> {
                    updateSignAndBookmark(jsonObject)
                }
                GET_CONFERENCE_MODIFY_NO -> {
                    val meetingId = jsonObject.optString("meetingId")
                    val userId = jsonObject.optString("userId")
                    // Returned as a plain string; it reads "-1" while a cached meeting's
                    // attachments are incomplete.
                    val modifyNo = OfflineDataUtils.getConferenceModifyNo(meetingId, userId)
                    callbackContext?.success(modifyNo)
                }
                GET_ATT_LOCAL_PATH -> {
                    val materialId = jsonObject.optString("materialId")
                    val userId = jsonObject.optString("userId")
                    // Two lookups, from materialId to attachment and from attachment id to file
                    // path. A null attId is looked up as an empty string.
                    val attPath = OfflineDataUtils.findAttPath(OfflineDataUtils.findAtt(materialId, userId).attId ?: "", userId)
                    map["path"] = attPath
                    map["code"] = SUCCESS_CODE
                    callbackContext?.success(JSONObject(map))
                }
                else -> return false
            }
        } else {
            // Reports a bad-argument error with code 50006 and a message.
            callbackContext?.error(CMPToJsErrorEntityUtile.creatError(ERROR_CODE, "参数异常","插件参数异常"))
        }
        // Returns true after a bad-argument error too, so Cordova counts every call without a
        // usable object as handled.
        return true
    }

    /**
     * Starts a background task for the given requests and, once it reports completion, marks every
     * attachment as downloaded and writes the real version. Any download error goes back to
     * JavaScript as an error reply.
     */
    private fun downloadAttS(conferenceDataInfo: ConferenceDataInfo, actionInfos: List<DownLoadManager.ActionInfo>, attInfos: List<ConferenceAttInfo>,jsonObject: JSONObject) {
        val map = HashMap<String, Any?>()
        // Captures this call's callback so the deferred reply still reaches it after later execute
        // calls replace the field.
        val callbackContext = callbackContext
        val context = cordova.activity
        val mContext: Context = context
        val downloadFileTask = DownloadFileTask(actionInfos, mContext, object : FilesDownloadListener {
            override fun onMessage(msg: String) {
                callbackContext?.error(msg)
            }

            override fun onMessage(msg: JSONObject) {
                callbackContext?.error(msg)
            }

            // Called once, after the last download callback; its file arguments are ignored. Every
            // entry in attInfos is updated, not only the file named here.
            override fun onExecute(fileId: String, path: String?, fileName: String?) {
                val atts = ArrayList<ConferenceAttInfo>()
                for (info in attInfos) {
                    info.status = FILE_DOWNLODE_SUCCESS
                    // Bookmarks and annotations arrive as one list for the whole meeting; each
                    // attachment keeps only the entries for its materialId and this user.
                    if (conferenceDataInfo.saveBookmark == IS_SAVE_DATA) {
                        info.bookMark = getBookMarksListStr(conferenceDataInfo.bookMarks, info.materialId, conferenceDataInfo.userId)
                    }
                    if (conferenceDataInfo.saveAnnotation == IS_SAVE_DATA) {
                        info.sign = getSignListStr(conferenceDataInfo.annotation, info.materialId, conferenceDataInfo.userId)
                    }
                    atts.add(info)
                }
                // The two flags tell updateAttData which of the bookmark and sign fields to
                // persist.
                OfflineDataUtils.updateAttData(conferenceDataInfo.meetingId, conferenceDataInfo.userId, atts, conferenceDataInfo.saveBookmark == IS_SAVE_DATA, conferenceDataInfo.saveAnnotation == IS_SAVE_DATA)
                OfflineDataUtils.updateConferenceVersion(conferenceDataInfo.meetingId, jsonObject.optString("modifyNo"),conferenceDataInfo.userId)
                map["code"] = SUCCESS_CODE
                callbackContext?.success(JSONObject(map))
            }
        })
        downloadFileTask.execute()
    }

    /**
     * Starts one PMFileDownloadUtils download per request from doInBackground and forwards each
     * error message to the listener. onExecute fires only after onOpenFile has been called once
     * for every request. With an empty request list it never fires, which is why the caller checks
     * the size first.
     */
    class DownloadFileTask(var tasks: List<DownLoadManager.ActionInfo>, var context: Context, var listener: FilesDownloadListener) : AsyncTask<Void?, Int?, Void?>() {
        /**
         * Counts onOpenFile callbacks across all requests. Example: with three requests, onExecute
         * runs on the third call and not before.
         */
        var backTag = 0
        override fun doInBackground(vararg voids: Void?): Void? {
            for (actionInfo in tasks) {
                // Each download is handed off inside the loop; completion arrives later through
                // onOpenFile.
                PMFileDownloadUtils.offlineDownloadFile(actionInfo, context, object : PMDownloadOpenListener {
                    override fun onMessage(msg: String) { listener.onMessage(msg) }

                    override fun onMessage(msg: JSONObject) { listener.onMessage(msg) }

                    // 所有附件都回调后通知下载完成
                    override  fun onOpenFile(fileId: String, path: String?, fileName: String?) {
                        backTag++
                        if (backTag == tasks.size) {
                            listener.onExecute(fileId, path, fileName)
                        }
                    }

                })
            }
            return null
        }

    }

    /**
     * Callbacks used by DownloadFileTask: the two onMessage overloads forward download errors, and
     * onExecute signals that every file has called back.
     */
    interface FilesDownloadListener {

        fun onMessage(msg: String)
        fun onMessage(msg: JSONObject)

        fun onExecute(fileId: String, path: String?, fileName: String?)

    }


    /**
     * For each id in the materialIds JSON array, stores the annotation and bookmark entries that
     * belong to that material and user. It then sets the meeting's update date and replies 50009
     * through the shared callback field.
     */
    private fun updateSignAndBookmark(jsonObject: JSONObject) {
        val map = HashMap<String, Any?>()

        val meetingId = jsonObject.optString("meetingId")
        val userId = jsonObject.optString("userId")
        val materialIds = jsonObject.optString("materialIds")// 批注与书签的materialId
        val annotationData = jsonObject.optString("annotationData")// 本地批注文件格式
        val bookMarkData = jsonObject.optString("bookMarkData")// 本地书签文件格式
        val updateDate = jsonObject.optString("updateDate")
        val saveBookmark = jsonObject.optInt("saveBookmark")
        val saveAnnotation = jsonObject.optInt("saveAnnotation")

        val toString = materialIds.toString()
        // materialIds is a JSON array string whose elements are cast to String. If it parses to
        // null, no attachment is touched, but the date is still updated.
        val material = GsonUtil.fromJson(toString, MutableList::class.java)
        if (material != null) {
            for (o in material) {
                // Blank source data gives an empty string, which is stored only if the matching
                // save flag equals 1.
                val sign = if (!StringUtils.isBlank(annotationData)) getSignListStr(annotationData, o as String, userId) else ""
                val bookMarkStr = if (!StringUtils.isBlank(bookMarkData)) getBookMarksListStr(bookMarkData, o as String, userId) else ""
                OfflineDataUtils.updateSignAndBookmarks(userId, o as String, sign, bookMarkStr, saveBookmark == IS_SAVE_DATA, saveAnnotation == IS_SAVE_DATA)
            }
        }

        // updateDate must be numeric text; toLong throws NumberFormatException on the empty string
        // optString returns for a missing key.
        OfflineDataUtils.updateConferenceDate(meetingId, updateDate.toLong(), userId)

        map["code"] = SUCCESS_CODE
        callbackContext?.success(JSONObject(map))

    }

    /**
     * Copies the cache request into a new meeting record. Missing string keys become empty strings
     * and missing numbers become 0, following optString, optLong and optInt.
     */
    private fun transform2ReferenceData(jsonObject: JSONObject): ConferenceDataInfo {
        val conferenceDataInfo = ConferenceDataInfo()

        conferenceDataInfo.annotation = jsonObject.optString("annotation")
        conferenceDataInfo.downloadUrl = jsonObject.optString("downloadUrl")
        conferenceDataInfo.materialIdName = jsonObject.optString("materialIdName")
        conferenceDataInfo.meetingMaterials = jsonObject.optString("meetingMaterials")
        conferenceDataInfo.agendas = jsonObject.optString("agendas")
        conferenceDataInfo.bookMarks = jsonObject.optString("bookMarks")
        conferenceDataInfo.meetingId = jsonObject.optString("meetingId")
        conferenceDataInfo.meetingTitle = jsonObject.optString("meetingTitle")
        conferenceDataInfo.meetingState = jsonObject.optString("meetingState")
        conferenceDataInfo.userId = jsonObject.optString("userId")
        conferenceDataInfo.updateDate = jsonObject.optLong("updateDate")
        conferenceDataInfo.meetingState = jsonObject.optString("meetingState")
        // The incoming modifyNo is not copied here; the execute branches and downloadAttS write it
        // once the attachments are complete.
        conferenceDataInfo.modifyNo = CONFERENCE_DOWLOADING
        conferenceDataInfo.materialCount = jsonObject.optString("materialCount")

        conferenceDataInfo.djAuthCode = jsonObject.optString("djAuthCode")
        conferenceDataInfo.beginDate = jsonObject.optLong("beginDate")
        conferenceDataInfo.createDate = jsonObject.optLong("createDate")
        conferenceDataInfo.saveBookmark = jsonObject.optInt("saveBookmark")
        conferenceDataInfo.saveAnnotation = jsonObject.optInt("saveAnnotation")

        // Record id is the high 64 bits of a random UUID as decimal text, so it can be negative.
        conferenceDataInfo.id = UUID.randomUUID().mostSignificantBits.toString()

        return conferenceDataInfo

    }

    /**
     * Copies only the fields used for version comparison into fresh objects; every other field is
     * left at its default.
     */
    private fun getConferenceIdAndVersion(dataInfos: List<ConferenceDataInfo>): MutableList<ConferenceDataInfo> {
        val conferenceAttInfos = ArrayList<ConferenceDataInfo>()
        for (dataInfo in dataInfos) {
            val conferenceAttInfo = ConferenceDataInfo()
            conferenceAttInfo.meetingId = dataInfo.meetingId
            conferenceAttInfo.modifyNo = dataInfo.modifyNo
            conferenceAttInfo.updateDate = dataInfo.updateDate
            conferenceAttInfo.materialCount = dataInfo.materialCount
            conferenceAttInfos.add(conferenceAttInfo)
        }
        return conferenceAttInfos
    }

    /**
     * Trims each stored meeting to the fields the JavaScript list view receives.
     */
    private fun getConferenceInfos(dataInfos: List<ConferenceDataInfo>): MutableList<ConferenceDataInfo> {
        val conferenceAttInfos = ArrayList<ConferenceDataInfo>()
        for (dataInfo in dataInfos) {
            val conferenceAttInfo = ConferenceDataInfo()
            conferenceAttInfo.meetingTitle = dataInfo.meetingTitle
            conferenceAttInfo.modifyNo = dataInfo.modifyNo
            conferenceAttInfo.agendas = dataInfo.agendas
            conferenceAttInfo.meetingMaterials = dataInfo.meetingMaterials
            conferenceAttInfo.meetingState = dataInfo.meetingState
            conferenceAttInfo.materialCount = dataInfo.materialCount
            conferenceAttInfo.meetingId = dataInfo.meetingId
            conferenceAttInfos.add(conferenceAttInfo)
        }
        return conferenceAttInfos
    }


    /**
     * Keeps only bookMark, sign and meetingId for each stored attachment.
     */
    private fun transform2ConferenceAtt(attInfos: List<ConferenceAttInfo>): List<ConferenceAttInfo> {
        val conferenceAttInfos = ArrayList<ConferenceAttInfo>()
        for (attInfo in attInfos) {
            val conferenceAttInfo = ConferenceAttInfo()
            conferenceAttInfo.bookMark = attInfo.bookMark
            conferenceAttInfo.sign = attInfo.sign
            conferenceAttInfo.meetingId = attInfo.meetingId
            conferenceAttInfos.add(conferenceAttInfo)
        }
        return conferenceAttInfos
    }


    //组装附件字段（拼接）<id,[fileName,materialId]>
    private fun transform2ConferenceAttInfo(dataInfo: ConferenceDataInfo): List<ConferenceAttInfo> {
        val conferenceAttInfos = ArrayList<ConferenceAttInfo>()
        // materialIdName maps attachment id to [fileName, materialId]. Example: key "a1" with
        // value ["x.pdf","m7"] and downloadUrl "D/" gives attId "a1", materialId "m7" and url
        // "D/a1?fileName=x.pdf".
        val materialIdName = dataInfo.materialIdName.toString()
        val map = GsonUtil.fromJson(materialIdName, MutableMap::class.java)
        if (map != null) {
            for (entry in map.entries) {
                val atts = ConferenceAttInfo()
                atts.meetingId = dataInfo.meetingId
                atts.attId = entry.key as String
                var valueString: String? = null
                // Each value is serialized back to JSON and parsed as a list, so the first two
                // elements can be read as strings.
                entry.value?.toJson()?.let { valueString = it }
                val strings = GsonUtil.fromJson(valueString, MutableList::class.java)
                val fileName = strings?.get(0) as String
                atts.fileName = fileName
                atts.materialId = strings?.get(1) as String
                atts.userId = dataInfo.userId
                atts.id = UUID.randomUUID().mostSignificantBits.toString()
                // The URL is built the same way as in getDownLoadActionInfo, so the stored url and
                // the download request point at the same file.
                atts.url = dataInfo.downloadUrl + (entry.key as String) + "?fileName=" + fileName
                conferenceAttInfos.add(atts)
            }
        }
        return conferenceAttInfos
    }

    /**
     * Builds one download request per materialIdName entry, with fileId set to the attachment id
     * and an empty lastModified.
     */
    private fun getDownLoadActionInfo(dataInfo: ConferenceDataInfo): List<DownLoadManager.ActionInfo> {
        val materialIdName = dataInfo.materialIdName.toString()
        val map = GsonUtil.fromJson(materialIdName, MutableMap::class.java)
        val actionInfos = ArrayList<DownLoadManager.ActionInfo>()
        if (map != null) {
            for (entry in map.entries) {
                val actionInfo = DownLoadManager.ActionInfo()
                val actionExtBean = DownLoadManager.ActionInfo.ActionExtBean()
                actionExtBean.fileId = entry.key as String
                actionExtBean.lastModified = ""
                var attInfo: String? = null
                entry.value?.toJson()?.let { attInfo = it }
                val attList = GsonUtil.fromJson(attInfo, MutableList::class.java)
                // origin and path both receive this URL, and the file name is the first element of
                // the entry's list.
                val url = dataInfo.downloadUrl + (entry.key as String) + "?fileName=" + attList[0]
                actionExtBean.origin = url
                actionInfo.extData = actionExtBean
                actionInfo.filename = attList?.get(0) as String
                actionInfo.path = url
                actionInfos.add(actionInfo)
            }
        }
        return actionInfos
    }

    /**
     * Parses the annotation JSON array and keeps the entries whose entityId equals userId and
     * whose materialId matches. The result goes back as a JSON array string, "[]" when nothing
     * matches or parsing gives null.
     */
    private fun getSignListStr(signs: String, materialId: String, userId: String): String {
        val signsMap = GsonUtil.fromJson(signs.toString(), MutableList::class.java)
        val signBookMarks = ArrayList<Any?>()
        if (signsMap != null) {
            for (o in signsMap) {
                // Every element must be a JSON object; any other element makes this cast throw.
                o as Map<*, *>
                val userId1 = o["entityId"] as String?
                val materialId1 = o["materialId"] as String?
                if (userId == userId1 && materialId == materialId1) {
                    signBookMarks.add(o)
                }
            }
        }
        return GsonUtil.toJson(signBookMarks)
    }

    /**
     * Bookmark version of getSignListStr; it parses into PMBookMark objects via TypeToken, filters
     * on entityId and materialId, then sorts newest first by createDate.
     */
    private fun getBookMarksListStr(bookMarks: String, materialId: String, userId: String): String {
        val type = object : TypeToken<List<PMBookMark>>() {}.type
        val bookMarksMap: List<PMBookMark> = GsonUtil.fromJson(bookMarks, type)
        val signBookMarks = ArrayList<PMBookMark>()
        for (bookmrk in bookMarksMap) {
            // toString turns a null id into "null", which then matches no real user or material.
            val userId1 = bookmrk.entityId.toString()
            val materialId1 = bookmrk.materialId.toString()
            if (userId == userId1 && materialId == materialId1) {
                signBookMarks.add(bookmrk)
            }
        }
        // With zero or one match the list is returned as is; otherwise createDate puts the newest
        // bookmark first.
        if (signBookMarks.size > 1) {
            //倒序排列
            signBookMarks.sortByDescending { it.createDate }
        }
        return GsonUtil.toJson(signBookMarks)
    }

    //校验附件是否下载完成
    fun checkDownloadFiles(attInfos: List<ConferenceAttInfo>, meetingId: String, userId: String): Boolean {

        // Becomes false on the first attachment whose status lookup fails, but the loop continues
        // so every failing row is deleted. An empty list returns true. Example: three attachments
        // with the second missing deletes that row and returns false.
        var allFileExist = true
        attInfos.forEach {
            val data = OfflineDataUtils.findAttStatus(meetingId, it.attId, userId)
            if (!data) {
                OfflineDataUtils.delAttData(it, meetingId, userId)
                allFileExist = false
            }
        }
        return allFileExist
    }


    // 删除在新一版没有用到的附件
    fun delLocalSurplusAtt(attInfos: List<ConferenceAttInfo>, meetingId: String, userId: String) {
        //数据库里所有的文件记录
        val list = OfflineDataUtils.findConferencAllAtts(userId, meetingId)
        // Any stored attachment whose attId is absent from the new list is deleted; rows that
        // still appear are left for checkDownloadFiles.
        val ids = attInfos.map { it.attId }
        list.filter {
            !ids.contains(it.attId)
        }.forEach {
            OfflineDataUtils.delAttData(it, meetingId, userId)
        }
    }
}
