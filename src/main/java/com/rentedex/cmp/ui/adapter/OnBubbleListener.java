package com.rentedex.cmp.ui.adapter;

import android.view.View;

import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;

/**
 * Follows the unread bubble of a message-list row being dragged: dropped far enough (dismissed),
 * the row counts as read.
 */
public interface OnBubbleListener {
    void onDrag(int position, View draggingView);

    void onRestore(int position);

    void onMove(int position);

    void onDismiss(int position, UIConversationInfo data);
}
