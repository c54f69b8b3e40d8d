/*
 * Filters each incoming Rong IM message and decides, by its boolean result, whether processing
 * stops early (true) or goes on to the notification path (false). It drops system, MOa,
 * little-broadcast, unknown, unused and unread-count messages, and applies synced settings such as
 * mute, pin, bookmark and clear to local data. It also hands the message to a load step, and
 * suppresses notifications for muted multi-device sessions or shortly after a push login. The
 * static needPullAll flag is shared across calls and changes which branches return early.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.CMPCacheUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.ui.main.conversation.manager.operat.RongConversationOperat;
import com.rentedex.cmp.utiles.OnlineDevUtil;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.message.LittleBroadcastMessage;
import com.rentedex.rongyun.message.MOaMessage;
import com.rentedex.rongyun.message.MessageSettingMsg;
import com.rentedex.rongyun.message.UcSystemMessage;
import com.rentedex.rongyun.utile.LittleBroadcastUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.uc.AppContext;

import io.rong.imkit.RongNotificationManager;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UnknownMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：融云消息处理
 */
public class RongDataSourceProvide {

    /**
     * While true, the filter branches below do not return early, so the message reaches the load
     * step. A non-zero loadType sets it, and the next call with loadType 0 clears it.
     */
    private static boolean needPullAll = false; //不拉全部消息

    /**
     * Returns false for a null message. Every early exit returns true, and false is returned only
     * when a message passes every suppression check.
     */
    public static boolean addRongMessage(Message msg, final int loadType){
        if (msg == null){
            return false;
        }
        //系统消息，messageType 为 1 时不继续处理
        if (msg.getContent() instanceof UcSystemMessage){
            // The extra is parsed as JSON. On a parse failure the exception is printed and the
            // message continues down the chain instead of being dropped.
            String content = ((UcSystemMessage) msg.getContent()).getExtra();
            try {
                JSONObject jsonObject = new JSONObject(content);
                String type = jsonObject.optString("messageType");
                // The value is trimmed first, so " 1 " also matches. The message is dropped only
                // while needPullAll is false.
                if (type != null && "1".equals(type.trim()) && !needPullAll){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (msg.getContent() instanceof MOaMessage) {
            // This background notification hand-off runs whether or not needPullAll is set.
            if (SystemUtils.isInBackground(AppContext.getInstance())) {
                RongNotificationManager.getInstance().onReceiveMessageFromApp(msg);  //帮融云补充通知栏到达
            }
            if (!needPullAll){
                return true;
            }
        }
        //处理小广播机制消息
        if (LittleBroadcastUtil.handleLittleBroadcastMsg(msg)){
            //广播类型不为 1 且开启小广播插件时提示通知
            if (!"1".equals(((LittleBroadcastMessage) msg.getContent()).getBroadcastType()) && "1".equals(CMPUserInfoManager.getUcConfig("littleBroadcastPlugin", "0"))) {
                MessageNotificationManager.getInstance().notifyIfNeed(AppContext.getInstance(), msg, loadType);
            }
            if (!needPullAll){
                return true;
            }
        }
        // 消息免打扰（聊天、置顶、书签、清空）同步
        if (msg.getContent() instanceof MessageSettingMsg) {
            MessageSettingMsg settingMsg = (MessageSettingMsg) msg.getContent();
            int recordType = settingMsg.getRecordType(); // 设置类型 0；免打扰消息，1；置顶消息，2；书签消息，3：清空消息
            if (recordType == 0) { // 免打扰消息
                // 当前状态：非 0 接收通知，0 屏蔽通知
                String talkId = settingMsg.getTalkId();
                // Talk type 1 selects a group conversation; any other value stays private. The
                // clear branch below uses the same rule.
                String type = Conversation.ConversationType.PRIVATE.getName();
                if (settingMsg.getTalkType() == 1) {
                    type = Conversation.ConversationType.GROUP.getName();
                }
                final boolean remind = settingMsg.getRecordValue() != 0;
                final String conversationType = type;
                final String finalTalkId = talkId;
                // The status query is asynchronous, so this method returns before the comparison
                // runs. The setting is written only when the states differ, and errors are
                // dropped.
                RongyunManager.getInstance().getConversationNotificationStatus(conversationType, talkId, new CMPResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // 当服务端和本地端的状态不一致时，使用服务端的值更新本地端的
                        if(aBoolean != remind){
                            RongyunManager.getInstance().setConversationNotificationStatus(conversationType,finalTalkId, remind, null);
                        }
                    }

                    @Override
                    public void onError(CMPErrorCode errorCode) {
                        // ignore
                    }
                });
            } else if (recordType == 1) { // 置顶消息
                String talkId = settingMsg.getTalkId();
                long value = settingMsg.getRecordValue();
                // The record value is both the pin flag and the stored value: for example 0 unpins
                // and 5 pins with value 5.
                boolean top = value > 0;
                ConversationInfoDao.getInstance().setTop(talkId, top, value);
            } else if (recordType == 2) { //书签
                String talkId = settingMsg.getTalkId();
                int value = settingMsg.getRecordValue();
                // Only a value of exactly 1 sets the bookmark; any other value clears it.
                ConversationInfoDao.getInstance().setMark(talkId, 1 == value);
            } else if (recordType == 3) { //清空
                String talkId = settingMsg.getTalkId();
                String type = Conversation.ConversationType.PRIVATE.getName();
                if (settingMsg.getTalkType() == 1) {
                    type = Conversation.ConversationType.GROUP.getName();
                }
                // The outcome of the local clear is ignored in both callbacks.
                RongConversationOperat.updateLocalRealm4Delete(talkId, type, new CMPResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(CMPErrorCode e) {
                        // ignore
                    }
                });
            }
            if (!needPullAll){
                return true;
            }
        }
        //未识别类型消息， 过滤掉
        if ((msg.getContent() instanceof UnknownMessage) && !needPullAll){
            return true;
        }
        //无用消息， 过滤掉
        if (RongUtile.handlerUnUseMessage(msg) && !needPullAll){
            return true;
        }
        //处理未读数消息
        if (RongUtile.handlerUnReadMessageNum(msg) && !needPullAll){
            return true;
        }
        //拉单条消息
        if (loadType == 0 && !needPullAll){
            Rongtest.loadRongMessage(msg);
        } else if(loadType == 0){//拉取全部消息
            needPullAll = false;
            Rongtest.loadRongMessageFromRongList(msg);
        } else { //下次拉取全部消息
            needPullAll = true;
        }
        if (!Rongtest.notifacationGroupMessage(msg)){
            //群聊消息不通知
            return true;
        }
        //如果当前是在线状态且多端免打扰时不走通知指定代码块
        String multiDeviceMute = LocalDataUtile.getDataForKey("multi_device_mute",true,true);
        String serverId = ServerInfoManager.getServerInfo().getServerID();
        if ("1".equals(multiDeviceMute) &&
                (OnlineDevUtil.isUcOnline(serverId) || OnlineDevUtil.isPcOnline(serverId) || OnlineDevUtil.isWeChatOnline(serverId))) {
            return true;
        }
        //推送登录时间不到6s钟 不走通知
        if (CMPCacheUtil.get("pushLoginTime") != null){
            // The cast assumes the cached value is a Long.
            long loginTime = (long) CMPCacheUtil.get("pushLoginTime");
            if (System.currentTimeMillis() - loginTime < 6000L){
                return true;
            }else {
                CMPCacheUtil.remove("pushLoginTime");
                return false;
            }
        }
        return false;
    }
}
