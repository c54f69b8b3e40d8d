/*
 * Turns a list of IM messages into JSON summaries, one object per message. It either posts them
 * with the conversation details to the office server's chat-history endpoint, or returns them as a
 * string for a combined message. The shared summaries builder picks a type and content for each
 * message class, and nameOf fills sender names from RongUtile's user cache, falling back to the
 * raw id. Titles come from the group cache, or from the signed-in user and the peer's name.
 */
package com.rentedex.rongyun.utile;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.rongyun.entity.GroupInfo;
import com.rentedex.rongyun.message.BusinessCardMessage;
import com.rentedex.rongyun.message.MergeTransmitMessage;

import io.rong.imkit.message.QuoteMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Chat records: selected messages summed up as JSON, kept on the office server (to collect them,
 * forward them as one, or turn them into an opinion), and the title such a record carries.
 */
public class ChatHistoryUtil {
    /**
     * Saves the record without adding it to the user's collection.
     */
    public static void generalChatHistory(List<Message> messages, String targetId, Conversation.ConversationType type,
                                          CMPStringHttpResponseHandler handler) {
        generalChatHistory(messages, targetId, type, handler, false);
    }

    /**
     * POST /rest/m3/chatHistory/save {"targetId", "conversationType", "collect", "data": [...]}:
     * the server keeps the record (and, when collect is true, adds it to the user's collection)
     * and answers {"status": "successed", "data": the record's id}.
     */
    public static void generalChatHistory(List<Message> messages, String targetId, Conversation.ConversationType type,
                                          CMPStringHttpResponseHandler handler, boolean collect) {
        JSONObject body = new JSONObject();
        try {
            body.put("targetId", targetId);
            // type must not be null, since its name is read here.
            body.put("conversationType", type.getName());
            body.put("collect", collect);
            body.put("data", summaries(messages));
        } catch (JSONException e) {
            // JSONException is checked; wrapping it as unchecked keeps it out of the method
            // signature, and in that case the request is never sent.
            throw new IllegalStateException(e);
        }
        // This is asynchronous: the method returns before the server answers, and only handler
        // sees the record id or the error.
        OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestV5Path("/rest/m3/chatHistory/save"), body.toString(), handler);
    }

    /** "<group>的聊天记录" for a group, "<me>和<peer>的聊天记录" for a private chat. */
    public static String getConbimeMessageTitle(List<Message> messages, String targetId, Conversation.ConversationType type, Context context) {
        // An uncached group still gets a title, with its id in place of the name.
        if (type == Conversation.ConversationType.GROUP) {
            GroupInfo group = RongUtile.getGroupInfo(targetId);
            return context.getString(R.string.rc_combine_group_chat_history, group != null ? group.getName() : targetId);
        }
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo me = CMPUserInfoManager.getUserInfo();
        // Without a stored sign-in the user's own name is empty; the peer falls back to its id.
        return context.getString(R.string.rc_combine_private_chat_history, me != null ? me.getUserName() : "", nameOf(targetId));
    }

    /** {"data": [one summary a message]}. */
    public static String getConbimeMessageData(List<Message> messages, String targetId, Conversation.ConversationType type) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", summaries(messages));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Each message as {"type": text|quote|image|file|location|voice|card|record|other, "content",
     * "senderId", "senderName", "sentTime"}, media with "url", files with "fileName" and "fileSize".
     */
    private static JSONArray summaries(List<Message> messages) throws JSONException {
        JSONArray array = new JSONArray();
        // An empty list yields an empty array, which is still sent or returned.
        for (Message message : messages) {
            MessageContent content = message.getContent();
            JSONObject item = new JSONObject();
            // These are the defaults for any class not matched below; the first matching branch
            // wins, so the order decides for a class that matches several.
            String kind = "other";
            String text = "";
            if (content instanceof TextMessage) {
                kind = "text";
                text = ((TextMessage) content).getContent();
            } else if (content instanceof QuoteMessage) {
                kind = "quote";
                text = ((QuoteMessage) content).getContent();
            } else if (content instanceof FileMessage) {
                // The file name serves both as the readable content and as fileName.
                kind = "file";
                text = ((FileMessage) content).getName();
                item.put("fileName", ((FileMessage) content).getName());
                item.put("fileSize", ((FileMessage) content).getSize());
            } else if (content instanceof ImageMessage) {
                // Images and voice keep empty content; any media URL is added below.
                kind = "image";
            } else if (content instanceof LocationMessage) {
                kind = "location";
                text = ((LocationMessage) content).getPoi();
            } else if (content instanceof VoiceMessage) {
                kind = "voice";
            } else if (content instanceof BusinessCardMessage) {
                kind = "card";
                text = ((BusinessCardMessage) content).getName();
            } else if (content instanceof MergeTransmitMessage) {
                kind = "record";
                text = ((MergeTransmitMessage) content).getTitle();
            }
            // This is checked apart from the type chain, so any media content with a URL gets
            // "url" whatever its kind; a null URL leaves the key out.
            if (content instanceof MediaMessageContent && ((MediaMessageContent) content).getMediaUrl() != null) {
                item.put("url", ((MediaMessageContent) content).getMediaUrl().toString());
            }
            item.put("type", kind);
            // A null getter result becomes "", so content is always present.
            item.put("content", text == null ? "" : text);
            // org.json drops a key put with null, so a message without a sender id has neither
            // senderId nor senderName.
            item.put("senderId", message.getSenderUserId());
            item.put("senderName", nameOf(message.getSenderUserId()));
            // The sent time is put as a number of milliseconds.
            item.put("sentTime", message.getSentTime());
            array.put(item);
        }
        return array;
    }

    /**
     * Reads only cached users, so a sender not yet fetched shows as its id, e.g. "u42" stays
     * "u42".
     */
    private static String nameOf(String userId) {
        UserInfo user = RongUtile.getUserInfo(userId);
        return user != null && user.getName() != null ? user.getName() : userId;
    }
}
