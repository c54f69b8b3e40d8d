/*
 * Adds an item-by-item forward entry to the conversation's more-actions menu. A click with checked
 * messages first asks UcPermissionUtil whether the selection may be forwarded one by one. If not,
 * a toast explains and nothing opens. Otherwise the messages are stored in the ContactForwardUtil
 * singleton and the forward-target picker starts with forward type 0.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.utile.ContactForwardUtil;
import com.rentedex.rongyun.utile.UcPermissionUtil;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * rongyun附加功能信息中更多列表中实现
 */
public class ItemByItemForwardClickAction implements ICMPMoreClickActions {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.item_by_item_forward);
    }

    @Override
    public void onClick(Fragment currentFragment) {
        ConversationFragment currentConversationFragment = (ConversationFragment) currentFragment;
        List<Message> mCheckedMessages = currentConversationFragment.getCheckedMessages();
        if (mCheckedMessages == null || mCheckedMessages.size() <= 0) {
            return;
        }
        // Runs after the empty test, so the permission helper always receives a non-empty list.
        if (!UcPermissionUtil.hasSingleForwardPermission(mCheckedMessages)) {
            ToastCommonUtil.showToast(currentFragment.getString(R.string.forward_not_support_tips));
            return;
        }
        startSelectConversationActivity(currentFragment);
    }

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.rong_item_by_item_forward);
    }

    private void startSelectConversationActivity(Fragment currentFragment) {
        ConversationFragment conversationFragment = (ConversationFragment) currentFragment;
        // Unlike the combine-forward action, no source target id or conversation type is added to
        // this Intent.
        Intent intent = conversationFragment.getSelectIntentForForward();
        // 0: 逐条转发
        intent.putExtra(ContactForwardActivity.FORWARD_TYPE, 0);
        ContactForwardUtil.getInstance().setMessageList(conversationFragment.getCheckedMessages());
        // Uses the same request code 104 as the combine-forward action.
        currentFragment.startActivityForResult(intent, 104);
    }
}
