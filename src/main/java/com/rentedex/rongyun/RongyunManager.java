/*
 * Wraps the Rong IM SDK behind one process-wide object that sets the SDK up, connects it, opens
 * chats and edits conversations for the app and its JS bridge. initRong is the entry point. It
 * checks the config, saves the token and app key, clears push preferences, picks a private or
 * public navigation server, and then calls init and connect in that order. init sets push
 * channels, registers message types with their templates, and registers the connection listener
 * and the event-bus handler. connect sends a login broadcast, connects only in the main process,
 * and installs user and group info providers. isRongInit guards most UI actions by checking for an
 * SDK context and for the token that initRong saved under the current server and user ids.
 */
package com.rentedex.rongyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.ui.main.conversation.dao.RongDataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.cmp.ui.main.conversation.dao.UCConfigProvider;
import com.rentedex.push.entity.PushConfigParm;
import com.rentedex.push.utiles.DevTokenUtile;
import com.rentedex.push.CmpPushManager;
import com.rentedex.push.utiles.PushUtile;
import com.rentedex.rongyun.entity.RongConfigEntity;
import com.rentedex.rongyun.eventbus.CMPRongEventbusHandler;
import com.rentedex.rongyun.message.BusinessCardMessage;
import com.rentedex.rongyun.message.CMPReadedMessage;
import com.rentedex.rongyun.message.FolderMessage;
import com.rentedex.rongyun.message.ForwarderMessage;
import com.rentedex.rongyun.message.LittleBroadcastMessage;
import com.rentedex.rongyun.message.MOaMessage;
import com.rentedex.rongyun.message.MergeTransmitMessage;
import com.rentedex.rongyun.message.MessageSettingMsg;
import com.rentedex.rongyun.message.OACardMessage;
import com.rentedex.rongyun.message.OACreateGroupTaskMsg;
import com.rentedex.rongyun.message.RCImMessage;
import com.rentedex.rongyun.message.RecallEditMessage;
import com.rentedex.rongyun.message.ShakeWinMessage;
import com.rentedex.rongyun.message.SignMessage;
import com.rentedex.rongyun.message.UcSystemMessage;
import com.rentedex.rongyun.message.VideoMessage;
import com.rentedex.rongyun.plugin.DefExtensionModule;
import com.rentedex.rongyun.provider.BusinessCardMessageProvider;
import com.rentedex.rongyun.provider.CMPGifMessageProvider;
import com.rentedex.rongyun.provider.CMPMOaMessageProvider;
import com.rentedex.rongyun.provider.CMPRobotAtMessageProvider;
import com.rentedex.rongyun.provider.CMPRobotMessageProvider;
import com.rentedex.rongyun.provider.CMPRongGroupNotificationMessageItemProvider;
import com.rentedex.rongyun.provider.FileFolderMessageProvider;
import com.rentedex.rongyun.provider.ForwarderMessageItemProvider;
import com.rentedex.rongyun.provider.LittleBroadcastMessageProvider;
import com.rentedex.rongyun.provider.MergeTransmitMessageProvider;
import com.rentedex.rongyun.provider.OACardMessageProvider;
import com.rentedex.rongyun.provider.QuoteMessageProvider;
import com.rentedex.rongyun.provider.RCImMessageProvider;
import com.rentedex.rongyun.provider.RecallEditMessageProvider;
import com.rentedex.rongyun.provider.ShakeWinMessageProvider;
import com.rentedex.rongyun.provider.SignMessageProvider;
import com.rentedex.rongyun.provider.VideoMessageProvider;
import com.rentedex.rongyun.utile.GroupMessageUtile;
import com.rentedex.rongyun.utile.RongUserInfoUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.uc.AppContext;

import io.rong.eventbus.EventBus;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.message.CMPRobotAtMessage;
import io.rong.imkit.message.CMPRobotMessage;
import io.rong.imkit.message.ClearMsgTextMessage;
import io.rong.imkit.message.FileStatusReceiptMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.model.ConversationKey;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.notification.M3HWPush;
import io.rong.push.notification.M3OPPOPush;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.pushconfig.PushFactory;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * 融云的管理类
 */
public class RongyunManager {


    /**
     * Created eagerly and shared; initRong itself calls init and connect on this same object
     * through getInstance.
     */
    private final static RongyunManager instance = new RongyunManager();
    /**
     * Created the first time init runs and reused afterwards, so repeated init calls offer the
     * same handler object to the event bus.
     */
    private static CMPRongEventbusHandler cmpRongEventbusHandler;
    private final static String TAG = RongyunManager.class.getSimpleName();
    /**
     * Last unread total reported by the SDK for group and private conversations. Only the observer
     * below writes it, and it stays 0 until the first callback.
     */
    public static int unReadCount = 0;
    /**
     * One shared observer instance, so initRong can remove it before adding it again and repeated
     * inits keep a single registration.
     */
    private static final CMPIUnReadMessageObserver unReadMessageObserver = new CMPIUnReadMessageObserver();

    public static RongyunManager getInstance() {
        return instance;
    }

    /**
     * Overload that opens a private conversation with no extra bundle.
     */
    public void startPrivateChat(Activity context, String targetId, String title) {

        startPrivateChat(context, targetId, title, null);
    }

    public void startPrivateChat(Activity context, String targetId, String title, Bundle bundle) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title, bundle);
    }


    /**
     * Returns without opening anything when isRongInit fails. That one-argument check has already
     * shown a toast and asked for a connection check.
     */
    public void startConversation(Activity context, Conversation.ConversationType type, String targetId, String title, Bundle bundle) {
        if (!isRongInit(context)) {
            return;
        }
        RongIM.getInstance().startConversation(context, type, targetId, title, bundle);
    }

    /**
     * 开始讨论组聊天
     *
     * @param context
     * @param targetId
     * @param title
     */
    public void startDiscussionChat(Activity context, String targetId, String title) {
        // Discussion chats pass through the same init gate as private chats, with no bundle.
        startConversation(context, Conversation.ConversationType.DISCUSSION, targetId, title, null);
    }
    /**
     * 二维码加群
     *
     * @param shareCodeJson
     * @param cmpResultCallback
     */
    public void addGroupByShareCode(Activity context, String shareCodeJson, CMPResultCallback<Boolean> cmpResultCallback) {
        // Only a JSON whose "type" is "zhixin" acts. It posts {"groupId": targetid} to the join
        // endpoint and opens the group on success. Any other type returns without calling the
        // callback. Errors before the request, such as invalid JSON, report code 1000 from the
        // outer catch.
        try {
            final JSONObject json = new JSONObject(shareCodeJson);
            String type = json.optString("type");
            if ("zhixin".equals(type)) {
                String targetid = json.optString("targetid");
                JSONObject params = new JSONObject();
                params.put("groupId", targetid);
                String url = "";
                String rongService = "";
                // With no stored server info, url stays empty and the request goes to the bare
                // path alone.
                ServerInfo serverInfo = ServerInfoManager.getServerInfo();
                if (serverInfo != null) {
                    url = serverInfo.getServerurlForRentedex();
                }
                rongService = url + "/rest/uc/rong/groups/joinforqr";
                OkHttpRequestUtil.postAsync("", rongService, params.toString(), new CMPStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject responseBack = new JSONObject(response);
                            // A missing code defaults to "500", which falls into the error branch.
                            String code = responseBack.optString("code","500");
                            // "200" and "6031" are handled alike. The group opens with the
                            // returned groupName, or an empty title when that is absent, and the
                            // callback gets true.
                            if ("200".equals(code)||"6031".equals(code)){
                                String groupName= responseBack.optString("groupName","");
                                // startGroupChat may still return without opening anything when
                                // isRongInit fails, yet the callback below reports true either
                                // way.
                                startGroupChat(context,targetid,groupName);
                                if (cmpResultCallback!=null) {
                                    cmpResultCallback.onSuccess(true);
                                }
                            }else{
                                // Takes the server's message when present and falls back to the
                                // localized join-failed text. The same string serves as both texts
                                // of the error.
                                String message = responseBack.optString("message",context.getString(R.string.joinGroupError));
                                if (cmpResultCallback!=null) {
                                    CMPErrorCode errorCode = new CMPErrorCode(1000, message, message);
                                    cmpResultCallback.onError(errorCode);
                                }
                            }
                        }catch (Exception e) {
                            if (cmpResultCallback!=null) {
                                String joinGroupError = context.getString(R.string.joinGroupError);
                                CMPErrorCode errorCode = new CMPErrorCode(1000, joinGroupError, e.toString());
                                cmpResultCallback.onError(errorCode);
                            }
                        }
                    }
                    @Override
                    public void onError(JSONObject error) {
                        if (cmpResultCallback!=null) {
                            String joinGroupError = context.getString(R.string.joinGroupError);
                            CMPErrorCode errorCode = new CMPErrorCode(1000, joinGroupError, "加入群聊失败:" + error.toString());
                            cmpResultCallback.onError(errorCode);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Reached when shareCodeJson does not parse or building params throws; no request has
            // been sent yet.
            if (cmpResultCallback!=null) {
                String joinGroupError = context.getString(R.string.joinGroupError);
                CMPErrorCode errorCode = new CMPErrorCode(1000, joinGroupError, e.toString());
                cmpResultCallback.onError(errorCode);
            }
        }
    }
    /**
     * 开始群聊
     *
     * @param context
     * @param targetId
     * @param title
     */
    public void startGroupChat(Activity context, String targetId, String title) {
        if (!isRongInit(context)) {
            return;
        }
        // Uses the SDK's four-argument startConversation, so unlike startConversation above no
        // bundle is passed.
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    public void enableNewComingMessageIcon(boolean enable) {
        // initRong calls this with true after connecting.
        RongIM.getInstance().enableNewComingMessageIcon(enable);
    }

    public void enableUnreadMessageIcon(boolean enable) {
        // initRong calls this with true after connecting.
        RongIM.getInstance().enableUnreadMessageIcon(enable);
    }

    /**
     * 初始化融云插件
     */
    public static void setDefExtensionModule() {
        //先清空融云已注册的插件，再注册自定义插件
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        // The SDK's list is cleared in place, so afterwards DefExtensionModule is the only module
        // registered. A null list skips the clear.
        if (moduleList != null) {
            moduleList.clear();
        }
        RongExtensionManager.getInstance().registerExtensionModule(new DefExtensionModule());
    }

    /**
     * 初始化
     *
     * @param activity
     * @param entity
     */
    public synchronized void initRong(Activity activity, RongConfigEntity entity) throws Exception {
        // The steps run in order: validate, persist token and key, wipe push prefs, switch app key
        // if needed, choose the server, init the SDK, attach listeners, wait after a key change,
        // connect, then register observers. A missing token or app key throws before anything is
        // written.
        String uc_deployment = entity.getUc_deployment();
        String token = entity.getToken();
        String ucRongAppKey = entity.getUcRongAppKey();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ucRongAppKey)) {
            throw new Exception("token or key is null");
        }

        SharedPreferences spfs = SpeechApp.getInstance().getSharedPreferences();
        // Read before line-270's overwrite, so the checks further down compare against the
        // previous login's key. On a first install the old key is "".
        String oldAppKey = spfs.getString("m3_rong_appkey", "");

        SharedPreferences.Editor spfsEdit = spfs.edit();
        // The key is "TOKEN" + serverID + userID; for server s and user u it reads "TOKENsu".
        // isRongInit reads this same key. Stored server info and user info must already exist
        // here, because their ids form the key.
        spfsEdit.putString("TOKEN" + ServerInfoManager.getServerInfo().getServerID() + CMPUserInfoManager.getUserInfo().getUserID(), token);
        spfsEdit.putString("m3_rong_appkey", ucRongAppKey);
        spfsEdit.apply();
        SharedPreferences rongConfig = activity.getSharedPreferences("RongPush", Context.MODE_PRIVATE);
        SharedPreferences cancelPushAppconfig = activity.getSharedPreferences("RongPushAppConfig", Context.MODE_PRIVATE);
        // Both push preference files are cleared on every init, so no push settings from an
        // earlier session carry over.
        rongConfig.edit().clear().apply();
        cancelPushAppconfig.edit().clear().apply();

        // switchAppKey runs only when an SDK context already exists in this process and the key
        // changed. On a fresh start, init below receives the new key directly.
        if (RongContext.getInstance() != null && !oldAppKey.equals(ucRongAppKey)) {  //切换用户登录，需要切换融云的AppKey;
            RongIMClient.getInstance().switchAppKey(ucRongAppKey);
            LogUtils.d(TAG, "切换appkey为:" + ucRongAppKey);
        }
        // Saved on every init; any value other than "private" takes the public branch.
        spfs.edit().putString("rong_deployment", uc_deployment).apply();
        if ("private".equals(uc_deployment)) {//私有化
            String uc_rongservice_ip = entity.getUc_rongservice_ip();
            String uc_rongservice_navi_port = entity.getUc_rongservice_navi_port();
            if (TextUtils.isEmpty(uc_rongservice_ip) || TextUtils.isEmpty(uc_rongservice_navi_port)) {
                throw new Exception("私有化 ip or port is null");
            }
            // The navigation address is host and port joined with a colon, so host h and port p
            // give "h:p". The same string is also saved under "rong_ip".
            swtichToPrivate(ucRongAppKey, uc_rongservice_ip + ":" + uc_rongservice_navi_port);
            spfs.edit().putString("rong_ip", uc_rongservice_ip + ":" + uc_rongservice_navi_port).apply();
            LogUtils.d(TAG, "设置私有环境IP:" + uc_rongservice_ip + ":" + uc_rongservice_navi_port);
        } else {//公网
            // Public mode sets fixed navigation and file server hosts.
            RongIM.setServerInfo("nav.cn.ronghub.com", "up.qbox.me");
        }
        // The server choice above is made before the SDK is initialized here.
        getInstance().init(activity, ucRongAppKey);
        // A new listener and interceptor are set after init on each call, replacing whatever was
        // set before.
        RongIM.setOnReceiveMessageListener(new CMPRongReceiveMessageListener());
        RongIM.getInstance().setMessageInterceptor(new CMPMessageInterceptor());

        if (!oldAppKey.equals(ucRongAppKey)) {
            // Blocks the calling thread for 2 seconds only when the key differs from the stored
            // one, which includes a first login where the old key is "". Because the method is
            // synchronized, a concurrent initRong waits as well.
            Thread.sleep(2000);//切换APPKEY后，等待sdk处理再连接
        }
        getInstance().connect(activity, token);
        // Removing first keeps the shared observer registered once. It covers only group and
        // private conversations.
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadMessageObserver);
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadMessageObserver, Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE);
        getInstance().enableNewComingMessageIcon(true);
        getInstance().enableUnreadMessageIcon(true);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * 切换私有环境
     *
     * @param key
     * @param value
     */
    public void swtichToPrivate(String key, String value) {
        // value becomes the navigation server and the file server is set to an empty string.
        RongIMClient.setServerInfo(value, "");
    }

    /**
     * 融云初始化
     *
     * @param appKey
     */
    public void init(Context context, String appKey) {
        // Vendor push processors and the push config, with credentials read through DevTokenUtile,
        // are set before RongIM.init is called below.
        PushFactory.setPushProcessor(PushType.HUAWEI, new M3HWPush());
        PushFactory.setPushProcessor(PushType.OPPO, new M3OPPOPush());
        RongPushClient.setPushConfig(new PushConfig.Builder()
                .enableMiPush(DevTokenUtile.getXiaomiAppID(context), DevTokenUtile.getXiaomiToken(context))
                .enableHWPush(true)
                .enableOppoPush(DevTokenUtile.getOPPOAppKey(context), DevTokenUtile.getOPPOAppSecret(context))
                .enableVivoPush(true)
                .enableMeiZuPush(DevTokenUtile.getMeiZuId(context), DevTokenUtile.getMeiZuKey(context))
                .build());
        // The SDK receives the application context rather than the passed context.
        RongIM.init(context.getApplicationContext(), appKey);
        // deleteMsg inserts this placeholder type after it wipes a conversation.
        RongIM.registerMessageType(ClearMsgTextMessage.class);          //注册清空消息

        RongIM.registerMessageType(MOaMessage.class);// 移动协同
        RongIM.registerMessageType(UcSystemMessage.class);
        RongIM.registerMessageType(CMPReadedMessage.class);// 未读消息同步
        RongIM.registerMessageType(FileStatusReceiptMessage.class);

        /*
          融云机器人
         */
        RongIM.registerMessageType(CMPRobotMessage.class);
        // Most custom types are registered together with an item provider that renders them. The
        // types just above it, and OACreateGroupTaskMsg and MessageSettingMsg below, are
        // registered without a provider next to them.
        RongIM.registerMessageTemplate(new CMPRobotMessageProvider());
        RongIM.registerMessageType(CMPRobotAtMessage.class);
        RongIM.registerMessageTemplate(new CMPRobotAtMessageProvider());

        /* ++++++++++++消息转发  ++++++++++++*/
        RongIM.registerMessageType(QuoteMessage.class);
        RongIM.registerMessageTemplate(new QuoteMessageProvider());
        RongIM.registerMessageType(ForwarderMessage.class);
        RongIM.registerMessageTemplate(new ForwarderMessageItemProvider());

        /* ++++++++++++抖一抖  ++++++++++++*/
        RongIM.registerMessageType(ShakeWinMessage.class);
        RongIM.registerMessageTemplate(new ShakeWinMessageProvider());

        /*  ++++++++++++撤回&编辑
         */
        RongIM.registerMessageType(RecallEditMessage.class);
        RongIM.registerMessageTemplate(new RecallEditMessageProvider());

        RongIM.registerMessageType(RCImMessage.class);
        RongIM.registerMessageTemplate(new RCImMessageProvider());


        /*
            ------------- 定制消息 ---------------
         */
        RongIM.registerMessageType(LittleBroadcastMessage.class);
        RongIM.registerMessageTemplate(new LittleBroadcastMessageProvider());

        RongIM.registerMessageType(BusinessCardMessage.class);
        RongIM.registerMessageTemplate(new BusinessCardMessageProvider());

        RongIM.registerMessageType(MergeTransmitMessage.class);
        RongIM.registerMessageTemplate(new MergeTransmitMessageProvider());

        RongIM.registerMessageType(OACardMessage.class);
        RongIM.registerMessageTemplate(new OACardMessageProvider());

        RongIM.registerMessageType(FolderMessage.class);
        RongIM.registerMessageTemplate(new FileFolderMessageProvider());

        RongIM.registerMessageType(VideoMessage.class);
        RongIM.registerMessageTemplate(new VideoMessageProvider());

        RongIM.registerMessageType(SignMessage.class);
        RongIM.registerMessageTemplate(new SignMessageProvider());
        //门户群任务
        RongIM.registerMessageType(OACreateGroupTaskMsg.class);
        // Registered as a type with no template beside it.
        RongIM.registerMessageType(MessageSettingMsg.class);

        // These three templates are registered without a type beside them; the MOa one pairs with
        // MOaMessage registered above.
        RongIM.registerMessageTemplate(new CMPRongGroupNotificationMessageItemProvider());

        RongIM.registerMessageTemplate(new CMPMOaMessageProvider());
        //gif表情
        RongIM.registerMessageTemplate(new CMPGifMessageProvider());
        //----连接状态-----
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                // Only a kick by another client leads to user-facing handling. The other states,
                // including TOKEN_INCORRECT, are only logged and start no reconnect here.
                switch (connectionStatus) {
                    case CONNECTED://连接成功。
                        LogUtils.d(TAG, "CONNECTED");
                        break;
                    case CONNECTING://连接中。
                        LogUtils.d(TAG, "CONNECTING");
                        break;
                    case NETWORK_UNAVAILABLE://网络不可用。
                        LogUtils.e(TAG, "NETWORK_UNAVAILABLE");
                        break;
                    case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                        // Sent through the shared HTTP error handler with code 1005 and the SDK's
                        // localized auth text.
                        HandlerCommonErrorUtile.handlerHttpRequestError(1005, AppContext.getInstance().getString(io.rong.imkit.R.string.common_auth_error_1005), AppContext.getInstance(), false);
                        break;
                    case TOKEN_INCORRECT://Token 非法
                        LogUtils.e(TAG, "TOKEN_INCORRECT");
                        break;
                    default:
                        break;
                }

            }
        });
        // Combined with the isRegistered check, repeated init calls register the handler with the
        // event bus only once.
        if (cmpRongEventbusHandler == null)
            cmpRongEventbusHandler = new CMPRongEventbusHandler();
        if (!EventBus.getDefault().isRegistered(cmpRongEventbusHandler)) {
            EventBus.getDefault().register(cmpRongEventbusHandler);
        }
    }

    private static class CMPIUnReadMessageObserver implements IUnReadMessageObserver {
        @Override
        public void onCountChanged(int count) {
            // Called by the SDK with the new total for the types given at registration,
            // overwriting the previous value.
            unReadCount = count;
        }
    }

    /**
     * 连接服务器
     *
     * @param context
     * @param token
     */
    public void connect(Activity context, String token) throws InterruptedException {


        // Push content display is turned on and the m3_login broadcast is sent on every call, even
        // in processes that skip the connection below.
        PushCacheHelper.getInstance().setPushContentShowStatus(context, true);

        //用户改变需要往service层发通知，用来注册融云的监听
        Intent intent = new Intent("com.rentedex.cmp.CmpToRongNotifacationReceiver");
        // setPackage limits delivery to receivers inside this app's package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", "m3_login");
        context.sendBroadcast(intent);

        // Used inside the success callback to read the push tip settings.
        final Context finalContext = context.getApplicationContext();

        //只在主进程中连接融云服务器
        if (context.getApplicationInfo().packageName.equals(SpeechApp.getCurProcessName(context.getApplicationContext()))) {
            LogUtils.d(TAG, "连接TOKEN");
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userid) {
                    Log.e(TAG, "222222222用户ID:" + userid);
                    LogUtils.d(TAG, "--onSuccess" + userid);
                    // rong_error_code is set to 0 on success and to the SDK error value on
                    // failure, so it holds the result of the most recent connect.
                    SpeechApp.getInstance().getSharedPreferences().edit().putInt("rong_error_code", 0).apply();

                    // The reminder config is fetched only when versionCompare against V_8_0_SP1
                    // passes.
                    if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0_SP1)) {
                        //版本只能在连接上融云服务器以后才进行管理查询
                        UCConfigProvider.updateUCMessageRemindConfigFromServer();
                    }
                    PushConfigParm pushConfigParm = PushUtile.getPushTipParm(finalContext);
                    if (pushConfigParm != null) {
                        // With receiving turned off, do-not-disturb is set outright. Otherwise
                        // setNotiQuietHours gets the receive window's end time first and its start
                        // time second.
                        if (!pushConfigParm.isUseReceive()) {
                            LogUtils.i(TAG, "设置免打扰");
                            RongUtile.setDoNotDisturb();
                        } else {
                            LogUtils.i(TAG, "设置免打扰时间段为" + pushConfigParm.getEndReceiveTime() + " " + pushConfigParm.getStartReceiveTime());
                            RongUtile.setNotiQuietHours(pushConfigParm.getEndReceiveTime(), pushConfigParm.getStartReceiveTime());
                        }
                    }
                    // Called with true here and with false in onError, so each connect attempt
                    // registers remote notifications once with its outcome.
                    CmpPushManager.registerRemoteNotification(context, true);
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode e) {
                    SpeechApp.getInstance().getSharedPreferences().edit().putInt("rong_error_code", e.getValue()).apply();
                    LogUtils.d(TAG, "--onError" + e);
                    CmpPushManager.registerRemoteNotification(context, false);
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                }

            });
        }
        // 融云需要提供用户，群组以及userid的信息
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userid) {
                // Returns the local info at once. When there is none, it returns null now and
                // fetches from the server; a non-null result is pushed to the SDK through
                // refreshUserInfoCache. Server errors are ignored, so the user stays unresolved
                // until the SDK asks again.
                UserInfo rongUserInfo = RongUtile.getUserInfo(userid);
                if (rongUserInfo == null) {
                    //本地没有时从服务器获取，获取后刷新融云的用户缓存
                    RongUserInfoUtil.getUserInfoByServer(userid, new CMPResultCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            if (userInfo != null) {
                                RongIM.getInstance().refreshUserInfoCache(userInfo);
                            }
                        }

                        @Override
                        public void onError(CMPErrorCode error) {
                        }
                    });
                }
                return rongUserInfo;
            }
        }, false);
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(String groupid) {
                // Group info comes only from RongUtile; there is no server fallback here.
                return RongUtile.getRongGroupInfo(groupid);
            }
        }, false);
    }

    /**
     * 与融云断开连接
     *
     * @param context
     */
    public void logout(Activity context) {
        // Passes tip as false, so logging out never shows the uninitialized toast. When the SDK is
        // not initialized, nothing happens.
        if (!isRongInit(context, false)) {
            return;
        }
        LogUtils.i("rong logout~~~");
        try {
            // Any exception from the SDK logout is logged and swallowed, so callers continue.
            RongIM.getInstance().logout();
        } catch (Exception e) {
            LogUtils.e("登出融云错误" + e.toString());
        }
    }

    /**
     * 清空群聊天记录
     */
    public void clearGroupChat(final String data, final CallbackContext callbackContext) {
        // data is the group target id. After the SDK clears the messages, mDateTime is reset to 0
        // and deleteMsg deletes and inserts a placeholder. The JS callback succeeds without
        // waiting for deleteMsg's own result.
        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, data, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                ConversationFragment.mDateTime = 0L;
                RongyunManager.getInstance().deleteMsg(Conversation.ConversationType.GROUP, data);
                callbackContext.success();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                JSONObject errorEntityString = CMPToJsErrorEntityUtile.creatError(40001, SpeechApp.getInstance().getString(R.string.clear_group_msg_fail), "清空群信息错误");
                callbackContext.error(errorEntityString);
            }
        });
    }

    /**
     * 清空单聊聊天记录
     */
    public void clearPrivateChat(final String data, final CallbackContext callbackContext) {
        RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, data, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The private variant clears Rongtest's cached last message, where the group
                // variant resets mDateTime.
                Rongtest.clearConversationLastMessage(data);
                RongyunManager.getInstance().deleteMsg(Conversation.ConversationType.PRIVATE, data);
                callbackContext.success();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Reports the same code 40001 and texts as the group variant.
                JSONObject errorEntityString = CMPToJsErrorEntityUtile.creatError(40001, SpeechApp.getInstance().getString(R.string.clear_group_msg_fail), "清空群信息错误");
                callbackContext.error(errorEntityString);
            }
        });
    }

    public void deleteMsg(Conversation.ConversationType type, String data) {
        // Once deletion succeeds, an outgoing ClearMsgTextMessage with empty text, status SENT and
        // the current time is inserted, so the emptied conversation still holds one entry.
        // Failures at either step are only logged and reach no caller.
        RongIM.getInstance().deleteMessages(type, data, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                LogUtils.d("删除成功" + aBoolean);
                //插入空数据
                RongIM.getInstance().insertOutgoingMessage(type, data, Message.SentStatus.SENT,
                        new ClearMsgTextMessage(""), System.currentTimeMillis(), new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                LogUtils.d("插入删除数据成功" + message.getContent());

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                LogUtils.d("插入删除数据失败" + errorCode.getMessage());
                            }
                        });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.d("删除失败" + errorCode);
            }
        });
    }
    /**
     * 设置会话通知状态
     * @param conversationType
     * @param targetId
     * @param status
     * @param callbackContext
     */
    public void setConversationNotificationStatus(String conversationType, final String targetId, boolean status, final CallbackContext callbackContext) {
        // When RongUtile.canSet refuses, the method returns without invoking callbackContext.
        if (!RongUtile.canSet(targetId,status))
            return;
        Conversation.ConversationType type;
        // Any name other than the group name, including null, maps to PRIVATE.
        if (Conversation.ConversationType.GROUP.getName().equals(conversationType)) {
            type = Conversation.ConversationType.GROUP;
        } else if (Conversation.ConversationType.PRIVATE.getName().equals(conversationType)) {
            type = Conversation.ConversationType.PRIVATE;
        } else {
            type = Conversation.ConversationType.PRIVATE;
        }

        Conversation.ConversationNotificationStatus showStatus;
        // true maps to NOTIFY and false to DO_NOT_DISTURB.
        if (status) {
            showStatus = Conversation.ConversationNotificationStatus.NOTIFY;
        } else {
            showStatus = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        }

        final Conversation.ConversationType finalType1 = type;
        final Conversation.ConversationNotificationStatus finalShowStatus = showStatus;
        RongIM.getInstance().setConversationNotificationStatus(type, targetId, showStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // The SDK's cache gets the requested status, and RongUtile's cache gets the status
                // the server returned.
                RongContext.getInstance().setConversationNotifyStatusToCache(ConversationKey.obtain(targetId, finalType1), finalShowStatus);
                //更新缓存
                RongUtile.setConversationStatus(targetId, conversationNotificationStatus);
                if (callbackContext != null) {
                    // callbackContext may be null; on success the reply is the string "true".
                    callbackContext.success("true");
                }
                Log.d(TAG, "setConversationNotificationStatus() success: " + targetId + "   " + conversationNotificationStatus.getValue());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d(TAG, "setConversationNotificationStatus() error: " + errorCode);
                if (callbackContext != null)
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(36009, SpeechApp.getInstance().getString(R.string.set_notify_fail), "设置提醒失败" + errorCode));
            }
        });
    }

    /**
     * 异步获取会话的通知状态
     * @param type
     * @param targetId
     * @param callback
     */
    public void getConversationNotificationStatus(
            String type,
            final String targetId,
            final CMPResultCallback<Boolean> callback) {
        Conversation.ConversationType type1;
        // Same mapping as in setConversationNotificationStatus: anything but the group name
        // becomes PRIVATE.
        if (Conversation.ConversationType.GROUP.getName().equals(type)) {
            type1 = Conversation.ConversationType.GROUP;
        } else if (Conversation.ConversationType.PRIVATE.getName().equals(type)) {
            type1 = Conversation.ConversationType.PRIVATE;
        } else {
            type1 = Conversation.ConversationType.PRIVATE;
        }
        RongIM.getInstance().getConversationNotificationStatus(type1, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus status) {
                // Only NOTIFY yields true; every other status yields false.
                boolean result = Conversation.ConversationNotificationStatus.NOTIFY == status;
                callback.onSuccess(result);
            }
            @Override
            public void onError(RongIMClient.ErrorCode e) {
                callback.onError(new CMPErrorCode(36008, SpeechApp.getInstance().getString(R.string.get_notify_status), "获取失败" + e));
            }
        });
    }

    /**
     * 发送未读消息统计，回执消息
     * @param itemID
     * @param data
     */
    public static void sendCMPReadedMessage(final String itemID, String data) {
        // An item id of "-2" or data of "groupMessage" takes the group-system path. It uses item
        // "GroupSystemMessage", type "-1" and the current time as timestamp, without looking up
        // any messages.
        if ("-2".equals(itemID) || "groupMessage".equals(data)) {
            sendCMPReadedMessage("GroupSystemMessage", "-1", "" + System.currentTimeMillis());
            return;
        }
        final Conversation.ConversationType type1 = RongUtile.getConversationTypeByName(data);
        // Otherwise it fetches the one latest message and sends its sent time, with the
        // conversation type's numeric value as a string. An empty history or no logged-in user
        // sends nothing, and lookup errors are ignored.
        RongIM.getInstance().getLatestMessages(type1, itemID, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages == null || messages.size() <= 0) {
                    return;
                } else {
                    if (CMPUserInfoManager.getUserInfo() == null) {
                        // 没有登录;
                        return;
                    }
                    Message message = messages.get(0);
                    sendCMPReadedMessage(itemID, "" + type1.getValue(), "" + message.getSentTime());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });


    }

    /**
     * 同步未读数
     */
    private static void sendCMPReadedMessage(final String itemID, String conversationType, String sentTime) {
        // Without a logged-in user nothing is sent.
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (userInfo == null) {
            return;
        }
        //attach嵌入json
        JSONObject attachJson = new JSONObject();
        try {
            attachJson.put("itemId", itemID);
            attachJson.put("conversationType", conversationType);
            attachJson.put("timestamp", sentTime);
            attachJson.put("from_c", "android");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The content text is empty; the JSON built above travels in the extra field. The message
        // goes as a private message addressed to the current user's own id.
        CMPReadedMessage mOaMessage = CMPReadedMessage.obtain("");
        mOaMessage.setExtra(attachJson.toString());
        Message msg = Message.obtain(userInfo.getUserID(), Conversation.ConversationType.PRIVATE, mOaMessage);
        // Push content and push data are null. Send errors are ignored, so a failed sync is
        // silent.
        RongIM.getInstance().sendMessage(msg, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                LogUtils.i(TAG, "同步未读数消息发送成功");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * 清空所有通知栏
     */
    public void clearAllNotifications(Activity activity) {
        // Uses tip false, so nothing happens and no toast shows when the SDK is not initialized.
        if (isRongInit(activity, false)) {
            RongPushClient.clearAllNotifications(activity);
        }
    }


    public boolean isRongInit(Activity activity) {

        return isRongInit(activity, true);
    }

    public boolean isRongConnection() {
        // True only when an SDK context exists and the status is CONNECTED; CONNECTING and every
        // other state give false.
        return RongContext.getInstance() != null && RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /**
     * Returns false at once, with no tip, when server or user info is missing.
     */
    public boolean isRongInit(Activity activity, boolean tip) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (serverInfo == null || userInfo == null) {
            return false;
        }
        String rongTOKENSP = "TOKEN" + serverInfo.getServerID() + userInfo.getUserID();
        String SPKEY = SpeechApp.getInstance().getSharedPreferences().getString(rongTOKENSP, "default");
        // Both conditions are needed: an SDK context, and a token saved by initRong for this
        // server and user. A missing token reads back as "default" and counts as not initialized.
        if (RongContext.getInstance() == null || SPKEY.equals("default")) {
            if (tip) {
                // The toast and the background connection check run only on the tip path.
                ToastCommonUtil.showToast(activity.getString(R.string.zhixin_uninit));
                CMPBackgroundRequestsManager.checkRongConnection(activity);
            }
            return false;
        }
        return true;
    }


    private static class CMPMessageInterceptor implements RongIM.MessageInterceptor {
        @Override
        public boolean intercept(Message message) {
            // Messages that RongUtile.handlerUnUseMessage flags are deleted locally by id, and
            // true is returned so the SDK treats them as intercepted. Other messages pass through.
            boolean unUseMessage = RongUtile.handlerUnUseMessage(message);
            if (unUseMessage) {
                int[] msgIds = new int[1];
                msgIds[0] = message.getMessageId();
                // No callback is passed, so the result of the deletion is not observed.
                RongIM.getInstance().deleteMessages(msgIds, null);
                return true;
            }
            return false;
        }
    }


    private static class CMPRongReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int left) {
            // Every message first goes to GroupMessageUtile and then to meeting handling, whatever
            // its type. The return value is whatever RongDataSourceProvide.addRongMessage reports.
            LogUtils.e("收到消息：" + message.getExtra() + "   " + left);
            GroupMessageUtile.onReceived(message);
            MessageContent content = message.getContent();
            // A content class without a MessageTag annotation yields null here and skips the
            // status refresh.
            MessageTag messageTag = content.getClass().getAnnotation(MessageTag.class);
            //收到需要展示或计数的消息时刷新会话状态
            if (messageTag != null && (messageTag.flag() == 3 || messageTag.flag() == 1)) {
                RongUtile.refAllConversationNStatus(message.getTargetId());
            }
            RongUtile.handleMeetingMessage(message, left);

            boolean ret = RongDataSourceProvide.addRongMessage(message, left);

            return ret;
        }
    }

}
