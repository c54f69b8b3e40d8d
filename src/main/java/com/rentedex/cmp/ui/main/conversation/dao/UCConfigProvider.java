/*
 * Syncs chat reminder settings with the office server over one REST path, built by
 * M3UrlUtile.getRequestV5Path. Reading the settings and saving one both end in apply. apply picks
 * the IM conversation type from the stored row and sets NOTIFY or DO_NOT_DISTURB in the IM kit.
 * Once the kit confirms, it caches the status in RongUtile and tells the DAO's listeners that data
 * changed.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.object.ConversationInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;
import com.rentedex.rongyun.utile.RongUtile;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chats' remind settings kept by the office server for all the user's devices (servers from
 * 8.0 SP1): GET /rest/uc/rong/messageRemind → {"data": [{"talkId", "remind": "0"|"1"}]}, POST the
 * same {"talkId", "remind"} to change one. Each setting is applied to the chat here.
 */
public class UCConfigProvider {
    private static final String PATH = "/rest/uc/rong/messageRemind";

    /** Reads the settings from the server and applies them to the chats. */
    public static void updateUCMessageRemindConfigFromServer() {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path(PATH), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A missing data array, or an item without talkId, throws and stops the loop.
                    // Items before it stay applied, and the error is only logged.
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        // Any value other than "0", including a missing one, means remind.
                        apply(item.getString("talkId"), !"0".equals(item.optString("remind")));
                    }
                } catch (Exception e) {
                    LogUtils.e("读取消息提醒设置失败" + e);
                }
            }

            // A failed request is ignored, and the chats keep their current settings.
            @Override
            public void onError(JSONObject error) {
            }
        });
    }

    /** Saves a chat's setting ("1" remind, "0" not) on the server, then applies it here. */
    public static void setMessageRemind(final String talkId, final String remind, final CMPResultCallback<String> callback) {
        JSONObject body = new JSONObject();
        // JSONObject.put fails only on invalid keys or values, so the failure is ignored and the
        // body is sent as built.
        try {
            body.put("talkId", talkId);
            body.put("remind", remind);
        } catch (Exception ignored) {
        }
        OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestV5Path(PATH), body.toString(), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Applies locally only after the server accepted the change. The callback gets
                // back the remind string that was sent, not the response.
                apply(talkId, !"0".equals(remind));
                callback.onSuccess(remind);
            }

            @Override
            public void onError(JSONObject error) {
                // Uses code 500 when the error carries none, and passes PATH along with the
                // message.
                callback.onError(new CMPErrorCode(error.optInt("code", 500), error.optString("message"), PATH));
            }
        });
    }

    private static void apply(final String talkId, boolean remind) {
        ConversationInfo row = ConversationInfoDao.getInstance().get(talkId);
        // A row of type group maps to GROUP and discussion to DISCUSSION. A private row, any other
        // type or no stored row at all falls back to PRIVATE.
        Conversation.ConversationType type = row != null && row.getType() == UIConversationInfo.TYPE_GROUP
                ? Conversation.ConversationType.GROUP : row != null && row.getType() == UIConversationInfo.TYPE_DISCUSSION
                ? Conversation.ConversationType.DISCUSSION : Conversation.ConversationType.PRIVATE;
        RongIM.getInstance().setConversationNotificationStatus(type, talkId, remind ? Conversation.ConversationNotificationStatus.NOTIFY
                : Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus status) {
                // The status is cached only after the kit confirms it, and notifyDataChange lets
                // the lists redraw with the new reminder state.
                RongUtile.setConversationStatus(talkId, status);
                ConversationInfoDao.getInstance().notifyDataChange();
            }

            // On a kit error, the chat keeps its previous status and no cache or list update
            // happens.
            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }
}
