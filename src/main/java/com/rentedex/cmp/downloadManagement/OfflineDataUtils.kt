/*
 * Keeps offline copies of conferences, their attachments and the download records of attached
 * files in the default Realm, with every row scoped by user. Each method opens its own Realm
 * instance and runs its work inside one transaction. Any exception cancels that transaction, and
 * the instance is closed in finally. Lists are returned as detached copies and lookups as plain
 * values. Conferences are matched by meetingId plus userId, and attachments by meetingId, attId or
 * materialId plus userId. Downloaded files are tied to attachments through fileId, ext5 and status
 * 6. Errors are printed and swallowed, and every Boolean method except saveOffelineData returns
 * true even after a failure.
 */
package com.rentedex.cmp.downloadManagement

import com.rentedex.cmp.m3_base.db.`object`.CMPFileDownLoadInfo
import com.rentedex.cmp.m3_base.db.`object`.ConferenceAttInfo
import com.rentedex.cmp.m3_base.db.`object`.ConferenceDataInfo

import io.realm.Realm
import io.realm.Sort

import java.io.File

/**
 * Holds no state of its own; everything shared between these methods lives in the default Realm.
 */
object OfflineDataUtils {

    /**
     * Upserts the conference for its meetingId and userId. An existing row is overwritten field by
     * field; otherwise a row is created whose primary key is the current time in milliseconds as a
     * string. Returns false when the write failed and was rolled back.
     */
    fun saveOffelineData(conference:ConferenceDataInfo): Boolean {
        // Taken from the incoming object so the lookup below finds the stored row for the same
        // meeting and user.
        var  meetingId =  conference.meetingId
        var userId = conference.userId
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            // If several rows match, only the first is overwritten; the rest keep their old
            // values.
            var conferenceDataInfo  = realm.where(ConferenceDataInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findFirst()
            if(conferenceDataInfo == null){
                // The key is the epoch millisecond count as text, e.g. 1234567890123 becomes
                // "1234567890123". Two new saves in the same millisecond produce the same key, so
                // createObject throws and the method returns false.
                var id = System.currentTimeMillis().toString()+""
                conferenceDataInfo = realm.createObject(ConferenceDataInfo::class.java,id)
            }
            // These writes go to the managed row inside the open transaction. Either all of them
            // are persisted at commit or none are.
            conferenceDataInfo?.modifyNo = conference.modifyNo
            conferenceDataInfo?.meetingState = conference.meetingState
            conferenceDataInfo?.meetingTitle = conference.meetingTitle
            conferenceDataInfo?.meetingId = conference.meetingId
            conferenceDataInfo?.bookMarks = conference.bookMarks
            conferenceDataInfo?.agendas = conference.agendas
            conferenceDataInfo?.meetingMaterials = conference.meetingMaterials
            conferenceDataInfo?.materialIdName = conference.materialIdName
            conferenceDataInfo?.downloadUrl = conference.downloadUrl
            conferenceDataInfo?.annotation = conference.annotation
            conferenceDataInfo?.userId = conference.userId
            conferenceDataInfo?.updateDate = conference.updateDate
            conferenceDataInfo?.meetingState = conference.meetingState
            conferenceDataInfo?.djAuthCode = conference.djAuthCode
            conferenceDataInfo?.materialCount = conference.materialCount
            conferenceDataInfo?.beginDate = conference.beginDate
            conferenceDataInfo?.createDate = conference.createDate
            conferenceDataInfo?.let {
                realm.copyToRealmOrUpdate(it)
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            // The exception may come from beginTransaction itself, in which case there is no
            // transaction to cancel.
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
            return false
        }finally {
            // Runs on both the success and the failure path, including after the return false
            // above.
            if(!realm.isClosed) realm.close()
        }
        return true
    }

    /**
     * Overwrites modifyNo for the meeting and user. Writing "-1" hides the conference from
     * findAllConferenceSortByState, which filters that value out.
     */
    fun updateConferenceVersion(meetingId:String ,version:String ,userId: String): Boolean {
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            var conferenceDataInfo  = realm.where(ConferenceDataInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findFirst()
            conferenceDataInfo?.modifyNo = version
            realm.copyToRealmOrUpdate(conferenceDataInfo)
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return true
    }

    /**
     * Sets updateDate, the field findAllConference orders by. A missing row makes this a no-op,
     * and it still returns true.
     */
    fun updateConferenceDate(meetingId:String ,updateDate:Long ,userId: String): Boolean {
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            var conferenceDataInfo  = realm.where(ConferenceDataInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findFirst()
            conferenceDataInfo?.let {
                it.updateDate = updateDate
                realm.copyToRealmOrUpdate(it)
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return true
    }

    /**
     * Returns the user's conferences in ascending updateDate order, so the most recently updated
     * one is last. On no match or on error the list is empty.
     */
    fun findAllConference(userId: String):List<ConferenceDataInfo> {
        var list = ArrayList<ConferenceDataInfo>()
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()

            // The sort is applied to the fetched results. The field name must match the model
            // property exactly or the query throws and an empty list is returned.
            val results = realm.where<ConferenceDataInfo>(ConferenceDataInfo::class.java).equalTo("userId",userId).findAll().sort("updateDate")
            results?.let {
               // copyFromRealm detaches the objects, so the list stays readable after the instance
               // is closed in finally.
               list.addAll(realm.copyFromRealm(it))
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return list
    }

    /**
     * Lists the user's conferences except those whose modifyNo is "-1". They are sorted by
     * meetingState descending, then beginDate ascending, then createDate ascending.
     */
    fun findAllConferenceSortByState(userId: String):List<ConferenceDataInfo>{
        var list = ArrayList<ConferenceDataInfo>()
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            // Example: rows with meetingState 2 come before rows with 1. Among equal states, the
            // earlier beginDate comes first, and createDate breaks any remaining tie.
            val results = realm.where<ConferenceDataInfo>(ConferenceDataInfo::class.java).equalTo("userId",userId).notEqualTo("modifyNo","-1").sort(arrayOf("meetingState","beginDate","createDate"),arrayOf(Sort.DESCENDING,Sort.ASCENDING,Sort.ASCENDING)).findAll()

            results?.let {
                list.addAll(realm.copyFromRealm(it))
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return list
    }

    /**
     * Returns the stored meetingMaterials when meetingOrAgenda is exactly "meeting", and agendas
     * for any other value. The comparison is case-sensitive, and "" is returned when no conference
     * row exists.
     */
    fun findConferenceAttTree(meetingId:String, meetingOrAgenda:String,userId:String):String{
        var str = ""
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val conferenceDataInfo  = realm.where(ConferenceDataInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findFirst()

            conferenceDataInfo?.let {
                str = if("meeting" == meetingOrAgenda){
                    it.meetingMaterials
                }else {
                    it.agendas
                }
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return str
    }

    /**
     * Returns the conference's djAuthCode, or "" when no row matches or the read fails.
     */
    fun findConferenceAuthCode(meetingId:String ,userId: String):String{
        val realm = Realm.getDefaultInstance()
        var str = ""
        try {
            realm.beginTransaction()
            val conferenceDataInfo  = realm.where(ConferenceDataInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findFirst()
            conferenceDataInfo?.let {
                str = it.djAuthCode
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return str
    }

    fun findConferenceData(meetingId:String ,userId: String) = kotlin.run {
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val results = realm.where(ConferenceDataInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findAll()
            val mDeme = realm.where(ConferenceAttInfo::class.java).equalTo("meetingId", meetingId).findAll()
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
    }

    /**
     * Returns the stored modifyNo, or "" when there is no row or the lookup fails, so an empty
     * result does not tell these two cases apart.
     */
    fun getConferenceModifyNo(meetingId:String , userId: String):String{
        var str = ""
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val conferenceDataInfo  = realm.where(ConferenceDataInfo::class.java).equalTo("userId",userId).equalTo("meetingId",meetingId).findFirst()
            conferenceDataInfo?.let {
                str = it.modifyNo
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return str
    }

    /**
     * Deletes the conference rows for the meeting and user, then each attachment row for them. For
     * every attachment it also deletes the matching download records and their files on disk.
     */
    fun delConferenceData(meetingId:String ,userId: String) = kotlin.run {
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val rows = realm.where(ConferenceDataInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findAll()
            rows.deleteAllFromRealm() // Delete all matches
            val rows2 = realm.where(ConferenceAttInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findAll()
            // Attachments are walked before they are deleted at the end, because each row's attId
            // and url are needed to find its downloads.
            rows2.forEach{
                // Only download records with status 6 whose fileId equals the attachment's attId
                // and whose ext5 equals its url are removed. Records in any other status are left
                // untouched.
                val downloads = realm.where(CMPFileDownLoadInfo::class.java).equalTo("fileId", it.attId).equalTo("ext5",it.url).equalTo("status",6).findAll()
                downloads.forEach{dd ->
                        val file = File(dd.filePath)
                        file.delete()
                    dd.deleteFromRealm()
                }
            }
            rows2.deleteAllFromRealm() // Delete all matches
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
    }

    /**
     * Removes every attachment row with this attId for the user, whatever its meetingId. It then
     * removes the matching status-6 downloads and their files.
     */
    fun delAttData(attInfo: ConferenceAttInfo,meetingId: String,userId: String){
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val rows2 = realm.where(ConferenceAttInfo::class.java).equalTo("attId",attInfo.attId).equalTo("userId",userId).findAll()
            rows2.deleteAllFromRealm() // Delete all matches
            // The download lookup uses the passed-in attInfo rather than the rows just deleted, so
            // the caller's object must carry attId and url.
            val downloads = realm.where(CMPFileDownLoadInfo::class.java).equalTo("fileId", attInfo.attId).equalTo("ext5",attInfo.url).equalTo("status",6).findAll()
            downloads.forEach{
                val file = File(it.filePath)
                file.delete()
                it.deleteFromRealm()
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
    }

    /**
     * Stores each attachment after first deleting any row with the same meetingId, attId and
     * userId. A repeated save therefore leaves one row per attachment instead of adding another.
     */
    fun saveAttData(meetingId:String,attInfos: List<ConferenceAttInfo>): Boolean {
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            // All items share one transaction. If one item fails, the whole batch is rolled back,
            // but true is still returned. When the list repeats an attId, the later item is the
            // one kept.
            attInfos.forEach{
                //先删单个，在存新的
                realm.where(ConferenceAttInfo::class.java).equalTo("meetingId",meetingId).equalTo("attId",it.attId).equalTo("userId",it.userId).findAll().deleteAllFromRealm()
                realm.insertOrUpdate(it)
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return true
    }

    /**
     * Updates only attachments already stored for the meeting and user. Incoming items without a
     * stored row are skipped, not inserted.
     */
    fun updateAttData(meetingId: String,userId:String,attInfos: List<ConferenceAttInfo>,canAddBookmark:Boolean,canAddSign:Boolean): Boolean {
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            attInfos.forEach{
                val attinfo = realm.where(ConferenceAttInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).equalTo("attId",it.attId).findFirst()
                attinfo?.let {data ->
                    data.status = it.status
                    if(canAddBookmark){
                        data.bookMark = it.bookMark
                    }
                    if(canAddSign){
                        data.sign = it.sign
                    }
                    realm.insertOrUpdate(data)
                }

            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return true
    }

    /**
     * True only when a matching row exists and its status is exactly the string "1". A missing row
     * and a read failure both give false.
     */
    fun findAttStatus(meetingId: String,attId:String,userId:String):Boolean{
        val realm = Realm.getDefaultInstance()
        var status = false
        try {
            realm.beginTransaction()
            val attInfo = realm.where(ConferenceAttInfo::class.java).equalTo("meetingId",meetingId).equalTo("attId",attId).equalTo("userId",userId).findFirst()
            status = attInfo != null && attInfo.status == "1"
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return status
    }

    /**
     * Always returns a new unmanaged object. When nothing matches, the six copied fields are null
     * and all other fields keep their constructor defaults.
     */
    fun findAtt(materialId:String,userId: String):ConferenceAttInfo{
        val realm = Realm.getDefaultInstance()
        val attInfo = ConferenceAttInfo()
        try {
            realm.beginTransaction()
            val temp = realm.where(ConferenceAttInfo::class.java).equalTo("materialId",materialId).equalTo("userId",userId).findFirst()
            attInfo.meetingId = temp?.meetingId
            attInfo.attId = temp?.attId
            attInfo.fileName = temp?.fileName
            attInfo.materialId = temp?.materialId
            attInfo.bookMark = temp?.bookMark
            attInfo.sign = temp?.sign
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return attInfo
    }

    /**
     * 查询已下载附件的本地路径，查不到时返回空串
     */
    @JvmStatic
    fun findAttPath(attId:String,userId: String):String{
        // Looks up by fileId and status 6 only; userId is not part of the query.
        val realm = Realm.getDefaultInstance()
        var path = ""
        try {
            realm.beginTransaction()
            val downloadInfo = realm.where(CMPFileDownLoadInfo::class.java).equalTo("fileId",attId).equalTo("status",6).findFirst()
            // When no record exists, the cast of null to String throws. The catch then cancels the
            // transaction and the empty default is returned.
            path = downloadInfo?.filePath as String
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return path
    }

    /**
     * The parameter order is userId and then meetingId, the reverse of most methods here. The
     * result is all of the meeting's attachments for the user, as detached copies.
     */
    fun findConferencAllAtts(userId: String, meetingId:String):List<ConferenceAttInfo>{
        val list = ArrayList<ConferenceAttInfo>()
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val temp = realm.where(ConferenceAttInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findAll()
            list.addAll(realm.copyFromRealm(temp))

            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return list
    }


    /**
     * 更新签章信息
     */
    @JvmStatic
    fun updateAttSignData(materialId: String, userId:String, signData:String):Boolean{
        // Writes signData onto the first attachment matching materialId and userId. A missing row
        // is skipped, and true is returned either way.
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val temp = realm.where(ConferenceAttInfo::class.java).equalTo("materialId",materialId).equalTo("userId",userId).findFirst()
            temp?.let {
                it.sign = signData
                realm.insertOrUpdate(it)
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return true
    }

    /**
     * 查询签章信息
     */
    @JvmStatic
    fun findAttSignData(materialId: String, userId:String):String{
        // Returns the sign of the first attachment matching materialId and userId, or "" when none
        // matches.
        var str = ""
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val temp = realm.where(ConferenceAttInfo::class.java).equalTo("materialId",materialId).equalTo("userId",userId).findFirst()
            temp?.let {
                str = it.sign
                realm.insertOrUpdate(it)
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return str
    }

    /**
     * 更新某个附件的书签信息
      */
    @JvmStatic
    fun updateAttBookMarkData(materialId: String, userId:String,bookmarks:String):Boolean{
        // Replaces bookMark on the first attachment matching userId and materialId. No row is
        // created when none exists.
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val temp = realm.where(ConferenceAttInfo::class.java).equalTo("userId",userId).equalTo("materialId",materialId).findFirst()
            temp?.let {
                it.bookMark = bookmarks
                realm.insertOrUpdate(it)
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return true
    }


    /**
     * 根据会议ID查询所有附件笔批和书签信息
     */
    fun findSignAndBookmarks(meetingId:String,userId:String):List<ConferenceAttInfo>{
        // Uses the same filter as findConferencAllAtts and returns complete detached rows. The
        // caller reads the sign and bookMark fields from them.
        var list = ArrayList<ConferenceAttInfo>()
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val temp = realm.where(ConferenceAttInfo::class.java).equalTo("meetingId",meetingId).equalTo("userId",userId).findAll()
            temp?.let {
                list.addAll(realm.copyFromRealm(it))
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return list
    }

    /**
     * 更新笔批和书签
     */
    fun updateSignAndBookmarks(userId:String,materialId:String, sign:String,bookmarks:String,saveBookmark:Boolean,saveSign:Boolean):Boolean{
        // Each flag controls one field independently. With both false, the row is written back
        // unchanged, and true is returned even when no attachment matches.
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            val temp = realm.where(ConferenceAttInfo::class.java).equalTo("userId",userId).equalTo("materialId",materialId).findFirst()
            temp?.let {
                if(saveBookmark){
                    it.bookMark = bookmarks
                }
                if(saveSign){
                    it.sign = sign
                }
                realm.insertOrUpdate(it)
            }
            realm.commitTransaction()
        }catch (e:Exception){
            e.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
            }
        }finally {
            if(!realm.isClosed) realm.close()
        }
        return true
    }
}
