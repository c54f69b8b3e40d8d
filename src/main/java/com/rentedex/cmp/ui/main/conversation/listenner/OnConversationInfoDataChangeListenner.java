package com.rentedex.cmp.ui.main.conversation.listenner;

/**
 * Told when the stored message list changed (office messages fetched, a chat message arrived...).
 */
public interface OnConversationInfoDataChangeListenner {
    void onConversationInfoDataChange();
}
