/*
 * Adds a collect entry to the conversation's more-actions menu. Clicking it sends the checked
 * messages to ChatHistoryUtil.generalChatHistory and reports the server's answer to the user. The
 * handler callbacks post to the UI thread before showing a success dialog or a failure toast.
 * Every outcome, whether success, a rejected status, a parse error or a request error, ends by
 * resetting the fragment's more-action state.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import cn.sharesdk.R;

import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.rongyun.utile.ChatHistoryUtil;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

import java.util.List;

import org.json.JSONObject;

/**
 * 收藏
 */

public class CollectClickAction implements ICMPMoreClickActions {
    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.share_collect);
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(com.rentedex.cmp.R.drawable.collect_click_action);
    }

    @Override
    public void onClick(final Fragment fragment) {
        // Any fragment that is not a ConversationFragment throws ClassCastException here.
        final ConversationFragment conversationFragment = (ConversationFragment)fragment;
        List<Message> mCheckedMessages = conversationFragment.getCheckedMessages();
        // With nothing checked, no request is sent and the menu state is left as it is.
        if (mCheckedMessages == null || mCheckedMessages.size() == 0) {
            return;
        }
        ChatHistoryUtil.generalChatHistory(mCheckedMessages,conversationFragment.getTargetId (),conversationFragment.getConversationType (),new CMPStringHttpResponseHandler (){
            @Override
            public void onSuccess(String content) {
                try{
                    JSONObject jsonObject = new JSONObject(content);
                    // Only a status of exactly "successed" counts as collected. Any other status,
                    // a missing status key or unparsable JSON leads to the failure toast, the last
                    // two through the catch block.
                    if("successed".equals(jsonObject.getString("status"))){
                        // The dialog, toasts and menu reset are posted with runOnUiThread so they
                        // run on the UI thread whichever thread delivers the response.
                        fragment.getActivity().runOnUiThread(() -> {
                            CMPDialogUtile.showSuccessDialog(fragment.getContext(), "收藏成功", true, 1000);
                            conversationFragment.resetMoreActionState();
                        });
                    }else{
                        fragment.getActivity().runOnUiThread(() -> {
                            ToastCommonUtil.showToast("收藏失败");
                            conversationFragment.resetMoreActionState();
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    fragment.getActivity().runOnUiThread(() -> {
                        ToastCommonUtil.showToast("收藏失败");
                        conversationFragment.resetMoreActionState();
                    });
                }
            }

            @Override
            public void onError(JSONObject content) {
                fragment.getActivity().runOnUiThread(() -> {
                    ToastCommonUtil.showToast("收藏失败");
                    conversationFragment.resetMoreActionState();
                });
            }
        },true);
    }
}
