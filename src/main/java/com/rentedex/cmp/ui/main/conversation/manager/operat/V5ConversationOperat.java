/*
 * Marking read zeroes the stored count first, so the row clears at once. Only with sync is the
 * class id posted to the server, and its answer and errors are not read. The callback always gets
 * true straight away, without waiting for the post.
 */
package com.rentedex.cmp.ui.main.conversation.manager.operat;

import android.app.Activity;

import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import org.json.JSONObject;

/**
 * An office message class: opens its app's page with the latest message's parameters; read marks
 * go to the server (POST /rest/m3/message/classification/read {"messageClassify"}).
 */
public class V5ConversationOperat extends ConversationOperat {
    @Override
    public void open(Activity activity, UIConversationInfo info) {
        // The row's app id and stored goto parameters pick the page; "message" is passed as the
        // last argument.
        CMPIntentUtil.startAppWebview(activity, info.getAppId(), info.getGotoParams(), "message");
    }

    @Override
    public void clearConversationUnRead(UIConversationInfo info, boolean sync, CMPResultCallback<Boolean> callback) {
        ConversationInfoDao.getInstance().setUnreadCount(info.getC_id(), 0);
        if (sync) {
            JSONObject body = new JSONObject();
            try {
                // The row's id is the message class sent as messageClassify.
                body.put("messageClassify", info.getC_id());
            } catch (Exception ignored) {
            }
            OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestV5Path("/rest/m3/message/classification/read"), body.toString(), new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onError(JSONObject error) {
                }
            });
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }
}
