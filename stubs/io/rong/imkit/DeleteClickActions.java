// Stand-in for the IM UI kit's multi-select delete action (io.rong.imkit.DeleteClickActions):
// removes the checked messages and leaves multi-select.
package io.rong.imkit;

import android.support.v4.app.Fragment;

import java.util.List;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

/**
 * This stub is abstract and leaves obtainDrawable to subclasses, where the kit's class is concrete
 * and gives its own delete icon.
 */
public abstract class DeleteClickActions implements IClickActions {
    @Override
    public void onClick(Fragment fragment) {
        final ConversationFragment conversationFragment = (ConversationFragment) fragment;
        List<Message> checked = conversationFragment.getCheckedMessages();
        if (checked.isEmpty()) {
            return;
        }
        int[] ids = new int[checked.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checked.get(i).getMessageId();
        }
        RongIM.getInstance().deleteMessages(ids, null);
        conversationFragment.resetMoreActionState();
    }
}
