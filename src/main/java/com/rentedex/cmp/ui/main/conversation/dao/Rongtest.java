/*
 * Fetches the IM conversation list asynchronously, keeps either one target or all of them, and
 * writes each as a row through ConversationInfoDao. That row holds the mapped type, a summary from
 * the kit's message template, a title, the last send time and status, the unread count and a
 * mention flag. A private chat with no known name is saved with a null title, which a later server
 * lookup fills in. The other static helpers decide group notifications, clear a row's last message
 * or a group's local messages, and close a chat page.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;
import com.rentedex.rongyun.entity.GroupInfo;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.utile.RongUserInfoUtil;
import com.rentedex.rongyun.utile.RongUtile;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * Loads the IM chats into the stored message list: one chat after a message, or all of them.
 */
public class Rongtest {

    /** Reloads the chat of this message. */
    public static void loadRongMessage(Message message) {
        // The message is used only for its target id, so only that chat's row is rebuilt.
        load(message.getTargetId());
    }

    /** Reloads every chat. */
    public static void loadRongMessageFromRongList(Message message) {
        // The message is ignored. A null filter keeps every conversation.
        load(null);
    }

    private static void load(final String onlyTargetId) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // A failed fetch does nothing, and stored rows stay as they were.
                for (Conversation conversation : conversations) {
                    if (onlyTargetId == null || onlyTargetId.equals(conversation.getTargetId())) {
                        save(conversation);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    private static void save(Conversation conversation) {
        int type = typeOf(conversation.getConversationType());
        Message latest = conversation.getLatestMessage();
        // Chats that are not private, group or discussion (typeOf gives -1) and chats with no
        // message get no row.
        if (type < 0 || latest == null) {
            return;
        }
        final String targetId = conversation.getTargetId();
        MessageContent content = latest.getContent();
        CharSequence summary = "";
        // The summary stays empty when the kit context is missing, the message has no content, or
        // no template is registered for the content class.
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance() == null || content == null
                ? null : RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider != null) {
            summary = provider.getContentSummary(RongContext.getInstance(), content);
        }
        String title = titleOf(type, targetId, latest);
        // A missing send status is stored as 0. The mention flag is set only while the chat has
        // unread messages, so already-read mentions are not highlighted.
        ConversationInfoDao.getInstance().saveRongConversation(targetId, type, title, summary, latest.getSentTime(),
                latest.getSentStatus() == null ? 0 : latest.getSentStatus().getValue(),
                conversation.getUnreadMessageCount() > 0 && mentionsMe(latest), conversation.getUnreadMessageCount());
        // Only private chats look up a missing name. setTitle updates the row saved just above, so
        // the save has to come first.
        if (title == null && type == UIConversationInfo.TYPE_PRIVATE) {
            RongUserInfoUtil.getUserInfoByServer(targetId, new CMPResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    ConversationInfoDao.getInstance().setTitle(targetId, userInfo.getName());
                }

                @Override
                public void onError(CMPErrorCode error) {
                }
            });
        }
    }

    /**
     * Maps the kit's conversation types to the row types; any other type gives -1, which save
     * treats as "skip".
     */
    private static int typeOf(Conversation.ConversationType type) {
        switch (type) {
            case PRIVATE:
                return UIConversationInfo.TYPE_PRIVATE;
            case GROUP:
                return UIConversationInfo.TYPE_GROUP;
            case DISCUSSION:
                return UIConversationInfo.TYPE_DISCUSSION;
            default:
                return -1;
        }
    }

    /**
     * The known user's or group's name, else the name the message's sender stamped on it (the
     * sender's for a received private message, else the recipient's); null when none is known.
     */
    private static String titleOf(int type, String targetId, Message message) {
        // A cached user or group name takes precedence over names stamped in the message extra.
        if (type == UIConversationInfo.TYPE_PRIVATE) {
            UserInfo user = RongUtile.getUserInfo(targetId);
            if (user != null && !TextUtils.isEmpty(user.getName())) {
                return user.getName();
            }
        } else {
            GroupInfo group = RongUtile.getGroupInfo(targetId);
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                return group.getName();
            }
        }
        // A null or non-JSON extra throws, and the title is null.
        try {
            JSONObject extra = new JSONObject(message.getExtra());
            // A received private message takes "userName", its sender. A sent private message or
            // any group or discussion message takes "toName". An empty value becomes null.
            boolean fromPeer = type == UIConversationInfo.TYPE_PRIVATE && message.getMessageDirection() == Message.MessageDirection.RECEIVE;
            String name = extra.optString(fromPeer ? "userName" : "toName");
            return TextUtils.isEmpty(name) ? null : name;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean mentionsMe(Message message) {
        MentionedInfo mentioned = message.getContent() == null ? null : message.getContent().getMentionedInfo();
        // Only received messages with mention info count; the user's own outgoing mentions never
        // flag.
        if (mentioned == null || message.getMessageDirection() != Message.MessageDirection.RECEIVE) {
            return false;
        }
        String me = RongIMClient.getInstance().getCurrentUserId();
        // Counts as a mention when everyone is mentioned or the current user's id is in the
        // mentioned list.
        return mentioned.getType() == MentionedInfo.MentionedType.ALL
                || mentioned.getMentionedUserIdList() != null && mentioned.getMentionedUserIdList().contains(me);
    }

    /**
     * Whether a received message may be notified: a group's message only while the group
     * reminds, or when it mentions the user.
     */
    public static boolean notifacationGroupMessage(Message message) {
        if (message.getConversationType() != Conversation.ConversationType.GROUP
                && message.getConversationType() != Conversation.ConversationType.DISCUSSION) {
            // Private chats and other non-group types are always notified.
            return true;
        }
        // Otherwise the group setting from RongUtile.canSet decides, and a mention of the user
        // overrides it.
        return RongUtile.canSet(message.getTargetId(), false) || mentionsMe(message);
    }

    /** The chat's history was cleared: its row shows no last message. */
    public static void clearConversationLastMessage(String targetId) {
        // Stores an empty string rather than null, so the row keeps showing but with no last
        // message.
        ConversationInfoDao.getInstance().setLastContent(targetId, "");
    }

    /** Drops the group's messages kept on this device (the user left it). */
    public static void clearLocalMessageInfo(String targetId) {
        // Passes no callback, so the result of the clear is not reported.
        RongIMClient.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetId, null);
    }

    /** The user is no longer in the chat's group: its page closes. */
    public static void outChatDetail(RongConversationFragment fragment) {
        // Asks the chat fragment's parent page to handle back, which closes it. Nothing happens
        // for a null fragment or a parent that is not a LifecycleFragment.
        Fragment holder = fragment == null ? null : fragment.getParentFragment();
        if (holder instanceof LifecycleFragment) {
            ((LifecycleFragment) holder).handlePhysicalBack();
        }
    }
}
