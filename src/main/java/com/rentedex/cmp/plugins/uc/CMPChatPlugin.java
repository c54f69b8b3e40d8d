/*
 * Bridges chat calls from the web page to the native chat layer, serving both the Rong IM client
 * and an XMPP-based local chat. execute maps each action string to a private handler; most
 * handlers read one JSON object argument and reply through the Cordova CallbackContext, either at
 * once or later from an IM SDK callback. The plugin also listens for XMPP packets: initialize
 * registers it with AppContext's packet listener and onDestroy removes it. A packet whose ID
 * matches a pending sendPacket request settles that stored callback, and any other packet is
 * pushed to the page as a "UC_getMessage" JavaScript event. The static loginOut and doLogoutThings
 * tear down push, IM, notifications and session managers for callers outside this plugin.
 */
package com.rentedex.cmp.plugins.uc;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.orhanobut.logger.Logger;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.network.NetworkUtils;
import com.rentedex.cmp.lib_http.handler.ICMPHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.lib_screendisplay.ScreenDisplayUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.plugins.uc.entity.CMPPluginEntity;
import com.rentedex.cmp.plugins.uc.listener.CMPPacketListener;
import com.rentedex.cmp.plugins.uc.utile.CMPSendPackt;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.ui.SelectPersonActivity;
import com.rentedex.cmp.ui.main.conversation.dao.UCConfigProvider;
import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;
import com.rentedex.cmp.ui.main.conversation.manager.MsgDataAutoRefreshManager;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.serversite.AccountMsgManager;
import com.rentedex.cmp.ui.serversite.PartJobManager;
import com.rentedex.cmp.ui.service.utiles.OnlineTimerUtile;
import com.rentedex.cmp.utiles.StatUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.meeting.InstantMeetingUtil;
import com.rentedex.push.CmpPushManager;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.activity.ConversationHolder;
import com.rentedex.rongyun.activity.MultiPictureActivity;
import com.rentedex.rongyun.message.ForwarderMessage;
import com.rentedex.rongyun.utile.ContactForwardUtil;
import com.rentedex.rongyun.utile.RongUserInfoUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.entity.common.MUcLoginInfo;
import com.rentedex.uc.utils.UCJumpUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同时兼容了融云和native IM
 */
public class CMPChatPlugin extends CordovaPlugin implements CMPPacketListener {
    private final static String     ACTION_VERSION            = "version";                       //获取聊天版本号
    private final static String     ACTION_GetUnreadChatNumber  = "getUnreadChatNumber";    //获取未读消息数
    private final static String     ACTION_START_PRIVATECHAT = "startPrivateChat";    //打开单聊窗口
    private final static String     ACTION_START_GROUP    = "startGroupChat";     //进入群组聊天界面
    private final static String     ACTION_CLEARGROUPCHAT = "ClearGroupChat";       //清空群组聊天记录
    private final static String     ACTION_SETGROUPCHATTOPSTATUS  = "setGroupChatTopStatus";    //设置群组聊天置顶状态
    private final static String     ACTION_GETGROUPCHATSETTINGS  = "getGroupChatSettings";      //获取群组聊天当前设置：消息提醒、置顶
    private final static String     ACTION_SETGROUPCHATALEARTSTATUS  = "setGroupChatAlertStatus";    //设置群组聊天消息是否进行提醒
    private final static String     ACTION_backToPreviousView = "backToPreviousView";    //返回上一界面
    private final static String     ACTION_STARTCHAT         = "startChat";    //打开聊天窗口
    private final static String     ACTION_GetChatSettings   = "getChatSettings";    //获取聊天详情当前设置 消息提醒，置顶设置
    private final static String     ACTION_SetTopStatus      = "setTopStatus";  //设置聊天置顶状态
    private final static String     ACTION_SetChatAlertStatus      = "setChatAlertStatus";  //设置聊天消息是否进行提醒
    private final static String     ACTION_ClearChatMessage      = "clearChatMessage";  //清空聊天记录
    private final static String     ACTION_ForwardMessage      = "forwardMessage";  //转发文本、工作链接消息接口
    private final static String     ACTION_GET_GROUP_MEMBER_BY_ID = "getGroupMemberById"; //根据群组id，获取群组成员
    private final static String     ACTION_GROUP_BORAD_SETTING_CHANGE = "ucGroupBoardSettingChange"; //群公告信息改变
    private final static String     ACTION_SEARCH_MESSAGE      = "searchMessage";  //搜索消息
    /**
     * The action names from here down, which have no comments of their own, route to the message
     * search, jump-to-message, file message, contact card, group picture and file forwarding
     * handlers in execute.
     */
    private final static String     ACTION_SEARCH_MESSAGE_ALL  = "searchMessageAll";
    private final static String     ACTION_JUMP_TO_MESSAGE     = "jumpToMessage";
    private final static String     ACTION_GET_FILE_MESSAGE    = "getFileMessage";
    private final static String     ACTION_DOWNLOAD_FILE_MESSAGE = "downloadFileMessage";
    private final static String     ACTION_SEND_PEOPLE_CARD    = "sendPeopleCard";
    private final static String     ACTION_SHOW_GROUP_PICTRUE  = "showGroupPictrue";
    private final static String     ACTION_MSG_SEND_TO         = "msgSendTo";
    /**
     * Holds pending sendPacket callbacks keyed by the request id sent from JavaScript. sendPackt
     * creates the map on first use and adds entries; processPacket(Packet) removes an entry when a
     * packet with the same packet ID arrives, so each stored callback is settled at most once.
     */
    private Map<String,CMPPluginEntity> mapCallbackContext ;
    private static final String C_sCMPChatPluginAction_sendPackt                = "sendPacket";
    private static final String C_sCMPChatPluginAction_ChatInfo                = "chatInfo";           //获取聊天服务信息
    private static final String C_sCMPChatPluginAction_GetSelectOrgParam       = "getSelectOrgParam";  //获取选人配置
    private static final String C_sCMPChatPluginAction_SetSelectedOrgResult    = "setSelectedOrgResult";   //设置选择结果
    private static final String C_sCMPChatPluginAction_OpenChat                = "openChat";
    private static final String C_sCMPChatPluginAction_ChatToOther             = "chatToOther";     //聊天到其他人
    private static final String C_sCMPChatPluginAction_LogoutChat              = "logoutChat";     //退出聊天
    private static final String C_sCMPChatPluginAction_LoginChat               = "loginChat";     //登录聊天
    private static final String C_sCMPChatPluginAction_GetLocalMessage         = "getLocalMessage";  //获取本地消息
    private static final String C_sCMPChatPluginAction_CheckChatState          = "checkChatState";          //查看聊天服务连接状态
    private static final String C_sCMPChatPluginAction_ConfirmMessage          = "confirmMessage";
    /**
     * The JavaScript action string is "setSelectContact" even though the constant name differs;
     * execute routes it to shareCardToIm.
     */
    private static final String C_sCMPChatPluginAction_ShareImCard             = "setSelectContact";
    private static final String C_sCMPChatPluginAction_SetSelectResult             = "setSelectResult";
    /**
     * Receiver for the UC_CONNECTION broadcast, created in checkChatState. That method unregisters
     * any previous instance before registering a new one, so at most one is registered at a time;
     * onDestroy unregisters the last one.
     */
    private BroadcastReceiver mBroadcastReceiver ;

    /**
     * Registers this plugin as a packet listener after Cordova's own setup, so that
     * processPacket(Packet) receives XMPP packets. If AppContext or its packetListener is still
     * null at this point, the plugin is not registered and no packets reach it.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        AppContext appContext = AppContext.getInstance();
        if (appContext != null) {
            if (appContext.packetListener != null) {
                appContext.packetListener.addCmpPacketListener(this);
            }
        }
    }

    /**
     * Compares the action against each known name in turn and returns true for each one it
     * handles. Only chatToOther, setSelectedOrgResult, loginChat and sendPacket check that at
     * least one argument exists and reply with error 36001 when none is given. Every other handler
     * receives args.optJSONObject(0) directly. Unknown actions fall through to
     * CordovaPlugin.execute.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(C_sCMPChatPluginAction_OpenChat.equals(action)){
            openChat();
            return true;
        }else if("chatToOther".equals(action)){
            if(args != null && args.length()>=1){
                chatToOther(args.optJSONObject(0),callbackContext);
            }else{
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, cordova.getActivity().getString(R.string.param_error),"传递参数不对！"));
            }
            return true;
        }else if(C_sCMPChatPluginAction_GetSelectOrgParam.equals(action)){
            getSelectOrgParam(callbackContext);
            return true;
        }else if(C_sCMPChatPluginAction_SetSelectedOrgResult.equals(action)){
            if(args != null && args.length()>=1){
                setSelectedOrgResult(args.optJSONObject(0),callbackContext);
            }else{
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, cordova.getActivity().getString(R.string.param_error),"传递参数不对！"));
            }
            return true;
        }else if(C_sCMPChatPluginAction_LoginChat.equals(action)){
            if(args != null && args.length()>=1){
                loginChat(args.optJSONObject(0),callbackContext);
            }else{
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, cordova.getActivity().getString(R.string.param_error),"传递参数不对！"));
            }
            return true;
        }else if(C_sCMPChatPluginAction_LogoutChat.equals(action)){
            // Blanks the stored token and saves the user info before the teardown in loginOut, so
            // the persisted user record no longer carries the chat token.
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                userInfo.setToken("");
                CMPUserInfoManager.setUserInfo(userInfo);
            }
            loginOut(cordova.getActivity(),callbackContext);
            return true;
        }else if(ACTION_GetUnreadChatNumber.equals(action)){

            // The unread chat count is reported as a constant 0 here; no IM query is made.
            callbackContext.success(0);
            return true;
        }else if(C_sCMPChatPluginAction_sendPackt.equals(action)){
            if(args != null && args.length()>=1){
                sendPackt(args.optJSONObject(0),callbackContext);
            }else{
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, cordova.getActivity().getString(R.string.param_error),"传递参数不对！"));
            }
            return true;
        }
        else if(C_sCMPChatPluginAction_GetLocalMessage.equals(action)){
            // Returns true so Cordova treats getLocalMessage as handled, but no result is sent to
            // its callback.
            return true;
        }
        else if(C_sCMPChatPluginAction_ConfirmMessage.equals(action)){
            // confirmMessage is handled the same way: accepted, and no result is sent.
            return true;
        }
        else if(C_sCMPChatPluginAction_ChatInfo.equals(action)){
            chatInfo(callbackContext);
            return true;
        }else if(C_sCMPChatPluginAction_CheckChatState.equals(action)){
            checkChatState(callbackContext);
            return true;
        }else if(ACTION_START_GROUP.equals(action)){
            startGroupChat(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_START_PRIVATECHAT.equals(action)){
            startPrivateChat(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_GETGROUPCHATSETTINGS.equals(action)){
            getGroupChatSettings(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_SETGROUPCHATTOPSTATUS.equals(action)){
            setGroupChatTopStatus(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_CLEARGROUPCHAT.equals(action)){
            clearGroupChat(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_SETGROUPCHATALEARTSTATUS.equals(action)){
            setGroupChatAlertStatus(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_backToPreviousView.equals(action)){
            backToPreviousView(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_STARTCHAT.equals(action)){
            startChat(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_GetChatSettings.equals(action)){
            getChatSettings(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_SetTopStatus.equals(action)){
            setTopStatus(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_SetChatAlertStatus.equals(action)){
            setChatAlertStatus(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_ClearChatMessage.equals(action)){
            clearChatMessage(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_ForwardMessage.equals(action)){
            forwarderMessage(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_VERSION.equals(action)){
            version(callbackContext);
            return true;
        }else if("getRongConfig".equals(action)){
            getRongConfig(callbackContext);
            return true;
        }else if(C_sCMPChatPluginAction_SetSelectResult.equals(action)){
            setSelectResult(args.optJSONObject(0), callbackContext);
            return true;
        }else if(C_sCMPChatPluginAction_ShareImCard.equals(action)){
            shareCardToIm(args.optJSONObject(0), callbackContext);
            return true;
        }else if(ACTION_GET_GROUP_MEMBER_BY_ID.equals(action)){
            getGroupMemberById(args.optJSONObject(0), callbackContext);
            return true;
        }else if(ACTION_GROUP_BORAD_SETTING_CHANGE.equals(action)){
            ucGroupBoardSettingChange(callbackContext);
            return true;
        }else if(ACTION_SEARCH_MESSAGE.equals(action)){
            messageSearch(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_SEARCH_MESSAGE_ALL.equals(action)){
            messageSearchAll(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_JUMP_TO_MESSAGE.equals(action)){
            jumpToSomeTimeMessage(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_GET_FILE_MESSAGE.equals(action)){
            getFileMessagesByTargetId(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_DOWNLOAD_FILE_MESSAGE.equals(action)){
            downloadFileMessage(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_SEND_PEOPLE_CARD.equals(action)){
            sendPeopleCard(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_SHOW_GROUP_PICTRUE.equals(action)){
            showGroupPictrue(args.optJSONObject(0),callbackContext);
            return true;
        }else if(ACTION_MSG_SEND_TO.equals(action)){
            msgSendTo(args.optJSONObject(0),callbackContext);
            return true;
        }

        // Unmatched actions go to the base class, which tells Cordova the action is not handled by
        // this plugin.
        return super.execute(action, args, callbackContext);
    }

    /**
     * Opens the picture gallery activity for one conversation. A "conversationType" of exactly
     * "group" selects GROUP and any other value selects PRIVATE. If "targetId" or
     * "conversationType" is missing, the exception is swallowed and the defaults stay: type GROUP
     * and an empty target id. Success is sent as soon as the activity is started.
     */
    private void showGroupPictrue(JSONObject object, CallbackContext callbackContext) {
        String strChannel = "";
        Conversation.ConversationType mStrType = Conversation.ConversationType.GROUP;
        try {
            strChannel = object.getString("targetId");
            if(object.getString("conversationType").equals("group")){
                mStrType = Conversation.ConversationType.GROUP;
            }else{
                mStrType = Conversation.ConversationType.PRIVATE;
            }
        }catch (Exception e){

        }
        Intent intent = new Intent(cordova.getActivity(), MultiPictureActivity.class);
        intent.putExtra("mConversationType", mStrType);
        intent.putExtra("mTargetId", strChannel);
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    /**
     * Opens the contact forward screen in forward mode 5 and passes the whole argument object as
     * the JSON string "cardParams"; shareCardToIm uses the same screen with mode 4. The page gets
     * success once the activity is started, not when the user finishes picking.
     */
    private void sendPeopleCard(JSONObject object, CallbackContext callbackContext) {
        Intent intent = new Intent(cordova.getActivity(), ContactForwardActivity.class);
        intent.putExtra(ContactForwardActivity.FORWARD_TYPE, 5);
        intent.putExtra("cardParams", object.toString());
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    /**
     * Downloads a file message in two asynchronous steps: it looks the message up by its local id,
     * then, if its content is a FileMessage, asks the SDK to download the media. Progress,
     * completion, error and cancel are all sent with keepCallback set, so one JavaScript callback
     * receives the whole stream. OK results carry the JSON as a string, while error and cancel
     * results carry a JSONObject with ERROR status.
     */
    private void downloadFileMessage(JSONObject object, final CallbackContext callbackContext) {
        int messageId = 0;
        try {
            // optInt yields 0 when "messageId" is absent, and the lookup then runs with id 0.
            messageId = object.optInt("messageId");
        } catch (Exception e) {
        }
        RongIMClient.getInstance().getMessage(messageId, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                // A lookup that returns no message is reported with the same 36008 error as a
                // failed lookup.
                if (message==null){
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "未找到对应的消息", "未找到对应的消息"));
                    return;
                }
                Object objFileMsg = message.getContent();
                // Only file messages can be downloaded here. Any other content type gets error
                // 36008 with the wrong-message-id text.
                if (objFileMsg instanceof FileMessage) {
                    RongIMClient.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {
                        @Override
                        public void onSuccess(Message message) {
                            try {
                                JSONObject object = new JSONObject();
                                // Completion is reported as
                                // {"progress":100,"status":"downloaded"}, in the same shape as the
                                // progress updates below, so the page can use a single handler for
                                // both.
                                object.put("progress", 100);
                                object.put("status", "downloaded");
                                PluginResult result = new PluginResult(PluginResult.Status.OK, object.toString());
                                // Keeping the callback leaves the same JavaScript callback open
                                // for later results instead of closing it after this one.
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callbackContext.error(e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onProgress(Message message, int i) {
                            try {
                                JSONObject object = new JSONObject();
                                // i is the SDK's progress value, passed through unchanged with the
                                // status "downloading".
                                object.put("progress", i);
                                object.put("status", "downloading");
                                PluginResult result = new PluginResult(PluginResult.Status.OK, object.toString());
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callbackContext.error(e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("status", "error");
                                object.put("message", cordova.getActivity().getString(R.string.fileupload_fail));
                                // The SDK's numeric error value is sent as "code" beside the
                                // localized failure text.
                                object.put("code", errorCode.getValue());
                                PluginResult result = new PluginResult(PluginResult.Status.ERROR, object);
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callbackContext.error(e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onCanceled(Message message) {
                            try {
                                JSONObject object = new JSONObject();
                                // Cancellation is reported as an ERROR result with status "cancel"
                                // and no code.
                                object.put("status", "cancel");
                                object.put("message", cordova.getActivity().getString(R.string.fileupload_fail));
                                PluginResult result = new PluginResult(PluginResult.Status.ERROR, object);
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callbackContext.error(e.getLocalizedMessage());
                            }
                        }
                    });
                } else {
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "消息ID错误", "消息ID错误"));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "未找到对应的消息", "未找到对应的消息"));
            }
        });
    }

    /**
     * Returns one page of file messages for a conversation, using the SDK history query filtered
     * to the "RC:FileMsg" type in the FRONT direction from lastMessageId. Defaults are count 20
     * and lastMessageId -1. The fields are read in order, so if "targetId" is missing, count and
     * lastMessageId keep their defaults and the type stays GROUP. For example,
     * {"targetId":"g1","conversationType":"private","count":10} queries PRIVATE conversation g1
     * for 10 messages from id -1.
     */
    private void getFileMessagesByTargetId(JSONObject object, final CallbackContext callbackContext) {
        String strChannel = "";
        Conversation.ConversationType mStrType = Conversation.ConversationType.GROUP;
        int lastMessageId = -1;
        int number = 20;
        try {
             strChannel = object.getString("targetId");
             number = object.optInt("count", number);
             lastMessageId = object.optInt("lastMessageId", lastMessageId);
            if(object.getString("conversationType").equals("group")){
                mStrType = Conversation.ConversationType.GROUP;
            }else{
                mStrType = Conversation.ConversationType.PRIVATE;
            }
        } catch (Exception e) {
        }
        RongIMClient.getInstance().getHistoryMessages(mStrType, strChannel, "RC:FileMsg", lastMessageId, number, RongCommonDefine.GetMessageDirection.FRONT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                JSONArray jsonMsgArray = new JSONArray();
                if (messages != null) {
                    for (Message m : messages) {
                        Object objFileMsg = m.getContent();
                        // The history query is already filtered by type; this check also guards
                        // the cast below.
                        if (!(objFileMsg instanceof FileMessage)) {
                            continue;
                        }
                        FileMessage objFileMessage = (FileMessage) objFileMsg;
                        JSONObject objMessage = new JSONObject();
                        try {
                            // A null media URL throws here. The catch below then drops only this
                            // message, and the loop goes on.
                            objMessage.put("fileId", objFileMessage.getMediaUrl().toString());
                            objMessage.put("fileName", objFileMessage.getName());
                            objMessage.put("sendTime", "" + m.getSentTime());
                            objMessage.put("fileSize", "" + objFileMessage.getSize());
                            objMessage.put("messageId", m.getMessageId());
                            // filePath is added only when the SDK has a local path and that file
                            // still exists on disk, so the page can tell downloaded files from
                            // ones that still need downloading.
                            if (objFileMessage.getLocalPath() != null && new File(objFileMessage.getLocalPath().toString()).exists()) {
                                objMessage.put("filePath", objFileMessage.getLocalPath().toString());
                            }
                            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                            // Messages from the signed-in user are labelled with the localized
                            // "me" string. For other senders the name comes from the IM user
                            // lookup, and senderName is left out when the lookup returns null.
                            if (userInfo != null && userInfo.getUserID().equals(m.getSenderUserId())) {
                                objMessage.put("senderName", cordova.getActivity().getString(R.string.common_string_me));
                            } else {
                                io.rong.imlib.model.UserInfo senderUser = RongUtile.getUserInfo(m.getSenderUserId());
                                if (senderUser != null) {
                                    objMessage.put("senderName", senderUser.getName());
                                }
                            }
                            jsonMsgArray.put(objMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                 // Replies with the collected array, which is empty when the SDK returns null or
                 // no file messages.
                 callbackContext.success(jsonMsgArray);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "获取文件消息失败", "获取文件消息失败"));
            }
        });
    }

    /**
     * 查看某一条消息所在位置
     * @param object
     * @param callbackContext
     */
    private void jumpToSomeTimeMessage(JSONObject object, CallbackContext callbackContext) {
        // Opens a conversation positioned at a given time. "beginTime" is parsed as a long; if it
        // is missing or not numeric, Long.valueOf throws and time stays 0. If "targetId" or
        // "conversationType" is missing, the defaults stay in place: an empty target id, type
        // GROUP, and an empty title. The conversation is started and success is sent in either
        // case.
        String strChannel = "";
        Conversation.ConversationType mStrType = Conversation.ConversationType.GROUP;
        String title="";
        long time = 0;
        try {
            strChannel = object.getString("targetId");
            if(object.getString("conversationType").equals("group")){
                mStrType = Conversation.ConversationType.GROUP;
            }else{
                mStrType = Conversation.ConversationType.PRIVATE;
            }
            // If the title lookup throws, the title stays empty and the time parse below still runs.
            try {
                if(mStrType == Conversation.ConversationType.GROUP){
                    title = RongUtile.getGroupInfo(strChannel).getName();
                }else{
                    title = RongUtile.getUserInfo(strChannel).getName();
                }
            } catch (Exception e) {
            }
            time = Long.valueOf(object.optString("beginTime"));
        } catch (Exception e) {
        }
        RongIM.getInstance().startConversation(cordova.getActivity(),
                mStrType,
                strChannel,
                title,
                time);
        callbackContext.success();
    }

    /**
     * Searches all group and private conversations in two phases. searchConversations finds the
     * conversations that contain the keyword in text, file or combined messages. Then
     * searchMessageInConver searches each of those conversations and appends matches into the
     * shared objReturnJson array. A CountDownLatch sized to the number of conversations is
     * released once per per-conversation callback, and a new thread waits on it before sending
     * success, so onSuccess itself returns without blocking.
     */
    private void messageSearchAll(JSONObject object, final CallbackContext callbackContext) {
        Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{Conversation.ConversationType.GROUP,Conversation.ConversationType.PRIVATE};
        String[] objectNames = new String[]{"RC:TxtMsg","RC:FileMsg","RC:CombineMsg"};
        String keyword = object.optString("keyword");
        RongIMClient.getInstance().searchConversations(keyword,conversationTypes,objectNames, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                JSONArray objReturnJson = new JSONArray();
                final AtomicInteger counter = new AtomicInteger();
                // With zero matching conversations the latch starts at 0, await returns at once,
                // and the page receives an empty array.
                final CountDownLatch latch = new CountDownLatch(searchConversationResults.size());  //保证所有会话中的消息都处理完毕
                for (SearchConversationResult item : searchConversationResults) {
                    // Each call adds to the same array as its own callback arrives, so the order
                    // of results follows callback completion rather than the order of the
                    // conversation list.
                    searchMessageInConver(item.getConversation().getTargetId(),keyword,item.getConversation().getConversationType(),objReturnJson,latch);
                }
                new Thread(()->{
                    try {
                        latch.await();
                        callbackContext.success(objReturnJson);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "搜索消息失败", "搜索会话失败"));
            }
        });
    }

    /**
     * Runs one keyword search inside a single conversation, passing 0 for both the count and the
     * begin time to the SDK. Only text and file messages become entries; "isFile" tells them
     * apart, and "content" holds the text or the file name. Results reach the caller only through
     * datas. The latch is counted down once on success and once on error, so the waiting thread in
     * messageSearchAll is released even when one conversation's search fails.
     */
    private JSONArray searchMessageInConver(String strConverId, String strKeyword, Conversation.ConversationType type, final JSONArray datas, final CountDownLatch counter) {
        RongIMClient.getInstance().searchMessages(type, strConverId, strKeyword, 0, 0, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null) {
                    for (Message message : messages) {
                        if (message == null) {
                            continue;
                        }
                        JSONObject json = new JSONObject();
                        try {
                            Object objMsg = message.getContent();
                            if (objMsg instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) message.getContent();
                                json.put("content", textMessage.getContent());
                                json.put("isFile", false);
                            } else if (objMsg instanceof FileMessage) {
                                FileMessage fileMessage = (FileMessage) message.getContent();
                                json.put("content",fileMessage.getName());
                                json.put("isFile", true);
                            } else {
                                // The continue inside the try still moves to the next message, so
                                // content types other than text and file add nothing.
                                continue;
                            }
                            //获取发送人姓名
                            io.rong.imlib.model.UserInfo objUserInfo = RongUtile.getUserInfo(message.getSenderUserId());
                            // name and headUrl are included only when the sender's user info can
                            // be resolved.
                            if(objUserInfo != null){
                                json.put("name",objUserInfo.getName());
                                json.put("headUrl",objUserInfo.getPortraitUri());
                            }
                            json.put("messageId", message.getMessageId());
                            json.put("senderUserId", message.getSenderUserId());

                            json.put("sendTime", ""+message.getSentTime());
                            json.put("targetId", message.getTargetId());
                            // The conversation type is sent as the enum's string form, not as the
                            // "group" or "private" strings the other actions accept.
                            json.put("conversationType", ""+message.getConversationType());
                            if(message.getConversationType().equals(Conversation.ConversationType.GROUP)){
                                // Group name and portrait come from the IM user info cache and are
                                // left out when the group is not cached.
                                Group group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
                                if(group != null){
                                    json.put("groupName", ""+group.getName());
                                    json.put("groupHeadUrl", group.getPortraitUri());
                                }
                            }
                            datas.put(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The count-down comes after the loop, so every entry from this conversation is in
                // datas before the latch can reach zero.
                counter.countDown();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                counter.countDown();
            }
        });
        return new JSONArray();
    }

    /**
     * 搜索会话的消息，只能搜索文本消息
     *
     * @param object
     * @param callbackContext
     */
    private void messageSearch(JSONObject object, final CallbackContext callbackContext) {
        // Searches text messages in one conversation and replies with an array of content, sender
        // name, avatar, message id, sender id and send time. mMax starts at 20, but
        // optInt("count") without a default overwrites it with 0 when "count" is absent. For
        // {"targetId":"g1","conversationType":"group","keyword":"hi"} the search runs with count 0
        // and begin time 0, because Long.valueOf("") throws after mMax has already been set.
        String strChannel = "";
        Conversation.ConversationType mStrType = Conversation.ConversationType.GROUP;
        String strKeyWord = "";
        int mMax = 20;
        long mBeginTime = 0;
        try {
            strChannel = object.getString("targetId");
            strKeyWord = object.optString("keyword");
            mMax = object.optInt("count");
            if(object.getString("conversationType").equals("group")){
                mStrType = Conversation.ConversationType.GROUP;
            }else{
                mStrType = Conversation.ConversationType.PRIVATE;
            }
            mBeginTime = Long.valueOf(object.optString("beginTime"));
        } catch (Exception e) {
        }
        RongIMClient.getInstance().searchMessages(mStrType, strChannel, strKeyWord, mMax, mBeginTime, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                JSONArray array_messages = new JSONArray();
                if (messages != null) {
                    for (Message message : messages) {
                        if (message == null) {
                            continue;
                        }
                        // Non-text results are skipped, so file matches never appear in this
                        // action's reply.
                        if (!(message.getContent() instanceof TextMessage)) {
                            continue;
                        }
                        TextMessage textMessage = (TextMessage) message.getContent();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("content", textMessage.getContent());
                            //获取发送人姓名
                            io.rong.imlib.model.UserInfo userInfo = RongUtile.getUserInfo(message.getSenderUserId());
                            if (userInfo != null) {
                                json.put("name", userInfo.getName());
                                json.put("headUrl", userInfo.getPortraitUri());
                            }
                            json.put("messageId", message.getMessageId());
                            json.put("senderUserId", message.getSenderUserId());
                            json.put("sendTime", "" + message.getSentTime());
                            array_messages.put(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                callbackContext.success(array_messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "搜索消息失败", "搜索消息失败"));
            }
        });
    }

    /**
     * 群公告信息改变
     * @param callbackContext
     */
    private void ucGroupBoardSettingChange(CallbackContext callbackContext){
        // Only raises the static group board refresh flag on ConversationHolder and acknowledges;
        // nothing is fetched here.
        ConversationHolder.needRefreshGroupBoard = true;
        callbackContext.success();

    }

    /**
     * 获取群成员id，以逗号分隔
     * @param object
     * @param callbackContext
     * @throws JSONException
     */
    private void getGroupMemberById(JSONObject object, final CallbackContext callbackContext) throws JSONException {
        // Resolves a group's members and returns their user ids as one comma-separated string in
        // "data". For members a, b and c the builder holds "a,b,c,", and deleteCharAt trims it to
        // "a,b,c". An empty or null member list is rejected first, so the trailing-comma removal
        // never runs on an empty builder. A missing "id" throws JSONException from getString out
        // of execute.
        String gId = object.getString("id");
        RongUserInfoUtil.getGroupMemberByGID(gId, new CMPResultCallback<List<io.rong.imlib.model.UserInfo>>() {
            @Override
            public void onSuccess(List<io.rong.imlib.model.UserInfo> userInfos) {
                if(userInfos == null || userInfos.size() == 0){
                    callbackContext.error("群组人员为空");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (io.rong.imlib.model.UserInfo userInfo : userInfos) {
                    sb.append(userInfo.getUserId());
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length()-1);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("data",sb.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(jsonObject);
            }

            @Override
            public void onError(CMPErrorCode errorCode) {
                callbackContext.error("获取群组信息失败");
            }
        });
    }

    /**
     * Uses the contact forward screen in mode 4 with the raw argument JSON as "cardParams"; it
     * differs from sendPeopleCard only in the mode number.
     */
    private void shareCardToIm(JSONObject object, CallbackContext callbackContext) {
        Intent intent = new Intent(cordova.getActivity(), ContactForwardActivity.class);
        intent.putExtra(ContactForwardActivity.FORWARD_TYPE, 4);
        intent.putExtra("cardParams",object.toString());
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    /**
     * Returns a selection made in the page. For type "meetingSelectMember" it acknowledges first
     * and hands the data to the instant meeting helper, leaving the activity open. Any other type,
     * including a missing one, puts the whole object into a RESULT_OK intent as "result",
     * acknowledges, and then finishes the hosting activity, so the caller's onActivityResult gets
     * the JSON string.
     */
    private void setSelectResult(JSONObject object, CallbackContext callbackContext) {
        String type = object.optString("type", "");
        if("meetingSelectMember".equals(type)){
            callbackContext.success();
            InstantMeetingUtil.handleSelectMemberData(cordova.getActivity(),object);
        }else {
            Intent intent = new Intent();
            intent.putExtra("result", object.toString());
            cordova.getActivity().setResult(Activity.RESULT_OK, intent);
            callbackContext.success();
            cordova.getActivity().finish();
        }
    }

    /**
     * 获取融云配置信息（不含 token 和 appKey）
     * @param callbackContext
     */
    private void getRongConfig(CallbackContext callbackContext) {
        // Returns the stored UC info JSON without "token" and "ucRongAppKey". The object is
        // rebuilt from its string form first, so the removals affect only the copy sent to the
        // page and not the object held by CMPUserInfoManager. A null config gives error 36008.
        JSONObject ucInfoJson = CMPUserInfoManager.getUcInfoJsonObj();
        ucInfoJson = CMPUserInfoManager.getUcInfoJsonObj();
        try {
            if (ucInfoJson==null){
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "rong 配置信息为空", "rong 配置信息为空"));
                return;
            }
            JSONObject obj = new JSONObject(ucInfoJson.toString());
            obj.remove("token");
            obj.remove("ucRongAppKey");
            callbackContext.success(obj);
        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "rong 获取配置信息错误", "rong 配置信息为空" + e.toString()));
        }
    }

    /**
     * 获取IM类型及版本
     *
     * @param callbackContext
     */
    private void version(CallbackContext callbackContext) {
        // Reports the chat backend and version only when the "uc" app key has permission. A UC
        // type of "rong" returns {"type":"rong","version":"3.0"} and "local" returns
        // {"type":"local","version":"2.0"}. Any other type, or no permission, returns the
        // chat-unavailable error 36008.
        if (ServerAppInfoManager.hasPermissionsByAppKey("uc")){
            try {
                JSONObject result = new JSONObject();
                if ("rong".equals(CMPUserInfoManager.getUcType())) { //融云
                    result.put("type", "rong");
                    result.put("version", "3.0");
                    callbackContext.success(result);
                } else if ("local".equals(CMPUserInfoManager.getUcType())) {  //native
                    result.put("type", "local");
                    result.put("version", "2.0");
                    callbackContext.success(result);
                } else {
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, cordova.getActivity().getString(R.string.chat_app_unavailable),"当前聊天应用不可使用"));
                }
            } catch (JSONException e) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, cordova.getActivity().getString(R.string.get_zhixin_version_error), "获取致信版本失败"));
                e.printStackTrace();
            }
        }else{
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, cordova.getActivity().getString(R.string.chat_app_unavailable),"当前聊天应用不可使用"));
        }

    }

    /**
     * 清空聊天记录
     */
    private void clearChatMessage(JSONObject object, CallbackContext callbackContext) {
            // Clears the history of one conversation, with "type" compared against the SDK enum
            // names for private and group. RongyunManager receives the callback and sends the
            // reply. Any other type, including a missing one, gets error 36008 with the offending
            // type added to both messages.
            String strType = object.optString("type");
            String strMemberId = object.optString("targetId");
            if (Conversation.ConversationType.PRIVATE.getName().equals(strType)){
                RongyunManager.getInstance().clearPrivateChat(strMemberId, callbackContext);
            } else if (Conversation.ConversationType.GROUP.getName().equals(strType)){
                RongyunManager.getInstance().clearGroupChat(strMemberId, callbackContext);
            } else {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, cordova.getActivity().getString(R.string.chat_type_error) + strType, "不支持的聊天类型" + strType));
                return;
            }
    }

    /**
     * 设置聊天消息是否进行提醒
     */
    private void setChatAlertStatus(JSONObject object, CallbackContext callbackContext) {
            // Turns notifications for one conversation on or off. "alertStatus" "1" means mute:
            // isNotify becomes false and the server flag boo becomes "0". Any other value,
            // including none, gives isNotify true and boo "1". When versionCompare against
            // V_8_0_SP1 returns true, the setting goes to the server through UCConfigProvider and
            // this path does not change the SDK status. Otherwise the SDK notification status is
            // set directly, and RongyunManager replies.
            String strType = object.optString("type");
            String strMemberId = object.optString("targetId");
            final String strAlertStatus = object.optString("alertStatus");
            final boolean isNotify = !"1".equals(strAlertStatus);

            String boo = "1";
            if ("1".equals(strAlertStatus)) {
                boo = "0";
            }
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0_SP1)) {
                UCConfigProvider.setMessageRemind(strMemberId, boo, new CMPResultCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        callbackContext.success("true");
                    }

                    @Override
                    public void onError(CMPErrorCode errorCode) {
                        // A null error code is reported as -1 in the detail text, so the error
                        // reply can still be built.
                        int errorCodeInt = -1;
                        if (errorCode != null) {
                            errorCodeInt = errorCode.getCode();
                        }
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(36009, SpeechApp.getInstance().getString(R.string.set_notify_fail), "设置提醒失败" + errorCodeInt));
                    }
                });
            }else {
                RongyunManager.getInstance().setConversationNotificationStatus(strType, strMemberId, isNotify, callbackContext);
            }
    }
    /**
     * 设置聊天置顶状态
     */
    private void setTopStatus(JSONObject object, CallbackContext callbackContext) {
        // "topStatus" "1" pins the conversation, and any other value, including none, unpins it.
        // The pin state is kept by ConversationInfoManager, keyed only by target id, and that
        // manager replies through the callback.
        String strType = object.optString("type");
        String strMemberId = object.optString("targetId");
        if("1".equals(object.optString("topStatus"))){
            ConversationInfoManager.getInstance().setTop(strMemberId,true,callbackContext);
        }else{
            ConversationInfoManager.getInstance().setTop(strMemberId,false,callbackContext);
        }
    }

    /**
     * 打开聊天窗口
     * @param object
     * @param callbackContext
     */
    private void startChat(JSONObject object, CallbackContext callbackContext) {
        // Opens a private or group chat window depending on "type", using "title" as the window
        // name. Each supported branch replies success and returns, so the error at the end is
        // reached only for an unsupported type.
        String strType = object.optString("type");
        String strMemberId = object.optString("targetId");
        String strName = object.optString("title");

            if (Conversation.ConversationType.PRIVATE.getName().equals(strType)){
                RongyunManager.getInstance().startPrivateChat(cordova.getActivity(), strMemberId, strName);
                callbackContext.success();
                return;
            } else if (Conversation.ConversationType.GROUP.getName().equals(strType)){
                RongyunManager.getInstance().startGroupChat(cordova.getActivity(), strMemberId, strName);
                callbackContext.success();
                return;
            }
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, cordova.getActivity().getString(R.string.chat_type_error) + strType, "不支持的聊天类型" + strType));

    }

    //获取聊天当前设置：消息提醒、置顶
    private void getChatSettings(JSONObject jsonObject,final CallbackContext callbackContext) {
        // Builds {"topStatus","alertStatus"} for one conversation. Pin state is read synchronously
        // from ConversationInfoManager, and notification state is read asynchronously from the
        // SDK. The mapping is inverted to match setChatAlertStatus: SDK true, meaning
        // notifications on, becomes alertStatus "0", and false becomes "1". The pin lookup runs
        // before the type is checked, so an unsupported type still performs it and then returns
        // error 36008.
        String strType = jsonObject.optString("type");
        String strMemberId = jsonObject.optString("targetId");

        boolean isTop = ConversationInfoManager.getInstance().isTop(strMemberId);
        final JSONObject object = new JSONObject();
        try {
            if (isTop){
                object.put("topStatus", "1");
            } else {
                object.put("topStatus", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "获取置顶状态失败", e.toString()));
            return;
        }

        if (Conversation.ConversationType.PRIVATE.getName().equals(strType) || Conversation.ConversationType.GROUP.getName().equals(strType)){
            RongyunManager.getInstance().getConversationNotificationStatus(strType, strMemberId, new CMPResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    try {
                        if (aBoolean) {
                            object.put("alertStatus", "0");
                        } else {
                            object.put("alertStatus", "1");
                        }
                        callbackContext.success(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "获取置顶状态失败", e.toString()));
                    }
                }

                @Override
                public void onError(CMPErrorCode errorCode) {
                    // getDetail is called on the error code without a null check, unlike the
                    // setters above.
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "获取置顶状态失败", errorCode.getDetail()));
                }
            });
        } else {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, cordova.getActivity().getString(R.string.chat_type_error) + strType, "不支持的聊天类型" + strType));
            return;
        }
    }

    /**
     * Goes back a number of page layers. FragmentWeb is first asked to close layerCount + 1 layers
     * itself. If the fragment is not a FragmentWeb, or destorySelf returns false, the activity
     * finishes with result code 20000 + layerCount and the argument JSON as "data". For example,
     * layerCount 2 asks destorySelf(3), or else gives result code 20002. A missing layerCount is
     * 0, so destorySelf(1) or code 20000 is used. Success is sent in both cases.
     */
    private void backToPreviousView(JSONObject jsonObject, CallbackContext callbackContext) {
        int layerCount = jsonObject.optInt("layerCount");
        Intent intent = new Intent();
        intent.putExtra("data",jsonObject.toString());
        //优先由 FragmentWeb 自行关闭多层界面，否则通过 Activity 结果码返回
        if(cordova.getFragment() instanceof  FragmentWeb && ((FragmentWeb)cordova.getFragment()).destorySelf(layerCount + 1)){

        }else {
            cordova.getActivity().setResult(20000 + layerCount, intent);
            cordova.getActivity().finish();
        }
        callbackContext.success();
    }

    //获取群组聊天当前设置：消息提醒、置顶
    private void getGroupChatSettings(JSONObject jsonObject,final CallbackContext callbackContext) {
        // Same two-part settings lookup as getChatSettings, but keyed by "targetGroupId" with the
        // type fixed to GROUP, so there is no unsupported-type case.
        String strMemberId = jsonObject.optString("targetGroupId");
        boolean isTop = ConversationInfoManager.getInstance().isTop(strMemberId);
        final JSONObject object = new JSONObject();
        try {
            if (isTop){
                object.put("topStatus", "1");
            } else {
                object.put("topStatus", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "获取置顶状态失败", e.toString()));
            return;
        }

        RongyunManager.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP.getName(), strMemberId, new CMPResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                try {
                    if (aBoolean) {
                        object.put("alertStatus", "0");
                    } else {
                        object.put("alertStatus", "1");
                    }
                    callbackContext.success(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "获取置顶状态失败", e.toString()));
                }

            }

            @Override
            public void onError(CMPErrorCode cmpErrorCode) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "获取置顶状态失败",cmpErrorCode.getDetail()));
            }
        });
    }

    /**
     * 设置群组聊天置顶状态
     */
    private void setGroupChatTopStatus(JSONObject object, CallbackContext callbackContext) {
        // Group form of setTopStatus, keyed by "targetGroupId": "1" pins and anything else unpins,
        // and ConversationInfoManager replies.
        String strMemberId = object.optString("targetGroupId");
        if("1".equals(object.optString("topStatus"))){
            ConversationInfoManager.getInstance().setTop(strMemberId,true,callbackContext);
        }else{
            ConversationInfoManager.getInstance().setTop(strMemberId,false,callbackContext);
        }
        return;
    }
    /**
     * 设置群组聊天消息是否进行提醒
     */
    private void setGroupChatAlertStatus(JSONObject object, CallbackContext callbackContext) {
        // Group form of setChatAlertStatus with the same mapping, where "1" means mute. On servers
        // that pass the V_8_0_SP1 check, a successful server update is followed by a matching SDK
        // status change, so the server setting and the SDK setting agree. That SDK call gets a
        // null callback, so the page receives only the single "true" reply sent here.
        String strMemberId = object.optString("targetGroupId");
        final String strAlertStatus = object.optString("alertStatus");
        final boolean isNotify = !"1".equals(strAlertStatus);

        String boo = "1";
        if ("1".equals(strAlertStatus)) {
            boo = "0";
        }
        final String finalBoo = boo;
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0_SP1)) {
            UCConfigProvider.setMessageRemind(strMemberId, finalBoo, new CMPResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    RongyunManager.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP.getName(), strMemberId, isNotify, null);
                    callbackContext.success("true");
                }

                @Override
                public void onError(CMPErrorCode errorCode) {
                    int errorCodeInt = -1;
                    if (errorCode != null) {
                        errorCodeInt = errorCode.getCode();
                    }
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36009, SpeechApp.getInstance().getString(R.string.set_notify_fail), "设置提醒失败" + errorCodeInt));
                }
            });
        } else {
            RongyunManager.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP.getName(), strMemberId, isNotify, callbackContext);
        }
        return;
    }

    /**
     * 清空群组聊天记录
     */
    private void clearGroupChat(JSONObject object, CallbackContext callbackContext) {
        // The group history is cleared through RongyunManager, which owns the reply, and deleteMsg
        // for the same group is called right after. The two calls run in sequence without waiting
        // for the clear's result.
        String strMemberId = object.optString("targetGroupId");
        RongyunManager.getInstance().clearGroupChat(strMemberId, callbackContext);
        RongyunManager.getInstance().deleteMsg(Conversation.ConversationType.GROUP,strMemberId);
    }


    /**
     * 打开单聊窗口
     */
    private void startPrivateChat(JSONObject object, CallbackContext callbackContext) {
        // Either picks a private chat target or opens the chat, depending on whether
        // ContactForwardUtil is in forward mode. In forward mode the page is acting as a picker:
        // the target is recorded, then a RESULT_OK intent with avatar URL, target id and title is
        // set and the view is closed. Otherwise the chat opens, and the current view is closed
        // only when "clearPrePage" is true. Success is sent before the view or activity is closed.
        String strMemberId = object.optString("targetUserId");
        String strTitle = object.optString("title");
        boolean isClearPrePage = object.optBoolean("clearPrePage");
        if(ContactForwardUtil.getInstance().isForward()){
            ContactForwardUtil.getInstance().initConversation(strMemberId,Conversation.ConversationType.PRIVATE, strTitle);
            // The avatar URL is the v5 REST path "/rest/orgMember/avatar/" followed by the member
            // id, resolved against the server by M3UrlUtile.
            String strImgUrl = M3UrlUtile.getRequestV5Path("/rest/orgMember/avatar/" + strMemberId);
            Intent intent = new Intent();
            intent.putExtra("headUrl", strImgUrl);
            intent.putExtra("targetId", strMemberId);
            intent.putExtra("title",strTitle);
            callbackContext.success();
            cordova.getActivity().setResult(Activity.RESULT_OK, intent);
            //优先由 FragmentWeb 关闭当前视图，否则关闭 Activity
            if(cordova.getFragment() instanceof  FragmentWeb && ((FragmentWeb)cordova.getFragment()).destorySelf()){
            }else{
                // Reached when the host is not a FragmentWeb or destorySelf returns false;
                // finishing the activity delivers the result set above.
                cordova.getActivity().finish();
            }

        }else{
            RongyunManager.getInstance().startPrivateChat(cordova.getActivity(), strMemberId, strTitle);
            callbackContext.success();
            // 需要时关闭前一界面
            if(isClearPrePage){
                //优先由 FragmentWeb 关闭当前视图，否则关闭 Activity
                if(cordova.getFragment() instanceof  FragmentWeb && ((FragmentWeb)cordova.getFragment()).destorySelf()){
                }else {
                    cordova.getActivity().finish();
                }
            }
        }
    }
    /**
     * 打开群组聊天界面
     */
    private void startGroupChat(JSONObject object, CallbackContext callbackContext) {
        // Group form of startPrivateChat, keyed by "targetGroupId", with the group image URL from
        // M3UrlUtile. In forward mode with a FragmentWeb host, destorySelf is called and its
        // return value is not checked, so the activity is not finished on that path. A
        // non-FragmentWeb host sets the result and finishes.
        String strMemberId = object.optString("targetGroupId");
        String strTitle = object.optString("title");
        boolean isClearPrePage = object.optBoolean("clearPrePage");
        if(ContactForwardUtil.getInstance().isForward()){
            ContactForwardUtil.getInstance().initConversation(strMemberId,Conversation.ConversationType.GROUP, strTitle);
            String strImgUrl = M3UrlUtile.getGroupImage(strMemberId);
            Intent intent = new Intent();
            intent.putExtra("headUrl", strImgUrl);
            intent.putExtra("targetId", strMemberId);
            intent.putExtra("title",strTitle);
            callbackContext.success();
            if(cordova.getFragment() instanceof  FragmentWeb ){
                cordova.getActivity().setResult(Activity.RESULT_OK, intent);
                ((FragmentWeb)cordova.getFragment()).destorySelf();
            }else {
                cordova.getActivity().setResult(Activity.RESULT_OK, intent);
                cordova.getActivity().finish();
            }
        }else{
            RongyunManager.getInstance().startGroupChat(cordova.getActivity(), strMemberId, strTitle);
            callbackContext.success();
            //需要时关闭前一界面：优先由 FragmentWeb 关闭当前视图，否则关闭 Activity
            if(isClearPrePage){
                if(cordova.getFragment() instanceof  FragmentWeb && ((FragmentWeb)cordova.getFragment()).destorySelf()){
                }else {
                    cordova.getActivity().finish();
                }
            }
        }
    }



    /**
     * 文本和工作流转发接口
     * @param object
     */
    //转发融云
    private void forwarderMessage(JSONObject object, CallbackContext callbackContext) {
        // Builds a forwardable card message from eleven string fields of the argument; optString
        // turns any missing field into an empty string.
        ForwarderMessage message = ForwarderMessage.obtain(object.optString("title"),
                object.optString("content"), object.optString("type"), object.optString("imgURL"),
                object.optString("sendName"), object.optString("sendTime"), object.optString("mobilePassURL"),
                object.optString("PCPassURL"), object.optString("extra"), object.optString("appId"),
                object.optString("actionType"));
        // The activity and callback are bound to the shared ContactForwardUtil instance before the
        // message is handed over, so its forward flow has a callback to reply to.
        ContactForwardUtil.getInstance().obtain(cordova.getActivity(), callbackContext);
        ContactForwardUtil.getInstance().forwardView(message);
    }

    /**
     * 用户登录
     *
     * @param args
     * @param callbackContext
     */
    private void loginChat(JSONObject args, CallbackContext callbackContext) {
        // Fills an MUcLoginInfo with only the keys present in the argument, so absent fields keep
        // the object's defaults. The JavaScript keys are lowercase "userid" and "username". Any
        // exception during setup, including a failed cast of the application to AppContext, is
        // reported as error 36002.
        if (args == null) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, "传递参数错误！","传递参数错误！"));
            return;
        }
        MUcLoginInfo loginInfo = new MUcLoginInfo();
        if (args.has("extranetIp")) {
            loginInfo.setExtranetIp(args.optString("extranetIp"));
        }
        if (args.has("intranetIp")) {
            loginInfo.setIntranetIp(args.optString("intranetIp"));
        }
        if (args.has("jid")) {
            loginInfo.setJid(args.optString("jid"));
        }
        if (args.has("port")) {
            loginInfo.setPort(args.optString("port"));
        }
        if (args.has("token")) {
            loginInfo.setToken(args.optString("token"));
        }
        if (args.has("userid")) {
            loginInfo.setUserId(args.optString("userid"));
        }
        if (args.has("username")) {
            loginInfo.setUserName(args.optString("username"));
        }
        if (args.has("ip")) {
            loginInfo.setIp(args.optString("ip"));
        }
        try {
            AppContext appContext = (AppContext) cordova.getActivity().getApplication();

            UCJumpUtils.getInstance().initUcLoginInfo(loginInfo,appContext,cordova.getActivity());

            callbackContext.success("登录UC成功");
        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36002, "登录UC失败","登录UC失败"));
        }
    }

    /**
     * Static chat logout used by this plugin and by doLogoutThings. Push stops, the IM logs out,
     * all notifications are cancelled and the UC connection is closed, in that order inside one
     * try. An exception skips the remaining steps of that try, but everything after it still runs.
     * With a non-null callback it replies success and then opens the login activity; with null it
     * does neither. Screen display is stopped and multi-account statistics are removed in both
     * cases.
     */
    public static void loginOut(final Activity context, CallbackContext callbackContext) {

        try {
            CmpPushManager.stopPushWork(context);
            RongyunManager.getInstance().logout(context);
            // The notification service is looked up on the passed activity, so a finished activity
            // can still be used as a Context here.
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //取消全部通知
            mNotificationManager.cancelAll();
            AppContext appContext = (AppContext) context.getApplication();
            UCJumpUtils.getInstance().closeUCConnection(context, appContext);

        } catch (Exception e) {
        }
        if (callbackContext != null) {
            callbackContext.success();
            CMPIntentUtil.toLoginActivity(context, true, false);
        }
        ScreenDisplayUtil.stopDisplay(context);
        StatUtil.removeMultiAccount();
    }

    /**
     * 聊天到别的人
     * @param args
     * @param callbackContext
     */
    private void chatToOther(JSONObject args,CallbackContext callbackContext){
        // Starts a private chat with "memberid" by whichever chat backend is active. "rong" opens
        // the IM chat using "membername" as the title. "local" opens the native chat, but a call
        // within the fast double click window returns without any reply. Any other UC type gets
        // error 36008.
        if (args == null || !args.has("memberid")) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, "传递参数错误!", "传递参数错误!"));
            return;
        } else {
            String to_userid = args.optString("memberid");
            if ("rong".equals(CMPUserInfoManager.getUcType())) {
                //融云
                String strName = args.optString("membername");
                RongyunManager.getInstance().startPrivateChat(cordova.getActivity(), to_userid, strName);
                callbackContext.success();
            } else if ("local".equals(CMPUserInfoManager.getUcType())) {
                //native
                if (UCJumpUtils.getInstance().isFastDoubleClick()) {
                    return;
                }
                UCJumpUtils.chatToOther(cordova.getActivity(), to_userid, null);
                callbackContext.success();
            } else {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36008, "当前聊天应用不可使用", "当前聊天应用不可使用"));
            }
        }
    }

    /**
     * Serves the person-picker settings kept in the static SelectPersonActivity.jsonSelectParm.
     * The object must exist and contain both "maxSize" and "minSize"; otherwise error 36003 is
     * returned.
     */
    private void getSelectOrgParam(CallbackContext callbackContext){
        JSONObject obj = SelectPersonActivity.jsonSelectParm;
        if(obj == null ||!obj.has("maxSize") || !obj.has("minSize")){
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36003,"加载选人参数出错啦", "加载选人参数出错啦"));
        }else{
            callbackContext.success(obj);
        }
    }

    /**
     * Sends a person-picker result back to the speech screen. A new intent from XiaoZhiUtil uses
     * FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance is brought forward rather than
     * stacked again. It carries the static selectType as "type_key" and the "result" string, and
     * the current activity finishes. On this path the callback gets no reply; a missing "result"
     * gets error 36004.
     */
    private void setSelectedOrgResult(JSONObject args,CallbackContext callbackContext){
            if(args != null &&args.has("result")){
                Activity activity = cordova.getActivity();
                String json = args.optString("result");
                Intent intent = XiaoZhiUtil.getIntentToSpeech(activity);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("type_key",SelectPersonActivity.selectType);
                intent.putExtra("result",json);
                activity.startActivity(intent);
                activity.finish();
            }else{
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36004,"选择结果参数错误!","选择结果参数错误!"));
            }

    }

    /**
     * Reports the UC connection state once and then subscribes the page to later changes. The
     * probe is appContext.connection2(): returning normally gives state 1, and throwing gives
     * state 0 plus a "networkActive" string and a reconnect request. A new receiver forwards each
     * UC_CONNECTION broadcast's "type" to the page as a chatStateListener event. connect() is
     * started only after the receiver is registered, so the broadcasts from that attempt are
     * already being watched.
     */
    private void checkChatState(final CallbackContext callbackContext){
        final AppContext appContext = AppContext.getInstance();
        JSONObject result = new JSONObject();
        boolean connected = false;
        boolean doConnection = false;
        try {
            // With no AppContext, connected stays false, so the else branch below also runs and
            // adds networkActive. The reconnect is then skipped because appContext is null.
            if (appContext == null) {
                result.put("state", 0);
            } else {
                try {
                    appContext.connection2();
                    connected = true;
                } catch (Exception e) {
                }
            }
            if (connected) {
                result.put("state", 1);
            } else {
                result.put("state", 0);
                if(NetworkUtils.isConnected(SpeechApp.getInstance())){
                    //网络可用
                    result.put("networkActive", "true");
                }else {
                    result.put("networkActive", "false");
                }
                //连接失败时重新连接
                doConnection = true;
            }
        } catch (JSONException e) {
        }
        // This reply is sent synchronously; later state changes reach the page only through the
        // chatStateListener event.
        callbackContext.success(result);

        {
            // Unregistering the previous receiver first keeps repeated checkChatState calls from
            // stacking receivers on the activity.
            if (mBroadcastReceiver != null) {
                cordova.getActivity().unregisterReceiver(mBroadcastReceiver);
            }
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.rentedex.mobile.android.UC_CONNECTION".equals(intent.getAction())) {
                        // A broadcast without a "type" extra is forwarded as state 0.
                        int nType = intent.getIntExtra("type", 0);
                        sendChatState(nType);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.rentedex.mobile.android.UC_CONNECTION");
            cordova.getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

            if(doConnection) {
                if (appContext != null) {
                    if (appContext.getUcXmppManager() != null) {
                        appContext.getUcXmppManager().connect();
                    }
                }
            }
        }
    }



    /**
     * Sends a raw XMPP payload from "data", with "xmlns" passed as the destination argument. With
     * an "id", the callback is stored under that id and settled later by processPacket(Packet)
     * when a packet with the same ID arrives. Without an id, or with an empty id, success is sent
     * as soon as the send returns. A second request with the same id replaces the stored entry.
     * Send failures give error 36005 with the exception text.
     */
    private void sendPackt(JSONObject jsonObject, CallbackContext callbackContext){
        try {
            if(jsonObject.has("data")){
                String data = jsonObject.getString("data");
                String processKey = null;
                if(jsonObject.has("id")){
                    processKey = jsonObject.getString("id");
                    //回调js
                    if(mapCallbackContext == null){
                        // The map is created lazily, so it stays null until the first request that
                        // carries an id.
                        mapCallbackContext = new HashMap<String,CMPPluginEntity>();
                    }
                    CMPPluginEntity entity = new CMPPluginEntity();
                    entity.setCallbackContext(callbackContext);
                    entity.setSendTime(System.currentTimeMillis());
                    mapCallbackContext.put(processKey,entity);
                }
                String to = null;
                if(jsonObject.has("xmlns")){
                    to = jsonObject.getString("xmlns");
                }
                try {
                    CMPSendPackt.sendMessage(data, to);
                    if(processKey == null || "".equals(processKey)){
                            callbackContext.success();
                    }
                } catch (Exception e) {
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36005, e.getMessage(), e.toString()));
                }
            }else{
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36005, "传递参数不对！","传递参数不对！"));
            }
        } catch (Exception e) {
            // getString failures on "data", "id" or "xmlns" land here and are reported as the same
            // parameter error, 36005.
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36005, "传递参数不对！","传递参数不对！"));
        }
    }




    /**
     * 获取聊天服务信息
     */
    public void chatInfo(CallbackContext callbackContext){
        // Returns the UC server info for the page, with "ip" and "port" overwritten from
        // AppContext's memory cache. Android's JSONObject removes a key when it is put with null,
        // so an uncached ip or port leaves that key out. "ucFilePort" defaults to "7777" when
        // absent. "ucServerStyle" defaults to "http" when absent or empty. Any error during the
        // merge is swallowed, and the object is returned as far as it got.
        AppContext appContext = (AppContext) cordova.getActivity().getApplication();
        String ip = appContext.getMemCache("ip");
        String port = appContext.getMemCache("port");
        JSONObject ucInfo = CMPUserInfoManager.getUcInfoJsonObj() ;
        try {
            if (ucInfo == null) {
                ucInfo = new JSONObject();
            }

            ucInfo.put("ip", ip);

            ucInfo.put("port", port);
            if (!ucInfo.has("ucFilePort")) {
                ucInfo.put("ucFilePort", "7777");
            }

            if (!ucInfo.has("ucServerStyle")) {
                ucInfo.put("ucServerStyle", "http");
            }else {
                String strStyle = ucInfo.getString("ucServerStyle");
                if (strStyle ==null || "".equals(strStyle)){
                    ucInfo.put("ucServerStyle", "http");
                }
            }


        }catch (Exception e){

        }

        callbackContext.success(ucInfo);
    }

    /**
     * Pushes a packet to the page as a JavaScript event. WebView calls must run on the UI thread,
     * so the script is posted through runOnUiThread, and nothing is sent once webView is null. For
     * id "123", params "<iq/>" and type "1", the script run is
     * cmp.event.trigger("UC_getMessage",document,{"id":"123","params":"<iq/>","type":"1"}).
     */
    public void processPacket(final String id,final String params,final String type) {
        if(webView != null) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", id);
                        jsonObject.put("params", params);
                        jsonObject.put("type",type);
                        String js = "cmp.event.trigger(\"UC_getMessage\",document," + jsonObject.toString() + ")";
                        webView.loadUrl("javascript:" + js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("通知消息到js出错："+e.toString());
                    }
                }
            });
        }
    }



    /**
     * Same UI-thread pattern as processPacket, sending {"state":state} as a chatStateListener
     * event; it is fed by the receiver registered in checkChatState.
     */
    private void sendChatState( final int state){
        if(webView != null) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("state", state);
                        String result = jsonObject.toString();
                        String js = "cmp.event.trigger(\"chatStateListener\",document," + result + ")";
                        webView.loadUrl("javascript:" + js);
                        LogUtils.i("更新uc连接状态" + result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e("通知消息到js出错："+e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Detaches from packet delivery and the connection receiver before the base class cleanup.
        // After this, no further packets or broadcasts reach this plugin's WebView.
        AppContext appContext = AppContext.getInstance();
        if (appContext != null) {
            if (appContext.packetListener != null) {
                appContext.packetListener.removeCmpPacketListener(this);
            }
        }
        if(mBroadcastReceiver  != null){
            cordova.getActivity().unregisterReceiver(mBroadcastReceiver );
        }
        super.onDestroy();
    }

    @Override
    public void processPacket(Packet packet) {
        //将处理结果通过回调函数返回
        String processKey = packet.getPacketID();
        // A matching id means the packet answers a sendPacket request. remove() takes the entry
        // out as it is used, so a later packet with the same ID is treated as unsolicited. An
        // error packet settles the callback with error, and any other packet with success; both
        // carry the packet's XML.
        if(mapCallbackContext != null && mapCallbackContext.containsKey(processKey)){
            CMPPluginEntity cmpPluginEntity = mapCallbackContext.remove(processKey);
            if(packet.getError() != null){
                cmpPluginEntity.getCallbackContext().error(packet.toXML());

            }else{
                cmpPluginEntity.getCallbackContext().success(packet.toXML());
            }

        }else{
            // Unsolicited packets get an id from the current time in milliseconds and a type code
            // by class: "1" for IQ, "2" for Message, "3" for any other packet.
            String id = System.currentTimeMillis()+"";
            if(packet instanceof IQ){
                processPacket(id,packet.toXML(), "1");
            }else if(packet instanceof org.jivesoftware.smack.packet.Message){
                processPacket(id,packet.toXML(), "2");
            }else{
                processPacket(id,packet.toXML(), "3");
            }
        }
    }

    /**
     * Convenience form that passes a null callback, so loginOut neither replies nor opens the
     * login activity.
     */
    public static void doLogoutThings(final Activity context, boolean doInBackground) {
        doLogoutThings(context, doInBackground, null);
    }

    /**
     * Full logout. It does nothing unless both user info and server info exist. With
     * doInBackground, a logout POST is sent asynchronously with empty response handlers, so its
     * outcome does not affect the local teardown. Associated accounts, message polling, auto
     * refresh, part-job state and the online timer are then reset, followed by loginOut and
     * stopping voice wake-up. The POST body is read from the user info before any of this teardown
     * runs.
     */
    public static void doLogoutThings(final Activity context, boolean doInBackground, final CallbackContext callbackContext) {
        if (CMPUserInfoManager.getUserInfo() == null || ServerInfoManager.getServerInfo() == null) {
            return;
        }
        if (doInBackground) {
            String inUrl = M3UrlUtile.getRequestM3Path("/api/verification/logout");
            try {
                JSONObject jsonObject = new JSONObject()
                        .put("statisticId", CMPUserInfoManager.getUserInfo().getStatisticId())
                        .put("userId", CMPUserInfoManager.getUserInfo().getUserID());
                OkHttpRequestUtil.postAsync(inUrl, jsonObject.toString(), new ICMPHttpResponseHandler() {
                    @Override
                    public void onResponse(Response response) {

                    }

                    @Override
                    public void onFailure(Call call, Exception e) {

                    }
                });
            } catch (JSONException e) {
                // If the body cannot be built, the POST is skipped and the local teardown below
                // still runs.
                e.printStackTrace();
            }
        }
        AssociatedAccountManager.reset();
        AccountMsgManager.stopPollAssociatedMsg();
        if (MsgDataAutoRefreshManager.isRunning()) {
            MsgDataAutoRefreshManager.getInstance(context).onDestroy();
        }
        PartJobManager.reset();
        OnlineTimerUtile.stopOnLineTimerService(context);
        loginOut(context, callbackContext);
        XiaoZhiUtil.stopWeakUp(context);
    }
    //消息转发 消息来源文件
    private void msgSendTo(JSONObject args,CallbackContext callbackContext){
        try {
            JSONArray arrayMsgs = args.getJSONArray("msgs");
            if(arrayMsgs != null && arrayMsgs.length() > 0){
                List<MessageContent> listContacts = new ArrayList<>();
                for( int i = 0;i<arrayMsgs.length();i++){
                    JSONObject obj = arrayMsgs.getJSONObject(i);
                    int type = obj.optInt("type",0);
                    if(4 == type) {
                        //类型 4：文件
                        JSONObject obj1 = obj.optJSONObject("obj");
                        String strName = obj1.optString("fileName");
                        String strFileId = obj1.optString("remoteUrl");
                        String strFileSize = obj1.optString("size");
                        String strType = obj1.optString("extName");
                        if("mp4".equals(strType) ||"3gp".equals(strType) ||"rmvb".equals(strType) || "avi".equals(strType)){
                            //视频
                        }
                        else {
                            //其他文件统一按文件处理
                        }
                        // The file message is built from the remote URL string, so the forwarded
                        // message points at "remoteUrl" rather than a local file.
                        FileMessage file = FileMessage.obtain(Uri.parse(strFileId));
                        try {
                            // Parses a human-readable size into bytes after lowercasing. "2 MB"
                            // becomes "2 mb", which has no "g" or "kb" but has "mb", giving 2 ×
                            // 1024 × 1024 = 2097152. "3gb" gives 3 × 1024³ = 3221225472 and fits
                            // in a long. "512b" gives 512. A bare number is taken as bytes. Any
                            // unit such as "1.5 MB" that Long.valueOf rejects makes the catch set
                            // the size to 0.
                            String fileSize = strFileSize.toLowerCase();
                            if (fileSize.contains("g")) {
                                file.setSize(Long.valueOf(fileSize.replace("gb", "").replace("g", "").replace(" ", "")) * 1024 * 1024 * 1024);
                            } else if (fileSize.contains("kb")) {
                                file.setSize(Long.valueOf(fileSize.replace("kb", "").replace(" ", "")) * 1024);
                            } else if (fileSize.contains("mb")) {
                                file.setSize(Long.valueOf(fileSize.replace("mb", "").replace(" ", "")) * 1024 * 1024);
                            } else if (fileSize.contains("b")) {
                                file.setSize(Long.valueOf(fileSize.replace("b", "").replace(" ", "")));
                            } else {
                                file.setSize(Long.valueOf(fileSize));
                            }
                        } catch (Exception e) {
                            file.setSize(0);
                        }
                        // "extName" is stored as the file type, and the destruct flag is switched
                        // off before the message is added to the list.
                        file.setType(strType);
                        file.setDestruct(false);
                        file.setName(strName);
                        //添加
                        listContacts.add(file);
                    }
                }
                // The message list is handed to ContactForwardUtil first, then the activity and
                // callback are bound, and the content type is set to -1 last.
                if (listContacts.size()>0){
                    ContactForwardUtil.getInstance().forwardView(listContacts);
                    ContactForwardUtil.getInstance().obtain(cordova.getActivity(),callbackContext);
                    ContactForwardUtil.getInstance().setContentType(-1);
                } else {
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, "传递参数错误!", "传递参数错误!"));
                }
            } else {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, "传递参数错误!", "传递参数错误!"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(36001, "传递参数错误!", "传递参数错误!"));
        }
    }

    private void openChat(){


    }
}
