package com.rentedex.cmp.ui.main.conversation.manager.operat;

import android.app.Activity;

import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;

/**
 * What a kind of message-list row does: open its page, be marked read, be removed.
 */
public abstract class ConversationOperat {
    public abstract void open(Activity activity, UIConversationInfo info);

    /** Marks the row read here; sync tells the server and the user's other devices too. */
    public abstract void clearConversationUnRead(UIConversationInfo info, boolean sync, CMPResultCallback<Boolean> callback);

    public void delete(UIConversationInfo info) {
        ConversationInfoDao.getInstance().delete(info.getC_id());
    }
}
