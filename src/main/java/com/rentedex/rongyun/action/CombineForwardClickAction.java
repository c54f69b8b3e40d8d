/*
 * Adds a combine-forward entry to the conversation's more-actions menu. When at least one message
 * is checked, a click stores the checked messages in the ContactForwardUtil singleton. It then
 * opens the fragment's forward-target picker with forward type 1 and the source conversation's
 * target id and type.
 */
package com.rentedex.rongyun.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.utile.ContactForwardUtil;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

import java.util.List;

public class CombineForwardClickAction implements ICMPMoreClickActions {


    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.rong_combine_forward);
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.combine_forward);
    }

    @Override
    public void onClick(Fragment currentFragment) {
        ConversationFragment currentConversationFragment = (ConversationFragment) currentFragment;
        List<Message> mCheckedMessages = currentConversationFragment.getCheckedMessages();
        // A null or empty selection does nothing, and no picker opens.
        if (mCheckedMessages == null || mCheckedMessages.size() <= 0) {
            return;
        }
        startSelectConversationActivity(currentFragment);
    }

    private void startSelectConversationActivity(Fragment currentFragment) {
        ConversationFragment conversationFragment = (ConversationFragment) currentFragment;
        Intent intent = conversationFragment.getSelectIntentForForward();
        // 1: 合并转发
        intent.putExtra(ContactForwardActivity.FORWARD_TYPE, 1);
        intent.putExtra("fromTargetId", conversationFragment.getTargetId());
        intent.putExtra("fromConversationType", conversationFragment.getConversationType());
        // The messages are handed over through the shared singleton rather than as Intent extras;
        // the list is fetched again from the fragment here.
        ContactForwardUtil.getInstance().setMessageList(conversationFragment.getCheckedMessages());
        // The result comes back to this fragment's onActivityResult with request code 104.
        currentFragment.startActivityForResult(intent, 104);
    }
}
