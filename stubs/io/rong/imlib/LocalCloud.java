// Part of the IM SDK stand-in: the IM cloud kept on the device. Each user who connected here, or
// whom a message was sent to, has a message store; a message sent to others is stored for them
// and handed to them when they connect. Kept in one JSON file per app key in the app's files.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK being imitated keeps messages on the IM server and delivers them over its connection,
 * whereas this stub keeps every user's messages and pending deliveries together in one local JSON
 * file.
 */
class LocalCloud {
    /** One user's store: messages in the order they arrived, and what awaits delivery. */
    static class UserStore {
        final List<Message> messages = new ArrayList<>();
        final List<Message> pending = new ArrayList<>();
        final Map<String, Integer> notificationStatus = new HashMap<>();
    }

    private final File file;
    private final Map<String, Class<? extends MessageContent>> types;
    private final Map<String, UserStore> users = new LinkedHashMap<>();
    private int lastId;

    LocalCloud(File file, Map<String, Class<? extends MessageContent>> types) {
        this.file = file;
        this.types = types;
        load();
    }

    synchronized UserStore user(String userId) {
        UserStore store = users.get(userId);
        if (store == null) {
            store = new UserStore();
            users.put(userId, store);
        }
        return store;
    }

    synchronized List<String> userIds() {
        return new ArrayList<>(users.keySet());
    }

    synchronized int nextId() {
        return ++lastId;
    }

    static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + ":" + targetId;
    }

    /** A stored copy of a message, its content rebuilt from its encoded form. */
    Message copyOf(Message message) {
        Message copy = message.copy();
        copy.setContent(decode(message.getObjectName(), message.getContent().encode()));
        return copy;
    }

    MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = types.get(objectName);
        if (type != null) {
            try {
                return type.getConstructor(byte[].class).newInstance((Object) data);
            } catch (Exception e) {
                // falls through to an unknown message
            }
        }
        return new UnknownMessage(data);
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            lastId = root.optInt("lastId");
            JSONObject all = root.optJSONObject("users");
            if (all == null) {
                return;
            }
            JSONArray names = all.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String userId = names.getString(i);
                JSONObject json = all.getJSONObject(userId);
                UserStore store = user(userId);
                readMessages(json.optJSONArray("messages"), store.messages);
                readMessages(json.optJSONArray("pending"), store.pending);
                JSONObject status = json.optJSONObject("notificationStatus");
                JSONArray keys = status == null ? null : status.names();
                for (int k = 0; keys != null && k < keys.length(); k++) {
                    store.notificationStatus.put(keys.getString(k), status.getInt(keys.getString(k)));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("IM store unreadable: " + file, e);
        }
    }

    synchronized void save() {
        try {
            JSONObject all = new JSONObject();
            for (Map.Entry<String, UserStore> entry : users.entrySet()) {
                JSONObject json = new JSONObject();
                json.put("messages", writeMessages(entry.getValue().messages));
                json.put("pending", writeMessages(entry.getValue().pending));
                json.put("notificationStatus", new JSONObject(entry.getValue().notificationStatus));
                all.put(entry.getKey(), json);
            }
            JSONObject root = new JSONObject();
            root.put("lastId", lastId);
            root.put("users", all);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("IM store not writable: " + file, e);
        }
    }

    private JSONArray writeMessages(List<Message> messages) throws JSONException {
        JSONArray array = new JSONArray();
        for (Message message : messages) {
            JSONObject json = new JSONObject();
            json.put("id", message.getMessageId());
            json.put("type", message.getConversationType().getValue());
            json.put("targetId", message.getTargetId());
            json.put("direction", message.getMessageDirection().getValue());
            json.putOpt("sender", message.getSenderUserId());
            json.put("sentStatus", message.getSentStatus().getValue());
            json.put("read", message.isRead());
            json.put("sentTime", message.getSentTime());
            json.put("receivedTime", message.getReceivedTime());
            json.putOpt("objectName", message.getObjectName());
            json.put("content", new String(message.getContent().encode(), StandardCharsets.UTF_8));
            json.putOpt("extra", message.getExtra());
            json.putOpt("uid", message.getUId());
            array.put(json);
        }
        return array;
    }

    private void readMessages(JSONArray array, List<Message> into) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Message message = new Message();
            message.setMessageId(json.getInt("id"));
            message.setConversationType(Conversation.ConversationType.setValue(json.getInt("type")));
            message.setTargetId(json.getString("targetId"));
            message.setMessageDirection(Message.MessageDirection.setValue(json.getInt("direction")));
            message.setSenderUserId(json.optString("sender", null));
            message.setSentStatus(Message.SentStatus.setValue(json.getInt("sentStatus")));
            message.setRead(json.optBoolean("read"));
            message.setSentTime(json.optLong("sentTime"));
            message.setReceivedTime(json.optLong("receivedTime"));
            message.setObjectName(json.optString("objectName", null));
            message.setContent(decode(message.getObjectName(), json.getString("content").getBytes(StandardCharsets.UTF_8)));
            message.setExtra(json.optString("extra", null));
            message.setUId(json.optString("uid", null));
            into.add(message);
        }
    }
}
