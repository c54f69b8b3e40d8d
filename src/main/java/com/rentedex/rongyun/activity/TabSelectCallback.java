package com.rentedex.rongyun.activity;

import com.rentedex.rongyun.entity.GroupBoard;
import com.rentedex.rongyun.widget.NiceViewPagerIndicator;

/**
 * A tab of the group page was chosen: its board (the chat or an H5 board) is shown.
 */
class TabSelectCallback implements NiceViewPagerIndicator.Callback {
    private final ConversationHolder holder;

    TabSelectCallback(ConversationHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onTabSelected(int position, GroupBoard board) {
        holder.loadFragmentWeb(board);
    }
}
