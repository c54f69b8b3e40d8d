package com.rentedex.rongyun.utile;

import android.net.Uri;
import android.text.TextUtils;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.rongyun.entity.GroupInfo;
import com.rentedex.meeting.InstantMeetingInfo;
import com.rentedex.meeting.InstantMeetingUtil;
import com.rentedex.rongyun.message.CMPReadedMessage;
import com.rentedex.rongyun.message.OACardMessage;
import com.rentedex.uc.AppContext;
import com.rentedex.rongyun.message.OACreateGroupTaskMsg;

import io.rong.imkit.RongIM;
import io.rong.imkit.message.FileStatusReceiptMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.model.GroupNotificationMessageData;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM helpers: the users and groups known from the office server, conversation settings, and the
 * handling of the messages the app does not show.
 */
public class RongUtile {
    private static final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private static final Map<String, GroupInfo> groups = new ConcurrentHashMap<>();
    private static final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new ConcurrentHashMap<>();

    /** A user as last read from the server; the signed-in user from the stored sign-in. Null if unknown. */
    public static UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo known = users.get(userId);
        if (known != null) {
            return known;
        }
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo me = CMPUserInfoManager.getUserInfo();
        if (me != null && userId.equals(me.getUserID())) {
            return new UserInfo(userId, me.getUserName(), null);
        }
        return null;
    }

    static void putUserInfo(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    public static GroupInfo getGroupInfo(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    public static void putGroupInfo(GroupInfo groupInfo) {
        groups.put(groupInfo.getId(), groupInfo);
    }

    /** A known group as the IM kit shows it; null if unknown. */
    public static Group getRongGroupInfo(String groupId) {
        GroupInfo info = getGroupInfo(groupId);
        return info == null ? null : new Group(info.getId(), info.getName(), null);
    }

    /** Mutes every notification, all day. */
    public static void setDoNotDisturb() {
        RongIMClient.getInstance().setNotificationQuietHours("00:00:00", 1439, null);
    }

    /** Mutes notifications from startTime to endTime ("HH:mm") each day; equal times mute none. */
    public static void setNotiQuietHours(String startTime, String endTime) {
        try {
            int start = minutes(startTime);
            int span = (minutes(endTime) - start + 1440) % 1440;
            if (span == 0) {
                RongIMClient.getInstance().removeNotificationQuietHours(null);
            } else {
                RongIMClient.getInstance().setNotificationQuietHours(startTime.trim() + ":00", span, null);
            }
        } catch (RuntimeException e) {
            RongIMClient.getInstance().removeNotificationQuietHours(null);
        }
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** False when the conversation already has this notification setting. */
    public static boolean canSet(String targetId, boolean notify) {
        Conversation.ConversationNotificationStatus current = notificationStatus.get(targetId);
        return current == null || (current == Conversation.ConversationNotificationStatus.NOTIFY) != notify;
    }

    public static void setConversationStatus(String targetId, Conversation.ConversationNotificationStatus status) {
        notificationStatus.put(targetId, status);
    }

    /** Reads the conversation's notification setting (private or group) back into the cache. */
    public static void refAllConversationNStatus(final String targetId) {
        for (Conversation.ConversationType type : new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP}) {
            RongIM.getInstance().getConversationNotificationStatus(type, targetId,
                    new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus status) {
                            if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                                    || !notificationStatus.containsKey(targetId)) {
                                setConversationStatus(targetId, status);
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                        }
                    });
        }
    }

    /** "group", "discussion", "chatroom" by name; anything else is a private chat. */
    public static Conversation.ConversationType getConversationTypeByName(String name) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equalsIgnoreCase(name) && type != Conversation.ConversationType.NONE) {
                return type;
            }
        }
        return Conversation.ConversationType.PRIVATE;
    }

    /** Messages that nothing in the app shows or acts on: file status receipts and portal group tasks. */
    public static boolean handlerUnUseMessage(Message message) {
        MessageContent content = message.getContent();
        return content instanceof FileStatusReceiptMessage || content instanceof OACreateGroupTaskMsg;
    }

    /**
     * A read receipt from the user's other device: the conversation it names
     * ({"itemId", "conversationType"}) is marked read here too. True when the message was one.
     */
    public static boolean handlerUnReadMessageNum(Message message) {
        if (!(message.getContent() instanceof CMPReadedMessage)) {
            return false;
        }
        try {
            JSONObject extra = new JSONObject(((CMPReadedMessage) message.getContent()).getExtra());
            String itemId = extra.getString("itemId");
            Conversation.ConversationType type = Conversation.ConversationType.setValue(extra.optInt("conversationType", 1));
            RongIMClient.getInstance().clearMessagesUnreadStatus(type, itemId, null);
            RongIM.getInstance().notifyUnreadObservers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stamps the outgoing message with the sender and recipient details: the map becomes the
     * JSON extra of its content (text, quote, image, file, location) and of the message.
     */
    public static void setMessageExp(Message message, Map<String, String> map) {
        String extra = new JSONObject(map).toString();
        message.setExtra(extra);
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            ((TextMessage) content).setExtra(extra);
        } else if (content instanceof QuoteMessage) {
            ((QuoteMessage) content).setExtra(extra);
        } else if (content instanceof ImageMessage) {
            ((ImageMessage) content).setExtra(extra);
        } else if (content instanceof FileMessage) {
            ((FileMessage) content).setExtra(extra);
        } else if (content instanceof LocationMessage) {
            ((LocationMessage) content).setExtra(extra);
        }
    }

    /** The "data" JSON of a group notification. */
    public static GroupNotificationMessageData jsonToBean(String data) {
        return GsonUtil.fromJson(data, GroupNotificationMessageData.class);
    }

    /**
     * A meeting invitation (a card of category "109", sent in the last 30 minutes, whose card
     * JSON names the meeting) shows its invitation screen.
     */
    public static void handleMeetingMessage(Message message, int left) {
        if (!(message.getContent() instanceof OACardMessage)) return;
        OACardMessage card = (OACardMessage) message.getContent();
        if (!"109".equals(card.getMessageCategory())) return;
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(card.getCreateDate())) > 30 * 60 * 1000) return;
            InstantMeetingUtil.receiveInstantMeetingInfo(AppContext.getInstance(),
                    InstantMeetingInfo.fromJson(new JSONObject(card.getMessageCard())));
        } catch (NumberFormatException | JSONException e) {
            LogUtils.e("not a meeting invitation: " + e.getMessage());
        }
    }

    /** A user the office server described, as the IM kit shows it. */
    static UserInfo toUserInfo(String id, String name, String portrait) {
        return new UserInfo(id, name, TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
    }
}
