/*
 * Adds a transfer-opinion entry to the conversation's more-actions menu. Clicking it sends the
 * checked messages to ChatHistoryUtil.generalChatHistory. On success it opens a local H5 page in
 * the stacked web view, with page info that refers to the id returned in the response. Request
 * errors are ignored, and in that case the menu state is not reset.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.rongyun.utile.ChatHistoryUtil;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发意见
 */
public class TransferOpinionClickAction implements ICMPMoreClickActions {
    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.rong_transfer_opinoin);
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.transfer_opinion);
    }

    @Override
    public void onClick(Fragment fragment) {
        ConversationFragment conversationFragment = (ConversationFragment) fragment;
        List<Message> mCheckedMessages = conversationFragment.getCheckedMessages();
        // With nothing checked, no request is sent.
        if (mCheckedMessages == null || mCheckedMessages.size() == 0) {
            return;
        }
        ChatHistoryUtil.generalChatHistory(mCheckedMessages, conversationFragment.getTargetId(), conversationFragment.getConversationType(), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Intent intent  = new Intent();
                intent.putExtra("isH5",true);
                // The page address is resolved once through M3UrlUtile.getM3LocalUrl, and the same
                // value is used both as the Intent url and in the StackPageInfo.
                String h5URL = M3UrlUtile.getM3LocalUrl("http://todo.m3.cmp/v1.0.0/layout/app-accDoc.html",3);
                intent.putExtra("url", h5URL);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONObject contentJson = new JSONObject();
                    contentJson.put("referType", "61");
                    // Unparsable JSON or a response without a data field throws JSONException. The
                    // exception is only printed, no page opens and the more-action state is not
                    // reset.
                    contentJson.put("referId", jsonObject.getString("data"));
                    intent.putExtra("pageInfo", new StackPageInfo(h5URL, contentJson.toString(), "", true, true, true));
                    CMPIntentUtil.startStackWebView(fragment.getContext(), fragment, intent);
                    // The menu state is only reset after the page start returns without an
                    // exception.
                    conversationFragment.resetMoreActionState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject content) {
            }
        });
    }
}
