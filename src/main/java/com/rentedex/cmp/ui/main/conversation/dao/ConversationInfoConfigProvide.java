package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

/**
 * Whether an office message class reminds (its unread count and pop-ups), as the server last said;
 * kept per server and user.
 */
public class ConversationInfoConfigProvide {
    private static final String KEY = "conversation_remind_";

    public static boolean getConversationInfoIsRemind(String messageClassify) {
        return !"0".equals(LocalDataUtile.getDataForKey(KEY + messageClassify, true, true));
    }

    static void setConversationInfoIsRemind(String messageClassify, boolean remind) {
        LocalDataUtile.saveDataForKey(KEY + messageClassify, remind ? "1" : "0", false, true, true);
    }
}
