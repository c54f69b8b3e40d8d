/*
 * Polls a server endpoint for smart assistant messages on the main-thread Handler and shows the
 * results in a queued dialog when the main web activity is on top. initAutoRefresh posts one
 * self-rescheduling Runnable that runs isTimeToGetMessage, which checks config, auth and the
 * per-user Realm settings. It then either calls getSmartMessage, re-posts itself for the rest of
 * the interval, or waits until the next service start time. getSmartMessage requests the enabled
 * message types, re-posts the Runnable after remindStep, sorts the reply into buffered lists and
 * fields, and flushes them into the shared companion messageList for the dialog. onDestory and
 * onPause cancel the pending run and reset isInit, so the next initAutoRefresh builds a fresh
 * Runnable.
 */
package com.rentedex.cmp.speech.data.manager

import android.app.Fragment
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.common.utils.DateUtil
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper
import com.rentedex.cmp.lib_http.handler.ICMPHttpResponseHandler
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager
import com.rentedex.cmp.m3_base.db.`object`.SpeechSettingRealmBean
import com.rentedex.cmp.m3_base.utils.LocalDataUtile
import com.rentedex.cmp.speech.data.model.ArrangeMessage
import com.rentedex.cmp.speech.data.model.ChartMessage
import com.rentedex.cmp.speech.data.model.CultureMessage
import com.rentedex.cmp.speech.data.model.DataList
import com.rentedex.cmp.speech.data.model.Items
import com.rentedex.cmp.speech.data.model.SpeechSettingBean
import com.rentedex.cmp.speech.data.model.StatisticsMessage
import com.rentedex.cmp.speech.domain.util.InvokeUtil
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton with a private constructor, reached through the companion's instance.
 */
class SmartMessageManager private constructor() {
    /**
     * Bound to the main looper, so every postDelayed of the polling Runnable runs
     * isTimeToGetMessage, including its Realm access, on the main thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Built only when isInit is false, so it keeps the callback from that call; later
     * initAutoRefresh calls re-post it without using their own call argument.
     */
    private var pollingRunnable: Runnable? = null
    private val url = "/rest/xiaozhi/obtainMessage"
    /**
     * Guards creation of pollingRunnable; cleared by onDestory and onPause.
     */
    private var isInit: Boolean = false
    /**
     * cultureList and chartList collect results across polls and are emptied only when flushed
     * into messageList for a dialog.
     */
    private var cultureList = ArrayList<Any>()
    private var chartList = ArrayList<Any>()
    /**
     * Item buffers for the arrange message, cleared at the start of each non-empty response unless
     * isNeedSearch is set.
     */
    private var meetList = ArrayList<Items>()
    private var taskList = ArrayList<Items>()
    private var calendarList = ArrayList<Items>()
    /**
     * Latest statistics and arrange messages; each response replaces them, and they are set back
     * to null once flushed into messageList.
     */
    private var staMessage: StatisticsMessage? = null
    private var arrMessage: ArrangeMessage? = null
    /**
     * Rebuilt from Realm on each isTimeToGetMessage run and read by getSmartMessage to choose
     * which message types to request.
     */
    private var speechSettingBean: SpeechSettingBean? = null
    /**
     * While true, an empty response does not end processing early and the item buffers are not
     * cleared; it is reset to false after a response is handled.
     */
    private  var isNeedSearch: Boolean = false
    companion object {
        /**
         * Shared with the dialog: refilled in the order culture, statistics, arrange, chart just
         * before a dialog is queued.
         */
        var messageList: ArrayList<Any> = ArrayList()
        @JvmStatic
        var instance = SmartMessageManager()
        @JvmStatic
        var isAppDownLoaded = false
    }

    /**
     * While InvokeUtil.isDownloading() is true, only the callback runs and nothing is scheduled. A
     * repeated call removes the pending post before posting again, so restarts wait 1000 ms
     * instead of stacking duplicate polls.
     */
    fun initAutoRefresh(call: XiaoZhiUtil.QuickCall?) {
        if (InvokeUtil.isDownloading()) {
            executeCall(call)
            return
        }

        if (!isInit) {
            isInit = true
            // The property is read only when the Runnable runs, after this assignment, so the
            // Runnable passes itself on for rescheduling.
            pollingRunnable = Runnable { isTimeToGetMessage(pollingRunnable!!, call) }
        } else {
            handler.removeCallbacks(pollingRunnable)
        }
        handler.postDelayed(pollingRunnable, 1000)
    }

    /**
     * A null callback is a no-op.
     */
    fun executeCall(call: XiaoZhiUtil.QuickCall?) {
        if (call == null) {
            return
        }
        call.call()
    }

    /**
     * Only the queued post is removed; a request already in flight still re-posts the Runnable it
     * was given once it completes.
     */
    fun onDestory() {
        if (pollingRunnable != null) {
            handler.removeCallbacks(pollingRunnable)
        }
        isInit = false
    }

    /**
     * Same cancellation as onDestory; the next initAutoRefresh creates a new Runnable with its new
     * callback.
     */
    fun onPause() {
        handler.removeCallbacks(pollingRunnable)
        isInit = false
    }

    /**
     * The request time is stored before sending, so isTimeToGetMessage measures the interval from
     * the request start, even when the request fails.
     */
    private fun getSmartMessage(pollingRunnable: Runnable, remindStep: Long, call: XiaoZhiUtil.QuickCall?) {
        LogUtils.i("wuwu") { "刷新后台获取消息······" }
        val currentTime = System.currentTimeMillis().toString()
        // Stored as a millisecond string and read back with toLong in isTimeToGetMessage.
        LocalDataUtile.saveDataForKey("smart_message_get_time", currentTime, true)
        val serverInfo = ServerInfoManager.getServerInfo()
        val jsonArray = JSONArray()
        // Local copy so the smart cast holds for the mutable property.
        var speechSettingBean = speechSettingBean
        // Each enabled switch adds one type name, for example culture and chart on gives
        // ["culture","chart"]; with no settings bean an empty list is sent.
        if (speechSettingBean != null) {
            if (speechSettingBean.isCultureSwitch()) {
                jsonArray.put("culture");
            }
            if (speechSettingBean.isStatisticsSwitch()) {
                jsonArray.put("statistics");
            }
            if (speechSettingBean.isArrangeSwitch()) {
                jsonArray.put("arrange");
            }
            if (speechSettingBean.isChartSwitch()) {
                jsonArray.put("chart");
            }
        }
        val jsonObject = JSONObject()
        jsonObject.put("messageTypeList", jsonArray)
        LogUtils.i("wuwuwu") { " 开始请求消息内容。json =  ${jsonObject} ." }
        OkHttpRequestUtil.postAsync( serverInfo.getServerurlForRentedex() + url,jsonObject.toString(),object : ICMPHttpResponseHandler {
            override fun onFailure(request: Call?, ex: Exception?) {
                // A failed request still keeps polling after remindStep and runs the callback.
                handler.postDelayed(pollingRunnable, remindStep)
                executeCall(call)
                ex?.printStackTrace()
            }

            override fun onResponse(response: Response?) {
                var res:String? = null
                response?.let {
                    it.body()?.let {
                        res = it.string()
                    }
                }
                LogUtils.i("wuwuwu") { "消息返回的内容：${res}" }
                // Re-posted before parsing, so every later return in this handler keeps the
                // polling cycle alive.
                handler.postDelayed(pollingRunnable, remindStep)
                try {
                    val data = JSONObject(res)
                    // With no "data" array, handling ends here without a dialog or the callback.
                    val dataArray = data.optJSONArray("data") ?: return
                    // An empty array only runs the callback; buffered culture and chart messages
                    // stay for a later poll.
                    if(dataArray?.length()==0&&!isNeedSearch){
                        executeCall(call)
                        return
                    }
                    // Clearing here makes the rebuilt arrange groups reflect this response only,
                    // unlike cultureList and chartList, which keep accumulating.
                    if(!isNeedSearch){
                        meetList.clear()
                        taskList.clear()
                        calendarList.clear()
                    }
                    for (i in 0 until dataArray.length()) {
                        val `object` = dataArray.getJSONObject(i)
                        // Types that match no branch below are ignored.
                        val type = `object`.optString("type") ?: continue
                        when (type) {
                            "culture" -> {
                                val culture = GsonUtil.fromJson(`object`, CultureMessage::class.java)
                                cultureList.add(culture)
                            }
                            "statistics" -> {
                                val staMessage = GsonUtil.fromJson(`object`, StatisticsMessage::class.java)
                               this@SmartMessageManager.staMessage = staMessage
                            }
                            "arrange" -> {
                                val arrMessage = GsonUtil.fromJson(`object`, ArrangeMessage::class.java)
                                // Items from every arrange entry are merged by type into the three
                                // buffers; entries of any other type are dropped.
                                arrMessage.dataList.forEach { item ->
                                    when (item.type) {
                                        "meeting" -> {
                                            meetList.addAll(item.items)
                                        }
                                        "taskManage" -> {
                                            taskList.addAll(item.items)
                                        }
                                        "calendar" -> {
                                            calendarList.addAll(item.items)
                                        }
                                    }
                                }
                                // dataList is rebuilt with at most three groups in the fixed order
                                // meeting, taskManage, calendar, and empty groups are left out;
                                // two meeting entries of 2 and 1 items and nothing else give one
                                // meeting group of 3.
                                arrMessage.dataList.clear()
                                if (meetList.isNotEmpty()) {
                                    val meetData = DataList("meeting", meetList)
                                    arrMessage.dataList.add(meetData)
                                }
                                if (taskList.isNotEmpty()) {
                                    val taskData = DataList("taskManage", taskList)
                                    arrMessage.dataList.add(taskData)
                                }

                                if (calendarList.isNotEmpty()) {
                                    val calendarData = DataList("calendar", calendarList)
                                    arrMessage.dataList.add(calendarData)
                                }
                                this@SmartMessageManager.arrMessage = arrMessage
                            }
                            "chart" -> {
                                val charMessage = GsonUtil.fromJson(`object`, ChartMessage::class.java)
                                chartList.add(charMessage)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // On a JSON parse error only the callback runs; no dialog is shown and
                    // buffered data is kept.
                    executeCall(call)
                    return
                }
                val topactivity = BaseApplication.getInstance().topActivity
                // A dialog is considered only when the top activity is a CMPBaseWebActivity whose
                // class name equals the given main activity name and InvokeUtil.showSmartPop() is
                // true.
                if (topactivity is CMPBaseWebActivity && InvokeUtil.showSmartPop() && topactivity.javaClass.getName() == "com.rentedex.cmp.ui.main.MainActivity") {
                    // FragmentManager.getFragments exists from API 26; below that an empty list is
                    // used, so the tag check never matches there.
                    val fragments = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        topactivity.fragmentManager.fragments
                    } else {
                        ArrayList<Fragment>()
                    }
                    var haskjDailog = false
                    fragments.forEach {
                        if ("kj_diloag".equals(it.tag)) {
                            haskjDailog = true
                        }
                    }
                    // When the tagged fragment is present, handling ends without the callback and
                    // the buffers stay filled for the next poll.
                    if (haskjDailog) {
                        return
                    }

                    messageList.clear()
                    if (!cultureList.isEmpty()) {
                        messageList.addAll(cultureList)
                        cultureList.clear()
                    }
                    staMessage?.let {
                        messageList.add(it)
                        staMessage = null
                    }
                    arrMessage?.let {
                        messageList.add(it)
                        arrMessage = null
                    }
                    if (!chartList.isEmpty()) {
                        messageList.addAll(chartList)
                        chartList.clear()
                    }

                    isNeedSearch = false
                    // Queues the dialog under type 9992. The wrapper calls onShow when it decides
                    // to display, and the dismiss listener is handed to the dialog so it can
                    // report when it closes.
                    OrderedDialogWrapper(9992)
                        .setActivity(topactivity)
                        .setOnShowCommandListener((object :
                            OrderedDialogWrapper.OnShowCommandListener {
                            override fun onShow(dismissListener: OrderedDialogWrapper.OnDismissListener) {
                                DialogFragmentXiaoZhi.getInstence(
                                    DialogFragmentXiaoZhi.SHOW_LOADNING,
                                    messageList
                                )
                                    .setActivity(topactivity)
                                    .setDismissListener(dismissListener)
                                    .logicShow()
                            }
                        }))
                        .setShowJudge(object : OrderedDialogWrapper.ShowJudge {
                            // Declines while type 9995 is showing or when the priority check on
                            // 9995 and 9994 passes. If a 9992 dialog is already open, the new list
                            // goes to it through setLastMessageList instead of opening a second
                            // one.
                            override fun couldShow(): Boolean {
                                var couldShow: Boolean
                                if (OrderedDialogWrapper.instance.isCurrentTypeShowing(9995)) {
                                    // recording dialog is showing
                                    couldShow = false
                                } else if (OrderedDialogWrapper.instance.isAlertPriorityEnough(9995, 9994)
                                ) {
                                    // recording has priority over the mask layer
                                    couldShow = false
                                } else {
                                    couldShow =
                                        if (OrderedDialogWrapper.instance.isCurrentTypeShowing(9992)) {
                                            DialogFragmentXiaoZhi.setLastMessageList(messageList)
                                            false
                                        } else {
                                            true
                                        }
                                }
                                return couldShow
                            }
                        })
                        .show()
                    // Runs after the dialog is queued, whether or not couldShow later lets it
                    // display.
                    executeCall(call)
                    return
                }
                // When the activity conditions fail, buffered messages stay for a later poll.
                executeCall(call)
                isNeedSearch = false
            }
        })
    }


    /**
     * Gatekeeper run by the polling Runnable. Each early return below runs the callback without
     * re-posting, so polling stops until initAutoRefresh is called again.
     */
    private fun isTimeToGetMessage(
        pollingRunnable: Runnable,
        call: XiaoZhiUtil.QuickCall?
    ) {
        if(SpeechAuthManager.messageConfig == null){
            executeCall(call)
            return
        }
        if(InvokeUtil.showSmartPopAndhasCheckPwd()){
            executeCall(call)
            return
        }
        if(SpeechAuthManager.xzServiceDada == null || SpeechAuthManager.xzServiceDada.code != 1000){
            executeCall(call)
            return
        }
        // Opened on the calling main thread and always closed in the finally block.
        val defaultInstance = Realm.getDefaultInstance()
        try {
            val serverID = ServerInfoManager.getServerInfo().serverID
            val userID = CMPUserInfoManager.getUserInfo().userID
            // Realm key joins the two IDs with an underscore, for example server s1 and user 42
            // give "s1_42".
            val serverIdAndUserID = "${serverID}_$userID"
            val result: SpeechSettingRealmBean? =
                defaultInstance.where(SpeechSettingRealmBean::class.java)
                    .equalTo("servieId_userID", serverIdAndUserID).findFirst()
            // With no stored row, the bean keeps its default values.
            speechSettingBean = SpeechSettingBean().apply {
                result?.let {
                    endTime = it.endTime
                    startTime = it.startTime
                    isArrangeSwitch = it.isArrangeSwitch
                    isAutoAwake = it.isAutoAwake
                    isChartSwitch = it.isChartSwitch
                    isCultureSwitch = it.isCultureSwitch
                    isStatisticsSwitch = it.isStatisticsSwitch
                    isMainSwitch = it.isMainSwitch
                    isOnOff = it.isOnOff
                    isOnShow = it.isOnShow
                }

            }
        } catch (e: java.lang.Exception) {
            // Rolls back any transaction left open before the instance is closed.
            if (defaultInstance.isInTransaction) defaultInstance.cancelTransaction()
        } finally {
            defaultInstance.close()
        }
        // A disabled main switch stops polling, again without re-posting.
        speechSettingBean?.let {
            if(!it.isMainSwitch){
                executeCall(call)
                return
            }
        }
        val nowTime = System.currentTimeMillis()
        val lastTime = LocalDataUtile.getDataForKey("smart_message_get_time")
        // Used directly as a millisecond delay for postDelayed.
        val remindStep: Long = SpeechAuthManager.messageConfig.remindStep.toLong()
        if (isTimeRange(nowTime)) {
            if (lastTime == null) {
                getSmartMessage(pollingRunnable, remindStep, call)
            } else {
                // With remindStep 600000, a last request at 10:00:00 and now 10:04:00 on the same
                // day, subTime is 240000, so the next run is posted after 360000 ms.
                if (isSameDay(nowTime, lastTime.toLong())) {
                    val subTime = nowTime - lastTime.toLong()
                    if (subTime >= remindStep) {
                        getSmartMessage(pollingRunnable, remindStep, call)
                    } else {
                        handler.postDelayed(pollingRunnable, remindStep - subTime)
                        executeCall(call)

                    }
                } else {
                    // The first run on a new day fetches at once, whatever the interval.
                    getSmartMessage(pollingRunnable, remindStep, call)
                }
            }
        } else {
            // Outside the service window the callback runs now and the next check is scheduled for
            // the window's start.
            executeCall(call)
            val date1 = Date(nowTime)
            val format1 = SimpleDateFormat("HH:mm", Locale.CHINA)
            val date11 = format1.parse(SpeechAuthManager.messageConfig.serviceStartTime)
            val formatDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            // Formatting and then parsing the date truncates now to local midnight.
            val date3 = formatDate.parse(formatDate.format(date1))
            val time4 = date3.time
            val needTime: Long
            // wait until the service start time, today if it has not passed yet, otherwise tomorrow
            val startOffset = (date11.hours * 60 * 60 * 1000 + date11.minutes * 60 * 1000).toLong()
            // With a start of 08:30, at 07:00 the wait is 1.5 hours; at 20:00 it is 24h minus 20h
            // plus 8.5h, which is 12.5 hours.
            if (nowTime < time4 + startOffset) {
                needTime = time4 + startOffset - nowTime
            } else {
                needTime =
                    time4 + (24 * 60 * 60 * 1000) - nowTime + startOffset
            }
            handler.postDelayed(pollingRunnable, needTime)

        }
    }

    /**
     * Compares the calendar-day strings from DateUtil.getDateYMD for both instants.
     */
    private fun isSameDay(nowTime: Long, lastTime: Long): Boolean {
        val date = Date(nowTime)
        val date1 = Date(lastTime)
        return DateUtil.getDateYMD(date) == DateUtil.getDateYMD(date1)
    }


    /**
     * Compares zero-padded "HH:mm" strings, so string order matches time order. Parsing and
     * reformatting the config values normalises them, so "8:30" becomes "08:30". Both ends are
     * inclusive: with an end of 18:00, 18:00:59 still formats as "18:00" and counts as in range.
     */
    private fun isTimeRange(nowTime: Long): Boolean {
        var information = false
        val date1 = Date(nowTime)
        val format1 = SimpleDateFormat("HH:mm", Locale.CHINA)
        val time1 = format1.format(date1)
        val time11 = format1.parse(SpeechAuthManager.messageConfig.serviceStartTime)
        val serviceStartTime = format1.format(time11)
        val time111 = format1.parse(SpeechAuthManager.messageConfig.serviceEndTime)
        val serviceEndTime = format1.format(time111)
        if (time1.compareTo(serviceStartTime) >= 0 && time1.compareTo(serviceEndTime) <= 0) {
            information = true
        }
        return information
    }

}
