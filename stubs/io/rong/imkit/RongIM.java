// Stand-in for the IM UI kit's entry point (io.rong.imkit.RongIM): starts the client, keeps the
// app's listeners and providers, sends through the client (after the app's send listener), hands
// received messages to the app's listener and the open conversation, and opens the chat screen
// through its rong://<package>/conversation/<type> URI.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static ConversationBehaviorListener conversationBehaviorListener;

    private OnSendMessageListener sendMessageListener;
    private MessageInterceptor messageInterceptor;
    private GroupMembersProvider groupMembersProvider;
    private boolean messageAttachedUserInfo;
    private boolean newComingMessageIcon;
    private boolean unreadMessageIcon;
    private final List<UnreadObserver> unreadObservers = new ArrayList<>();

    private static class UnreadObserver {
        final IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;

        UnreadObserver(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types;
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void init(Context context, String appKey) {
        RongContext.init(context);
        RongIMClient.init(context, appKey);
        RongIMClient.setOnReceiveMessageListener(RongIM::onReceived);
        // Only the text, file and image providers are registered here; the real kit's init also
        // registers its other built-in providers, such as those for voice and location messages.
        registerMessageTemplate(new TextMessageItemProvider());
        registerMessageTemplate(new FileMessageItemProvider());
        registerMessageTemplate(new ImageMessageItemProvider());
    }

    public static void setServerInfo(String naviServer, String fileServer) {
        RongIMClient.setServerInfo(naviServer, fileServer);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
                instance.notifyUnreadObservers();
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                if (callback != null) {
                    callback.onDatabaseOpened(status);
                }
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    /** A received message: the interceptor may drop it; else the app's listener and the open chat see it. */
    private static boolean onReceived(Message message, int left) {
        MessageInterceptor interceptor = instance.messageInterceptor;
        if (interceptor != null && interceptor.intercept(message)) {
            return true;
        }
        boolean handled = receiveMessageListener != null && receiveMessageListener.onReceived(message, left);
        EventBus.getDefault().post(new Event.OnReceiveMessageEvent(message, left));
        instance.notifyUnreadObservers();
        return handled;
    }

    // ------------------------------------------------------------------ conversations

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        startConversation(context, type, targetId, title, (Bundle) null);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle bundle) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the conversation positioned at the first message sent at or after fixedMsgSentTime. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, long fixedMsgSentTime) {
        ConversationFragment.mDateTime = fixedMsgSentTime;
        startConversation(context, type, targetId, title, (Bundle) null);
    }

    /**
     * This stub only stores the flag, and nothing here reads it; in the real kit it turns on the
     * new-message indicator in the open conversation.
     */
    public void enableNewComingMessageIcon(boolean enable) {
        newComingMessageIcon = enable;
    }

    /**
     * This stub only stores the flag, and nothing here reads it; in the real kit it turns on the
     * unread-count button in the open conversation.
     */
    public void enableUnreadMessageIcon(boolean enable) {
        unreadMessageIcon = enable;
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        messageInterceptor = interceptor;
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        synchronized (unreadObservers) {
            unreadObservers.add(new UnreadObserver(observer, types));
        }
        observer.onCountChanged(RongIMClient.getInstance().getUnreadCount(types));
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        synchronized (unreadObservers) {
            unreadObservers.removeIf(item -> item.observer == observer);
        }
    }

    /** Tells each unread observer the current count of its conversation types. */
    public void notifyUnreadObservers() {
        List<UnreadObserver> observers;
        synchronized (unreadObservers) {
            observers = new ArrayList<>(unreadObservers);
        }
        for (UnreadObserver item : observers) {
            item.observer.onCountChanged(RongIMClient.getInstance().getUnreadCount(item.types));
        }
    }

    /** When on, each sent message carries the current user's info (from the user provider). */
    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void setGroupMembersProvider(GroupMembersProvider provider) {
        // This stub only stores the provider for getGroupMembersProvider; the real kit asks it for
        // the group's members when the user mentions someone with @ in a group chat.
        groupMembersProvider = provider;
    }

    public GroupMembersProvider getGroupMembersProvider() {
        return groupMembersProvider;
    }

    // ------------------------------------------------------------------ messages

    public void clearMessages(final Conversation.ConversationType type, final String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                EventBus.getDefault().post(new Event.MessagesClearEvent(type, targetId));
                notifyUnreadObservers();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /** Removes every message of a conversation. */
    public void deleteMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        clearMessages(type, targetId, callback);
    }

    public void deleteMessages(final int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                EventBus.getDefault().post(new Event.MessageDeleteEvent(messageIds));
                notifyUnreadObservers();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, final RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                EventBus.getDefault().post(message);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        final Message toSend = beforeSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new SendCallback(callback));
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        final Message toSend = beforeSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMediaMessage(toSend, pushContent, pushData, new SendCallback(callback));
    }

    /** The app's send listener may change the message or cancel it (null). */
    private Message beforeSend(Message message) {
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
        }
        if (message != null && messageAttachedUserInfo && message.getContent() != null && getCurrentUserId() != null) {
            UserInfo me = RongUserInfoManager.getInstance().getUserInfo(getCurrentUserId());
            if (me != null) {
                message.getContent().setUserInfo(me);
            }
        }
        return message;
    }

    /** Tells the app's send listener and the open conversation how a send went, then the caller. */
    private class SendCallback implements IRongCallback.ISendMediaMessageCallback {
        private final IRongCallback.ISendMessageCallback callback;

        SendCallback(IRongCallback.ISendMessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAttached(Message message) {
            if (callback != null) {
                callback.onAttached(message);
            }
        }

        @Override
        public void onSuccess(Message message) {
            if (sendMessageListener != null) {
                sendMessageListener.onSent(message, null);
            }
            EventBus.getDefault().post(message);
            if (callback != null) {
                callback.onSuccess(message);
            }
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            if (sendMessageListener != null) {
                // Every failure reaches the send listener as UNKNOWN, whatever errorCode is; the
                // real kit maps the client's error to a matching SentMessageErrorCode, such as
                // NOT_IN_GROUP or REJECTED_BY_BLACKLIST.
                sendMessageListener.onSent(message, SentMessageErrorCode.UNKNOWN);
            }
            if (callback != null) {
                callback.onError(message, errorCode);
            }
        }

        @Override
        public void onProgress(Message message, int progress) {
            if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, progress);
            }
        }

        @Override
        public void onCanceled(Message message) {
            if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                ((IRongCallback.ISendMediaMessageCallback) callback).onCanceled(message);
            }
        }
    }

    // ------------------------------------------------------------------ app hooks

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public interface GroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public enum SentMessageErrorCode {
        /**
         * The real enum also has specific codes, such as NOT_IN_DISCUSSION, NOT_IN_GROUP,
         * NOT_IN_CHATROOM and REJECTED_BY_BLACKLIST.
         */
        UNKNOWN
    }

    public interface MessageInterceptor {
        boolean intercept(Message message);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
