/*
 * Fetches the V5 message classification list over HTTP and replaces the local V5 conversation
 * store with the response. Requests are limited to one per five seconds. The static identifier is
 * sent with each request and updated only after a full save; reset(), a sync-page request or the
 * server-version check force it to "0". Each parsed response also records online devices and
 * notifies the registered listeners. The caller's callback receives the identifier, greeting data,
 * intelligent pop-up messages or errors.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusObserver;
import com.rentedex.cmp.manager.activity.CMPActivityManager;
import com.rentedex.cmp.utiles.OnlineDevUtil;

import android.os.Process;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：</p>
 * V5 消息列表拉取
 */
public class V5DataSourceProvide {

    /**
     * Listeners are held statically until removed. Every successfully parsed response notifies
     * them, including 304 responses.
     */
    private static ArrayList<OnDevOnlineChangeListener> listeners = new ArrayList<>();

    //消息列表标识符
    private static String identifier;
    /**
     * Time of the last request actually sent. Its initial value of 0 means the first call is never
     * throttled.
     */
    private static long lastRefresh = 0; //设置频率限制
    private static final String messageUrl = "/api/message/classification";

public static void getMessageList(boolean isSyncPage, final CMPResultCallback<String> msgLoadDataListener){
    // The reset happens even when the call is then throttled, so a throttled sync-page call
    // reports "0".
    if (isSyncPage || !ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)){
        identifier = "0";
    }
    //频率调用限制， 5秒能调一次
    if ((System.currentTimeMillis() - lastRefresh) < 5*1000L){
        if (msgLoadDataListener != null){
            msgLoadDataListener.onSuccess(identifier);
        }
        return;
    }
    // The timestamp is set before sending, so a failed request still blocks retries for five
    // seconds.
    lastRefresh = System.currentTimeMillis();

    String backGround = "?bg=" + (CMPActivityManager.isBackGround ? "1" : "0");
    // A null identifier omits the parameter, giving for example "<path>?bg=0". Otherwise the URL
    // reads "<path>?bg=0&identifier=0".
    String identify_p = identifier==null ? "" : "&identifier=" + identifier;
    final String handlerUrl = M3UrlUtile.getRequestM3Path(messageUrl) + backGround + identify_p;

    //记录请求时的服务器，返回时服务器有变则不处理数据
    final String serverId = ServerInfoManager.getServerInfo().getServerID();
    LoadLogUtils.httpLog("消息列表",handlerUrl,false);
    OkHttpRequestUtil.getAsync(handlerUrl, -1L, HeaderUtile.getDefHander(), new CMPStringHttpResponseHandler(false) {
        @Override
        public void onSuccess(String result) {
            FileUtils.writeInfoTosd("sang.log", Process.myPid() + " -- success ");
            LoadLogUtils.httpLog("消息列表",handlerUrl,true);

            //如果当前返回的服务器跟记录的服务器对应不上了 不处理
            String serverId1 = ServerInfoManager.getServerInfo().getServerID();
            // A stale response is discarded without calling the callback at all.
            if (!serverId.equals(serverId1)){
                return;
            }
            String newIdentifier;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("identifier")) {
                    newIdentifier = jsonObject.optString("identifier", "0");
                }else{
                    newIdentifier = "0";
                }

                // Online devices are stored and listeners fired before the 304 check, so they
                // update even when the list is unchanged.
                String onlineDev = jsonObject.optString("onlineDev");
                OnlineDevUtil.setOnlineDev(serverId, onlineDev);
                for (OnDevOnlineChangeListener listener: listeners){
                    listener.onDevOnlineChange();
                }

                //返回 304 时数据未变更
                String code = jsonObject.optString("code");
                // On a 304 the store and the static identifier are left unchanged, though the
                // callback receives the response's identifier.
                if (("304").equals(code)){
                    if (msgLoadDataListener != null) {
                        msgLoadDataListener.onSuccess(newIdentifier);
                    }
                    return;
                }

                JSONArray dataObjs = jsonObject.optJSONArray("data");
                try {
                    // Failures here are caught and logged so they cannot abort the list
                    // processing. onImportant fires only for a non-empty array.
                    JSONArray greetingMsg = jsonObject.optJSONArray("greeting");
                    if (greetingMsg.length()>0) {
                    msgLoadDataListener.onImportant(greetingMsg.toString());
                }
                } catch (Exception e) {
                    LogUtils.e("greetingMsg error" + e);
                }

                //对有智能信息请求弹窗展示
                if (dataObjs.length() > 0) {
                    for (int i = 0; i < dataObjs.length(); i++) {
                        JSONObject item = dataObjs.getJSONObject(i);
                        JSONObject latestMessage = item.optJSONObject("latestMessage");
                        String messageClassify = item.optString("messageClassify");
                        if (latestMessage != null && "intelligent".equals(messageClassify)) {
                            String status = latestMessage.optString("status");
                            // A missing popType defaults to "0", which suppresses the pop-up.
                            String popType = latestMessage.optString("popType", "0");
                            if ("unread".equals(status) && !"0".equals(popType)) {
                                // 如果智能消息提醒被关闭了，则不展示
                                if (ConversationInfoConfigProvide.getConversationInfoIsRemind("intelligent") && (msgLoadDataListener != null)) {
                                    msgLoadDataListener.onDo(latestMessage);
                                }
                            }

                        }
                    }
                }

                //清空会话列表后全量更新
                ConversationInfoDao.getInstance().cleanAll_V5_Message(null);
                if (dataObjs.length() > 0) {
                    ConversationInfoDao.getInstance().saveConversationFromV5(dataObjs);
                }
                identifier = newIdentifier;
            } catch (Exception e) {
                if (msgLoadDataListener!=null) {
                    msgLoadDataListener.onError(new CMPErrorCode(2000, "解析数据错误","解析数据错误"));
                }
                LogUtils.d(result);
                return;
            }

            if (msgLoadDataListener != null) {
                msgLoadDataListener.onSuccess(newIdentifier);
            }

            //如果收取消息正常 且当前状态属于离线登录状态 则更新为正常状态
            if (CMPUserInfoManager.isOffLineLogin()){
                CMPUserInfoManager.setIsOffLineLogin(false);
            }
        }

        @Override
        public void onError(JSONObject result) {
            FileUtils.writeInfoTosd("sang.log", Process.myPid() + " -- " + result.toString());
            if (msgLoadDataListener != null) {
                // A body that maps to no CMP error falls back to code 2000.
                CMPErrorCode error = CMPToJsErrorEntityUtile.getCMPError(result);
                if (error != null) {
                    msgLoadDataListener.onError(error);
                }else{
                    msgLoadDataListener.onError(new CMPErrorCode(2000, "刷新消息错误","刷新消息错误"));
                }
            }

            //返回 404 或 500 时通知离线
            String resultCode = result.optString("code");
            // The offline notice is sent after the callback, with code "-1001" and the request
            // URL.
            if (("404").equals(resultCode) || ("500").equals(resultCode)) {
                M3AppOnlineStatusObserver.notifyOffline("-1001", handlerUrl);
            }
        }
    });
}


    public interface OnDevOnlineChangeListener{
        void onDevOnlineChange();
    }

    //重置标识符
    public static void reset(){
        // Makes the next request send identifier=0.
        identifier = "0";
    }

    public static void addDevOnlineListener(OnDevOnlineChangeListener listener){
        // The list accepts duplicates, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    public static void removeDevOnlineListener(OnDevOnlineChangeListener listener){
        // ArrayList.remove drops only the first matching occurrence.
        listeners.remove(listener);
    }



}
