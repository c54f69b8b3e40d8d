package com.rentedex.rongyun.activity;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;

/**
 * The peer's online state for the chat's title: -1 none shown (self, robot), 1 mobile, 2 PC,
 * 3 web, 4 offline, 7 a group (member count).
 */
class PeopleOnlineConfigCallback extends CMPResultCallback<Integer> {
    private final ConversationHolder holder;

    PeopleOnlineConfigCallback(ConversationHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Integer state) {
        if (holder.getActivity() != null && state != 7) {
            holder.getActivity().runOnUiThread(() -> holder.titledLinearLayout.refreshDes(state, holder.groupNum));
        }
    }

    @Override
    public void onError(CMPErrorCode error) {
    }
}
