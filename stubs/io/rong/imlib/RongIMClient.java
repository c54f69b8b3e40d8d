// Stand-in for the IM SDK's client (io.rong.imlib.RongIMClient). The IM cloud is a server, so here
// it is kept on the device (LocalCloud): connecting signs a user in (the user id is the token up
// to its first '@'), what the user sends is stored in the conversation and handed to the other
// members when they connect, and history, search, unread state and notification settings are
// read from that store. Callbacks run on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private static String naviServer;
    private static String fileServer;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(GIFMessage.class);
        registerMessageType(FileMessage.class);
        registerMessageType(LocationMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(GroupNotificationMessage.class);
    }

    private Context context;
    private String appKey;
    private LocalCloud cloud;
    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private Handler mainHandler;
    private int quietStartMinute = -1;
    private int quietSpanMinutes;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Starts the client for an app key; the store of that key is read when a user connects. */
    public static void init(Context context, String appKey) {
        instance.context = context.getApplicationContext();
        instance.appKey = appKey;
        instance.cloud = null;
        instance.currentUserId = null;
        instance.status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    }

    /** The navigation and file servers; the stand-in keeps its cloud on the device and only records them. */
    public static void setServerInfo(String naviServer, String fileServer) {
        RongIMClient.naviServer = naviServer;
        RongIMClient.fileServer = fileServer;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            // A class without @MessageTag fails here with IllegalArgumentException, whereas the
            // SDK's method declares AnnotationNotFoundException for that case.
            throw new IllegalArgumentException(type + " has no @MessageTag");
        }
        synchronized (messageTypes) {
            messageTypes.put(tag.value(), type);
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * Signs the token's user in, then hands over the messages that reached that user while away,
     * oldest first, each with the number still to come.
     */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final RongIMClient client = instance;
        if (client.context == null) {
            throw new IllegalStateException("RongIMClient.init was not called");
        }
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        String userId = token == null ? "" : token.trim();
        int at = userId.indexOf('@');
        if (at >= 0) {
            userId = userId.substring(0, at);
        }
        if (TextUtils.isEmpty(userId)) {
            client.currentUserId = null;
            client.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) {
                client.post(() -> callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT));
            }
            return client;
        }
        client.currentUserId = userId;
        final LocalCloud cloud = client.cloud();
        final List<Message> pending;
        synchronized (cloud) {
            LocalCloud.UserStore store = cloud.user(userId);
            pending = new ArrayList<>(store.pending);
            store.pending.clear();
            cloud.save();
        }
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        final String connectedUser = userId;
        client.post(() -> {
            if (callback != null) {
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(connectedUser);
            }
            // Messages reach a recipient only at this point, when that user connects. A message
            // sent to a user who is already connected waits for their next connect, whereas the
            // SDK pushes it at once.
            for (int i = 0; i < pending.size(); i++) {
                if (receiveMessageListener != null) {
                    receiveMessageListener.onReceived(pending.get(i), pending.size() - 1 - i);
                }
            }
        });
        return client;
    }

    /** Signs out and moves to another app key, whose store is then used. */
    public void switchAppKey(String appKey) {
        logout();
        this.appKey = appKey;
        cloud = null;
    }

    public void logout() {
        currentUserId = null;
        status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    // ------------------------------------------------------------------ sending

    /**
     * Stores the message in the sender's conversation and hands a copy to each other member: the
     * peer of a private chat, or every other known user of a group. A status message (flag STATUS)
     * is handed over but not stored.
     */
    public void sendMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        // The pushContent and pushData arguments are ignored. The SDK uses them for the push
        // notification shown to recipients who are offline.
        final String sender = currentUserId;
        if (sender == null || message == null || message.getContent() == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId())) {
            if (message != null) {
                message.setSentStatus(Message.SentStatus.FAILED);
            }
            if (callback != null) {
                post(() -> callback.onError(message, sender == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.PARAMETER_ERROR));
            }
            return;
        }
        LocalCloud cloud = cloud();
        int flag = flagOf(message.getContent());
        synchronized (cloud) {
            message.setSenderUserId(sender);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(Message.SentStatus.SENT);
            message.setUId(java.util.UUID.randomUUID().toString());
            message.setMessageId(cloud.nextId());
            if ((flag & MessageTag.ISPERSISTED) != 0) {
                cloud.user(sender).messages.add(cloud.copyOf(message));
            }
            for (String recipient : recipientsOf(message)) {
                Message copy = cloud.copyOf(message);
                copy.setMessageId(cloud.nextId());
                copy.setMessageDirection(Message.MessageDirection.RECEIVE);
                copy.setSentStatus(Message.SentStatus.RECEIVED);
                copy.setReceivedTime(System.currentTimeMillis());
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    copy.setTargetId(sender);
                }
                if (copy.getContent() instanceof MediaMessageContent) {
                    // paths on the sender's phone don't travel: the receiver has the uploaded copy
                    MediaMessageContent media = (MediaMessageContent) copy.getContent();
                    media.setLocalPath(null);
                    if (media instanceof ImageMessage) {
                        ((ImageMessage) media).setThumUri(media.getMediaUrl());
                    }
                }
                LocalCloud.UserStore store = cloud.user(recipient);
                if ((flag & MessageTag.ISPERSISTED) != 0) {
                    store.messages.add(copy);
                }
                store.pending.add(copy);
            }
            cloud.save();
        }
        if (callback != null) {
            post(() -> {
                callback.onAttached(message);
                callback.onSuccess(message);
            });
        }
    }

    /**
     * Uploads the media file to the cloud's media folder (the copy's file URI becomes the media
     * URL), then sends as {@link #sendMessage}.
     */
    public void sendMediaMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMediaMessageCallback callback) {
        MessageContent content = message == null ? null : message.getContent();
        if (content instanceof MediaMessageContent && currentUserId != null) {
            MediaMessageContent media = (MediaMessageContent) content;
            if (media.getMediaUrl() == null && media.getLocalPath() != null) {
                // a picked picture is a content address (the kit's picker), else a file
                boolean picked = "content".equals(media.getLocalPath().getScheme());
                File source = new File(media.getLocalPath().getPath());
                if (!picked && !source.isFile()) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    if (callback != null) {
                        post(() -> callback.onError(message, ErrorCode.PARAMETER_ERROR));
                    }
                    return;
                }
                File target = new File(new File(context.getFilesDir(), "rong_im/media"), System.nanoTime() + "_" + source.getName());
                try {
                    copy(picked ? context.getContentResolver().openInputStream(media.getLocalPath())
                            : new java.io.FileInputStream(source), target);
                } catch (Exception e) {
                    if (callback != null) {
                        post(() -> callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL));
                    }
                    return;
                }
                media.setMediaUrl(Uri.fromFile(target));
            }
            if (callback != null) {
                // Progress is reported once, as 100, and onCanceled is never called, whereas the
                // SDK reports progress step by step while the upload runs.
                post(() -> callback.onProgress(message, 100));
            }
        }
        sendMessage(message, pushContent, pushData, callback);
    }

    /** Stores a message as sent by the current user without handing it to anyone. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, final ResultCallback<Message> callback) {
        if (currentUserId == null) {
            fail(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        final Message message = Message.obtain(targetId, type, content);
        LocalCloud cloud = cloud();
        synchronized (cloud) {
            message.setMessageId(cloud.nextId());
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentStatus(sentStatus);
            message.setSentTime(sentTime);
            cloud.user(currentUserId).messages.add(cloud.copyOf(message));
            cloud.save();
        }
        succeed(callback, message);
    }

    // ------------------------------------------------------------------ reading

    /** The newest messages of a conversation, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        List<Message> all = conversationMessages(type, targetId);
        Collections.reverse(all);
        succeed(callback, new ArrayList<>(all.subList(0, Math.min(Math.max(count, 0), all.size()))));
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        for (Message message : myMessages()) {
            if (message.getMessageId() == messageId) {
                succeed(callback, message.copy());
                return;
            }
        }
        succeed(callback, null);
    }

    /**
     * Messages of one object name older (FRONT) or newer (BEHIND) than a reference message,
     * nearest first; a reference id of 0 or less starts from the newest.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName, int oldestMessageId,
                                   int count, RongCommonDefine.GetMessageDirection direction, ResultCallback<List<Message>> callback) {
        List<Message> all = conversationMessages(type, targetId);
        if (direction == RongCommonDefine.GetMessageDirection.FRONT) {
            Collections.reverse(all);
        }
        List<Message> result = new ArrayList<>();
        boolean started = oldestMessageId <= 0;
        for (Message message : all) {
            if (!started) {
                started = message.getMessageId() == oldestMessageId;
                continue;
            }
            if (objectName == null || objectName.equals(message.getObjectName())) {
                result.add(message);
                if (result.size() >= count) {
                    break;
                }
            }
        }
        succeed(callback, result);
    }

    /** The current user's conversations, the one with the newest message first, each with its unread count. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        // The list is built only from stored messages, so after clearMessages empties a
        // conversation it no longer appears here, whereas the SDK keeps the conversation until it
        // is removed.
        Map<String, Conversation> conversations = new LinkedHashMap<>();
        List<Message> all = myMessages();
        Collections.reverse(all);
        for (Message message : all) {
            String key = LocalCloud.key(message.getConversationType(), message.getTargetId());
            Conversation conversation = conversations.get(key);
            if (conversation == null) {
                conversation = new Conversation(message.getConversationType(), message.getTargetId());
                conversation.setLatestMessage(message);
                conversations.put(key, conversation);
            }
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.isRead()
                    && (flagOf(message.getContent()) & 2) != 0) {
                conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            }
        }
        succeed(callback, new ArrayList<>(conversations.values()));
    }

    /** Conversations of the given types holding messages of the given names whose text contains the keyword. */
    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        Map<String, SearchConversationResult> found = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        List<Message> all = myMessages();
        Collections.reverse(all);
        for (Message message : all) {
            if (!contains(types, message.getConversationType()) || !contains(objectNames, message.getObjectName())
                    || !matches(message, keyword)) {
                continue;
            }
            String key = LocalCloud.key(message.getConversationType(), message.getTargetId());
            counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
            Conversation conversation = new Conversation(message.getConversationType(), message.getTargetId());
            conversation.setLatestMessage(message);
            found.put(key, new SearchConversationResult(conversation, counts.get(key)));
        }
        succeed(callback, new ArrayList<>(found.values()));
    }

    /**
     * Messages of a conversation whose text contains the keyword, newest first, sent before
     * beginTime (0 = no bound), at most count (0 = all).
     */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime,
                               ResultCallback<List<Message>> callback) {
        List<Message> all = conversationMessages(type, targetId);
        Collections.reverse(all);
        List<Message> result = new ArrayList<>();
        for (Message message : all) {
            if ((beginTime <= 0 || message.getSentTime() < beginTime) && matches(message, keyword)) {
                result.add(message);
                if (count > 0 && result.size() >= count) {
                    break;
                }
            }
        }
        succeed(callback, result);
    }

    /** Fetches a media message's file into the app's download folder and records its local path. */
    public void downloadMediaMessage(final Message message, final IRongCallback.IDownloadMediaMessageCallback callback) {
        final MediaMessageContent media = message != null && message.getContent() instanceof MediaMessageContent
                ? (MediaMessageContent) message.getContent() : null;
        if (media == null || media.getMediaUrl() == null) {
            post(() -> callback.onError(message, ErrorCode.PARAMETER_ERROR));
            return;
        }
        new Thread(() -> {
            String name = TextUtils.isEmpty(media.getName()) ? media.getMediaUrl().getLastPathSegment() : media.getName();
            File target = new File(new File(context.getFilesDir(), "rong_im/download"), message.getMessageId() + "_" + name);
            try {
                Uri url = media.getMediaUrl();
                InputStream in = "file".equals(url.getScheme()) ? new java.io.FileInputStream(url.getPath())
                        : new URL(url.toString()).openStream();
                copy(in, target);
            } catch (Exception e) {
                post(() -> callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE));
                return;
            }
            media.setLocalPath(Uri.fromFile(target));
            updateStored(message);
            post(() -> {
                // As with sending, only a final 100 is reported, not progress during the download.
                callback.onProgress(message, 100);
                callback.onSuccess(message);
            });
        }).start();
    }

    // ------------------------------------------------------------------ changing

    /** Removes every message of a conversation from the current user's store. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            fail(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        LocalCloud cloud = cloud();
        synchronized (cloud) {
            List<Message> messages = cloud.user(currentUserId).messages;
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (inConversation(messages.get(i), type, targetId)) {
                    messages.remove(i);
                }
            }
            cloud.save();
        }
        succeed(callback, true);
    }

    /** Removes the messages with these ids from the current user's store. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (currentUserId == null || messageIds == null) {
            fail(callback, currentUserId == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.PARAMETER_ERROR);
            return;
        }
        LocalCloud cloud = cloud();
        synchronized (cloud) {
            List<Message> messages = cloud.user(currentUserId).messages;
            for (int i = messages.size() - 1; i >= 0; i--) {
                for (int id : messageIds) {
                    if (messages.get(i).getMessageId() == id) {
                        messages.remove(i);
                        break;
                    }
                }
            }
            cloud.save();
        }
        succeed(callback, true);
    }

    /** Marks the received messages of a conversation read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (currentUserId == null) {
            fail(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        LocalCloud cloud = cloud();
        synchronized (cloud) {
            for (Message message : cloud.user(currentUserId).messages) {
                if (inConversation(message, type, targetId)) {
                    message.setRead(true);
                }
            }
            cloud.save();
        }
        succeed(callback, true);
    }

    /** Unread received messages (of a counted type) in conversations of the given types. */
    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Message message : myMessages()) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && !message.isRead()
                    && contains(types, message.getConversationType()) && (flagOf(message.getContent()) & 2) != 0) {
                count++;
            }
        }
        return count;
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (currentUserId == null) {
            fail(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        LocalCloud cloud = cloud();
        synchronized (cloud) {
            cloud.user(currentUserId).notificationStatus.put(LocalCloud.key(type, targetId), status.getValue());
            cloud.save();
        }
        succeed(callback, status);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (currentUserId == null) {
            fail(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        Integer value;
        LocalCloud cloud = cloud();
        synchronized (cloud) {
            value = cloud.user(currentUserId).notificationStatus.get(LocalCloud.key(type, targetId));
        }
        succeed(callback, value != null && value == 0 ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY);
    }

    /** No notifications for spanMinutes from startTime ("HH:mm:ss") each day. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        String[] parts = startTime == null ? new String[0] : startTime.split(":");
        if (parts.length < 2 || spanMinutes <= 0 || spanMinutes >= 1440) {
            if (callback != null) {
                post(() -> callback.onError(ErrorCode.PARAMETER_ERROR));
            }
            return;
        }
        // Quiet hours live only in this instance's fields and are lost when the process ends,
        // unlike the SDK, which keeps the setting across restarts.
        quietStartMinute = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        quietSpanMinutes = spanMinutes;
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        quietStartMinute = -1;
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    /** Whether a notification shown at this minute of the day (0-1439) falls in the quiet hours. */
    public boolean isInQuietHours(int minuteOfDay) {
        return quietStartMinute >= 0 && (minuteOfDay - quietStartMinute + 1440) % 1440 < quietSpanMinutes;
    }

    // ------------------------------------------------------------------ helpers

    private LocalCloud cloud() {
        if (cloud == null) {
            synchronized (messageTypes) {
                cloud = new LocalCloud(new File(context.getFilesDir(), "rong_im/" + appKey + ".json"), messageTypes);
            }
        }
        return cloud;
    }

    private List<String> recipientsOf(Message message) {
        List<String> recipients = new ArrayList<>();
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            if (!message.getTargetId().equals(message.getSenderUserId())) {
                recipients.add(message.getTargetId());
            }
        } else {
            for (String userId : cloud.userIds()) {
                if (!userId.equals(message.getSenderUserId())) {
                    recipients.add(userId);
                }
            }
        }
        return recipients;
    }

    /** The current user's messages, oldest first, as copies. */
    private List<Message> myMessages() {
        List<Message> result = new ArrayList<>();
        if (currentUserId == null) {
            return result;
        }
        LocalCloud cloud = cloud();
        synchronized (cloud) {
            for (Message message : cloud.user(currentUserId).messages) {
                result.add(message.copy());
            }
        }
        return result;
    }

    private List<Message> conversationMessages(Conversation.ConversationType type, String targetId) {
        List<Message> result = new ArrayList<>();
        for (Message message : myMessages()) {
            if (inConversation(message, type, targetId)) {
                result.add(message);
            }
        }
        return result;
    }

    private void updateStored(Message message) {
        LocalCloud cloud = cloud();
        synchronized (cloud) {
            List<Message> messages = cloud.user(currentUserId).messages;
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMessageId() == message.getMessageId()) {
                    messages.set(i, cloud.copyOf(message));
                }
            }
            cloud.save();
        }
    }

    private static boolean inConversation(Message message, Conversation.ConversationType type, String targetId) {
        return message.getConversationType() == type && message.getTargetId().equals(targetId);
    }

    private static boolean matches(Message message, String keyword) {
        List<String> words = message.getContent().getSearchableWord();
        if (words == null) {
            return false;
        }
        for (String word : words) {
            if (word != null && (TextUtils.isEmpty(keyword) || word.contains(keyword))) {
                return true;
            }
        }
        return false;
    }

    private static <T> boolean contains(T[] values, T value) {
        if (values == null) {
            return true;
        }
        for (T item : values) {
            if (item != null && item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.ISCOUNTED : tag.flag();
    }

    private static void copy(InputStream in, File target) throws java.io.IOException {
        target.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        this.status = status;
        final ConnectionStatusListener listener = connectionStatusListener;
        if (listener != null) {
            post(() -> listener.onChanged(status));
        }
    }

    private <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    private void fail(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback != null) {
            post(() -> callback.onError(code));
        }
    }

    /** Runs at once on the main thread, or is posted to it from any other. */
    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // When the caller is already on the main thread, the callback runs before the calling
            // method returns, whereas the SDK always answers later.
            runnable.run();
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(runnable);
        }
    }

    // ------------------------------------------------------------------ nested types

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode e);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public enum ErrorCode {
        PARAMETER_ERROR(33003, "parameter error"),
        RC_NET_UNAVAILABLE(30002, "not connected"),
        RC_MSG_SEND_FAIL(30001, "send failed");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004);

        private final int code;

        ConnectionErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, UNCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
